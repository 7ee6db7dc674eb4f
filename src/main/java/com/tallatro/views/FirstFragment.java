/*
 * Home menu fragment: it inflates a layout with six tappable entries and sends every tap to
 * onViewClicked, which picks an action by view id. An entry either broadcasts the openMap action,
 * opens the history or offline-map activity, opens system settings, shows an introduction dialog,
 * or runs an update check through AppUpdateManager while a Loading dialog stays up until the
 * callback answers.
 */
package com.tallatro.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.tallatro.mockgps.HistoryActivity;
import com.tallatro.mockgps.OfflineMapActivity;
import com.tallatro.mockgps.R;
import com.tallatro.update.AppUpdateManager;
import com.tallatro.widget.Loading;

public class FirstFragment extends Fragment {
    private View mView;
    /**
     * Action of the broadcast sent for the map entry; being public and static, a receiver can use
     * the same value without an instance of this fragment.
     */
    public static String openMap="openMap";
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.first_fragment,container,false);
        // Each entry view gets its own listener, which only forwards the clicked view, so all
        // dispatch lives in onViewClicked.
        for (int id : new int[]{R.id.ll_map, R.id.ll_his, R.id.ll_check, R.id.ll_setting, R.id.ll_offline, R.id.ll_intorduce}) {
            mView.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewClicked(v);
                }
            });
        }
        return mView;
    }
    LinearLayout llMap;
    LinearLayout llHis;
    LinearLayout llCheck;
    LinearLayout llSetting;
    LinearLayout llOffline;
    LinearLayout llIntorduce;
    LinearLayout llConect;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    /**
     * The branches are separate ifs, but resource ids are distinct, so at most one runs; an
     * unmatched id does nothing.
     */
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.ll_map) {
            // The map is not opened here; the fragment only broadcasts the openMap action.
            getActivity().sendBroadcast(new Intent(openMap));
        }
        if (id == R.id.ll_his) {
            Intent intent = new Intent(getContext(), HistoryActivity.class);
            startActivity(intent);
        }
        if (id == R.id.ll_check) {
            // true shows the Loading dialog and, when no update exists, a toast saying the app is
            // current.
            isNeedUpdate(true);
        }
        if (id == R.id.ll_setting) {
            Intent setting = new Intent(Settings.ACTION_SETTINGS);
            startActivity(setting);
        }
        if (id == R.id.ll_offline) {
            Intent intent = new Intent(getContext(), OfflineMapActivity.class);
            startActivity(intent);
        }
        if (id == R.id.ll_intorduce) {
            // The negative button's handler is empty; the dialog still closes because AlertDialog
            // buttons dismiss it by default.
            new AlertDialog.Builder(getContext())
                    .setTitle("应用介绍")
                    .setMessage("随时随地查看地图")
                    .setNegativeButton("真好", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }
    }
    /**
     * The Loading dialog is created before the request so it can be passed to AppUpdateManager
     * together with the flag; the callback dismisses it in both outcomes and shows the up-to-date
     * toast only when isShowDialog is true.
     */
    private void isNeedUpdate(boolean isShowDialog) {
        Loading loading = new Loading(getContext(), R.style.dialog);
        if (isShowDialog) loading.show();
        AppUpdateManager.getInstance().getIsNeedUpdate(getActivity(), new AppUpdateManager.OnAppUpdateCallBack() {
            @Override
            public void showGetPre() {

            }

            @Override
            public void isNeedUpdate(boolean isNeedUpdate) {
                if (!isNeedUpdate) {
                    if (isShowDialog)
                        Toast.makeText(getContext(), "您已经是最新版本", Toast.LENGTH_SHORT).show();
                }
                loading.dismiss();
            }
        }, isShowDialog, loading);
    }
}
