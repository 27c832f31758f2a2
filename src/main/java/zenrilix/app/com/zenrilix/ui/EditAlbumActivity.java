/*
 * Edits an album's name, privacy and cover, received as the "album" extra, and returns the result
 * to the caller. onCreate wires the views, then snapshots the original name and privacy so the
 * save button can tell whether anything changed. With no change the screen closes without saving;
 * otherwise the new values are written onto the album, logged to analytics and queued with
 * Firebase, and the screen closes only on success. Cover changes come from the popup menu's remove
 * item or from a result with request code 678, and both set changedCover. Every exit goes through
 * returnIntentAndCloseActivity.
 */
package zenrilix.app.com.zenrilix.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.analytics.ZenrilixAnalytics;
import zenrilix.app.com.zenrilix.customLayout.FontableEditText;
import zenrilix.app.com.zenrilix.customLayout.ZenrilixActivity;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.listeneres.BooleanListener;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.TopExceptionHandler;

public class EditAlbumActivity extends ZenrilixActivity {

    private FontableEditText album_name;
    private ImageView closeAlbum;
    private ProgressBar loadingDialog;
    private ImageView item_pic;
    private RadioButton private_button, public_button;
    private LinearLayout editCover, albumNameLayout, albumHeaderLayout;
    private Album album;
    private RelativeLayout actionButton;
    /**
     * isPrivate is the current choice and wasPrivate the value the album had on entry; the save
     * button compares the two.
     */
    private boolean isPrivate = true;
    private boolean wasPrivate = true;
    private String originalAlbumName = "";
    /**
     * Set by either cover path so a cover-only edit still counts as a change.
     */
    private boolean changedCover = false;
    private boolean isReturnedAnswer = false;

    private void getExtras() {
        album = getIntent().getParcelableExtra("album");
    }

