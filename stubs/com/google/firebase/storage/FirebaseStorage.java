/**
 * Stand-in for Firebase Storage's FirebaseStorage: buckets kept as folders under
 * "firebase_storage" in the running application's files directory, one folder per bucket name.
 * Nothing leaves the machine.
 */
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final Application application;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long maxUploadRetryTimeMillis = 10 * 60 * 1000;

    private FirebaseStorage(Application application) {
        this.application = application;
    }

    public static synchronized FirebaseStorage getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseStorage(application);
        }
        return instance;
    }

    /**
     * A reference from "gs://bucket/path" or from a download URL
     * "https://firebasestorage.googleapis.com/v0/b/bucket/o/path".
     */
    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        if ("gs".equals(uri.getScheme()) && uri.getAuthority() != null) {
            return new StorageReference(this, uri.getAuthority(), uri.getPath() == null ? "" : uri.getPath());
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && path.startsWith("/v0/b/")) {
            String[] parts = path.substring("/v0/b/".length()).split("/o/?", 2);
            return new StorageReference(this, parts[0], parts.length > 1 ? parts[1] : "");
        }
        throw new IllegalArgumentException("The storage Uri could not be parsed.");
    }

    /**
     * Kept for the uploads; the stand-in's uploads never need a retry.
     */
    public void setMaxUploadRetryTimeMillis(long maxUploadRetryTimeMillis) {
        this.maxUploadRetryTimeMillis = maxUploadRetryTimeMillis;
    }

    File bucketFolder(String bucket) {
        return new File(new File(application.getFilesDir(), "firebase_storage"), bucket);
    }
}
