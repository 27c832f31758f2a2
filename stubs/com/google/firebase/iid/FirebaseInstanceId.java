/**
 * Stand-in for Firebase Instance ID's FirebaseInstanceId: the first request makes an instance id
 * and a token for this install and keeps them in SharedPreferences, so the token stays the same
 * until the app's data is cleared. The task completes on the main thread.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;

/**
 * Unlike the library, whose token is issued by Firebase's servers, this token is only random bytes
 * made on the device, and the instance stays tied to whichever application is current.
 */
public class FirebaseInstanceId {

    private static final String PREFERENCES = "com.google.android.gms.appid";
    private static final String KEY_ID = "instance_id";
    private static final String KEY_TOKEN = "token";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static FirebaseInstanceId instance;

    private final Application application;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseInstanceId(Application application) {
        this.application = application;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseInstanceId(application);
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                source.setResult(new InstanceIdResult(token()));
            }
        });
        return source.getTask();
    }

    private synchronized String token() {
        SharedPreferences preferences = application.getSharedPreferences(PREFERENCES, 0);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            String id = randomString(8);
            token = id + ":APA91b" + randomString(105);
            preferences.edit().putString(KEY_ID, id).putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    private static String randomString(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        return Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
