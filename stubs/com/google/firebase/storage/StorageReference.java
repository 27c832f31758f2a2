/**
 * Stand-in for Firebase Storage's StorageReference: an object path in a bucket of the stand-in
 * FirebaseStorage, that is a file in the bucket's folder. Uploads write the file, the download URL
 * is its file: Uri (which Glide and Fresco load), delete removes it. Tasks complete on the main
 * thread.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String bucket;
    private final String path;

    StorageReference(FirebaseStorage storage, String bucket, String path) {
        this.storage = storage;
        this.bucket = bucket;
        this.path = normalize(path);
    }

    private static String normalize(String path) {
        StringBuilder normalized = new StringBuilder();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                normalized.append(normalized.length() == 0 ? "" : "/").append(segment);
            }
        }
        return normalized.toString();
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, bucket, path + "/" + pathString);
    }

    File file() {
        return new File(storage.bucketFolder(bucket), path);
    }

    public UploadTask putBytes(byte[] bytes, StorageMetadata metadata) {
        return new UploadTask(this, bytes, null);
    }

    /**
     * Reads the stream to its end (and closes it) before returning.
     */
    public UploadTask putStream(InputStream stream, StorageMetadata metadata) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            stream.close();
            return new UploadTask(this, bytes.toByteArray(), null);
        } catch (IOException e) {
            return new UploadTask(this, null, e);
        }
    }

    /**
     * The file: Uri of the stored object; fails when there is none.
     */
    public Task<Uri> getDownloadUrl() {
        final TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        storage.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                File file = file();
                if (file.isFile()) {
                    source.setResult(Uri.fromFile(file));
                } else {
                    source.setException(notFound());
                }
            }
        });
        return source.getTask();
    }

    /**
     * Removes the stored object; fails when there is none.
     */
    public Task<Void> delete() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        storage.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (file().delete()) {
                    source.setResult(null);
                } else {
                    source.setException(notFound());
                }
            }
        });
        return source.getTask();
    }

    private FirebaseException notFound() {
        return new FirebaseException("Object does not exist at location. (gs://" + bucket + "/" + path + ")");
    }

    FirebaseStorage storage() {
        return storage;
    }
}
