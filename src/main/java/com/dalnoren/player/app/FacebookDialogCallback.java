/*
 * Receives the outcome of a Facebook dialog and only logs it. An error is logged at error level
 * together with its exception, and completion logs a success message. The pending call and data
 * bundles are not inspected.
 */
package com.dalnoren.player.app;

import android.os.Bundle;
import android.util.Log;

import com.facebook.widget.FacebookDialog;

class FacebookDialogCallback implements FacebookDialog.Callback {

    final MainActivity activity;

    FacebookDialogCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
        Log.e("Activity", String.format("Error: %s", error.toString()), error);
    }

    @Override
    public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
        Log.i("Activity", "Success!");
    }
}
