package com.tallatro.mockgps;

import android.content.DialogInterface;
import android.content.Intent;

class MocLocActivity$36$7
implements DialogInterface.OnClickListener {
    final MocLocActivity$36 this$1;

    MocLocActivity$36$7(MocLocActivity$36 mocLocActivity$36) {
        this.this$1 = mocLocActivity$36;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        // The outer activity supplies the Context for this explicit intent to IntroActivity.
        this.this$1.this$0.startActivity(new Intent(this.this$1.this$0, IntroActivity.class));
    }
}
