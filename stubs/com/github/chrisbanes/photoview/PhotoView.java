/**
 * Stand-in for PhotoView's PhotoView (com.github.chrisbanes.photoview): an ImageView that shows
 * its image. The library's pinch zoom is not used by the app and is left out.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
