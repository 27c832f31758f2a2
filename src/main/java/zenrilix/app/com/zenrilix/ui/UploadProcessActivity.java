/*
 * Runs the flow for creating a new album or adding photos to an existing one, as one activity that
 * swaps fragments in a single container. Intent extras decide the first screen: the album name
 * form when creating, the edit screen when photos were shared in, and otherwise the gallery after
 * a storage permission check. The fragments report back through setAlbum, setPictures,
 * doneWithEdit and queryNextGalleryPage, while currentScreenTag records the front screen so back
 * presses can pop a fragment or finish. When editing is done, a new album is saved before its
 * posts are queued, while photos for an existing album are queued straight away.
 */
package zenrilix.app.com.zenrilix.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.HashMap;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.ZenrilixActivity;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.PhotoItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.joinAlbum.GalleryClass;
import zenrilix.app.com.zenrilix.joinAlbum.IGalleryInterface;
import zenrilix.app.com.zenrilix.joinAlbum.IUploadProcessView;
import zenrilix.app.com.zenrilix.listeneres.BooleanListener;
import zenrilix.app.com.zenrilix.listeneres.GalleryListener;
import zenrilix.app.com.zenrilix.listeneres.GetStringListener;
import zenrilix.app.com.zenrilix.ui.fragments.EditPhotoFragment;
import zenrilix.app.com.zenrilix.ui.fragments.NewAlbumFormFragment;
import zenrilix.app.com.zenrilix.ui.fragments.NewGalleryFragment;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;

public class UploadProcessActivity extends ZenrilixActivity implements IUploadProcessView, IGalleryInterface {

    /**
     * Read from the intent in getExtras; answering yes in wantToUploadPictures turns it off, so
     * later uploads take the add-to-existing-album path.
     */
    private boolean isCreateAlbum = false;
    private boolean isNewAlbum = false;
    private String from = "";
    /**
     * Public constant passed to the GalleryClass constructor in onCreate.
     */
    public static final int LIMIT = 100;
    /**
     * Analytics label set by getOnParamaterByFrom from isCreateAlbum, not from the from extra.
     */
    private String on = "";
    private String origin = "";
    private String privacyStatus = "";
    private String caption = "";
    /**
     * Full-screen overlay with the spinner, tick and retry icons used while the album saves;
     * clearActivity(false) also shows it to cover the screen as the flow ends.
     */
    private RelativeLayout savingAlbum;
    private ImageView tickIcon;
    private ProgressBar loadingDialog;
    private ImageView retryIcon;
    private String albumName = "";
    private GalleryClass gallery;
    /**
     * Gallery pages that arrive before the gallery fragment exists are buffered here and handed to
     * it as its initial list in callGalleryFragment.
     */
    private ArrayList<PhotoItem> queriedGalleryItems = new ArrayList<>();
    /**
     * Holds either the local file path of the chosen cover (set in doneWithEdit) or a storage URL
     * (set in uploadCoverPhoto); saveAlbum copies it into the album only when it is non-empty.
     */
    private String coverPhotoUrl = "";
    private Album album;
    /**
     * Obtained once per activity instance at construction and reused as the new album's object id
     * and as the storage key for its cover photo.
     */
    private String newAlbumObjectId = FirebaseUtils.returnKeyForNewAlbum();
    /**
     * Tag of the fragment believed to be in front; onBackPressed branches on it, so every method
     * that adds a fragment updates it first.
     */
    private String currentScreenTag = "";
    private int numOfPhotosUploaded = 0;
    /**
     * Remembers the gallery mode (100 for photo picking, 200 for the album cover) across the
     * permission prompt so the result handler can open the right gallery.
     */
    private int callGalleryTypeAfterPermission = 100;
    private int hasGalleryPermission;

    /**
     * Final list of edited photos, replaced wholesale in doneWithEdit; in create mode its first
     * element is the cover.
     */
    private ArrayList<PhotoItem> imagesToUpload = new ArrayList<>();
    private ArrayList<Uri> urisFromShare = new ArrayList<>();
    /**
     * PhotoItems built from shared URIs; when non-empty the flow skips the gallery and opens the
     * edit screen directly.
     */
    private ArrayList<PhotoItem> photosFromOutsideShare = new ArrayList<>();

