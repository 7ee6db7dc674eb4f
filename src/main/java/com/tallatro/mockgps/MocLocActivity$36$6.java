package com.tallatro.mockgps;

import android.content.DialogInterface;
import android.content.Intent;

class MocLocActivity$36$6
implements DialogInterface.OnClickListener {
    final MocLocActivity$36 this$1;

    MocLocActivity$36$6(MocLocActivity$36 mocLocActivity$36) {
        this.this$1 = mocLocActivity$36;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        // Some devices have no device-info settings screen. startActivity then throws, and the
        // error is only logged, so the click does nothing.
        try {
            Intent intent = new Intent("android.settings.DEVICE_INFO_SETTINGS");
            this.this$1.this$0.startActivity(intent);
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }
}
