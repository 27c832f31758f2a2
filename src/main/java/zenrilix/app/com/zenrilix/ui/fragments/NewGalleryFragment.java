/*
 * Shows device photos in a three-column grid backed by `list`, which the host activity fills page
 * by page: this fragment calls `queryNextGalleryPage` and the activity hands results back through
 * `addImagesToGallery`. On every start a background task reads the MediaStore bucket names into
 * the folder spinner. Picking a folder clears the grid and requests a fresh first page, while
 * `OTHER_FOLDERS` opens the system chooser instead. Grid taps, camera results and chooser results
 * all go through `selectImage`, which keeps `selectedImages` and enforces the photo limit. The
 * done button, or any selection change in single-photo or cover mode, passes the selection to the
 * activity via `setPictures`.
 */
package zenrilix.app.com.zenrilix.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.GalleryAdapter;
import zenrilix.app.com.zenrilix.adapters.GallerySpinnerAdapter;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.PhotoItem;
import zenrilix.app.com.zenrilix.joinAlbum.IGalleryInterface;
import zenrilix.app.com.zenrilix.listeneres.CommonAdapterInterface;
import zenrilix.app.com.zenrilix.ui.UploadProcessActivity;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

/**
 * A photo grid with a folder spinner, camera capture and a system picker. It collects up to
 * ZenrilixApplication.maxPhotos selections for IGalleryInterface.
 */
public class NewGalleryFragment extends Fragment implements View.OnClickListener{


    /**
     * First two spinner entries. `ALL_FOLDERS` is also the initial `selectedFolder`; picking
     * `OTHER_FOLDERS` launches the chooser rather than filtering the grid.
     */
    public static final String ALL_FOLDERS = "All Pictures";
    public static final String OTHER_FOLDERS = "Other";

    public static final String TAG = "NewGalleryFragment";

    /**
     * Values for `galleryType`, read from the fragment arguments. Cover mode finalizes on every
     * selection change; upload mode waits for the done button unless `maxPhotos` is 1.
     */
    public static final int UPLOAD_TYPE = 100;
    public static final int COVER_PHOTO_TYPE = 200;


    /**
     * Request code for the chooser launched by `callGalleryIntent`; `onActivityResult` matches it
     * to insert the picked image.
     */
    private final int PICK_IMAGE = 489;

    private String selectedFolder = ALL_FOLDERS;
    /**
     * Stays -1 until a folder is chosen, so the spinner's first selection event, at position 0,
     * always counts as a change.
     */
    private int selectedFolderPosition = -1;
    private List<String> imageBuckets= new ArrayList<>();
    private RecyclerView galleryGridView;
    private RelativeLayout galleryCaption;
    private FontableTextView galleryText;
    private FontableTextView remainingPhotos;
    private FloatingActionButton addActionButton;

    private Spinner gallerySource;

    private final int NUM_IN_ROW = 3;

    private ArrayList<PhotoItem> list = new ArrayList<>();

    private ProgressBar loader;

    private GridLayoutManager layoutManager;

    private IGalleryInterface interfaceWithActivity = null;

    /**
     * The first folder selection only clears this flag: it does not empty the grid or query a
     * page.
     */
    private boolean firstFolderQuery = true;

    private int hasCameraPermission;
    private int hasGalleryPermission;

    /**
     * Set by `createImageFile` just before the camera is launched; the camera branch of
     * `onActivityResult` builds the new item from it.
     */
    private String latestCameraPhotoPath ="";

    private FontableTextView doneTitle;

    private ImageButton backBtn;
    private PhotoItem lastSelectedItem;

    /**
     * Keyed by full image path, so two items with the same path count as a single selection.
     */
    private HashMap<String, PhotoItem> selectedImages = new HashMap<>();

    /**
     * Becomes true once the limit snackbar has shown; the back button passes it to
     * `UploadProcessActivity`.
     */
    private boolean showedLimitError = false;

    private boolean isCreateAlbum = false;