    private boolean didUsedCrop = false;
    private boolean didUsedCaption = false;
    /**
     * Stage name reported with back-press analytics; it moves through values such as album name,
     * choose photos, edit photos and permissions.
     */
    private String latestStage = "choose photos";
    private boolean changedCoverPhoto = false;
    /**
     * Object ids of posts already recorded for this album, loaded from the preferences map in
     * getExtras and queried by isPostAlreadyInAlbum.
     */
    private ArrayList<String> uploadedPostsInTheAlbum = new ArrayList<>();

    /**
     * Cover upload state used by uploadCoverPhoto: saveAlbum runs from that callback only when
     * isWaitingForCoverPhoto is true.
     */
    private boolean isDoneWithCoverPhoto = true;
    private boolean isWaitingForCoverPhoto = false;


    private boolean showedLimitError = false;

    public void setShowedLimitError(boolean showedLimitError) {
        this.showedLimitError = showedLimitError;
    }

    public void setLatestStageToPermissions() {
        latestStage = "permissions";
    }

    private void getOnParamaterByFrom() {
        if (isCreateAlbum) {
            on = "create album";
        } else {
            on = "add photos to album";
        }

    }

    private void sendAnalyticsForCreateAlbum() {
        ZenrilixApplication.analytics.createAlbumCompleted(album.privacy_status, album.album_name, album.object_id, from, didUsedCaption, didUsedCrop, ZenrilixApplication.maxPhotos, imagesToUpload.size(), changedCoverPhoto);
        ZenrilixApplication.analytics.incUserValue("album created", 1);
    }

