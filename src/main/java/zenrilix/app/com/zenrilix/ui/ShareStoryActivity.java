/*
 * Shows the screen that follows story creation, using the album and story id from the launching
 * intent to style and wire three share rows and a play button. Each share row logs an analytics
 * event, shows that row's loader, and hands a common share text to WhatsApp, a Facebook dialog or
 * the system share. Facebook results come back through the CallbackManager in onActivityResult,
 * and onResume hides the row info again after the user returns. Close and back both go through
 * closeActivity, which routes to the stories tutorial while the preference still asks for it.
 */
package zenrilix.app.com.zenrilix.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.CallbackManager;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.utils.FacebookUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;
import zenrilix.app.com.zenrilix.utils.TopExceptionHandler;

/**
 * Opens after a story was created; lets the user play or share it.
 */
public class ShareStoryActivity extends Activity implements View.OnClickListener {
	private ImageView playButton;
	private ImageView backgroundImage;
	private Album album;
	/**
	 * Created in onCreate and fed every activity result, so the Facebook share dialog can report
	 * its outcome.
	 */
	private CallbackManager callbackManager;
	/**
	 * Overwritten in getExtras by the "story" extra, which is null rather than empty when the
	 * launcher did not set it.
	 */
	private String storyId = "";
	private RelativeLayout whatsappShare;
	private RelativeLayout otherShare;
	private RelativeLayout facebookShare;
	private LinearLayout closeButton;


	/**
	 * While the stories tutorial is still pending, this hands off to the main activity for it
	 * instead of finishing; otherwise it just finishes.
	 */
	private void closeActivity() {
		if (PreferencesUtils.needMyStoriesTutorial(this)) {
			ZenrilixUtils.callMainActivityForStoryTut(this);
		} else {
			finish();
		}
	}

	//region init data

	private void getExtras() {
		// The keys "album" and "story" must match the ones the launching code put in the intent.
		album = getIntent().getParcelableExtra("album");
		storyId = getIntent().getStringExtra("story");
	}

	private void shareStory() {
		// Built once from a fixed prefix plus the story_link template filled with storyId and the
		// album's object_id; the play button opens the same link, so getExtras must already have
		// run.
		final String shareText = "Check out this cool story\n" + getResources().getString(R.string.story_link, storyId, album.object_id);
		whatsappShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZenrilixApplication.analytics.shareStory(album, storyId, "wa");
				// v is the tapped row, so only that row's loader and info become visible until
				// onResume hides the info again.
				showLoader(v);
				ZenrilixUtils.sendMessageFromWhatsapp(shareText, ShareStoryActivity.this, null, null);
			}
		});
		facebookShare.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				ZenrilixApplication.analytics.shareStory(album, storyId, "fb");
				showLoader(v);
				// Passing callbackManager lets the dialog's result reach this activity through
				// onActivityResult.
				FacebookUtils.shareWithDialog(shareText, ShareStoryActivity.this, "", "", callbackManager);
			}
		});
		otherShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZenrilixApplication.analytics.shareStory(album, storyId, "others");
				showLoader(v);
				ZenrilixUtils.shareToOthers(shareText, ShareStoryActivity.this, null);
			}
		});

	}

	//endregion
	//region customizations methods
	private void setShareItem(RelativeLayout layout, int shareService) {
		FontableTextView textView;
		GradientDrawable shape;
		ImageView shareIcon;
		switch (shareService) {
			case 1:
				shape = (GradientDrawable) layout.findViewById(R.id.shareIcon).getBackground();
				shape.setColor(ContextCompat.getColor(this, R.color.share_whatsapp));
				shareIcon = (ImageView) layout.findViewById(R.id.share_icon);
				shareIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.whatsapp_share_icon));
				textView = (FontableTextView) layout.findViewById(R.id.text);
				textView.setText(getResources().getString(R.string.share_whatsapp));
				break;
			case 2:
				shape = (GradientDrawable) layout.findViewById(R.id.shareIcon).getBackground();
				shape.setColor(ContextCompat.getColor(this, R.color.share_facebook));
				shareIcon = (ImageView) layout.findViewById(R.id.share_icon);
				shareIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.fb_share_icon));
				textView = (FontableTextView) layout.findViewById(R.id.text);
				textView.setText(getResources().getString(R.string.share_facebook));
				break;
			case 3:
				shape = (GradientDrawable) layout.findViewById(R.id.shareIcon).getBackground();
				shape.setColor(ContextCompat.getColor(this, R.color.share_more));
				shareIcon = (ImageView) layout.findViewById(R.id.share_icon);
				shareIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.more_share_icon));
				textView = (FontableTextView) layout.findViewById(R.id.text);
				textView.setText(getResources().getString(R.string.share_more));
				break;
		}
	}
	//endregion

	//region override activity lifecycle methods


	@Override
	public void onBackPressed() {
		// Back uses the same exit path as the close button, so the tutorial redirect applies here
		// too.
		closeActivity();
	}

	private void showLoader(View v) {
		v.findViewById(R.id.loader).setVisibility(View.VISIBLE);
		v.findViewById(R.id.addedInfo).setVisibility(View.VISIBLE);
	}

	/**
	 * Runs from onResume, so returning from a share app hides the addedInfo view that each tapped
	 * row showed.
	 */
	private void cleanLoaders() {
		whatsappShare.findViewById(R.id.addedInfo).setVisibility(View.INVISIBLE);
		facebookShare.findViewById(R.id.addedInfo).setVisibility(View.INVISIBLE);
		otherShare.findViewById(R.id.addedInfo).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		cleanLoaders();
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android throws if a window feature is requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.story_ready);

		// Debug builds only replace the process-wide handler for uncaught exceptions.
		if (ZenrilixApplication.isDebug) {
			Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this, getApplication()));
		}
		callbackManager = CallbackManager.Factory.create();

		closeButton = (LinearLayout) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(this);
		playButton = (ImageView) findViewById(R.id.playButton);
		playButton.setOnClickListener(this);
		backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
		whatsappShare = (RelativeLayout) findViewById(R.id.whatsappShare);
		facebookShare = (RelativeLayout) findViewById(R.id.facebookShare);
		otherShare = (RelativeLayout) findViewById(R.id.otherShare);
		// Must run before shareStory and setCoverPhotoForAlbum, which both read album and storyId.
		getExtras();
		setShareItem(whatsappShare, 1);
		setShareItem(otherShare, 3);
		setShareItem(facebookShare, 2);
		shareStory();
		// Sets a transparent window background, combined with the width set in onAttachedToWindow.
		ZenrilixUtils.setCoverPhotoForAlbum(album, this, backgroundImage);
		// make the background transparent
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		View decorView = getWindow().getDecorView();
		// Widens the window to full screen width while its height follows the content.
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) decorView.getLayoutParams();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindowManager().updateViewLayout(decorView, lp);
	}

	@Override
	public void onClick(View view) {
		// Only the play and close buttons use this listener; the share rows have their own.
		switch (view.getId()) {

			case R.id.playButton:
				ZenrilixApplication.analytics.clickAStory(album, storyId, "after story create");
				// Builds the same story_link URL as the share text.
				ZenrilixUtils.showStory(this, getResources().getString(R.string.story_link, storyId, album.object_id));
				break;
			case R.id.closeButton:
				closeActivity();
				break;
		}
	}

	//endregion
}
