/**
 * Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper): shows a
 * bitmap fitted into the view and turned by the rotation, with a crop window over it that the
 * user moves by dragging inside it and resizes by dragging its edges or corners (and by pinching
 * when multi-touch is on). The crop rectangle is kept in the coordinates of the bitmap as given,
 * before rotation, as the library does: cropping that rectangle out of the bitmap and then
 * rotating the result by getRotatedDegrees() gives the edited picture. A new bitmap starts with
 * no rotation and the crop window over the whole image.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private static final int HANDLE_NONE = 0;
    private static final int HANDLE_MOVE = 1;
    private static final int HANDLE_LEFT = 2;
    private static final int HANDLE_TOP = 4;
    private static final int HANDLE_RIGHT = 8;
    private static final int HANDLE_BOTTOM = 16;

    private Bitmap bitmap;
    /** The crop window in bitmap coordinates (before rotation); null without a bitmap. */
    private Rect cropRect;
    private int degreesRotated = 0;
    private boolean multiTouchEnabled = false;

    /** Maps bitmap coordinates to view coordinates. */
    private final Matrix displayMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final float touchRadius;
    private final float minWindowSize;

    private int handle = HANDLE_NONE;
    private boolean pinching = false;
    private float downX, downY;
    private float pinchStartDistance;
    private final RectF gestureStartWindow = new RectF();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minWindowSize = 42 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * density);
        borderPaint.setColor(Color.argb(170, 255, 255, 255));
        dimPaint.setColor(Color.argb(119, 0, 0, 0));
        super.setScaleType(ScaleType.MATRIX);
    }

    /**
     * Shows the bitmap with no rotation and the crop window over the whole image.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        degreesRotated = 0;
        cropRect = bitmap != null ? getWholeImageRect() : null;
        super.setImageBitmap(bitmap);
        updateDisplayMatrix();
    }

    /**
     * Removes the image, its crop window and its rotation.
     */
    public void clearImage() {
        bitmap = null;
        cropRect = null;
        degreesRotated = 0;
        handle = HANDLE_NONE;
        pinching = false;
        super.setImageDrawable(null);
        updateDisplayMatrix();
    }

    /**
     * The whole image in bitmap coordinates, or null without a bitmap.
     */
    public Rect getWholeImageRect() {
        if (bitmap == null) {
            return null;
        }
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * The crop window in bitmap coordinates before rotation, or null without a bitmap.
     */
    public Rect getCropRect() {
        if (bitmap == null) {
            return null;
        }
        return new Rect(cropRect);
    }

    /**
     * Sets the crop window, in bitmap coordinates before rotation, kept inside the image. A null
     * or empty rectangle selects the whole image. Does nothing without a bitmap.
     */
    public void setCropRect(Rect rect) {
        if (bitmap == null) {
            return;
        }
        Rect whole = getWholeImageRect();
        Rect newRect = rect != null ? new Rect(rect) : new Rect(whole);
        if (newRect.isEmpty() || !newRect.intersect(whole)) {
            newRect = whole;
        }
        cropRect = newRect;
        invalidate();
    }

    /**
     * The rotation of the image in degrees, from 0 to 359.
     */
    public int getRotatedDegrees() {
        return degreesRotated;
    }

    /**
     * Turns the image to the given rotation; the crop window stays on the same part of the image.
     */
    public void setRotatedDegrees(int degrees) {
        if (degreesRotated != degrees) {
            rotateImage(degrees - degreesRotated);
        }
    }

    /**
     * Turns the image by the given degrees, clockwise for positive values; the crop window stays
     * on the same part of the image. Does nothing without a bitmap.
     */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        degreesRotated = ((degreesRotated + degrees) % 360 + 360) % 360;
        updateDisplayMatrix();
    }

    /**
     * Whether two fingers can resize the crop window by pinching.
     */
    public void setMultiTouchEnabled(boolean multiTouchEnabled) {
        this.multiTouchEnabled = multiTouchEnabled;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateDisplayMatrix();
    }

    /**
     * Fits the turned bitmap into the view, centred.
     */
    private void updateDisplayMatrix() {
        displayMatrix.reset();
        if (bitmap != null) {
            displayMatrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            displayMatrix.postRotate(degreesRotated);
            RectF turned = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Matrix turn = new Matrix();
            turn.postRotate(degreesRotated);
            turn.mapRect(turned);

            float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            if (availableWidth > 0 && availableHeight > 0 && turned.width() > 0 && turned.height() > 0) {
                float scale = Math.min(availableWidth / turned.width(), availableHeight / turned.height());
                displayMatrix.postScale(scale, scale);
            }
            displayMatrix.postTranslate(getPaddingLeft() + availableWidth / 2f, getPaddingTop() + availableHeight / 2f);
        }
        displayMatrix.invert(inverseMatrix);
        setImageMatrix(displayMatrix);
        invalidate();
    }

    private RectF imageBoundsInView() {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        displayMatrix.mapRect(bounds);
        return bounds;
    }

    private RectF windowInView() {
        RectF window = new RectF(cropRect);
        displayMatrix.mapRect(window);
        return window;
    }

    /**
     * Takes a crop window in view coordinates back into bitmap coordinates, inside the image.
     */
    private void setWindowFromView(RectF window) {
        RectF inImage = new RectF(window);
        inverseMatrix.mapRect(inImage);
        Rect rect = new Rect(Math.round(inImage.left), Math.round(inImage.top),
                Math.round(inImage.right), Math.round(inImage.bottom));
        if (rect.intersect(getWholeImageRect()) && !rect.isEmpty()) {
            cropRect = rect;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || cropRect == null) {
            return;
        }
        RectF image = imageBoundsInView();
        RectF window = windowInView();
        canvas.drawRect(image.left, image.top, image.right, window.top, dimPaint);
        canvas.drawRect(image.left, window.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, window.top, window.left, window.bottom, dimPaint);
        canvas.drawRect(window.right, window.top, image.right, window.bottom, dimPaint);
        canvas.drawRect(window, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || cropRect == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handle = findHandle(event.getX(), event.getY());
                if (handle == HANDLE_NONE) {
                    return false;
                }
                pinching = false;
                downX = event.getX();
                downY = event.getY();
                gestureStartWindow.set(windowInView());
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (multiTouchEnabled && event.getPointerCount() == 2) {
                    pinching = true;
                    pinchStartDistance = pointerDistance(event);
                    gestureStartWindow.set(windowInView());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    pinch(pointerDistance(event));
                } else if (!pinching && handle != HANDLE_NONE) {
                    drag(event.getX() - downX, event.getY() - downY);
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (pinching) {
                    // The rest of the gesture does not change the window any more.
                    handle = HANDLE_NONE;
                    pinching = false;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle = HANDLE_NONE;
                pinching = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The corner or edge of the crop window within the touch radius of the point, else the window
     * itself when the point is inside it, else none.
     */
    private int findHandle(float x, float y) {
        RectF window = windowInView();
        boolean nearVertically = y > window.top - touchRadius && y < window.bottom + touchRadius;
        boolean nearHorizontally = x > window.left - touchRadius && x < window.right + touchRadius;
        int found = HANDLE_NONE;
        if (nearVertically && Math.abs(x - window.left) < touchRadius) {
            found |= HANDLE_LEFT;
        } else if (nearVertically && Math.abs(x - window.right) < touchRadius) {
            found |= HANDLE_RIGHT;
        }
        if (nearHorizontally && Math.abs(y - window.top) < touchRadius) {
            found |= HANDLE_TOP;
        } else if (nearHorizontally && Math.abs(y - window.bottom) < touchRadius) {
            found |= HANDLE_BOTTOM;
        }
        if (found == HANDLE_NONE && window.contains(x, y)) {
            found = HANDLE_MOVE;
        }
        return found;
    }

    private void drag(float dx, float dy) {
        RectF image = imageBoundsInView();
        RectF start = gestureStartWindow;
        RectF window = new RectF(start);
        if (handle == HANDLE_MOVE) {
            float offsetX = Math.max(image.left - start.left, Math.min(dx, image.right - start.right));
            float offsetY = Math.max(image.top - start.top, Math.min(dy, image.bottom - start.bottom));
            window.offset(offsetX, offsetY);
        } else {
            float minWidth = Math.min(minWindowSize, image.width());
            float minHeight = Math.min(minWindowSize, image.height());
            if ((handle & HANDLE_LEFT) != 0) {
                window.left = Math.max(image.left, Math.min(start.left + dx, start.right - minWidth));
            }
            if ((handle & HANDLE_RIGHT) != 0) {
                window.right = Math.min(image.right, Math.max(start.right + dx, start.left + minWidth));
            }
            if ((handle & HANDLE_TOP) != 0) {
                window.top = Math.max(image.top, Math.min(start.top + dy, start.bottom - minHeight));
            }
            if ((handle & HANDLE_BOTTOM) != 0) {
                window.bottom = Math.min(image.bottom, Math.max(start.bottom + dy, start.top + minHeight));
            }
        }
        setWindowFromView(window);
    }

    private void pinch(float distance) {
        if (pinchStartDistance <= 0) {
            return;
        }
        RectF image = imageBoundsInView();
        RectF start = gestureStartWindow;
        float scale = distance / pinchStartDistance;
        float halfWidth = Math.max(Math.min(minWindowSize, image.width()), start.width() * scale) / 2f;
        float halfHeight = Math.max(Math.min(minWindowSize, image.height()), start.height() * scale) / 2f;
        RectF window = new RectF(start.centerX() - halfWidth, start.centerY() - halfHeight,
                start.centerX() + halfWidth, start.centerY() + halfHeight);
        if (window.intersect(image)) {
            setWindowFromView(window);
        }
    }

    private static float pointerDistance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