    private int galleryType = UPLOAD_TYPE;
    /**
     * Counts camera and chooser inserts. The camera branch uses zero to decide whether to add the
     * extra `-10L` item at index 0 first.
     */
    private int photosAdded = 0;

    public NewGalleryFragment() {
    }

    /**
     * Builds a chooser whose main entry is `ACTION_GET_CONTENT` and adds an `ACTION_PICK` on
     * external images as an extra initial option. Both return under `PICK_IMAGE`.
     */
    private void callGalleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        Intent gallery_intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        gallery_intent.setType("image/*");

        Intent chooserIntent = Intent.createChooser(intent, "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {gallery_intent});

        startActivityForResult(chooserIntent,PICK_IMAGE);
    }

    /**
     * Any folder other than `OTHER_FOLDERS` (after the first one) empties the grid, shows the
     * loader and asks the activity for that folder's first page. `addImagesToGallery` later hides
     * the loader. Passing true here, unlike `nextPage`, which passes false, marks this as a fresh
     * query.
     */
    private void setNewGallerySource(String folderName) {

        if(getActivity() == null) {
            return;
        }

        if (folderName.equals(OTHER_FOLDERS)) {
            callGalleryIntent();
        } else {
            if(!firstFolderQuery) {
                list.clear();
                galleryGridView.getAdapter().notifyDataSetChanged();
                loader.setVisibility(View.VISIBLE);
                interfaceWithActivity.queryNextGalleryPage(folderName, true);
            }
            else {
                firstFolderQuery = false;
            }
        }
    }

    @Override
    public void onStart() {
        // Precondition: the host activity must implement `IGalleryInterface`, because the next
        // lines dereference `interfaceWithActivity` without a null check.
        super.onStart();

        if(getActivity() != null && getActivity() instanceof IGalleryInterface) {
            interfaceWithActivity = (IGalleryInterface)getActivity();
        }

        // The loader shows only when both the activity's cached results and the local list are
        // empty, so returning to a filled grid does not flash it.
        if ((interfaceWithActivity.getAllQueriedItems() == null || interfaceWithActivity.getAllQueriedItems().size() == 0) && (list == null || list.size() == 0)) {
                loader.setVisibility(View.VISIBLE);
        }
        // Reruns the bucket query on every start, rebuilding the spinner.
        executeGallery();
    }

    public void cleanGallery() {

        // Flags are cleared on each item before the map is emptied, so the adapter redraws those
        // cells as unselected and later taps select them again instead of deselecting.
        for(String key : selectedImages.keySet()) {
            PhotoItem object = selectedImages.get(key);
            object.setIsSelected(false);
        }

        selectedImages.clear();

        galleryGridView.getAdapter().notifyDataSetChanged();
    }

