/*
 * Callbacks for a result as bytes or as a Bitmap, or an error message.
 */
package zenrilix.app.com.zenrilix.listeneres;

import android.graphics.Bitmap;

public interface OnDownloadImageListener {
    void done(byte[] f);

    void doneBitmap(Bitmap bitmap);

    void error(String e);
}
