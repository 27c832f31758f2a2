/*
 * Lets the user pick photos from the device gallery for one day and save them into an existing or
 * a new album. onCreate reads the day and the source string from the intent, sets up a
 * three-column photo grid and an albums list, asks for storage permission and starts the albums
 * query through AlbumsHelperLogic. Each gallery page rebuilds galleryItems and pre-selects photos
 * whose paths are not in the stored uploads list, with selections kept in selectedImages keyed by
 * path. The action button swaps the grid for the albums list or a name dialog, and choosing or
 * creating an album turns every selection into an upload post before moving to the main activity.
 */
package zenrilix.app.com.zenrilix.ui;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.ZenrilixHelper.IHelperInterface;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.AlbumHelperAdapter;
import zenrilix.app.com.zenrilix.adapters.AlbumsHelperListAdapter;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.customLayout.ZenrilixActivity;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.AlbumHelperItem;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.PhotoItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.fireBase.AlbumsHelperLogic;
import zenrilix.app.com.zenrilix.joinAlbum.GalleryClass;
import zenrilix.app.com.zenrilix.joinAlbum.IGalleryInterface;
import zenrilix.app.com.zenrilix.listeneres.AlbumHelperInterface;
import zenrilix.app.com.zenrilix.listeneres.BooleanListener;
import zenrilix.app.com.zenrilix.listeneres.DialogListener;
import zenrilix.app.com.zenrilix.listeneres.GalleryListener;
import zenrilix.app.com.zenrilix.listeneres.SaveLayoutInterface;
import zenrilix.app.com.zenrilix.utils.DateUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;
import zenrilix.app.com.zenrilix.utils.SaveLayout;
import zenrilix.app.com.zenrilix.utils.TopExceptionHandler;

/**
 * The activity itself is passed as the callback target to both adapters, to GalleryClass and to
 * AlbumsHelperLogic, so its interface methods are where their events land.
 */
public class ZenrilixAlbumsHelper extends ZenrilixActivity implements View.OnClickListener,IGalleryInterface,IHelperInterface,AlbumHelperInterface {

    /**
     * Column count of the photo grid; the span lookup also returns 3 for full-width items, so the
     * two values must stay equal.
     */
    public static final int NUM_OF_PHOTOS_IN_A_ROW = 3;
    private GalleryClass gallery;
    private ImageView backBtn;
    RecyclerView helperGridView,albumsList;
    LinearLayout albumsLayout;
    GridLayoutManager layoutManager;
    LinearLayoutManager albumsLayoutManager;
    SaveLayout savingLayout;
    private LinearLayout actionButton;
    private FontableTextView buttonText,albumsListHeadline;
    /**
     * Backing list of the photo grid. Types used here: 0 photo, 2 head item kept across date
     * changes, 3 the item shown for an empty day, 4 the item appended by addLoader.
     */
    private ArrayList<AlbumHelperItem> galleryItems = new ArrayList<>();
    /**
     * Latest page delivered by the gallery listener; only its size is read, for analytics counts.
     */
    private ArrayList<PhotoItem> latesteQueriedPhotos = new ArrayList<>();
    /**
     * Backing list of the albums list; starts with one FeedItem of type 2, which removeLoadMore
     * strips when albums arrive.
     */
    private ArrayList<FeedItem> myAlbums = new ArrayList<>();
    private RelativeLayout savingAlbum;
    /**
     * Day whose photos are shown, always held at midnight; it is shared with the grid adapter,
     * which receives it again after every change.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Built when the activity object is constructed, so ZenrilixApplication.currentUser must
     * already be set at that point.
     */
    AlbumsHelperLogic logic = new AlbumsHelperLogic(ZenrilixApplication.currentUser.getUid(),this);
    private AlbumHelperItem albums = new AlbumHelperItem();
    private boolean gotGalleryImagesYet = false;
    /**
     * Selected photos keyed by full image path, so one path can be selected only once.
     */
    private HashMap<String,PhotoItem> selectedImages = new HashMap<>();
    private Album lastUpdatedAlbum = null;
    /**
     * Turns true on the first showAlbums callback; until then the save button cannot tell whether
     * the user has any albums.
     */
    private boolean doneWithAlbums = false;
    /**
     * Set when the save button is pressed before albums have loaded, so that an empty result can
     * open the name-your-album dialog at once.
     */
    private boolean waitingForAlbums = false;
    private int hasGalleryPermission;
    private boolean isFromNotification = true;
    private String from = "";
    /**
     * Paths already uploaded, read from preferences; photos whose path is listed are not
     * pre-selected.
     */
    private ArrayList<String> uploadedFiles;
    /**
     * Count of photos on the current page that are not in uploadedFiles, reset on every new page.
     */
    private int unsavedImagesCounter;

