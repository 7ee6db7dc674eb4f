/*
 * Shows the stored mock-location history and lets the user pick or delete entries. loadHistory and
 * saveHistory read and write the whole list as one JSON string in shared preferences.
 * MocLocActivity uses them to prepend new entries, and this screen uses them to show and delete
 * entries. The adapter is given the same hisList instance that the activity edits. A delete
 * therefore removes the entry from that list, rewrites storage, then refreshes the adapter.
 */
package com.tallatro.mockgps;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.tallatro.model.HisBean;
import com.tallatro.utils.CommonUtils;
import com.tallatro.utils.SharedPreUtils;
import com.tallatro.views.adapter.HisListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Mock location history. A tap hands the entry back to the caller as the "his" extra and closes;
 * a long press offers to delete it.
 */
public class HistoryActivity extends AppCompatActivity {

    /**
     * The whole history is one JSON array under this key, newest first.
     */
    public static final String HIS_KEY = "moc_history";

    LinearLayout back;
    TextView title;
    RecyclerView rcv;
    /**
     * Shared with hisListAdapter; changes made here appear only after notifyDataSetChanged.
     */
    List<HisBean> hisList;
    HisListAdapter hisListAdapter;

    /**
     * A missing or empty stored value gives a new empty list. Otherwise fastjson parses the stored
     * array into HisBean objects.
     */
    public static List<HisBean> loadHistory() {
        String json = SharedPreUtils.getInstance().getString(HIS_KEY, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        return JSON.parseArray(json, HisBean.class);
    }

    /**
     * Overwrites the key with the whole list, so callers must pass the full history, not just new
     * entries.
     */
    public static void saveHistory(List<HisBean> list) {
        SharedPreUtils.getInstance().putString(HIS_KEY, JSON.toJSONString(list));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_list);
        initView();
        title.setText("历史记录");

        hisList = loadHistory();
        hisListAdapter = new HisListAdapter(hisList, this, new HisListAdapter.OperHisList() {
            @Override
            public void operHis(final HisBean makerLocInfo) {
                new AlertDialog.Builder(HistoryActivity.this)
                        .setTitle("提示")
                        .setMessage("删除这条记录？")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // List.remove(Object) drops the first element equal to the bean
                                // the adapter reported.
                                hisList.remove(makerLocInfo);
                                // Saved before the refresh, so stored history and the visible list
                                // match.
                                saveHistory(hisList);
                                hisListAdapter.notifyDataSetChanged();
                                CommonUtils.showToast("已删除");
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }

            @Override
            public void clickList(HisBean makerLocInfo) {
                // putExtra accepts the bean only because HisBean is Serializable or Parcelable.
                // The caller reads it back under "his".
                setResult(RESULT_OK, new Intent().putExtra("his", makerLocInfo));
                finish();
            }
        });
        rcv.setLayoutManager(new LinearLayoutManager(this));
        rcv.setAdapter(hisListAdapter);
    }

    private void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        rcv = findViewById(R.id.rcv);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
