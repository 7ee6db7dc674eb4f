package com.tallatro.mockgps;

import androidx.appcompat.app.AlertDialog;

/**
 * Shown when Android refuses the GPS test provider because this app is not the selected mock
 * location app. The buttons are MocLocActivity$36$6 (device info settings, to unlock developer
 * options) and MocLocActivity$36$7 (tutorial).
 */
class MocLocActivity$36
implements Runnable {
    final MocLocActivity this$0;

    MocLocActivity$36(MocLocActivity mocLocActivity) {
        this.this$0 = mocLocActivity;
    }

    public void run() {
        new AlertDialog.Builder(this.this$0)
                .setTitle("提示")
                .setMessage("模拟定位未开启：请打开开发者选项，在“选择模拟位置信息应用”中选择本应用后重试。")
                .setPositiveButton("去设置", new MocLocActivity$36$6(this))
                .setNegativeButton("查看教程", new MocLocActivity$36$7(this))
                .show();
    }
}
