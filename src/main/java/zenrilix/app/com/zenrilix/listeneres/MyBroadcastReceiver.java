/*
 * Turns a received broadcast into a SavePostBroadcastListner call. It reads three boolean extras,
 * each false when absent, plus a Posts parcelable stored under post_id_extra, and passes them as
 * status, post, saved and uploadFailed. Broadcasts are ignored while the callback is null.
 */
package zenrilix.app.com.zenrilix.listeneres;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import zenrilix.app.com.zenrilix.entities.Posts;

public class MyBroadcastReceiver extends BroadcastReceiver {
    SavePostBroadcastListner callback;

    public MyBroadcastReceiver(SavePostBroadcastListner callback) {
        this.callback=callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(callback!=null){
            boolean status= intent.getBooleanExtra("BROADCAST_STATUS",false);
            boolean saved= intent.getBooleanExtra("BROADCAST_DB_SAVED",false);
            boolean uploadFailed = intent.getBooleanExtra("BROADCAST_UPLOAD_FAILED",false);
            Posts post= intent.getParcelableExtra("post_id_extra");
            callback.done(status,post,saved,uploadFailed);
        }
    }
}
