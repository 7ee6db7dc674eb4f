/*
 * Lists apps in a RecyclerView: onCreateView wires the views, builds an AppsAdapter over
 * appsBeanList and fills that list through loadData with six fixed entries. loadData changes
 * appsBeanList in place and then notifies the adapter instead of handing it a new list.
 * Pull-to-refresh only stops the spinner and does not reload anything.
 */
package com.tallatro.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallatro.mockgps.R;
import com.tallatro.net.beans.AppsBean;
import com.tallatro.views.adapter.AppsAdapter;

import java.util.ArrayList;
import java.util.List;

public class ThirdFragment extends Fragment {
    private View mView;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_apps,container,false);
        rcv = mView.findViewById(R.id.rcv);
        srl = mView.findViewById(R.id.srl);
        title = mView.findViewById(R.id.title);
        // The list and the adapter must exist before loadData, which clears the list and notifies
        // the adapter; running it earlier would hit null fields.
        appsBeanList = new ArrayList<>();
        appsAdapter = new AppsAdapter(getActivity(), appsBeanList);
        rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcv.setAdapter(appsAdapter);
        loadData();
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only hides the refresh indicator; nothing is reloaded, so the list keeps the
                // same six entries.
                srl.setRefreshing(false);
            }
        });
        return mView;
    }

    AppsAdapter appsAdapter;
    List<AppsBean> appsBeanList;
    RecyclerView rcv;
    TextView title;
    SwipeRefreshLayout srl;
    /**
     * Clearing first keeps repeated calls from adding the entries twice.
     */
    private void loadData() {
        //测试数据
        appsBeanList.clear();
        // appsBean is given a new object in every case, so no entry in the list shares an object
        // with another.
        AppsBean appsBean = null;
        // i runs from 0 to 5 and each value matches exactly one case, so the list always ends with
        // six entries in case order and the default branch is never reached.
        for (int i = 0 ; i<6 ; i++) {
            switch (i) {
                case 0:
                    // Every case sets the same fields, namely app path, display name, description,
                    // icon as a mipmap resource id and package name, then appends the bean.
                    appsBean = new AppsBean();
                    appsBean.setApp_path("");
                    appsBean.setName("花椒");
                    appsBean.setDesc("花椒，一款3亿用户都在玩的全球直播交友平台，24小时直播不断，动感音乐、清新卖萌、神模仿，有料有颜还会玩转热点，百般花样的潮流直播带给你砰砰心跳.");
                    appsBean.setLogoLoc(R.mipmap.hj);
                    appsBean.setPackage_name("com.huajiao");
                    appsBeanList.add(appsBean);
                    break;
                case 1:
                    appsBean = new AppsBean();
                    appsBean.setApp_path("");
                    appsBean.setName("饭局狼人杀");
                    appsBean.setDesc("腾讯首款狼人杀游戏来啦！《饭局狼人杀》承袭饭局的娱乐精神，把狼人杀游戏带到线上");
                    appsBean.setLogoLoc(R.mipmap.lrs);
                    appsBean.setPackage_name("com.mewe.wolf");
                    appsBeanList.add(appsBean);
                    break;
                case 2:
                    appsBean = new AppsBean();
                    appsBean.setApp_path("");
                    appsBean.setName("好多动漫");
                    appsBean.setDesc("好多动漫是一个以二次元文化为基调，动漫游戏美图为核心的ACG玩家社区");
                    appsBean.setLogoLoc(R.mipmap.hddm);
                    appsBean.setPackage_name("com.east2d.everyimage");
                    appsBeanList.add(appsBean);
                    break;
                case 3:
                    appsBean = new AppsBean();
                    appsBean.setApp_path("");
                    appsBean.setName("搜狗翻译");
                    appsBean.setDesc("搜狗翻译是搜狗基于业界前沿技术：神经网络机器翻译技术研发而成。");
                    appsBean.setLogoLoc(R.mipmap.sgfy);
                    appsBean.setPackage_name("com.sogou.translator");
                    appsBeanList.add(appsBean);
                    break;
                case 4:
                    appsBean = new AppsBean();
                    appsBean.setApp_path("");
                    appsBean.setName("小米省钱购");
                    appsBean.setDesc("三场秒杀。每天8点、14点、20点千余款特价商品供你挑选，搜罗全网超低价优惠券商品，时时上新的爆品大本营。 ");
                    appsBean.setLogoLoc(R.mipmap.sqg);
                    appsBean.setPackage_name("com.xiaomi.o2o");
                    appsBeanList.add(appsBean);
                    break;
                case 5:
                    appsBean = new AppsBean();
                    appsBean.setApp_path("");
                    appsBean.setName("小睡眠");
                    appsBean.setDesc("小睡眠，5000万人都在用的健康睡眠新概念应用。");
                    appsBean.setLogoLoc(R.mipmap.xsm);
                    appsBean.setPackage_name("com.psyone.brainmusic");
                    appsBeanList.add(appsBean);
                    break;
                default:
                    break;
            }
            // Called inside the loop, so the adapter is notified after each of the six adds rather
            // than once at the end.
            appsAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
