package zenrilix.app.com.zenrilix.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Scales a bitmap down to an upload size and encodes it as JPEG bytes.
 */
public class ImageScailing {

    /**
     * Longest side of a full-size upload, in pixels.
     */
    static final int MAX_FULL_SIZE = 1280;
    /**
     * Longest side of a thumbnail, in pixels.
     */
    static final int MAX_THUMB_SIZE = 300;

    private static final int HIGH_QUALITY = 90;
    private static final int LOW_QUALITY = 70;

    /**
     * height and width are the bitmap's size, which is scaled down, keeping its ratio, until its
     * longest side fits MAX_THUMB_SIZE (isThumbnail) or MAX_FULL_SIZE. Smaller bitmaps keep their
     * size. For example, 4000 x 3000 becomes 1280 x 960, or 300 x 225 as a thumbnail. The JPEG
     * quality is 90 with highQuality and 70 without. The given bitmap is not recycled.
     */
    public static byte[] compressImage2(int height, int width, Bitmap bitmap, boolean isThumbnail, boolean highQuality) {
        int maxSize = isThumbnail ? MAX_THUMB_SIZE : MAX_FULL_SIZE;
        Bitmap scaled = scaleToFit(bitmap, height, width, maxSize);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, highQuality ? HIGH_QUALITY : LOW_QUALITY, out);

        if (scaled != bitmap) {
            scaled.recycle();
        }
        return out.toByteArray();
    }

    /**
     * Returns the bitmap itself when it already fits.
     */
    static Bitmap scaleToFit(Bitmap bitmap, int height, int width, int maxSize) {
        int longest = Math.max(height, width);
        if (longest <= maxSize || height <= 0 || width <= 0) {
            return bitmap;
        }
        float ratio = (float) maxSize / longest;
        int newWidth = Math.max(1, Math.round(width * ratio));
        int newHeight = Math.max(1, Math.round(height * ratio));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
}
