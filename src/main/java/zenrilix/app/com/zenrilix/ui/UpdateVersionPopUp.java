/*
 * Shows a centred popup with the message from an AppVersion intent extra. The close icon and back
 * both close it; the update button first logs the version number and opens Google Play. Every exit
 * goes through closeActivity. A missing extra or a negative version_num closes the popup as soon
 * as it is created.
 */
package zenrilix.app.com.zenrilix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.AppVersion;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.TopExceptionHandler;

public class UpdateVersionPopUp extends Activity {
	// views
	private FontableTextView versionText;
	private RelativeLayout updateButton;
	private LinearLayout mainLayout;
	private LinearLayout popupLayout;
	private ImageView x_icon;
	// data
	private AppVersion version;

	//region init methods
	private void closeActivity() {
		// Every exit path comes through here, so the main layout is cleared before finish on each
		// of them.
		mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));

		finish();

	}

	//region init data
	private void getExtra() {
		version = getIntent().getParcelableExtra("app_version_extra");

		// Version 0 is accepted; only a null extra or a negative number, such as -1, closes the
		// popup.
		if (version != null && version.version_num >= 0) {
			versionText.setText(version.message_text);
		} else {
			closeActivity();
		}
	}
	//endregion

	//endregion

	//region override activity lifecycle methods
	@Override
	public void onBackPressed() {
		closeActivity();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		View decorView = getWindow().getDecorView();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) decorView.getLayoutParams();


		// Centres the window over whatever is behind it.
		lp.gravity = Gravity.CENTER;
		getWindowManager().updateViewLayout(decorView, lp);


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_version_pop_up);
		if (ZenrilixApplication.isDebug) {
			Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this, getApplication()));
		}
		updateButton = (RelativeLayout) findViewById(R.id.updateButton);
		popupLayout = (LinearLayout) findViewById(R.id.popupLayout);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		x_icon = (ImageView) findViewById(R.id.x_icon);
		versionText = (FontableTextView) findViewById(R.id.versionText);

		//region on click listeners
		x_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeActivity();
			}
		});

		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reads version_num from the extra that getExtra stored.
				ZenrilixApplication.analytics.clickUpdate(version.version_num);
				ZenrilixUtils.openGooglePlay(UpdateVersionPopUp.this);
				closeActivity();
			}
		});
		//endregion
		getExtra();

	}


	//endregion


}
