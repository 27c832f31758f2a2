/*
 * Keeps no state: each broadcast's context and intent go unchanged to a listener made for that
 * call alone.
 */
package zenrilix.app.com.zenrilix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.branch.referral.InstallListener;

// Forwards the install broadcast to Branch's InstallListener
public class CustomInstallListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Created per call, so nothing carries over between broadcasts.
        InstallListener broadcastsInstallListener = new InstallListener();
        broadcastsInstallListener.onReceive(context, intent);
    }
}