    private void backClick(){
        // With the grid showing, back leaves the screen for the feed. With the albums list
        // showing, it only returns to the grid.
        if(helperGridView.getVisibility() == View.VISIBLE){
            ZenrilixApplication.analytics.doneWithQuickUploads(true,false,from,"","",latesteQueriedPhotos.size(),0);
            ZenrilixUtils.callFeed(this,null,"");
            finish();
        }
        else{
            albumsLayout.setVisibility(View.GONE);
            helperGridView.setVisibility(View.VISIBLE);
            // The save button is hidden while the albums list is open, so it is shown again only
            // if photos are still selected.
            if(selectedImages.size() > 0)
                actionButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
          // Routes the hardware back key through the same logic as the back button.
          backClick();
    }

    //<editor-fold desc="override">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zenrilix_helper_activity);
        if(ZenrilixApplication.isDebug)
            Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this, getApplication()));
        getExtra();
        buttonText = findViewById(R.id.buttonText);
        albumsListHeadline = findViewById(R.id.albumsListHeadline);
        actionButton = findViewById(R.id.actionButton);
        albumsLayout = findViewById(R.id.albumsLayout);
        savingAlbum = findViewById(R.id.savingAlbum);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        helperGridView = findViewById(R.id.helperGridView);
        albumsList = findViewById(R.id.albumsList);
        actionButton.setOnClickListener(this);
        // The shared albums item is type 1 and is kept outside galleryItems.
        albums.setType(1);
        // The head item of type 2 is left out when opened from an album notification, and
        // clearGalleryItems uses the same test to decide how many items to keep.
        if(!"album notification".equals(from)){
            AlbumHelperItem newAlbum = new AlbumHelperItem();
            newAlbum.setType(2);
            galleryItems.add(newAlbum);
        }
        // Both lists need their adapters before any data arrives, because the gallery and albums
        // callbacks call notify on them.
        setGalleryList();

        setAlbumsList();

        // Runs after the grid is set up, since granting permission can start the gallery query
        // right away.
        checkPermissions();

        savingLayout = new SaveLayout(savingAlbum, this, new SaveLayoutInterface() {
            @Override
            public void retry() {
                savingLayout.showSaving();
            }
        });

        // The albums request starts in parallel with the gallery query; its answer comes back
        // through showAlbums.
        albums.setLoadingAlbums(true);
        logic.getAlbums();




    }

    private void getExtra(){
        // A missing extra gives -1, so the screen opens on today; any positive millisecond value
        // opens that day instead.
        long millisInThePast = getIntent().getLongExtra("date_extra",-1l);
        from = getIntent().getStringExtra("from");
        ZenrilixApplication.analytics.enterQuickUploads(from,millisInThePast);
        if(!TextUtils.isEmpty(from) && from.equals("notifications"))
            isFromNotification = true;
        if(millisInThePast > 0l)
            calendar.setTime(new Date(millisInThePast));
        else
            calendar.setTime(Calendar.getInstance().getTime());
        // Rebuilds the date from its day, month and year through DateUtils.createDate, so any time
        // of day from the extra is dropped.
        calendar.setTime(DateUtils.createDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR), 0));
    }

    private void loadMoreAlbums(){
        albums.setLoadingAlbums(true);
        logic.getMoreAlbums();
    }

    /**
     * Opens a date picker on the current day, capped at today so no future date can be picked.
     */
    private void setOnClickForDatePicker() {

        DatePickerDialog d = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // Sets the chosen day at midnight. The grid is then emptied to its head item and a
                // loader is added until the gallery answers through nextPage.
                calendar.set(year,monthOfYear,dayOfMonth,0,0);
                clearGalleryItems();
                addLoader();
                ((AlbumHelperAdapter)helperGridView.getAdapter()).setCalendar(calendar);
                helperGridView.getAdapter().notifyDataSetChanged();
                // The query date comes from the picker's own fields, the same day written into
                // calendar above.
                Date date = DateUtils.createDate(datePicker.getDayOfMonth(),datePicker.getMonth(),datePicker.getYear(),0);
                gallery.queryNewPictures(date);
            }
        },calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        d.getDatePicker().setMaxDate(new Date().getTime());
        d.show();
    }

    /**
     * Toggles one photo in or out of selectedImages; photos with no full image path are ignored.
     */
    private void selectImage(PhotoItem photoItem, int selectedImagePos){
        if(photoItem.getFullImage() != null && !TextUtils.isEmpty(photoItem.getFullImage().getPath())){

            if(!photoItem.getIsSelected()){
                selectedImages.put(photoItem.getFullImage().getPath(),photoItem);
                photoItem.setIsSelected(!photoItem.getIsSelected());
            }
            else {
                selectedImages.remove(photoItem.getFullImage().getPath());
                photoItem.setIsSelected(!photoItem.getIsSelected());
            }

            // The label follows the count. With three photos selected the plural string is
            // formatted with 3; with one the singular string is used; with none the button is
            // hidden.
            if(selectedImages.size() > 1){
                actionButton.setVisibility(View.VISIBLE);
                buttonText.setText(getResources().getString(R.string.save_photos_button_text,selectedImages.size()));
            }
            else if(selectedImages.size() > 0){
                actionButton.setVisibility(View.VISIBLE);
                buttonText.setText(getResources().getString(R.string.save_one_photo_button_text));
            }

            else
                actionButton.setVisibility(View.GONE);
            // Only the touched cell is redrawn; its position is an index into galleryItems, head
            // item included.
            helperGridView.getAdapter().notifyItemChanged(selectedImagePos);
        }

    }

    private LinearLayout createRow(){
        LinearLayout horizontalLayout = new LinearLayout(this);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        horizontalLayout.setWeightSum(3f);

        return horizontalLayout;
    }

    /**
     * Appends the type 4 item shown while a new day's photos are being queried.
     */
    private void addLoader(){
        AlbumHelperItem loader = new AlbumHelperItem();
        loader.setType(4);
        galleryItems.add(loader);
    }

    private void clearGalleryItems(){

        // Removes everything after the head item, when one exists, so it survives every
        // date change. Selections are cleared too, and the save button is hidden until a new page
        // selects photos again.
        int head = "album notification".equals(from) ? 0 : 1;
        // Example: with the head item present, head is 1, so a list of head, loader and five
        // photos shrinks to just the head.
        while(galleryItems.size() > head)
            galleryItems.remove(head);
        selectedImages.clear();
        actionButton.setVisibility(View.GONE);
    }

    /**
     * Replaces the grid contents with one gallery page. Clearing first also empties
     * selectedImages, so pre-selection starts from nothing each time.
     */
    private void setAdapterListWithNewGalleryImages( ArrayList<PhotoItem> photoItems){


        clearGalleryItems();
        unsavedImagesCounter = 0;
        // A null or empty page is shown as a single type 3 item instead of photos.
        if(photoItems != null && photoItems.size() > 0){

            for (int i = 0; i < photoItems.size(); i++) {
                AlbumHelperItem newGalleryItem = new AlbumHelperItem();
                newGalleryItem.setType(0);
                newGalleryItem.setPic(photoItems.get(i));
                // Example: five photos, two already in uploadedFiles, gives unsavedImagesCounter 3
                // and three photos pre-selected, so the button reads the plural text with 3.
                if(!uploadedFiles.contains(newGalleryItem.getPic().getFullImage().getPath())){
                    unsavedImagesCounter++;
                    // Photos not yet uploaded start out selected. The position is the current
                    // size of galleryItems, the slot the item takes when it is appended.
                    // The item is added only after this call, and the full refresh at the end of
                    // the method redraws it.
                    selectImage(newGalleryItem.getPic(),galleryItems.size());
                }
                galleryItems.add(newGalleryItem);
            }
            gotGalleryImagesYet =true;
            // Analytics get the unsaved count, the page size and the current day.
            ZenrilixApplication.analytics.doneLoadingData(from,unsavedImagesCounter,photoItems.size(), DateUtils.calendarToString(calendar));
        }
        else{
            ZenrilixApplication.analytics.doneLoadingData(from,0,0, DateUtils.calendarToString(calendar));
            AlbumHelperItem newGalleryItem = new AlbumHelperItem();
            newGalleryItem.setType(3);
            galleryItems.add(newGalleryItem);
        }


        // One full refresh covers the cleared items, the new ones and the pre-selected ones.
        helperGridView.getAdapter().notifyDataSetChanged();
    }




    private void setGalleryList(){

        layoutManager = new GridLayoutManager(this, NUM_OF_PHOTOS_IN_A_ROW);


        helperGridView.setLayoutManager(layoutManager);
        helperGridView.setHasFixedSize(false);
        helperGridView.setDrawingCacheEnabled(true);
        helperGridView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // A change duration of zero stops the grid from animating cells when a selection is
        // redrawn.
        helperGridView.getItemAnimator().setChangeDuration(0);

        // Read before the adapter is built, because the same list is passed to the adapter and
        // used later for pre-selection.
        uploadedFiles = PreferencesUtils.readAllUploads(this);

        AlbumHelperAdapter myAdapter = new AlbumHelperAdapter(this,galleryItems,NUM_OF_PHOTOS_IN_A_ROW,isFromNotification,this,calendar,uploadedFiles);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads galleryItems directly, so the span lookup always follows the list the
                // adapter draws.
                int layoutType = galleryItems.get(position).getType();

                // photos take one cell, every other item spans the whole row
                if(layoutType == 0)
                    return 1;

                return 3;
            }
        });

        helperGridView.setAdapter(myAdapter);

    }



    /**
     * Removes the trailing type 2 feed item if it is still last, so a later call finds nothing to
     * remove.
     */
    private void removeLoadMore(){
        if(myAlbums!=null && myAlbums.size() > 0 && myAlbums.get(myAlbums.size() - 1).getType() == 2){
            myAlbums.remove(myAlbums.size() - 1);
            albumsList.getAdapter().notifyDataSetChanged();
        }
    }


    private void setAlbumsList(){
        albumsLayoutManager = new LinearLayoutManager(this);
        albumsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        albumsList.setLayoutManager(albumsLayoutManager);
        albumsList.setHasFixedSize(true);
        albumsList.setItemViewCacheSize(20);
        albumsList.setDrawingCacheEnabled(true);
        albumsList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // With no albums yet, the headline stays hidden and one type 2 item fills the list until
        // showAlbums replaces it.
        if(myAlbums == null || myAlbums.size() == 0){
            albumsListHeadline.setVisibility(View.GONE);
            FeedItem newAlbum = new FeedItem(2);
            myAlbums.add(newAlbum);
        }
        AlbumsHelperListAdapter myAdapter = new AlbumsHelperListAdapter(this,"albums",myAlbums,this);
        myAdapter.setFrom(from);
        albumsList.setAdapter(myAdapter);
    }
    //</editor-fold>

    //<editor-fold desc="lifecycle">
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    //</editor-fold>

    //<editor-fold desc="lifecycle">
    @Override
    protected void onResume() {
        super.onResume();
        // Hides the keyboard whenever the screen comes back to the front, for example after a
        // dialog or another activity.
        ZenrilixUtils.hideKeyboard(this);
    }
    //</editor-fold>

    //<editor-fold desc="gallery methods">
    private void checkPermissions(){
        // Holds -1 until the check below fills it.
        hasGalleryPermission = -1;
        // Storage permission is granted at install time before API 23, so only newer versions need
        // the runtime request; request code 321 is matched in onRequestPermissionsResult.
        if (android.os.Build.VERSION.SDK_INT >= 23) {

            hasGalleryPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasGalleryPermission != PackageManager.PERMISSION_GRANTED)
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 321);
            else
                callGalleryFragment();
        }
        else{
            hasGalleryPermission = PackageManager.PERMISSION_GRANTED;
            callGalleryFragment();
        }
    }

    private void callGalleryFragment(){
        ZenrilixUtils.hideKeyboard(this);
        try{
            // The listener receives each page of photos for the day. It keeps the page for
            // analytics and rebuilds the grid from it; the first query uses calendar's current
            // day.
            gallery = new GalleryClass(new GalleryListener() {
            @Override
            public void nextPage(ArrayList<PhotoItem> photoItems, int nextPage, boolean fromDatePicker) {
                latesteQueriedPhotos = photoItems;
                setAdapterListWithNewGalleryImages(photoItems);
            }
        }, this,calendar.getTime());
        }
        catch (Exception e){

        }


    }


    @Override
    public void queryNextGalleryPage(String page, boolean fromDatePicker) {
        // Forwards the page value from the adapter unchanged to the gallery.
        gallery.queryGalleryImages(page,fromDatePicker);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Make sure it's our storage permission request
        switch (requestCode) {
            case 321: {
                // Denial is logged and the screen closes, since it cannot show photos without
                // storage access.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                   callGalleryFragment();
                else
                {
                    ZenrilixApplication.analytics.galleryPermission("zenrilix helper");
                    finish();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    //</editor-fold>

    //<editor-fold desc="albums methods">


    private void addAlbumsItemToList(ArrayList<FeedItem> moreAlbums){
        albums.setAlbumsList(moreAlbums);
        albums.setLoadingAlbums(false);
    }

    @Override
    public void showAlbums(ArrayList<FeedItem> moreAlbums, boolean fromBeganning) {

        // Set before anything else so that the save button stops waiting for albums from the first
        // callback on.
        doneWithAlbums = true;
        removeLoadMore();
        if(fromBeganning){
            // On a fresh start the shared albums item is told that no further pages are known yet.
            albums.setGotMoreAlbums(false);
        }
        // Albums are appended, not replaced, so that load-more pages add to what is already shown.
        if(moreAlbums != null && moreAlbums.size()>0){
            albumsListHeadline.setVisibility(View.VISIBLE);
            waitingForAlbums = false;
            myAlbums.addAll(moreAlbums);
            albumsList.getAdapter().notifyDataSetChanged();
        }
        else if(waitingForAlbums){
            waitingForAlbums = false;
            albumsList.setVisibility(View.GONE);
            ZenrilixUtils.showDialogWithEditText(this, getResources().getString(R.string.name_your_album), getResources().getString(R.string.save_album), new DialogListener() {
                @Override
                public void done(String text) {
                    if(!TextUtils.isEmpty(text))
                        newAlbumWithName(text);
                }
            });
        }


    }

    @Override
    public void moreAlbums() {
        // Called from the albums list adapter to fetch the next page; it marks the albums item as
        // loading first.
        loadMoreAlbums();
    }

    @Override
    public void newAlbumWithName(String albumName) {
        // Builds the new album locally as private with a fresh Firebase key and the current user
        // as creator. It is shown in the saving overlay while FirebaseUtils stores it.
        FeedItem feedItem = new FeedItem();
        feedItem.setType(13);
        final Album newAlbum = new Album();
        newAlbum.album_name = albumName;
        newAlbum.object_id = FirebaseUtils.returnKeyForNewAlbum();
        newAlbum.created_user = ZenrilixApplication.currentUser.getCurrentUser();
        newAlbum.created_user_id = ZenrilixApplication.currentUser.getUid();
        newAlbum.privacy_status = "PRIVATE";
        feedItem.setAlbum(newAlbum);
        savingLayout.showSaving();
        FirebaseUtils.saveAlbum(newAlbum, new BooleanListener() {
            @Override
            public void done(boolean isSuccess) {
                if(isSuccess) {
                   // Once saved, the new album goes through the same upload path as a chosen
                   // album, with isNewAlbum true for analytics.
                   selectedAlbum(newAlbum,true);
                }
                else{
                    savingLayout.showFailed();
                }

            }
        });
    }



    @Override
    public void setNewDate() {
        setOnClickForDatePicker();
    }

    @Override
    public void nextDate() {
        // Calendar.add carries over month and year, so January 31 plus one day becomes February 1.
        calendar.add(Calendar.DAY_OF_MONTH,1);
        ((AlbumHelperAdapter)helperGridView.getAdapter()).setCalendar(calendar);

        // Same reload sequence as the date picker: clear, add loader, refresh, then query the new
        // day.
        clearGalleryItems();
        addLoader();
        helperGridView.getAdapter().notifyDataSetChanged();
        Date date = DateUtils.createDate(calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.MONTH),calendar.get(Calendar.YEAR),0);
        gallery.queryNewPictures(date);

    }

    @Override
    public void prevDate() {
        // Subtracting carries back as well, so March 1 minus one day becomes the last day of
        // February.
        calendar.add(Calendar.DAY_OF_MONTH,-1);
        ((AlbumHelperAdapter)helperGridView.getAdapter()).setCalendar(calendar);
        clearGalleryItems();
        addLoader();
        helperGridView.getAdapter().notifyDataSetChanged();
        Date date = DateUtils.createDate(calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.MONTH),calendar.get(Calendar.YEAR),0);
        gallery.queryNewPictures(date);
    }

    @Override
    public void selectedAlbum(final Album album, boolean isNewAlbum) {
        // Each selected photo becomes one Posts entry for the album, and a save thread is started
        // for it.
        ArrayList<Posts> posts = new ArrayList<>();
        for(Map.Entry<String,PhotoItem> set : selectedImages.entrySet()){
            Posts postForUpload = ZenrilixUtils.setPostForUpload(set.getValue(), 0, album);
            posts.add(postForUpload);
            ZenrilixUtils.callSavePostThread(postForUpload, set.getValue(), false, this);
        }
        lastUpdatedAlbum = album;
        // The whole batch is queued for upload and stored in the local database before analytics
        // run and the screen leaves.
        FirebaseUtils.addPostsToUploadQueue(posts);
        ZenrilixUtils.savePostsInDb(posts);
        ZenrilixApplication.analytics.doneWithQuickUploads(false,isNewAlbum,from,lastUpdatedAlbum.object_id,lastUpdatedAlbum.album_name,latesteQueriedPhotos.size(),selectedImages.size());
        // Album-specific analytics are sent only when NullUtils.checkAlbum accepts the album. New
        // albums log a creation event with the post count; existing ones log an add-photos event
        // and a completion event.
        if(NullUtils.checkAlbum(album)){
            String album_id = lastUpdatedAlbum.object_id;
            String album_title = lastUpdatedAlbum.album_name;
            if(isNewAlbum) {
                ZenrilixApplication.analytics.createAlbumCompleted(album.privacy_status, album.album_name, album.object_id, "zenrilix helper", false, false, 0l,posts.size(),false);
            }
            else {
                ZenrilixApplication.analytics.addPhotosToAlbum(album_id, album_title, "", "zenrilix helper", album.privacy_status,"");
                ZenrilixApplication.analytics.addToAlbumCompleted(album.privacy_status,album_title,album_id, "zenrilix helper","",posts.size(),false,false);
            }
        }
        // Leaves for the main activity with the album that just received the photos.
        ZenrilixUtils.callMainActivityAfterUpload(this, lastUpdatedAlbum, false);
    }


    @Override
    public void clickedOnPicture(int imgPosition) {
        // The position comes from the grid adapter and is an index into galleryItems, so the head
        // item is counted.
        selectImage(galleryItems.get(imgPosition).getPic(),imgPosition);

    }

    @Override
    public void backClick(String text) {

    }

    @Override
    public ArrayList<PhotoItem> getAllQueriedItems(){
        return null;
    }

    @Override
    public void setPictures(ArrayList<PhotoItem> photos, int albumPos) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                backClick();
                break;
            case R.id.actionButton:
                // Analytics get one less than the albums list size, along with the unsaved count
                // and the selected count.
                ZenrilixApplication.analytics.clickSavePhotos(from,myAlbums.size() - 1,unsavedImagesCounter,selectedImages.size());
                // Once albums have loaded, a non-empty list is shown in place of the grid. An
                // empty one, which happens after removeLoadMore stripped the type 2 item, opens a
                // dialog to name a new album.
                if(doneWithAlbums){
                    if(myAlbums.size() > 0){
                        albumsLayout.setVisibility(View.VISIBLE);
                        helperGridView.setVisibility(View.GONE);
                        actionButton.setVisibility(View.GONE);
                    }
                    else{
                        ZenrilixApplication.analytics.showAlbumDialog(0,from);
                        ZenrilixUtils.showDialogWithEditText(this, getResources().getString(R.string.dialog_text_no_albums), getResources().getString(R.string.save_album), new DialogListener() {
                            @Override
                            public void done(String text) {
                                if(!TextUtils.isEmpty(text))
                                    newAlbumWithName(text);
                            }
                        });
                    }
                }
                else {
                    // Albums have not answered yet, so the albums list is shown at once and
                    // waitingForAlbums lets showAlbums open the name dialog if none come back.
                    albumsLayout.setVisibility(View.VISIBLE);
                    helperGridView.setVisibility(View.GONE);
                    actionButton.setVisibility(View.GONE);
                    waitingForAlbums = true;
                }


                break;
        }
    }

    //</editor-fold>
}
