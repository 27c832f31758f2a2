/*
 * Shows a featured post, using the image URL and album name passed in the intent extras, and sets
 * a background image from the same URL sized to the content area once layout is known. The
 * WhatsApp and Facebook buttons render contentLayout into a bitmap and hand it to the matching
 * share helper. Before rendering, the close icon is hidden and the caption switched to the share
 * headline, and both are restored after the bitmap is handed off.
 */
package zenrilix.app.com.zenrilix.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.customLayout.ZenrilixActivity;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.FacebookUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class FeaturedPostActivity extends ZenrilixActivity{

    private LinearLayout whatsappLayout;
    private LinearLayout facebookLayout;

    private ImageView backgroundImage;
    private ImageView pic;
    private RelativeLayout contentLayout;
    private FontableTextView albumName;
    private FontableTextView caption;
    private ImageView x_icon;

    /**
     * Rebuilt on every share, and holds only the most recent rendering.
     */
    private Bitmap bitmapToShare = null;

    private void closeActivity(){
        ZenrilixUtils.closeActivity(this, 0);
    }

    private void getExtras(){
        final String picUrl = getIntent().getStringExtra("pic");
        String albName = getIntent().getStringExtra("album");

        BitmapUtils.setPicFromUrl(FeaturedPostActivity.this, pic, picUrl, null, "", -1, null);

        albumName.setText(albName);

        // Waits for layout so that contentLayout reports its real width and height rather than 0.
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                int height = contentLayout.getHeight();
                int width = contentLayout.getWidth();

                // The background view is sized to match the content. Glide is asked to decode at
                // that same size, so the image fills it exactly.
                backgroundImage.getLayoutParams().height = height;
                backgroundImage.getLayoutParams().width = width;

                Glide.with(FeaturedPostActivity.this)
                        .load(picUrl)
                        .apply(new RequestOptions().override(width, height))
                        .into(backgroundImage);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_post_notification);

        pic = (ImageView) findViewById(R.id.pic);
        albumName = (FontableTextView) findViewById(R.id.albumName);
        backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
        contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
        facebookLayout = (LinearLayout) findViewById(R.id.facebookLayout);
        whatsappLayout = (LinearLayout) findViewById(R.id.whatsappLayout);
        caption = (FontableTextView) findViewById(R.id.caption);
        x_icon = (ImageView) findViewById(R.id.x_icon);
        x_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        whatsappLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnViewToBitmapAndSend(true);
            }
        });

        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnViewToBitmapAndSend(false);
            }
        });

        getExtras();
    }

    private void turnViewToBitmapAndSend(final boolean isWhatsapp){

        // Hidden before capture so the shared image carries the share headline and no close icon.
        // Both are restored once sharing has been started.
        x_icon.setVisibility(View.INVISIBLE);
        caption.setText(getResources().getString(R.string.featured_headline_for_share));

        new Thread(new Runnable() {
            @Override
            public void run() {

                // A bitmap the size of contentLayout, with 4 bytes per pixel. For example, a
                // 1080×1500 layout needs about 6.5 MB.
                bitmapToShare = Bitmap.createBitmap(contentLayout.getWidth(), contentLayout.getHeight(), Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bitmapToShare);

                Drawable background = contentLayout.getBackground();
                // The layout's background is painted first, so transparent areas are not empty in
                // the shared image. Without a background, white is used.
                if (background!=null)
                    background.draw(canvas);
                else
                    canvas.drawColor(Color.WHITE);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The view tree is drawn on the UI thread, over the background already
                        // painted on the canvas.
                        contentLayout.draw(canvas);

                        if(isWhatsapp) {
                            ZenrilixApplication.analytics.shareFeaturedPage("whatsapp");
                            ZenrilixUtils.sendMessageFromWhatsapp("", FeaturedPostActivity.this, bitmapToShare, null);
                        }else {
                            ZenrilixApplication.analytics.shareFeaturedPage("facebook");
                            FacebookUtils.sharePhotoWithDialog(bitmapToShare, FeaturedPostActivity.this, "");
                        }

                        x_icon.setVisibility(View.VISIBLE);
                        caption.setText(getResources().getString(R.string.featured_headline));
                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling first, then the shared close routine.
        super.onBackPressed();
        closeActivity();
    }
}
