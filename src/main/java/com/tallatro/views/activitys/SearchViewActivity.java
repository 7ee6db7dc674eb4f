/*
 * Lets the user search for an address and hand one result back to the caller. The city and keyword
 * are required, and an optional district is appended to the city to form the region. When the
 * checkbox is ticked, the "location" extra passed in by the starting intent is sent along with the
 * query. Results with a latitude of 0 are dropped, and the rest are shown in a dialog list.
 * Tapping an item returns it under "search_data" with result code SEARCH_CLICK.
 */
package com.tallatro.views.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;
import com.tallatro.mockgps.R;
import com.tallatro.model.SearchItemZk;
import com.tallatro.net.Constants;
import com.tallatro.net.OkHttpUtils;
import com.tallatro.utils.CommonUtils;
import com.tallatro.utils.ScreenUtils;
import com.tallatro.views.adapter.SearchListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchViewActivity extends AppCompatActivity implements SearchListAdapter.SearchClick {

    OkHttpUtils okHttpUtils;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    List<SearchItemZk> searchItemZkList;
    private SearchListAdapter searchListAdapter;
    NiceDialog searchDialog;
    TextView title;
    EditText et_search, et_city, et_qx;

    /**
     * Comes from the starting intent and may be null when the caller sent no such extra.
     */
    String location;
    CheckBox cb_search;
    /**
     * Used as the result code in setResult, not as a request code.
     */
    public static final int SEARCH_CLICK = 10010;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_view);
        okHttpUtils = new OkHttpUtils();
        okHttpUtils.init(null, this, false);
        searchItemZkList = new ArrayList<>();
        searchListAdapter = new SearchListAdapter(this, searchItemZkList, this);
        title = findViewById(R.id.title);
        cb_search = findViewById(R.id.cb_search);
        et_city = findViewById(R.id.et_city);
        et_search = findViewById(R.id.et_search);
        et_qx = findViewById(R.id.et_qx);
        title.setText("地址搜索");
        location = getIntent().getStringExtra("location");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.onOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_city.getText().toString())) {
                    CommonUtils.showToast("城市不能为空");
                    return;
                }
                if (TextUtils.isEmpty(et_search.getText().toString())) {
                    CommonUtils.showToast("搜索内容不能为空");
                    return;
                }
                // With city "成都市" and district "武侯区" the region becomes "成都市,武侯区"; with an empty
                // district it is the city alone.
                String region = et_city.getText().toString();
                if (!TextUtils.isEmpty(et_qx.getText().toString())) {
                    region = et_city.getText().toString() + ",";
                    region = region + et_qx.getText().toString();
                }
                // An empty string when the box is unticked, so the request always carries a
                // "location" key.
                String location = "";
                if (cb_search.isChecked()){
                    location = SearchViewActivity.this.location;
                }
                getSearchList(region, et_search.getText().toString(), location);
            }
        });
    }

    private void getSearchList(String region, String keyword, String location) {
        Map<String, String> map = new HashMap<>();
        map.put("region", region);
        map.put("keyword", keyword);
        map.put("location", location);
        okHttpUtils.enqueuePost(Constants.search_address, map, true, new OkHttpUtils.PostListener() {
            @Override
            public void postSuccessful(String result) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(result);

                    if (jsonObject.getIntValue("code") == 1) {
                        JSONObject data = JSONObject.parseObject(jsonObject.getString("data"));
                        // "data" is read as a string and parsed again, and its "list" field
                        // becomes the items.
                        List<SearchItemZk> datalist = JSONArray.parseArray(data.getString("list"), SearchItemZk.class);
                        searchItemZkList.clear();
                        if (datalist.size() > 0) {
                            for (int i = 0; i < datalist.size(); i++) {
                                // Items with latitude 0 are skipped; if all of them are skipped,
                                // neither a toast nor a dialog appears.
                                if (datalist.get(i).getLat() != 0) {
                                    searchItemZkList.add(datalist.get(i));
                                }
                            }
                        } else {
                            CommonUtils.showToast("暂无搜索结果");
                        }
                        // The adapter is notified before any dialog is built, so a dialog shows
                        // the new list.
                        searchListAdapter.notifyDataSetChanged();
                        if (searchItemZkList.size() > 0) {
                            // Each search that leaves items builds and shows a fresh dialog.
                            initSearchDialog();
                        }
                    } else {
                        CommonUtils.showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    CommonUtils.showToast("解析出错");

                }
            }

            @Override
            public void postError(String error) {
                super.postError(error);
                CommonUtils.showToast("请求出错，请先检查网络或者联系开发者：" + error);
            }
        });
    }


    private void initSearchDialog() {
        searchDialog = NiceDialog.init();
        searchDialog.setLayoutId(R.layout.search_list_dialog)     //设置dialog布局文件
                .setConvertListener(new ViewConvertListener() {     //进行相关View操作的回调
                    @Override
                    protected void convertView(com.othershe.nicedialog.ViewHolder holder, BaseNiceDialog baseNiceDialog) {
                        RecyclerView recyclerView  = holder.getView(R.id.search_his_view);
                        recyclerView.setLayoutManager(new LinearLayoutManager(SearchViewActivity.this));
                        // The dialog's list uses the activity's adapter, so taps reach clickSearch
                        // through the SearchClick callback.
                        recyclerView.setAdapter(searchListAdapter);
                    }
                })
                .setDimAmount(0.6f)     //调节灰色背景透明度[0-1]，默认0.5f
                .setOutCancel(true)    //点击dialog外是否可取消，默认true
                .setMargin(ScreenUtils.dip2px(this, 10))       //dialog左右两边到屏幕边缘的距离（单位：dp），默认0dp
                .show(getSupportFragmentManager());             //显示dialog
    }

    @Override
    public void clickSearch(SearchItemZk searchItemZk) {
        Intent intent = new Intent();
        // The tapped item itself is put on the result intent under "search_data".
        intent.putExtra("search_data", searchItemZk);
        setResult(SEARCH_CLICK,intent);
        finish();
    }
}
