/*
 * Full-screen viewer for the image at the intent's data URI, with a close button that finishes the
 * activity; with no URI the image view stays empty. In debug builds it installs
 * TopExceptionHandler as the default handler for uncaught exceptions.
 */
package zenrilix.app.com.zenrilix.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.PhotoItem;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.TopExceptionHandler;

/**
 * The type Full image activity.
 */
public class FullImageActivity extends Activity
{
    private ImageView close;

    private Uri uriToShow;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setDefaultUncaughtExceptionHandler is process-wide, so it covers every thread of the
		// app, not just this screen.
		if (ZenrilixApplication.isDebug) {
			Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this, getApplication()));
		}
		setContentView(R.layout.full_screen_image);
		ImageView imageToShow = (ImageView) findViewById(R.id.image);

        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        uriToShow = getIntent().getData();

	    if (uriToShow != null) {
		    BitmapUtils.setImageFromPhotoItem(new PhotoItem(uriToShow, uriToShow,0), imageToShow, this, 0, false);
	    }

	}
}
