/*
 * Hosts a three-tab screen in a FragmentTabHost and keeps a custom tab bar's icons and label
 * colours in step with the current tab. onCreate registers a receiver for the
 * FirstFragment.openMap action. initView then attaches the host to R.id.fl_content, adds one tab
 * per entry in titles using the fragment class at the same index, and selects tab 0. Taps on the
 * three tab rows and the openMap broadcast both go through setTabSelect. That method relies on
 * titles, iconNormal, iconCheck, mFragment, mList and mTextViews being index-aligned, and the
 * receiver is unregistered in onDestroy.
 */
package com.tallatro.mockgps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.tallatro.update.AppUpdateManager;
import com.tallatro.views.FirstFragment;
import com.tallatro.views.FourthFragment;
import com.tallatro.views.SecondFragment;
import com.tallatro.widget.FragmentTabHost;
import com.tallatro.widget.Loading;

import java.util.ArrayList;

public class MainActivityMock extends AppCompatActivity implements View.OnClickListener {

    LinearLayout ll_tab1;

    LinearLayout ll_tab2;

    LinearLayout ll_tab4;

    ImageView tab1;

    ImageView tab2;

    ImageView tab4;

    TextView title1;

    TextView title2;

    TextView title4;

    /**
     * Tab-bar image views in tab order; setTabSelect reads this list with the same index it uses
     * for iconNormal and iconCheck.
     */
    private ArrayList<ImageView> mList;
    private ArrayList<TextView> mTextViews;

    FragmentTabHost mFragmentTabHost;

    /**
     * These tags also set how many tabs initView adds, so iconNormal, iconCheck and mFragment need
     * at least this many entries.
     */
    private String[] titles = {"首页", "地图", "我的"};

    /**
     * Unselected icon per tab index; iconCheck below holds the selected icon for the same index.
     */
    private int[] iconNormal = {R.mipmap.home_n, R.mipmap.tuijian_n,
            R.mipmap.mine_n};
    private int[] iconCheck = {R.mipmap.home_y, R.mipmap.tuijian_y,
            R.mipmap.mine};
    View line;

    //用来存放Fragment
    private Class[] mFragment = new Class[]{FirstFragment.class,
            SecondFragment.class, FourthFragment.class};

    /**
     * Kept in a field so onDestroy can unregister the exact instance registered here.
     */
    MyBroadCastReceiver myBroadCastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_mock);
        myBroadCastReceiver = new MyBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FirstFragment.openMap);
        registerReceiver(myBroadCastReceiver, intentFilter);
        initView();
    }

    private void initView() {

        this.mFragmentTabHost = findViewById(android.R.id.tabhost);

        tab1 = findViewById(R.id.iv_tab1);
        tab2 = findViewById(R.id.iv_tab2);
        tab4 = findViewById(R.id.iv_tab4);

        title1 = findViewById(R.id.tv_title1);
        title2 = findViewById(R.id.tv_title2);
        title4 = findViewById(R.id.tv_title4);

        ll_tab1 = findViewById(R.id.ll_tab1);
        ll_tab1.setOnClickListener(this);
        ll_tab2 = findViewById(R.id.ll_tab2);
        ll_tab2.setOnClickListener(this);
        ll_tab4 = findViewById(R.id.ll_tab4);
        ll_tab4.setOnClickListener(this);

        // setup has to run before any addTab call; each tab's fragment is shown inside
        // R.id.fl_content.
        this.mFragmentTabHost.setup(this, this.getSupportFragmentManager(),
                R.id.fl_content);

        for (int i = 0; i < titles.length; i++) {
            // getView ignores its index and always inflates R.layout.tab_item, so every tab
            // indicator comes from the same layout; the visible selection state is drawn on the
            // ll_tab rows instead.
            TabHost.TabSpec tabSpec = this.mFragmentTabHost.newTabSpec(titles[i]).setIndicator(getView(i));
            mFragmentTabHost.addTab(tabSpec, mFragment[i], null);
            // 去掉分割线
            mFragmentTabHost.getTabWidget().setDividerDrawable(null);
        }

        mList = new ArrayList<>();
        mList.add(tab1);
        mList.add(tab2);
        mList.add(tab4);

        mTextViews = new ArrayList<>();
        mTextViews.add(title1);
        mTextViews.add(title2);
        mTextViews.add(title4);

        // Must come after mList and mTextViews are filled, because setTabSelect walks both lists
        // to recolour every tab.
        setTabSelect(0);

    }

    /**
     * With isJustTip true the Loading dialog is shown and a toast appears if no update exists;
     * with false the check runs without showing the dialog. The callback dismisses the dialog in
     * both cases, and the dialog is also passed to the manager.
     */
    private void isNeedUpdate(final boolean isJustTip) {
        final Loading loading = new Loading(this, R.style.dialog);
        if (isJustTip) {
            loading.show();
        }
        AppUpdateManager.getInstance().getIsNeedUpdate(this,
                new AppUpdateManager.OnAppUpdateCallBack() {
                    @Override
                    public void showGetPre() {
                    }

                    @Override
                    public void isNeedUpdate(boolean isUpdate) {
                        if (!isUpdate && isJustTip) {
                            Toast.makeText(MainActivityMock.this, "您已经是最新版本", Toast.LENGTH_SHORT).show();
                        }
                        loading.dismiss();
                    }
                }, isJustTip, loading);
    }

    @Override
    public void onClick(View v) {
        // Maps each tab row to its host index: ll_tab1 to 0, ll_tab2 to 1, ll_tab4 to 2; clicks
        // from any other id do nothing.
        switch (v.getId()) {
            case R.id.ll_tab1:
                setTabSelect(0);
                break;
            case R.id.ll_tab2:
                setTabSelect(1);
                break;
            case R.id.ll_tab4:
                setTabSelect(2);
                break;
        }
    }

    /**
     * Switches the host first, then restyles every tab. For example, position 1 gives tab2
     * iconCheck[1] and a #2196F3 label, while tabs 0 and 2 get iconNormal and #aaaaaa.
     */
    private void setTabSelect(int position) {
        mFragmentTabHost.setCurrentTab(position);
        //修改显示状态和限制颜色
        for (int i = 0; i < mList.size(); i++) {
            if (position == i) {
                mList.get(i).setBackgroundResource(iconCheck[i]);
                mTextViews.get(i).setTextColor(Color.parseColor("#2196F3"));
            } else {
                mList.get(i).setBackgroundResource(iconNormal[i]);
                mTextViews.get(i).setTextColor(Color.parseColor("#aaaaaa"));

            }
        }
    }

    private View getView(int i) {
        return View.inflate(this, R.layout.tab_item, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(myBroadCastReceiver);
    }

    class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An openMap broadcast jumps to index 1, the SecondFragment tab, and restyles the bar
            // the same way a tap on ll_tab2 would.
            if (intent.getAction().equals(FirstFragment.openMap)) {
                setTabSelect(1);
            }
        }
    }


}
