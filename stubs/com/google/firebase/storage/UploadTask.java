/**
 * Stand-in for Firebase Storage's UploadTask: a Task that writes the uploaded bytes to the
 * object's file on the main thread and then succeeds, or fails when the bytes could not be read
 * or written. cancel() before then stops the upload: the task fails as cancelled.
 */
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Unlike the library's upload, which can report progress, pause and resume, this one does all its
 * work in a single step posted to the main thread, and its TaskSnapshot carries no metadata or
 * byte counts.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> task = source.getTask();
    private final Handler mainHandler;
    private boolean finished;
    private volatile boolean canceled;

    UploadTask(final StorageReference reference, final byte[] bytes, final Exception readError) {
        mainHandler = reference.storage().mainHandler;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!finish()) {
                    return;
                }
                if (readError != null) {
                    source.setException(readError);
                    return;
                }
                try {
                    File file = reference.file();
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(bytes);
                    } finally {
                        out.close();
                    }
                    source.setResult(new TaskSnapshot());
                } catch (IOException e) {
                    source.setException(e);
                }
            }
        });
    }

    private synchronized boolean finish() {
        boolean first = !finished;
        finished = true;
        return first;
    }

    /**
     * Stops the upload unless it is done already; returns whether it was stopped.
     */
    public boolean cancel() {
        if (!finish()) {
            return false;
        }
        canceled = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A cancelled upload fails here with a plain FirebaseException, while the library
                // fails it with a StorageException whose error code marks the cancellation.
                source.setException(new FirebaseException("The operation was cancelled."));
            }
        });
        return true;
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        return task.getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Executor executor, OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Activity activity, OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }

    /**
     * The continuation is handed this task once it is complete.
     */
    @Override
    public <R> Task<R> continueWithTask(final Continuation<TaskSnapshot, Task<R>> continuation) {
        return task.continueWithTask(new Continuation<TaskSnapshot, Task<R>>() {
            @Override
            public Task<R> then(Task<TaskSnapshot> completed) throws Exception {
                return continuation.then(UploadTask.this);
            }
        });
    }

    /**
     * The state of a finished upload.
     */
    public class TaskSnapshot {

        TaskSnapshot() {
        }
    }
}
