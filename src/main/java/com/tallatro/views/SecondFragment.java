/*
 * Map tab built on the Baidu map SDK: onCreateView inflates the map layout, publishes the
 * MapView's BaiduMap through the static mBaiduMap and turns on its my-location layer. Because
 * isGPSOpen starts false, creating the view then asks the user in a two-button dialog whether to
 * open the system location settings.
 */
package com.tallatro.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.tallatro.mockgps.R;

public class SecondFragment extends Fragment {
    private View mView;
    // 是否手动打开GPS定位服务
    private boolean isGPSOpen = false;
    //定位方式
    RadioGroup RadioGroupLocType;
    //地图类型
    RadioGroup RadioGroup;
    //地图热力图
    CheckBox baiduHeatMap;
    //地图实时路况
    CheckBox traffice;

    RadioButton normalloc;
    RadioButton compassloc;
    RadioButton trackloc;
    RadioButton statellite;
    RadioButton normal;

    MapView bmapView;
    LocationClient mLocClient = null;
    /**
     * Static so other classes can reach the map; each onCreateView overwrites it with the map of
     * the newest view.
     */
    public static BaiduMap mBaiduMap;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.seconde_fragment,container,false);
        bmapView = mView.findViewById(R.id.bmapView);
        // The location layer is switched on before the GPS prompt, so it is on whether or not the
        // user opens location settings.
        mBaiduMap = bmapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // With isGPSOpen at its initial false, the dialog branch is the one taken.
        if(!isGPSOpen)
            showGpsDialog();
        else
            openLocateLayer();

        return mView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    private void openLocateLayer() {
    }

    /**
     * 显示对话框提示用户打开GPS服务
     */
    private void showGpsDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Tips")
                .setMessage("是否开启GPS定位服务?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Started for a result with request code 0, so the settings screen's
                        // result returns to this fragment's onActivityResult with that code.
                        startActivityForResult(intent, 0);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog; the location settings are not opened.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
}