    /**
     * The result is RESULT_OK on every path. The album is attached only after a successful save,
     * so closing, going back or saving without changes returns an intent with no extras.
     */
    private void returnIntentAndCloseActivity(boolean isNeedRefresh) {
        ZenrilixUtils.hideKeyboard(this);

        Intent intent = new Intent();

        if (isNeedRefresh) {
            intent.putExtra("album", album);
        }

        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.slide_down);
    }

    /**
     * Each listener acts only when the choice actually changes: it flips isPrivate and sets both
     * check marks by hand, keeping the two buttons opposite.
     */
    private void setRadioButton() {
        public_button.setClickable(false);
        private_button.setClickable(false);

        if (isPrivate) {
            public_button.setChecked(false);
            private_button.setChecked(true);
        } else {
            public_button.setChecked(true);
            private_button.setChecked(false);
        }

        public_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPrivate) {
                    ZenrilixUtils.hideKeyboard(EditAlbumActivity.this);
                    album_name.clearFocus();
                    isPrivate = false;
                    private_button.setChecked(false);
                    public_button.setChecked(true);
                }
            }
        });

        private_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPrivate == false) {
                    ZenrilixUtils.hideKeyboard(EditAlbumActivity.this);
                    album_name.clearFocus();
                    isPrivate = true;
                    public_button.setChecked(false);
                    private_button.setChecked(true);
                }
            }
        });
    }

    private void changeFontToRadioButton(RadioButton button) {
        button.setTypeface(Typeface.createFromAsset(getAssets(), "lato.ttf"));
    }

    /**
     * Selects the whole name, makes the field editable by touch, focuses it and opens the
     * keyboard, so typing replaces the old name.
     */
    private void setEditAlbum() {
        album_name.setSelection(0, album_name.getText().length());
        album_name.setFocusableInTouchMode(true);
        album_name.requestFocus();
        ZenrilixUtils.showKeyboard(EditAlbumActivity.this);
    }

    private void setNewCoverPhoto(Intent data) {
        String stringExtra = data.getStringExtra("cover_photo");

        // A missing or empty cover_photo extra leaves the cover and changedCover untouched.
        if (!TextUtils.isEmpty(stringExtra)) {
            changedCover = true;
            album.cover_photo = stringExtra;
            ZenrilixUtils.setCoverPhotoForAlbum(album, this, item_pic);
        }
    }

    private void showCoverMenu() {
        PopupMenu menu = new PopupMenu(this, editCover);
        menu.getMenuInflater().inflate(R.menu.edit_cover_menu, menu.getMenu());
        menu.getMenu().findItem(R.id.changeCover).setVisible(true);
        menu.getMenu().findItem(R.id.removeCover).setVisible(true);

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.changeCover:
                        ZenrilixApplication.analytics.editCoverPhoto(album.album_name, album.object_id);
                        ZenrilixUtils.callChangeCover(album, EditAlbumActivity.this);
                        break;

                    case R.id.removeCover:
                        // Removing the cover assigns a fixed image URL rather than clearing the
                        // field, marks the cover changed and redraws the preview.
                        changedCover = true;
                        ZenrilixAnalytics.getInstance().removeCoverPhoto(album.album_name, album.object_id);
                        album.cover_photo = "https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/covers%2Fplaceholder_no_cover_6.png?alt=media&token=YOUR_STORAGE_TOKEN";
                        ZenrilixUtils.setCoverPhotoForAlbum(album, EditAlbumActivity.this, item_pic);
                        break;
                }
                return false;
            }
        });

        menu.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_album);

        if (ZenrilixApplication.isDebug) {
            Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this, getApplication()));
        }

        album_name = (FontableEditText) findViewById(R.id.album_name);
        albumHeaderLayout = (LinearLayout) findViewById(R.id.albumHeaderLayout);
        editCover = (LinearLayout) findViewById(R.id.editCover);
        actionButton = (RelativeLayout) findViewById(R.id.actionButton);
        albumNameLayout = (LinearLayout) findViewById(R.id.albumNameLayout);
        closeAlbum = (ImageView) findViewById(R.id.closeAlbum);
        item_pic = (ImageView) findViewById(R.id.item_pic);
        private_button = (RadioButton) findViewById(R.id.private_button);
        public_button = (RadioButton) findViewById(R.id.public_button);
        loadingDialog = (ProgressBar) findViewById(R.id.loadingDialog);

        albumHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZenrilixUtils.hideKeyboard(EditAlbumActivity.this);
                album_name.clearFocus();
            }
        });

        album_name.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is caught for both key-down and key-up events; it hides the keyboard and
                // is consumed, so the field never receives it.
                if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    ZenrilixUtils.hideKeyboard(EditAlbumActivity.this);
                    album_name.clearFocus();
                    return true;
                }
                return false;
            }
        });

        editCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZenrilixUtils.hideKeyboard(EditAlbumActivity.this);
                album_name.clearFocus();
                showCoverMenu();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.setVisibility(View.VISIBLE);

                // Nothing changed when privacy matches its entry value, the field text equals
                // originalAlbumName exactly, and the cover was not touched. The text is not
                // trimmed, so renaming "Trip" to "Trip " counts as a change.
                if (wasPrivate == isPrivate && originalAlbumName.equals(album_name.getText().toString()) && !changedCover) {
                    returnIntentAndCloseActivity(false);
                } else {
                    album.album_name = album_name.getText().toString();

                    if (isPrivate) {
                        album.privacy_status = "PRIVATE";
                    } else {
                        album.privacy_status = "PUBLIC";
                    }

                    // Both flags are computed after the new name is written to the album, and are
                    // only sent to analytics.
                    boolean privacyChanged = isPrivate != wasPrivate;
                    boolean nameChanged = !album.album_name.equals(originalAlbumName);

                    ZenrilixApplication.analytics.editAlbum(album.album_name, album.object_id, album.privacy_status, privacyChanged, nameChanged);

                    // On failure the loader is hidden and the screen stays open so the user can
                    // try again; the album fields keep the edited values.
                    FirebaseUtils.editAlbumQueue(album, new BooleanListener() {
                        @Override
                        public void done(boolean success) {
                            if (success) {
                                returnIntentAndCloseActivity(true);
                            } else {
                                loadingDialog.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }
        });

        closeAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnIntentAndCloseActivity(false);
            }
        });

        albumNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditAlbum();
            }
        });

        // The album is read after all listeners are attached. If NullUtils.checkAlbum rejects it,
        // the screen closes at once with no album in the result.
        getExtras();
        if (NullUtils.checkAlbum(album)) {
            originalAlbumName = album.album_name;

            // Only the exact value "PRIVATE" counts as private; null, empty or any other status
            // starts the album as public.
            if (!TextUtils.isEmpty(album.privacy_status) && album.privacy_status.equals("PRIVATE")) {
                isPrivate = true;
                wasPrivate = true;
            } else {
                isPrivate = false;
                wasPrivate = false;
            }

            changeFontToRadioButton(public_button);
            changeFontToRadioButton(private_button);
            setRadioButton();
            refreshDetails();
        } else {
            returnIntentAndCloseActivity(false);
        }
    }

    private void refreshDetails() {
        ZenrilixUtils.setCoverPhotoForAlbum(album, this, item_pic);
        album_name.setText(album.album_name);
        // Places the cursor at the end of the loaded name.
        album_name.setSelection(album_name.getText().length());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZenrilixUtils.hideKeyboard(this);
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the close button and discards unsaved edits.
        returnIntentAndCloseActivity(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result with request code 678 is handled; its data carries the new cover URL
        // for setNewCoverPhoto.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 678) {
                    setNewCoverPhoto(data);
                }
                break;
        }

    }
}
