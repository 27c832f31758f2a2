package zenrilix.app.com.zenrilix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Makes the files that are uploaded for a photo: a compressed full image and a small thumbnail,
 * in the spirit of how messaging apps shrink photos before sending them. Files go to the app's
 * private folder "compressed"; each method returns the new file's path, or "" when it fails.
 */
public class WhatsappCompress {

    private static final String TAG = "WhatsappCompress";
    private static final String FOLDER = "compressed";
    private static int counter = 0;

    private final Context context;

    public WhatsappCompress(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Compresses bitmap, or, when it is null, the image file at imagePath, which is decoded
     * already reduced near the upload size.
     */
    public String compressImage(String imagePath, Bitmap bitmap) {
        try {
            Bitmap source = bitmap;
            boolean decodedHere = false;
            if (source == null) {
                if (TextUtils.isEmpty(imagePath)) {
                    return "";
                }
                source = decodeSampled(imagePath, ImageScailing.MAX_FULL_SIZE);
                decodedHere = true;
            }
            if (source == null) {
                return "";
            }
            byte[] data = ImageScailing.compressImage2(source.getHeight(), source.getWidth(), source, false, false);
            if (decodedHere) {
                source.recycle();
            }
            return writeFile("IMG_", data);
        } catch (Exception e) {
            Log.d(TAG, "compressImage failed: " + e);
            return "";
        }
    }

    /**
     * The bitmap is not recycled.
     */
    public String getThumb(Bitmap bitmap) {
        try {
            if (bitmap == null) {
                return "";
            }
            byte[] data = ImageScailing.compressImage2(bitmap.getHeight(), bitmap.getWidth(), bitmap, true, false);
            return writeFile("THUMB_", data);
        } catch (Exception e) {
            Log.d(TAG, "getThumb failed: " + e);
            return "";
        }
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps the longest side at or above
     * maxSize, and applies the file's EXIF rotation.
     */
    private Bitmap decodeSampled(String path, int maxSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        if (longest <= 0) {
            return null;
        }

        int sample = 1;
        while (longest / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        int rotation = BitmapUtils.getExifRotation(path);
        if (rotation != 0) {
            decoded = BitmapUtils.rotateBitmap(decoded, rotation);
        }
        return decoded;
    }

    private String writeFile(String prefix, byte[] data) throws Exception {
        File folder = new File(context.getFilesDir(), FOLDER);
        if (!folder.exists() && !folder.mkdirs()) {
            return "";
        }
        File file = new File(folder, prefix + System.currentTimeMillis() + "_" + nextCounter() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    private static synchronized int nextCounter() {
        return ++counter;
    }
}
