/*
 * Lets the user pick a new cover image for the album passed in the "album" extra and returns the
 * uploaded image's URL. Once storage permission is held, callGalleryFragment adds
 * NewGalleryFragment and creates a GalleryClass. Its pages go to the fragment, or into
 * queriedGalleryItems while the fragment cannot be found; onResume flushes that buffer. The
 * fragment reports the choice through setPictures, which compresses the first image, uploads it
 * under the album's object_id and finishes with the URL in "cover_photo". Back presses and empty
 * selections also finish with RESULT_OK, but with an empty URL.
 */
package zenrilix.app.com.zenrilix.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.ZenrilixActivity;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.PhotoItem;
import zenrilix.app.com.zenrilix.joinAlbum.GalleryClass;
import zenrilix.app.com.zenrilix.joinAlbum.IGalleryInterface;
import zenrilix.app.com.zenrilix.listeneres.GalleryListener;
import zenrilix.app.com.zenrilix.listeneres.GetStringListener;
import zenrilix.app.com.zenrilix.ui.fragments.NewGalleryFragment;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.TopExceptionHandler;
import zenrilix.app.com.zenrilix.utils.WhatsappCompress;

public class ChangeCoverActivity extends ZenrilixActivity implements IGalleryInterface {


    public static final int CHANGE_ALBUM_COVER = 0;
    private RelativeLayout savingAlbum;
    private ImageView tickIcon;
    private ProgressBar loadingDialog;
    private ImageView retryIcon;
    private Album album;
    /**
     * Holds gallery pages that arrive while the fragment cannot be found; onResume hands them
     * over, and callGalleryFragment passes them as "selected_images_extra".
     */
    private ArrayList<PhotoItem> queriedGalleryItems = new ArrayList<>();
    private int hasGalleryPermission;
    private GalleryClass gallery;
    /**
     * Stays empty until an upload returns a URL, so callers receive "" when no cover was changed.
     */
    private String coverPhotoUrl = "";

    private void getExtras() {
        Intent intent = getIntent();
        album = intent.getParcelableExtra("album");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_fragment);
        savingAlbum = findViewById(R.id.savingAlbum);
        tickIcon = findViewById(R.id.tickIcon);
        loadingDialog = findViewById(R.id.loadingDialog);
        retryIcon = findViewById(R.id.retryIcon);

        // In debug builds, replaces the process-wide default handler for uncaught exceptions.
        if (ZenrilixApplication.isDebug) {
            Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this, getApplication()));
        }
        getExtras();
        checkPermissions();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        ZenrilixUtils.hideKeyboard(this);
        // A new list is handed over because the buffer is cleared right after.
        if (getFragment() != null && !queriedGalleryItems.isEmpty()) {
            getFragment().addImagesToGallery(new ArrayList<>(queriedGalleryItems));
            queriedGalleryItems.clear();
        }
    }

    @Override
    public void onBackPressed() {
        returnIntentAndCloseActivity();
    }

    /**
     * Always RESULT_OK, even with an empty URL, so the caller must check the string to know
     * whether a cover was uploaded.
     */
    private void returnIntentAndCloseActivity() {
        Intent intent = new Intent();
        intent.putExtra("cover_photo", coverPhotoUrl);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.slide_down);
    }

    /**
     * Looks the fragment up by tag on every call, returning null when it is not attached yet or
     * the tag belongs to another type.
     */
    private NewGalleryFragment getFragment() {
        if (getFragmentManager().findFragmentByTag(NewGalleryFragment.TAG) != null
                && getFragmentManager().findFragmentByTag(NewGalleryFragment.TAG) instanceof NewGalleryFragment) {
            return (NewGalleryFragment) getFragmentManager().findFragmentByTag(NewGalleryFragment.TAG);
        }
        return null;
    }


    private void checkPermissions() {

        // Below API 23, storage permission is granted at install, so it is assumed; otherwise a
        // missing grant triggers a request with code 321, which onRequestPermissionsResult
        // handles.
        hasGalleryPermission = PackageManager.PERMISSION_DENIED;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasGalleryPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasGalleryPermission != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        321);

            } else {
                callGalleryFragment();

            }

        } else {
            hasGalleryPermission = PackageManager.PERMISSION_GRANTED;
            callGalleryFragment();
        }

    }


    private void callGalleryFragment() {
        ZenrilixUtils.hideKeyboard(this);
        Bundle arg = new Bundle();
        arg.putBoolean("is_create_album", false);
        arg.putInt("gallery_type_extra", 200);
        if (queriedGalleryItems != null && queriedGalleryItems.size() > 0) {
            arg.putParcelableArrayList("selected_images_extra", queriedGalleryItems);
        }

        // commitAllowingStateLoss lets this run even after state was saved, e.g. when called from
        // the permission result.
        getFragmentManager().beginTransaction()
                .add(R.id.fragment_container, NewGalleryFragment.newInstance(arg), NewGalleryFragment.TAG)
                .addToBackStack("")
                .commitAllowingStateLoss();

        // The transaction runs asynchronously, so early pages can arrive before getFragment finds
        // the fragment; those go into queriedGalleryItems.
        gallery = new GalleryClass(new GalleryListener() {
            @Override
            public void nextPage(ArrayList<PhotoItem> list, int size, boolean showAddBtn) {
                if (getFragment() != null) {
                    getFragment().addImagesToGallery(list);
                } else {
                    queriedGalleryItems.addAll(list);
                }
            }
        }, this, 100, false, 0);

    }


    @Override
    public void setPictures(ArrayList<PhotoItem> listOfUriString, int type) {
        // Only the first selected item is used; a null or empty selection closes with an empty
        // URL.
        if (listOfUriString != null && listOfUriString.size() > 0) {

            if (listOfUriString != null && listOfUriString.size() > 0) {


                savingAlbum.setVisibility(View.VISIBLE);
                loadingDialog.setVisibility(View.VISIBLE);
                PhotoItem photoItem = listOfUriString.get(0);

                WhatsappCompress whatsappCompress = new WhatsappCompress(ChangeCoverActivity.this);
                String compressedPath = whatsappCompress.compressImage(listOfUriString.get(0).getFullImage().getPath(), null);
                // The original image is kept when compression yields no path.
                if (!TextUtils.isEmpty(compressedPath))
                    photoItem.setFullImage(Uri.parse(compressedPath));


                // The activity closes only when a non-empty URL comes back; otherwise the saving
                // overlay stays up and the activity remains open.
                FirebaseUtils.uploadPhotoToStorage(FirebaseUtils.returnRefToCoverPhotos(), album.object_id, photoItem, this, new GetStringListener() {
                    @Override
                    public void done(String url) {
                        if (!TextUtils.isEmpty(url)) {
                            coverPhotoUrl = url;

                            returnIntentAndCloseActivity();


                        }

                    }
                });

            }

        } else {
            returnIntentAndCloseActivity();
        }
    }


    @Override
    public ArrayList<PhotoItem> getAllQueriedItems() {
        // Returns null to every caller.
        return null;
    }

    @Override
    public void queryNextGalleryPage(String nextPage, boolean isVideo) {

        // gallery is created in callGalleryFragment, so paging requests depend on that having run.
        gallery.queryGalleryImages(nextPage, isVideo);


    }

    @Override
    public void backClick(String isInit) {


    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        switch (requestCode) {

            case 321: {
                // On denial the activity finishes without setting a result, so the caller gets the
                // default RESULT_CANCELED.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callGalleryFragment();
                } else {
                    ZenrilixApplication.analytics.galleryPermission("edit cover photo");
                    finish();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
