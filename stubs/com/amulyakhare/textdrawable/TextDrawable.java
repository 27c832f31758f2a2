/**
 * Stand-in for TextDrawable's TextDrawable (com.amulyakhare.textdrawable): a drawable that fills
 * a rectangle with a colour and draws a text centred on it, in white, in the configured font,
 * font size and size. Built with builder().beginConfig()...endConfig().buildRect(text, color).
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class TextDrawable extends ShapeDrawable {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int width;
    private final int height;
    private final int fontSize;

    private TextDrawable(Builder builder) {
        super(new RectShape());
        text = builder.text;
        width = builder.width;
        height = builder.height;
        fontSize = builder.fontSize;

        getPaint().setColor(builder.color);
        getPaint().setStyle(Paint.Style.FILL);

        textPaint.setColor(builder.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(builder.font);
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        Rect r = getBounds();
        int count = canvas.save();
        canvas.translate(r.left, r.top);
        int w = width < 0 ? r.width() : width;
        int h = height < 0 ? r.height() : height;
        // Without a font size the text takes half of the shorter side.
        textPaint.setTextSize(fontSize < 0 ? Math.min(w, h) / 2f : fontSize);
        canvas.drawText(text, w / 2f, h / 2f - ((textPaint.descent() + textPaint.ascent()) / 2f), textPaint);
        canvas.restoreToCount(count);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    public interface IShapeBuilder {

        IConfigBuilder beginConfig();

        /**
         * A rectangle of the given colour with the text on it.
         */
        TextDrawable buildRect(String text, int color);
    }

    public interface IConfigBuilder {

        IConfigBuilder useFont(Typeface font);

        /**
         * The text size in pixels.
         */
        IConfigBuilder fontSize(int size);

        /**
         * The intrinsic width in pixels; without it the drawable takes its bounds' width.
         */
        IConfigBuilder width(int width);

        /**
         * The intrinsic height in pixels; without it the drawable takes its bounds' height.
         */
        IConfigBuilder height(int height);

        IShapeBuilder endConfig();
    }

    private static final class Builder implements IShapeBuilder, IConfigBuilder {

        private String text = "";
        private int color = Color.GRAY;
        private int textColor = Color.WHITE;
        private Typeface font = Typeface.create("sans-serif-light", Typeface.NORMAL);
        private int fontSize = -1;
        private int width = -1;
        private int height = -1;

        @Override
        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public IConfigBuilder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        @Override
        public IConfigBuilder fontSize(int size) {
            this.fontSize = size;
            return this;
        }

        @Override
        public IConfigBuilder width(int width) {
            this.width = width;
            return this;
        }

        @Override
        public IConfigBuilder height(int height) {
            this.height = height;
            return this;
        }

        @Override
        public IShapeBuilder endConfig() {
            return this;
        }

        @Override
        public TextDrawable buildRect(String text, int color) {
            this.text = text;
            this.color = color;
            return new TextDrawable(this);
        }
    }
}
