/*
 * Lets the user review a set of PhotoItems before upload: crop and rotate bitmaps, view GIFs,
 * write captions, delete items and, when creating an album, pick a cover. The items and the mode
 * come from the fragment arguments in onViewCreated. setCropItems shows the first item and, when
 * there are two or more, builds a tappable thumbnail strip whose view tags are indexes into
 * pictures. Edits live in the CropImageView and the caption field; setSelectedItemValues copies
 * them into the shown PhotoItem when another thumbnail is tapped or done is pressed. The host,
 * captured as IUploadProcessView in onStart and onResume, receives the edited list and the cover
 * index, and the back, done, delete and rotate buttons do nothing until it is set.
 */
package zenrilix.app.com.zenrilix.ui.fragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableEditText;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.PhotoItem;
import zenrilix.app.com.zenrilix.joinAlbum.IUploadProcessView;
import zenrilix.app.com.zenrilix.ui.UploadProcessActivity;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class EditPhotoFragment extends Fragment implements View.OnClickListener {
	/**********************XML DECLARATION**********************/
	private FrameLayout coverButton;
	private FontableTextView doneTitle;
	private ImageButton backBtn;
	private RelativeLayout cropPhotoLayout, actions;
	private CropImageView filterPhoto;
	private FrameLayout bitmapLoader;
	private FontableEditText photoCaption;
	private ImageButton deleteIcon, rotateRight;
	private HorizontalScrollView layout;
	private LinearLayout selectedImages, captionlayout;
	private ImageView gifContainer;
	private FrameLayout selectedCoverView;
	/***********************************************************/
	/*****************************VARIABLES*****************************/
	private Bitmap selectedPicture;
	/**
	 * The item currently on screen. Background loads compare against it so they can drop results
	 * meant for an item the user has already left.
	 */
	private PhotoItem selectedPhotoItem;
	/**
	 * The list from the arguments. removeItem deletes from it in place, and this same list is
	 * handed to the host on done.
	 */
	private ArrayList<PhotoItem> pictures;
	public static final String TAG = EditPhotoFragment.class.getSimpleName();
	private IUploadProcessView interfaceWithActivity = null;
	/**
	 * canClick gates the done button. It becomes true once the shown item has loaded or failed to
	 * load, is cleared on a done tap, and is set again after the host has been called.
	 */
	private boolean isCreateAlbum = false, canClick = false;
	private boolean isGif = false;
	/**
	 * Index into pictures of the cover item. It only moves in create-album mode, either through
	 * the cover button or when removals shift items.
	 */
	private int coverPosition = 0;
	/**
	 * Index of the last tapped thumbnail, read from its view tag. Both the cover button and delete
	 * act on this index.
	 */
	private int selectedImagePosition = 0;
	/*******************************************************************/

	public void setImage(Bitmap originalPhotoItem) {
		doneTitle.setEnabled(true);
	}

	/**
	 * The worker thread only posts back to the UI thread. As a result, doneWithEdit runs on the
	 * main thread after the current click has returned, and canClick is re-enabled only after the
	 * host has been called.
	 */
	private void moveToNextActivity(){
		(new Thread(new Runnable() {
			@Override
			public void run() {
				if((getActivity() != null) && (interfaceWithActivity != null)){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							interfaceWithActivity.doneWithEdit(pictures, coverPosition);
							canClick = true;
						}
					});
				}
			}
		})).start();
	}

	/**
	 * Clears the cropper, the GIF view and every thumbnail, leaving the strip empty; pictures
	 * itself is not changed.
	 */
	public void cleanCropScreen(){
		filterPhoto.clearImage();
		bitmapLoader.setVisibility(View.GONE);
		gifContainer.setImageDrawable(null);
		gifContainer.requestLayout();

		for(int i = 0; i < selectedImages.getChildCount(); i++){
			ImageView v = selectedImages.getChildAt(i).findViewById(R.id.item_pic);
			v.setImageResource(android.R.color.transparent);
		}
		selectedImages.removeAllViews();
	}

	/**
	 * canClick stays false until the new image is displayed. If both bitmap loads fail, the
	 * loader is hidden and canClick is reset.
	 */
	private void loadBitmapIntoHeader(final PhotoItem item){
		// Set before any loading starts, so the identity check in the UI callback can tell whether
		// this request is still current.
		selectedPhotoItem = item;
		/* show loading for gif and bitmap */
		bitmapLoader.setVisibility(View.VISIBLE);
		item.getImageInPhone();
		final Uri uri = item.getFullImage();
		isGif = item.getIsGif();
		photoCaption.setText(item.getCaption());
		// Cleared so that setSelectedItemValues skips crop and rotation until this item's bitmap
		// is actually shown.
		selectedPicture = null;
		showPicOrGif(isGif);

		if(!isGif){
			if (getActivity() != null) {
				(new Thread(new Runnable() {
					@Override
					public void run() {
						// first try the local file path, then the uri itself
						Bitmap loaded;
						try {
							// Glide's submit().get() blocks, which is why this runs off the UI
							// thread. The file path is tried first and the uri itself is the
							// fallback, for example a content uri whose path is not a file.
							loaded = Glide.with(getActivity()).asBitmap().load(new File(uri.getPath())).submit().get();
						} catch (Exception e) {
							try {
								loaded = Glide.with(getActivity()).asBitmap().load(uri).submit().get();
							} catch (Exception ioe) {
								loaded = null;
							}
						}
						final Bitmap bitmap = loaded;

						// Checked again because the fragment may have been detached while the load
						// was running.
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Example: if the user taps A and then B before A finishes,
									// selectedPhotoItem is B when A's bitmap arrives. A's result
									// is dropped here, and B's own load shows its image and sets
									// canClick.
									if (item != selectedPhotoItem) {
										return;
									}
									if (bitmap == null) {
										filterPhoto.clearImage();
										bitmapLoader.setVisibility(View.GONE);
										canClick = true;
										return;
									}
									if (!isGif) {
										filterPhoto.clearImage();
										bitmapLoader.setVisibility(View.GONE);

										filterPhoto.setVisibility(View.VISIBLE);
										selectedPicture = bitmap;
										filterPhoto.setImageBitmap(bitmap);
										// restore saved crop and rotation
										if (item.getCropRect() != null) {
											filterPhoto.setCropRect(item.getCropRect());
											filterPhoto.setRotatedDegrees(item.getRotateDagrees());
										}
									}
									canClick = true;
								}
							});
						}
					}})).start();
			}
		} else {
			// GIFs skip the worker thread: the loader is hidden at once, BitmapUtils.loadGif fills
			// gifContainer, and done is enabled without waiting for the GIF to appear.
			bitmapLoader.setVisibility(View.GONE);

			if(getActivity() != null){
				BitmapUtils.loadGif( uri, "", getActivity(), gifContainer, "", null);
				gifContainer.requestLayout();
				canClick = true;
			}
		}
	}

	/**
	 * Only one of the GIF view and the cropper is visible at a time. For GIFs, rotation is hidden
	 * and the delete icon is pinned to the right edge with a 10 px right margin. For bitmaps, the
	 * right-edge rule is removed first, so it does not conflict, and the icon is placed left of
	 * the rotate button.
	 */
	private void showPicOrGif(boolean isGif){
		deleteIcon.setVisibility(View.VISIBLE);

		if(isGif){
			gifContainer.setVisibility(View.VISIBLE);
			filterPhoto.setVisibility(View.GONE);

			// hide options
			rotateRight.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) deleteIcon.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.setMargins(0, 0, 10, 0);
			deleteIcon.setLayoutParams(params);
		} else {
			gifContainer.setVisibility(View.GONE);
			filterPhoto.setVisibility(View.VISIBLE);

			// show options
			rotateRight.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) deleteIcon.getLayoutParams();
			params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.LEFT_OF, R.id.rotateRight);
			deleteIcon.setLayoutParams(params);
		}
	}

	/**
	 * true enters caption mode: the image, actions and thumbnail strip are hidden, the caption
	 * gets the full height with five lines, and the keyboard opens. false restores image mode with
	 * weights 3, 1.5 and 0.5 and trims the caption. Nothing happens before onViewCreated has bound
	 * cropPhotoLayout.
	 */
	public void hideAndShowPhotoContainer(boolean toKeyboard) {
		// make sure all objects are created
		if (cropPhotoLayout != null) {
			if (toKeyboard) {
				cropPhotoLayout.setVisibility(View.GONE);
				actions.setVisibility(View.GONE);
				layout.setVisibility(View.GONE);
				ZenrilixUtils.setLayoutWeight(captionlayout, 5.0f);
				captionlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				photoCaption.setMinLines(5);

				ZenrilixUtils.showKeyboard(getActivity());
				photoCaption.setFocusableInTouchMode(true);
				photoCaption.requestFocus();
			} else {
				cropPhotoLayout.setVisibility(View.VISIBLE);
				ZenrilixUtils.hideKeyboard(getActivity());
				photoCaption.setFocusable(false);
				checkIfNeedToShowSelectedImages();
				actions.setVisibility(View.VISIBLE);

				photoCaption.setText(photoCaption.getText().toString().trim());
				captionlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
				photoCaption.setMinLines(1);

				ZenrilixUtils.setLayoutWeight(cropPhotoLayout, 3.0f);
				ZenrilixUtils.setLayoutWeight(captionlayout, 1.5f);
				ZenrilixUtils.setLayoutWeight(actions, 0.5f);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				filterPhoto.setLayoutParams(params);
				filterPhoto.requestLayout();
			}
		}
	}

	private void setEditTextAccordingToCreateAlbumBollean(){
		showCaption();

		// Back leaves caption mode and is consumed, so it is not handled again as an ordinary back
		// press.
		photoCaption.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					if (getActivity() != null) {
						hideAndShowPhotoContainer(false);
						return true;
					}
				}

				return false;
			}
		});

		photoCaption.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning false lets the EditText still process the touch after caption mode is
				// entered, for example to place the cursor.
				hideAndShowPhotoContainer(true);
				return false;
			}
		});
	}

	private void showCaption(){
		if(getActivity() != null){
			photoCaption.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Requires selectedPhotoItem to be set. The crop is stored only when it differs from the whole
	 * image, so an untouched crop leaves the item's earlier crop rect as it was. Rotation is
	 * stored whenever a bitmap is shown, and the caption is always stored.
	 */
	private void setSelectedItemValues(){
		if(!isGif && (selectedPicture != null)){
			if((filterPhoto != null)
					&& (filterPhoto.getWholeImageRect() != null)
					&& (filterPhoto.getCropRect() != null)
					&& !filterPhoto.getWholeImageRect().equals(filterPhoto.getCropRect())){
				selectedPhotoItem.setCropRect(filterPhoto.getCropRect());
			}

			selectedPhotoItem.setRotateDagrees(filterPhoto.getRotatedDegrees());
		}
		selectedPhotoItem.setCaption(photoCaption.getText().toString());
	}

	private void checkIfNeedToShowSelectedImages(){
		if((pictures == null) || (pictures.size() <= 1) || (getActivity() == null)){
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Example: with pictures A, B, C and D, B selected at 1 and D as cover at 3, C and D are
	 * retagged 1 and 2, and B leaves both the strip and the list. The cover then drops to 2, which
	 * is still D; had B been the cover, the cover would move to index 0. Removing the last item
	 * sends the host a back click; otherwise the first item is shown.
	 */
	private void removeItem(){
		// remove item from view and items
		int positionToRemove = selectedImagePosition;

		// iterate over selected_images and setTag according to childCount
		for(int i = positionToRemove + 1; i < selectedImages.getChildCount(); i++){
			View v = selectedImages.getChildAt(i);
			v.setTag(Integer.valueOf(i - 1));
		}
		selectedImages.removeViewAt(positionToRemove);
		pictures.remove(positionToRemove);

		if(pictures.size() == 0){
			interfaceWithActivity.backClick(TAG);
		} else {
			if(isCreateAlbum && (coverPosition == positionToRemove)){
				coverPosition = 0;
				setCoverPhotoUi(0);
			} else if(isCreateAlbum && (positionToRemove < coverPosition)){
				coverPosition--;
			}
			selectedImagePosition = 0;
			loadBitmapIntoHeader(pictures.get(0));
		}
	}

	/**
	 * Shows the cover badge on the thumbnail at the given index and remembers that view; hiding
	 * the previous badge is left to the caller. An UploadProcessActivity host is also told that
	 * the cover changed.
	 */
	private void setCoverPhotoUi(int newCoverPosition){
		coverPosition = newCoverPosition;
		View v = selectedImages.getChildAt(newCoverPosition);

		selectedCoverView = v.findViewById(R.id.cover);
		selectedCoverView.setVisibility(View.VISIBLE);

		if(getActivity() instanceof UploadProcessActivity){
			((UploadProcessActivity)getActivity()).setChangedCoverPhoto(true);
		}
	}

	private void setCoverPhotoButton(){
		if(isCreateAlbum){
			coverButton.setVisibility(View.VISIBLE);
			coverButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(coverPosition != selectedImagePosition){
						if(selectedCoverView != null){
							selectedCoverView.setVisibility(View.GONE);
						}

						setCoverPhotoUi(selectedImagePosition);
					}
				}
			});
		} else {
			coverButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The listeners and single-touch cropping are set up first, so they exist even when pictures
	 * is null or empty and nothing is shown.
	 */
	private void setCropItems(){
		rotateRight.setOnClickListener(this);
		deleteIcon.setOnClickListener(this);
		filterPhoto.setMultiTouchEnabled(false);

		if((pictures == null) || (pictures.size() <= 0)) {
			return;
		}

		loadBitmapIntoHeader(pictures.get(0));

		if(pictures.size() > 1 && (getActivity() != null)){
			// set visible cover photo option
			setCoverPhotoButton();
			layout.setVisibility(View.VISIBLE);

			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			for(int i = 0; i < pictures.size(); i++){
				final PhotoItem currentPhotoItem = pictures.get(i);
				// The view is inflated without being attached, so its tag and listener are set
				// before addView. The tag is the item's index.
				final View view = inflater.inflate(R.layout.selected_photo, selectedImages, false);
				view.setTag(Integer.valueOf(i));

				ImageView imageView = view.findViewById(R.id.item_pic);
				BitmapUtils.setImageFromPhotoItem(currentPhotoItem, imageView,  getActivity(), 0, false);

				// set onclick listener to the view
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(selectedPhotoItem != null){
							setSelectedItemValues();
						}

						selectedImagePosition = (int)v.getTag();
						// Tapping the thumbnail already shown keeps its on-screen edits instead of
						// reloading it.
						if(!selectedPhotoItem.equals(currentPhotoItem)){
							loadBitmapIntoHeader(currentPhotoItem);
						}
					}
				});

				selectedImages.addView(view);
				// In create-album mode the first item starts as the cover, matching
				// coverPosition's initial value of 0.
				if(i == 0 && isCreateAlbum){
					selectedCoverView = view.findViewById(R.id.cover);
					selectedCoverView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			coverButton.setVisibility(View.GONE);
			// This must come after loadBitmapIntoHeader, whose showPicOrGif makes the delete icon
			// visible, so that a single picture cannot be deleted.
			deleteIcon.setVisibility(View.GONE);
			photoCaption.setMinLines(1);

			ZenrilixUtils.setLayoutWeight(cropPhotoLayout, 3.0f);
			ZenrilixUtils.setLayoutWeight(captionlayout, 1.5f);
			ZenrilixUtils.setLayoutWeight(actions, 0.5f);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			filterPhoto.setLayoutParams(params);
			filterPhoto.requestLayout();
		}
	}

	/**
	 * Rotates by -90 degrees for left and by +90 otherwise; the rotate button passes false.
	 */
	private void setRotation(boolean left){
		if (left) {
			filterPhoto.rotateImage(-90);
		} else {
			filterPhoto.rotateImage(90);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// ADJUST_PAN pans the window to keep the focused caption visible instead of resizing the
		// layout.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		if (getActivity() != null && getActivity() instanceof IUploadProcessView) {
			interfaceWithActivity = (IUploadProcessView) getActivity();
			if(interfaceWithActivity != null){
				doneTitle.setEnabled(true);
			}
		}
	}

	public void backPressed() {
	}

	public static EditPhotoFragment newInstance(Bundle bundle) {
		EditPhotoFragment fragment = new EditPhotoFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		if(getActivity() != null){
			// restore the photo container and caption layout
			if (cropPhotoLayout != null) {
				// Every resume returns to image mode, so a screen left in caption editing comes
				// back with the image shown and the keyboard hidden.
				hideAndShowPhotoContainer(false);
			}
			checkIfNeedToShowSelectedImages();
			if (getActivity() instanceof IUploadProcessView) {
				interfaceWithActivity = (IUploadProcessView) getActivity();
			}
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		doneTitle = (FontableTextView) view.findViewById(R.id.doneTitle);
		captionlayout = (LinearLayout) view.findViewById(R.id.captionlayout);
		coverButton = (FrameLayout) view.findViewById(R.id.coverButton);
		layout = (HorizontalScrollView) view.findViewById(R.id.layout);
		selectedImages = (LinearLayout) view.findViewById(R.id.selectedImages);
		photoCaption = (FontableEditText) view.findViewById(R.id.photoCaption);
		photoCaption.setSelection(0);
		backBtn = (ImageButton) view.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		doneTitle.setOnClickListener(this);
		// setup image container
		cropPhotoLayout = (RelativeLayout) view.findViewById(R.id.containerLayout);
		actions = (RelativeLayout) view.findViewById(R.id.actions);
		bitmapLoader = view.findViewById(R.id.bitmapLoader);
		filterPhoto = (CropImageView) view.findViewById(R.id.filterPhoto);
		deleteIcon = (ImageButton) view.findViewById(R.id.deleteIcon);
		rotateRight = (ImageButton) view.findViewById(R.id.rotateRight);
		gifContainer = view.findViewById(R.id.gifContainer);
		// init data
		pictures = getArguments().getParcelableArrayList("selected_images_extra");
		isCreateAlbum = getArguments().getBoolean("is_create_album", false);

		if (isCreateAlbum) {
			doneTitle.setText(getString(R.string.next));
		}

		setCropItems();
		setEditTextAccordingToCreateAlbumBollean();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.edit_photo_fragment, container, false);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(interfaceWithActivity != null){
			switch (v.getId()) {
				case R.id.backBtn:
					interfaceWithActivity.backClick(TAG);
					break;
				case R.id.doneTitle:
					// canClick is cleared before the edits are saved and handed off, so repeated
					// taps are ignored until moveToNextActivity has called the host.
					if (canClick) {
						canClick = false;
						setSelectedItemValues();
						moveToNextActivity();
					}
					break;
				case R.id.deleteIcon:
					removeItem();
					break;
				case R.id.rotateRight:
					setRotation(false);
					break;
			}
		}
	}
}
