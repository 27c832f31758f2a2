/**
 * Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks: builds long dynamic links (see
 * DynamicLink) and reads the deep link back out of an intent that opened such a link. Tasks
 * complete on the main thread.
 */
package com.google.firebase.dynamiclinks;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks instance;

    private final Application application;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseDynamicLinks(Application application) {
        this.application = application;
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseDynamicLinks(application);
        }
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    /**
     * The deep link in the "link" parameter of the intent's data; the result is null when the
     * intent did not come from a dynamic link.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        String link = data == null || data.isOpaque() ? null : data.getQueryParameter("link");
        return complete(link == null ? null : new PendingDynamicLinkData(Uri.parse(link)), null);
    }

    <T> Task<T> complete(final T result, final Exception error) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    source.setException(error);
                } else {
                    source.setResult(result);
                }
            }
        });
        return source.getTask();
    }
}