    /**
     * Non-cancelable prompt whose message depends on afterCreate. Yes switches to add mode and
     * either resets the open gallery (removing any edit screen) or opens the gallery after a
     * permission check; no ends the flow through clearActivity(false).
     */
    private void wantToUploadPictures(final boolean afterCreate) {
        String message = afterCreate == true ? getResources().getString(R.string.add_photos_to_album) : getResources().getString(R.string.upload_another_one);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);
        builder.setMessage(message).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCreateAlbum = false;
                if (afterCreate) {
                    ZenrilixApplication.analytics.addPhotosToAlbum(newAlbumObjectId, albumName, "", "create process", privacyStatus, origin);
                }
                if (getGalleryFragment() != null) {
                    getGalleryFragment().cleanGallery();
                    if (getEditPhotoFragment() != null) {
                        getFragmentManager().beginTransaction().remove(getEditPhotoFragment()).commit();
                    }
                } else {
                    checkPermissions(100);
                }
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearActivity(false);
                dialog.dismiss();
            }
        }).setCancelable(false);
        builder.create().show();
    }

    /**
     * Tears down the gallery and edit fragments after cleaning their state; with false it also
     * shows the saving overlay so the screen stays covered while the activity moves on.
     */
    private void clearActivity(boolean jumpToStartScreen) {
        if (jumpToStartScreen != true) {
            savingAlbum.setVisibility(View.VISIBLE);
        }
        ZenrilixUtils.hideKeyboard(this);
        // Failures while removing fragments are swallowed so that teardown never stops the back or
        // finish path that follows it.
        try {
            if (getGalleryFragment() != null) {
                getGalleryFragment().cleanGallery();
                getFragmentManager().beginTransaction().remove(getGalleryFragment()).commit();
            }
            if (getEditPhotoFragment() != null) {
                getEditPhotoFragment().cleanCropScreen();
                getFragmentManager().beginTransaction().remove(getEditPhotoFragment()).commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Logs one post: gif versus pic, whether it has a caption, and camera versus gallery source.
     */
    private void sendPostPhoto(Posts posts) {
        String type = posts.isGif ? "gif" : "pic";
        boolean hasCaption = !TextUtils.isEmpty(posts.caption);
        String whereFrom = posts.picFromCamera ? "camera" : "gallery";
        ZenrilixApplication.analytics.postPhoto(posts.object_id, albumName, album.object_id, privacyStatus, type, hasCaption, whereFrom);
    }

    private void sendAnalyticsForTakeImage(ArrayList<PhotoItem> allImages) {
        ZenrilixApplication.analytics.choosePhotos(allImages.size(), "add photos to album");
    }

    private void sendDoneAnalytics() {
        ZenrilixApplication.analytics.addToAlbumCompleted(privacyStatus, albumName, album.object_id, from, origin, imagesToUpload.size(), didUsedCaption, didUsedCrop);
    }

    @Override
    public void queryNextGalleryPage(final String type, boolean firstTime) {
        if (!gallery.isDoingQuery()) {
            gallery.queryGalleryImages(type, firstTime);
        } else {
            if (getGalleryFragment() != null) {
                getGalleryFragment().addImagesToGallery(null);
            }
        }
    }

    @Override
    public ArrayList<PhotoItem> getAllQueriedItems() {
        return queriedGalleryItems;
    }

    private void callCreateFormFragment() {
        currentScreenTag = NewAlbumFormFragment.TAG;
        ZenrilixUtils.showKeyboard(this);
        // Added to the back stack so a back press from the gallery in create mode pops back to
        // this form; commitAllowingStateLoss lets the commit run even after state was saved.
        getFragmentManager().beginTransaction().add(R.id.fragment_container, NewAlbumFormFragment.newInstance(), NewAlbumFormFragment.TAG).addToBackStack("").commitAllowingStateLoss();
    }

    /**
     * The request code is passed on as gallery_type_extra so the fragment knows whether it is
     * picking photos (100) or a cover (200).
     */
    private void callGalleryFragment(int requestCode) {
        currentScreenTag = NewGalleryFragment.TAG;
        ZenrilixUtils.hideKeyboard(this);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_create_album", isCreateAlbum);
        bundle.putInt("gallery_type_extra", requestCode);
        // Buffered pages take priority over gallery.getList(); the gallery null check matters
        // because the first screen can open before onCreate has built gallery.
        if (queriedGalleryItems != null && queriedGalleryItems.size() > 0) {
            bundle.putParcelableArrayList("selected_images_extra", queriedGalleryItems);
        } else if (gallery != null && gallery.getList() != null && gallery.getList().size() > 0) {
            bundle.putParcelableArrayList("selected_images_extra", gallery.getList());
        }
        getFragmentManager().beginTransaction().add(R.id.fragment_container, NewGalleryFragment.newInstance(bundle), NewGalleryFragment.TAG).addToBackStack("").commitAllowingStateLoss();
    }

    private void doneWithCreateAlbum() {
        saveAlbum();
    }

    /**
     * Only the add-to-existing-album path sends an entry event here; a missing album or blank
     * fields are reported as empty strings, and the local albumName shadows the field.
     */
    private void sendEnterAnalytics() {
        String objectId = "";
        String albumName = "";
        ZenrilixApplication.analytics.getLoginType();
        if (album != null) {
            albumName = TextUtils.isEmpty(album.album_name) == true ? "" : album.album_name;
            objectId = TextUtils.isEmpty(album.object_id) == true ? "" : album.object_id;
        }
        if (isCreateAlbum != true) {
            String albumPrivacy = NullUtils.checkAlbum(album) == true && !TextUtils.isEmpty(album.privacy_status) ? album.privacy_status : "";
            ZenrilixApplication.analytics.addPhotosToAlbum(objectId, albumName, "", from, albumPrivacy, origin);
        }
    }

    /**
     * Fragment lookups by tag return null when that screen is not attached, and callers check for
     * this before using the result.
     */
    private NewGalleryFragment getGalleryFragment() {
        return (NewGalleryFragment) getFragmentManager().findFragmentByTag(NewGalleryFragment.TAG);
    }

    private NewAlbumFormFragment getAlbumFormFragment() {
        return (NewAlbumFormFragment) getFragmentManager().findFragmentByTag(NewAlbumFormFragment.TAG);
    }

    private EditPhotoFragment getEditPhotoFragment() {
        return (EditPhotoFragment) getFragmentManager().findFragmentByTag(EditPhotoFragment.TAG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_album_activity);
        savingAlbum = (RelativeLayout) findViewById(R.id.savingAlbum);
        tickIcon = (ImageView) findViewById(R.id.tickIcon);
        loadingDialog = (ProgressBar) findViewById(R.id.loadingDialog);
        retryIcon = (ImageView) findViewById(R.id.retryIcon);
        // Extras must be read first because callFirstScreen depends on isCreateAlbum and the
        // shared photos.
        getExtras();
        callFirstScreen();
        gallery = new GalleryClass(new GalleryListener() {
            @Override
            public void nextPage(ArrayList<PhotoItem> imageItems, int queryStatus, boolean needToStartQuery) {
                // Keep results until the gallery screen is shown
                if (getGalleryFragment() != null) {
                    getGalleryFragment().addImagesToGallery(imageItems);
                } else {
                    queriedGalleryItems.addAll(imageItems);
                }
            }
        }, this, LIMIT, true, 0);
    }



    @Override
    public void onBackPressed() {
        // The form screen always exits the activity. The gallery screen pops back to the form only
        // in create mode and exits otherwise. The edit screen pops back to the gallery if one is
        // underneath, and otherwise (photos shared in) opens the gallery on top.
        if (currentScreenTag.equals(NewAlbumFormFragment.TAG)) {
            ZenrilixApplication.analytics.backOnJoinAlbum(on, showedLimitError, latestStage);
            clearActivity(true);
            finish();
        } else if (currentScreenTag.equals(NewGalleryFragment.TAG)) {
            if (isCreateAlbum) {
                currentScreenTag = NewAlbumFormFragment.TAG;
                super.onBackPressed();
            } else {
                ZenrilixApplication.analytics.backOnJoinAlbum(on, showedLimitError, latestStage);
                clearActivity(true);
                finish();
            }
        } else if (currentScreenTag.equals(EditPhotoFragment.TAG)) {
            if (getGalleryFragment() != null) {
                currentScreenTag = NewGalleryFragment.TAG;
                super.onBackPressed();
            } else {
                checkPermissions(100);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 321 is the storage request issued by checkPermissions, 123 is the camera request,
        // and 100 stores whether photos may be saved to the device.
        switch (requestCode) {
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getGalleryFragment().dispatchTakePictureIntent();
                } else {
                    ZenrilixApplication.analytics.cameraPermission();
                }
                break;
            case 321:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Starts the first query at once so pages are buffered in queriedGalleryItems
                    // while the gallery fragment is still being added.
                    gallery.queryGalleryImages("All Pictures", false);
                    callGalleryFragment(callGalleryTypeAfterPermission);
                    ZenrilixUtils.createWorkerTaskForHelper();
                } else {
                    ZenrilixApplication.analytics.galleryPermission("upload");
                    // A refusal ends the activity only in photo-picking mode (100); in cover mode
                    // (200) the user stays on the current screen.
                    if (callGalleryTypeAfterPermission == 100) {
                        finish();
                    }
                }
                break;
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PreferencesUtils.changeSavePhotosStatus(true);
                    if (getGalleryFragment() != null) {
                        getGalleryFragment().saveImageInDevice();
                    }
                } else {
                    PreferencesUtils.changeSavePhotosStatus(false);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows the overlay with only the spinner visible, then saves asynchronously; this method is
     * also the retry target, so it resets the icons each time.
     */
    private void saveAlbum() {
        if (!TextUtils.isEmpty(coverPhotoUrl)) {
            album.cover_photo_uri = coverPhotoUrl;
        }
        savingAlbum.setVisibility(View.VISIBLE);
        loadingDialog.setVisibility(View.VISIBLE);
        retryIcon.setVisibility(View.GONE);
        tickIcon.setVisibility(View.GONE);
        FirebaseUtils.saveAlbum(album, new BooleanListener() {
            @Override
            public void done(boolean success) {
                if (success == true) {
                    loadingDialog.setVisibility(View.GONE);
                    // On success the tick bounces for 1400 ms; 500 ms after the animation ends the
                    // overlay hides, the posts are queued, the share menu opens and the fragments
                    // are cleared.
                    YoYo.with(Techniques.Bounce).duration(1400).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            tickIcon.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    savingAlbum.setVisibility(View.GONE);
                                    uploadImagesToAlbum();
                                    ZenrilixUtils.showShareMenu(UploadProcessActivity.this, album, "create process", true);
                                    clearActivity(false);
                                }
                            }, 500);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).playOn(tickIcon);
                } else {
                    // On failure the form becomes clickable again and a retry icon replaces the
                    // spinner.
                    getAlbumFormFragment().setCanClick(true);
                    loadingDialog.setVisibility(View.GONE);
                    retryIcon.setVisibility(View.VISIBLE);
                    retryIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is cleared before retrying so repeated taps cannot
                            // start several saves at once.
                            retryIcon.setOnClickListener(null);
                            saveAlbum();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setAlbum(final String groupName, final String caption, final String privacyStatus) {
        this.privacyStatus = privacyStatus;
        // Builds the new album under the preassigned id; shared photos skip the gallery and go
        // straight to editing.
        album = new Album(groupName, ZenrilixApplication.currentUser.getUid(), newAlbumObjectId, 0, "", caption, privacyStatus);
        albumName = groupName;
        album.privacy_status = privacyStatus;
        if (photosFromOutsideShare.size() > 0) {
            latestStage = "edit photos";
            callEditPhoto(photosFromOutsideShare);
        } else {
            latestStage = "choose photos";
            checkPermissions(100);
        }
    }

    @Override
    public void getAlbumCover() {
        checkPermissions(200);
    }

    /**
     * The stage moves to edit photos only from choose photos, so a permissions stage is kept. The
     * chosen photos and the mode are passed in the bundle.
     */
    private void callEditPhoto(ArrayList<PhotoItem> arrayList) {
        if (latestStage.equals("choose photos")) {
            latestStage = "edit photos";
        }
        currentScreenTag = EditPhotoFragment.TAG;
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selected_images_extra", arrayList);
        bundle.putBoolean("is_create_album", isCreateAlbum);
        getFragmentManager().beginTransaction().add(R.id.fragment_container, EditPhotoFragment.newInstance(bundle), EditPhotoFragment.TAG).addToBackStack("").commitAllowingStateLoss();
    }

    @Override
    public void setPictures(final ArrayList<PhotoItem> files, final int request) {
        ZenrilixUtils.hideKeyboard(this);
        // Only request code 100 opens the edit screen and logs the choice; any other request code
        // is ignored.
        if (request == 100) {
            callEditPhoto(files);
            sendAnalyticsForTakeImage(files);
        }
    }

    /**
     * Each photo becomes a post built with its index and the album. A cover post found after the
     * first is moved to the front, and each post is also handed to a save thread. The whole batch
     * is queued and stored only when non-empty. Analytics run last because the loop sets the
     * caption and crop flags they report.
     */
    private void uploadImagesToAlbum() {
        ArrayList<Posts> posts = new ArrayList<>();
        for (int i = 0; i < imagesToUpload.size(); i++) {
            if (!TextUtils.isEmpty(imagesToUpload.get(i).getCaption())) {
                didUsedCaption = true;
            }
            if (imagesToUpload.get(i).getCropRect() != null) {
                didUsedCrop = true;
            }
            PhotoItem photoItem = imagesToUpload.get(i);
            Posts post = ZenrilixUtils.setPostForUpload(photoItem, i, album);
            if (post.isCoverPhoto && posts.size() > 0) {
                posts.add(0, post);
            } else {
                posts.add(post);
            }
            savePostInDifferentThread(photoItem, post);
        }
        if (posts.size() > 0) {
            FirebaseUtils.addPostsToUploadQueue(posts);
            ZenrilixUtils.savePostsInDb(posts);
        }
        if (isCreateAlbum) {
            sendAnalyticsForCreateAlbum();
        } else {
            sendDoneAnalytics();
        }
    }

    /**
     * Uploads the cover under the new album's key; an empty URL leaves coverPhotoUrl unchanged,
     * and either way the upload counts as done. It triggers saveAlbum only if a save was waiting
     * for it.
     */
    private void uploadCoverPhoto(final PhotoItem photoItem) {
        FirebaseUtils.uploadPhotoToStorage(FirebaseUtils.returnRefToCoverPhotos(), newAlbumObjectId, photoItem, this, new GetStringListener() {
            @Override
            public void done(String url) {
                if (!TextUtils.isEmpty(url)) {
                    coverPhotoUrl = url;
                    isDoneWithCoverPhoto = true;
                } else {
                    isDoneWithCoverPhoto = true;
                }
                if (isWaitingForCoverPhoto) {
                    saveAlbum();
                }
            }
        });
    }

    @Override
    public void doneWithEdit(ArrayList<PhotoItem> arrayList, int type) {
        ZenrilixApplication.analytics.editPhotos(on);
        imagesToUpload = new ArrayList<>(arrayList);
        if (isCreateAlbum != true) {
            uploadImagesToAlbum();
            ZenrilixUtils.callMainActivityAfterUpload(this, album, false);
            clearActivity(false);
        } else {
            latestStage = "choose photos";
            PhotoItem coverPhoto = imagesToUpload.get(type);
            coverPhoto.setSetAsCover(true);
            coverPhotoUrl = coverPhoto.getFullImage().getPath();
            imagesToUpload.remove(type);
            imagesToUpload.add(0, coverPhoto);
            doneWithCreateAlbum();
        }
    }

    public void setChangedCoverPhoto(boolean changedCoverPhoto) {
        this.changedCoverPhoto = changedCoverPhoto;
    }

    @Override
    public void backClick(String from) {
        ZenrilixUtils.hideKeyboard(this);
        onBackPressed();
    }

    private void savePostInDifferentThread(PhotoItem photoItem, Posts post) {
        ZenrilixUtils.callSavePostThread(post, photoItem, isCreateAlbum, this);
    }

    /**
     * Checks against the ids loaded for this album in getExtras; the answer is false when none
     * were stored.
     */
    public boolean isPostAlreadyInAlbum(String postObjectId) {
        return uploadedPostsInTheAlbum.contains(postObjectId);
    }

    private void getExtras() {
        isCreateAlbum = getIntent().getBooleanExtra("is_create_album", false);
        isNewAlbum = isCreateAlbum;
        album = getIntent().getParcelableExtra("album");
        try {
            // Each shared URI becomes a PhotoItem using the same URI for both arguments. Any
            // failure reading the extra is swallowed, leaving the shared list empty or partly
            // filled.
            urisFromShare = getIntent().getParcelableArrayListExtra("uri_extra");
            if (urisFromShare != null && urisFromShare.size() > 0) {
                for (int i = 0; i < urisFromShare.size(); i++) {
                    PhotoItem photoItem = new PhotoItem(urisFromShare.get(i), urisFromShare.get(i), 0);
                    photosFromOutsideShare.add(photoItem);
                }
            }
        } catch (Exception e) {
        }
        if (NullUtils.checkAlbum(album) == true) {
            // The preferences map is keyed by album object id, and its value replaces the empty
            // list of uploaded post ids.
            HashMap map = PreferencesUtils.readHashMapFromFile(this);
            if (map != null && map.containsKey(album.object_id)) {
                uploadedPostsInTheAlbum = (ArrayList<String>) map.get(album.object_id);
            }
            if (!TextUtils.isEmpty(album.privacy_status)) {
                privacyStatus = album.privacy_status;
            }
            // The privacy status is taken from the album right away and read again after the
            // asynchronous refresh completes, whether or not the refresh succeeded.
            album.updateAlbum(new BooleanListener() {
                @Override
                public void done(boolean successToUpdate) {
                    if (!TextUtils.isEmpty(album.privacy_status)) {
                        privacyStatus = album.privacy_status;
                    }
                }
            });
            albumName = album.album_name;
        }
        // getStringExtra returns null when the extra is absent, so from and origin can reach
        // analytics as null.
        from = getIntent().getStringExtra("enter_from");
        origin = getIntent().getStringExtra("origin");
        getOnParamaterByFrom();
        sendEnterAnalytics();
    }

    /**
     * Create mode opens the name form; otherwise shared photos open the edit screen, or else the
     * gallery opens after the permission check.
     */
    private void callFirstScreen() {
        if (isCreateAlbum) {
            latestStage = "album name";
            callCreateFormFragment();
        } else {
            if (photosFromOutsideShare != null && photosFromOutsideShare.size() > 0) {
                callEditPhoto(photosFromOutsideShare);
            } else {
                checkPermissions(100);
            }
        }
    }

    /**
     * Stores the gallery mode before any prompt so onRequestPermissionsResult can use it. If
     * permission is already held, the gallery opens at once.
     */
    private void checkPermissions(int requestCode) {
        callGalleryTypeAfterPermission = requestCode;
        hasGalleryPermission = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasGalleryPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasGalleryPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        321
                );
            } else {
                callGalleryFragment(callGalleryTypeAfterPermission);
            }
        } else {
            // Below Android M, permissions are granted at install time, so the gallery opens
            // without a prompt.
            hasGalleryPermission = PackageManager.PERMISSION_GRANTED;
            callGalleryFragment(callGalleryTypeAfterPermission);
        }
    }

}