    public static NewGalleryFragment newInstance(Bundle bundle) {
       NewGalleryFragment fragment = new NewGalleryFragment();
       fragment.setArguments(bundle);
       return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getActivity() != null && getActivity() instanceof IGalleryInterface) {
            // Only fills the reference if `onStart` did not already set it.
            if(interfaceWithActivity == null) {
                interfaceWithActivity = (IGalleryInterface) getActivity();
            }
        }
    }

    private void setFoldersSpinner() {

        if(getActivity() == null) {
            return;
        }

        gallerySource.setVisibility(View.VISIBLE);

        // If the background query found no activity, `imageBuckets` is empty and no adapter or
        // listener is installed, though the spinner is still made visible.
        if(imageBuckets.size() > 0) {
            GallerySpinnerAdapter adapter = new GallerySpinnerAdapter(getActivity(),R.layout.spinner_row,imageBuckets,getActivity());
            gallerySource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Choosing `OTHER_FOLDERS` opens the chooser and then snaps the spinner back
                    // to the folder still shown. That snap-back fires this callback again with `i`
                    // equal to `selectedFolderPosition`, so it is ignored. Example: showing
                    // position 0, the user picks 1 ("Other"); the chooser opens, `setSelection(0)`
                    // follows, and the repeat call with 0 does nothing.
                    if(selectedFolderPosition != i) {
                        setNewGallerySource(imageBuckets.get(i));
                        if(imageBuckets.get(i).equals(OTHER_FOLDERS)) {
                            gallerySource.setSelection(selectedFolderPosition);
                        } else {
                            selectedFolderPosition = i;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            gallerySource.setAdapter(adapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only inflates the layout; views are bound in `onViewCreated`.
        return inflater.inflate(R.layout.gallery_no_crop, container,
                false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        galleryGridView = (RecyclerView) view.findViewById(R.id.galleryGridView);
        galleryCaption = (RelativeLayout) view.findViewById(R.id.galleryCaption);
        loader = (ProgressBar) view.findViewById(R.id.loader);
        galleryText = (FontableTextView) view.findViewById(R.id.galleryText);
        remainingPhotos = (FontableTextView) view.findViewById(R.id.remainingPhotos);
        addActionButton = (FloatingActionButton)view.findViewById(R.id.addActionButton);
        addActionButton.setOnClickListener(this);



        // Must run before the caption check below, because it reads `gallery_type_extra` from the
        // arguments into `galleryType`.
        setGalleryList();


        // The counter appears only in upload mode with room for more than one photo. For example,
        // with `maxPhotos` 10 it starts as the `selected_images_text` string formatted with 0 and
        // 10.
        if(galleryType == UPLOAD_TYPE && ZenrilixApplication.maxPhotos > 1) {
            galleryCaption.setVisibility(View.VISIBLE);
            remainingPhotos.setText(getString(R.string.selected_images_text, 0,ZenrilixApplication.maxPhotos));
        } else {
            galleryCaption.setVisibility(View.GONE);
        }

        gallerySource = (Spinner)view.findViewById(R.id.gallerySource);
        doneTitle = (FontableTextView) view.findViewById(R.id.doneTitle);
        doneTitle.setOnClickListener(this);
        backBtn = (ImageButton)view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

    }

    /**
     * In upload mode an empty selection only shows a toast. Cover mode passes the list even when
     * it is empty, then clears the selection. The list order follows `HashMap` iteration, not the
     * order of taps.
     */
    private void doneWithPic() {
        switch (galleryType) {
            case UPLOAD_TYPE:
                if(selectedImages.size() == 0 && getActivity() != null) {
                    Toast.makeText(getActivity(),getString(R.string.choose_image_error),Toast.LENGTH_SHORT).show();
                } else {
                    interfaceWithActivity.setPictures(new ArrayList<PhotoItem>(selectedImages.values()),galleryType);
                }
                break;
            case COVER_PHOTO_TYPE:
                interfaceWithActivity.setPictures(new ArrayList<PhotoItem>(selectedImages.values()),galleryType);
                cleanGallery();
                break;
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only ever sets the flag to true; an item already flagged is left as is.
     */
    private void checkIfItemIsGif(PhotoItem item) {
        if(ZenrilixUtils.isGif(item.getFullImage().getPath())) {
            item.setIsGif(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result under request code 123; the photo is already written to
        // `latestCameraPhotoPath`. It is inserted only when the grid already has items. The first
        // time, an extra `-10L` item goes in at 0 and the photo at 1; after that, the photo alone
        // goes in at 1.
        if(requestCode == 123 && resultCode == Activity.RESULT_OK) {
            File imgFile = new  File(latestCameraPhotoPath);
            Uri uri = Uri.fromFile(imgFile);
            PhotoItem item = new PhotoItem(uri,uri,0);
            checkIfItemIsGif(item);
            item.setIsFromCamera(true);
            if(list != null && list.size() > 0) {
                if(photosAdded == 0) {
                    PhotoItem cameraIcon = new PhotoItem(-10L);
                    list.add(0,cameraIcon);
                    list.add(1,item);
                }
                else {
                    list.add(1,item);
                }
                photosAdded += 1;
                galleryGridView.getAdapter().notifyItemInserted(1);
                galleryGridView.getAdapter().notifyDataSetChanged();
                // Selection and saving both address index 1. `saveImageInDevice` copies
                // `list.get(1)`, which is the photo just inserted.
                selectImage(item,1);
                saveImageInDevice();
            }
        } else if(requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            PhotoItem item = new PhotoItem(uri,uri,0);
            checkIfItemIsGif(item);
            // Chooser items are flagged with setImageInPhone(false). Like camera photos, they go
            // in at index 1 (index 0 on an empty list) and are selected at once.
            item.setImageInPhone(false);
            int position = Math.min(1, list.size());
            list.add(position,item);
            photosAdded += 1;
            galleryGridView.getAdapter().notifyItemInserted(position);
            galleryGridView.getAdapter().notifyDataSetChanged();
            selectImage(item,position);
            galleryGridView.scrollToPosition(0);
        }
    }

    /**
     * On API 23 and above the camera opens only if the permission is already held; otherwise this
     * call only issues the request, using code 123. Below API 23 it launches straight away.
     */
    public void askForCameraPermission(){
        hasCameraPermission = PackageManager.PERMISSION_GRANTED;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            hasCameraPermission = getActivity().checkSelfPermission(Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                getActivity().requestPermissions(new String[] {Manifest.permission.CAMERA},
                        123);
            }
            else {
                dispatchTakePictureIntent();
            }
        }
        else {
            dispatchTakePictureIntent();
        }
    }

    /**
     * Records the result in `hasGalleryPermission`. Below API 23 it is treated as granted;
     * otherwise a missing grant triggers a request with code 321.
     */
    private void askForGalleryPermissions() {
        hasGalleryPermission = PackageManager.PERMISSION_DENIED;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            hasGalleryPermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(hasGalleryPermission != PackageManager.PERMISSION_GRANTED) {
                getActivity().requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        321);
            }
        }
        else {
            hasGalleryPermission = PackageManager.PERMISSION_GRANTED;
        }
    }
    /**
     * Runs the bucket query on a worker thread and fills its own `buckets`. Only `onPostExecute`,
     * on the main thread, copies them into `imageBuckets`, so the spinner's list is never changed
     * off the main thread.
     */
    private class GalleryFoldersTask extends AsyncTask<Void,Void,Integer> {

        private final List<String> buckets = new ArrayList<>();

        private void queryGallerySources() {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            String[] projection = {MediaStore.Images.ImageColumns.BUCKET_ID,MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};

            if(getActivity() != null) {
                // Selection closes the WHERE clause early so the query groups rows by bucket
                Cursor cursor  = getActivity().getContentResolver().query(
                        uri,
                        projection,
                        "1) GROUP BY 1,(2",
                        null,
                        null);

                // The two fixed entries always come first, so bucket names start at spinner
                // position 2. If the cursor is null only these two appear.
                buckets.add(ALL_FOLDERS);
                buckets.add(OTHER_FOLDERS);

                if(cursor != null) {
                    for(int index = 0; index < cursor.getCount();index++) {
                        cursor.moveToPosition(index);
                        String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                        buckets.add(albumName);
                    }

                    cursor.close();
                }
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            queryGallerySources();
            // The result is a placeholder; `onPostExecute` ignores it.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            imageBuckets.clear();
            imageBuckets.addAll(buckets);
            setFoldersSpinner();
        }
    }

    private void selectImage(PhotoItem item, int position) {
        // Items without a full-image path, such as the camera tile, are ignored.
        if(item.getFullImage() != null && !TextUtils.isEmpty(item.getFullImage().getPath())) {

            if (!item.getIsSelected()) {
                // At the limit an unselected item stays unselected; a snackbar with enlarged text
                // and an analytics event report it instead. For example, with `maxPhotos` 5 and
                // five chosen, tapping a sixth shows the snackbar, while tapping a chosen one
                // drops the count to 4.
                if(selectedImages.size() == ZenrilixApplication.maxPhotos && getActivity() != null) {
                    showedLimitError = true;
                    Snackbar snackbar = Snackbar.make(galleryGridView, getString(R.string.max_photos,ZenrilixApplication.maxPhotos),Snackbar.LENGTH_LONG);
                    TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.medium_text));
                    snackbar.show();
                    ZenrilixApplication.analytics.maxPhotosError();
                }
                else {
                    selectedImages.put(item.getFullImage().getPath(), item);
                    item.setIsSelected(!item.getIsSelected());
                }
            }
            else {
                selectedImages.remove(item.getFullImage().getPath());
                item.setIsSelected(!item.getIsSelected());

            }
            galleryGridView.getAdapter().notifyItemChanged(position);

            // In single-photo or cover mode every change, deselection included, immediately hands
            // the current selection to the activity. Otherwise only the counter updates.
            if(ZenrilixApplication.maxPhotos == 1 || galleryType == COVER_PHOTO_TYPE) {
                doneWithPic();
            }
            else {
                remainingPhotos.setText(getString(R.string.selected_images_text, selectedImages.size(),ZenrilixApplication.maxPhotos));
            }
        }
    }


    private void setGalleryList() {
        layoutManager = new GridLayoutManager(getActivity(),NUM_IN_ROW);
        galleryGridView.setLayoutManager(layoutManager);
        galleryGridView.setHasFixedSize(true);
        galleryGridView.setDrawingCacheEnabled(true);
        galleryGridView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        galleryGridView.getItemAnimator().setChangeDuration(0);

        //Without crop variables
        int previewPadding = 60;

        // Arguments may supply a preselected list, which replaces `list` and becomes the adapter's
        // data. Clearing them afterwards means a later call finds none of these keys and falls
        // back to the defaults.
        if(getArguments() != null) {
            if(getArguments().getParcelableArrayList("selected_images_extra") != null) {
                list = getArguments().getParcelableArrayList("selected_images_extra");
            }
            isCreateAlbum = getArguments().getBoolean("is_create_album",false);
            galleryType = getArguments().getInt("gallery_type_extra",UPLOAD_TYPE);
            getArguments().clear();
        }


        final GalleryAdapter adapter = new GalleryAdapter(getActivity(),list,NUM_IN_ROW,previewPadding,new CommonAdapterInterface() {
            @Override
            public void nextPage() {
                // Further pages are requested for `selectedFolder` with false, so they are
                // appended rather than starting a new query.
                interfaceWithActivity.queryNextGalleryPage(selectedFolder,false);
            }

            @Override
            public void onItemClick(int position) {
                // Item types: 0 photo, 1 camera tile, 2 select-all header
                if(list.get(position).getType() == 1) {
                    if(getActivity() != null) {
                        askForCameraPermission();
                    }
                }
                else if(list.get(position).getType() == 2) {
                   // A header selects the photos after it up to the next header, the first
                   // non-photo item, or the point where `selectedImages` reaches `maxPhotos`.
                   // Already-selected photos are skipped rather than toggled off. Example: header
                   // at 4, photos 5 to 9, `maxPhotos` 10 with 7 chosen; photos 5, 6 and 7 are
                   // selected, then the count is 10 and the loop stops at 8.
                   for(int i = position + 1; i < list.size();i++) {

                       if(list.get(i).getType() == 2) {
                            break;
                       }

                       if(!(selectedImages.size() < ZenrilixApplication.maxPhotos)) {
                            break;
                       }


                       if(i >= list.size()) {
                            break;
                       }
                       else {
                          if(!(list.get(i).getType() == 0)) {
                              break;
                          }
                       }

                       if(getActivity() != null && getActivity() instanceof UploadProcessActivity) {
                       }

                       if(!selectedImages.containsKey(list.get(i).getFullImage().getPath())) {
                          selectImage(list.get(i),i);
                       }
                   }
                }
                else {
                    PhotoItem photoSelected = list.get(position);
                    selectImage(photoSelected,position);
                }

            }
        });

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
            @Override
            public int getSpanSize(int position) {
                // Headers (type 2) take all three columns, a full row with `NUM_IN_ROW` 3; every
                // other item takes one cell.
                return list.get(position).getType() == 2 ? 3 : 1;
            }
        });

        galleryGridView.setAdapter(adapter);
    }

    public void addImagesToGallery(ArrayList<PhotoItem> galleryImages) {

        ((GalleryAdapter)galleryGridView.getAdapter()).stopLoading();

        if (galleryImages != null) {

            // A page with fewer than 100 items is treated as the last, so the adapter stops asking
            // for more.
            if(galleryImages.size() < 100) {
                ((GalleryAdapter)galleryGridView.getAdapter()).noMorePages();
            }

            ((GalleryAdapter)galleryGridView.getAdapter()).stopLoading();

            // Only the appended range is announced. Example: 101 items plus a page of 40 gives
            // start 101, end 140 and a count of 40. An empty page gives a count of 0. On null the
            // adapter's loading state stops but the loader bar keeps its visibility.
            int start = list.size();

            list.addAll(galleryImages);

            int end = list.size() - 1;

            galleryGridView.getAdapter().notifyItemRangeInserted(start, end - start + 1);


            loader.setVisibility(View.GONE);
        }
    }


    public void dispatchTakePictureIntent() {
        if(getActivity() == null) {
            return;
        }

        // Nothing happens if no app handles image capture or the file cannot be created.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera writes to a `FileProvider` content URI for the new file, using the
                // authority string from resources. The same file's path is kept in
                // `latestCameraPhotoPath`.
                Uri photoURI =  FileProvider.getUriForFile(getActivity(),
                        getResources().getString(R.string.auth_provider_text),
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 123);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image =File.createTempFile(imageFileName,
                ".jpg",storageDir);
        // Side effect that the camera branch of `onActivityResult` relies on.
        latestCameraPhotoPath = image.getAbsolutePath();
        return image;
    }

    public void saveImageInDevice() {
        if(getActivity() == null) return;
        Activity context = getActivity();
        // On API 23 and above a missing storage grant only triggers the prompt, and nothing is
        // saved. The copy needs at least two items, since it reads index 1.
        if (Build.VERSION.SDK_INT >= 23) {

            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                askForPermissionsToSaveImage();
            }
            else {
                if(list != null && list.size() > 1) {
                    BitmapUtils.saveFileFromInternalStorage(list.get(1).getFullImage(),null);
                }
            }
        }
        else {
            if(list != null && list.size() > 1) {
                BitmapUtils.saveFileFromInternalStorage(list.get(1).getFullImage(),null);
            }
        }
    }

    private void askForPermissionsToSaveImage() {
        if(getActivity() != null) {
            ZenrilixUtils.askForPermissionToSaveImage(getActivity());
        }
    }

    private void executeGallery() {
        // A new task each time, because an `AsyncTask` can run only once.
        GalleryFoldersTask galleryBucketsTask = new GalleryFoldersTask();
        galleryBucketsTask.execute();
    }

    private void addCameraIcon() {
        // Adds the type-1 camera tile at index 0 unless one is already there, then redraws the
        // whole grid if an adapter is attached.
        PhotoItem cameraItem = new PhotoItem(null,null,1);
        if(list != null && list.size() == 0) {
            list.add(cameraItem);
        }
        else if(list != null && list.size() > 0) {
            if(list.get(0).getType() != 1) {
                list.add(0, cameraItem);
            }
        }

        if(galleryGridView != null && galleryGridView.getAdapter() != null) {
            galleryGridView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.doneTitle:
                doneWithPic();
                break;
            case R.id.backBtn:
                // Back reports the limit flag to `UploadProcessActivity`, drops the selection and
                // then tells the activity to leave, passing `TAG`.
                if(getActivity() != null && getActivity() instanceof UploadProcessActivity) {
                    ((UploadProcessActivity)getActivity()).setShowedLimitError(showedLimitError);
                }
                cleanGallery();
                interfaceWithActivity.backClick(TAG);
                break;
            case R.id.addActionButton:
                if(getActivity() != null) {
                    // The floating button follows the same permission-then-camera flow as the
                    // camera tile.
                    askForCameraPermission();
                }
                break;
        }
    }
}
