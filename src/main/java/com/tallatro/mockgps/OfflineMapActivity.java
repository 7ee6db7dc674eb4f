/*
 * Lists the cities offered for offline map download and the maps already stored on the device.
 * MKOfflineMap is created and initialised in onCreate and destroyed in onDestroy. Its state
 * callback, a city tap, a deletion and the end of onCreate all call updateLocalList. That method
 * reloads the local records and rebuilds the names shown by localAdapter. localList and localNames
 * are kept index-aligned, so a long-press position maps to the record behind that row.
 */
package com.tallatro.mockgps;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.tallatro.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Offline maps: the SDK's city list (tap downloads) and the local maps with their state (long
 * press removes one).
 */
public class OfflineMapActivity extends AppCompatActivity {

    LinearLayout back;
    TextView title;
    ListView city_list_view, localmaplist;
    TextView no_offline_map;
    MKOfflineMap mOffline;
    /**
     * Index-aligned with the rows of city_list_view, so a tap position picks the cityID to
     * download.
     */
    List<MKOLSearchRecord> cityList;
    /**
     * Replaced on each refresh and kept in step with localNames, row for row.
     */
    List<MKOLUpdateElement> localList = new ArrayList<>();
    /**
     * Backing list of localAdapter. It is cleared and refilled in place, because the adapter holds
     * this same instance.
     */
    List<String> localNames = new ArrayList<>();
    ArrayAdapter<String> localAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_map);
        initView();
        title.setText("离线地图");

        // Set up before the offline map is initialised, because its state callback rebuilds this
        // adapter.
        localAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, localNames);
        localmaplist.setAdapter(localAdapter);
        mOffline = new MKOfflineMap();
        mOffline.init(new MKOfflineMapListener() {
            @Override
            public void onGetOfflineMapState(int type, int state) {
                // Any state change, of any type, triggers a full reload of the local list.
                updateLocalList();
            }
        });

        cityList = mOffline.getOfflineCityList();
        List<String> cityNames = new ArrayList<>();
        for (MKOLSearchRecord record : cityList) {
            // The size in brackets comes from formatSize, e.g. 3145728 bytes shows as 3.0MB.
            cityNames.add(record.cityName + "（" + formatSize(record.dataSize) + "）");
        }
        city_list_view.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cityNames));
        city_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Starts the download for the tapped city. The refresh right after shows the city
                // once the SDK lists it.
                mOffline.start(cityList.get(position).cityID);
                CommonUtils.showToast("开始下载");
                updateLocalList();
            }
        });

        localmaplist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final MKOLUpdateElement element = localList.get(position);
                new AlertDialog.Builder(OfflineMapActivity.this)
                        .setTitle("提示")
                        .setMessage("删除" + element.cityName + "的离线地图？")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removal goes by cityID. The list is then reloaded, so the row
                                // indexes follow the new records.
                                mOffline.remove(element.cityID);
                                CommonUtils.showToast("已删除");
                                updateLocalList();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                // Returning true consumes the long press, so no plain click follows it.
                return true;
            }
        });
        updateLocalList();
    }

    private void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        city_list_view = findViewById(R.id.city_list_view);
        localmaplist = findViewById(R.id.localmaplist);
        no_offline_map = findViewById(R.id.no_offline_map);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void updateLocalList() {
        localList = mOffline.getAllUpdateInfo();
        localNames.clear();
        for (MKOLUpdateElement element : localList) {
            String state;
            // Finished reads as downloaded, and downloading shows its percent, e.g. "下载中 45%".
            // Every other status reads as waiting, with its percent.
            if (element.status == MKOLUpdateElement.FINISHED) {
                state = "已下载";
            } else if (element.status == MKOLUpdateElement.DOWNLOADING) {
                state = "下载中 " + element.ratio + "%";
            } else {
                state = "等待中 " + element.ratio + "%";
            }
            localNames.add(element.cityName + "  " + state);
        }
        localAdapter.notifyDataSetChanged();
        // The empty-state hint shows only when no local map record exists.
        no_offline_map.setVisibility(localNames.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Below 1 MiB the size is shown in KB, otherwise in MB, with one decimal. For example, 512000
     * gives 500.0KB and 3145728 gives 3.0MB.
     */
    private String formatSize(long size) {
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024.0);
        }
        return String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024.0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the SDK offline map object created in onCreate.
        mOffline.destroy();
    }
}
