/*
 * Single-method callback, retryUploads, taking no arguments.
 */
package zenrilix.app.com.zenrilix.listeneres;

public interface UploadingListener {
    void retryUploads();
}
