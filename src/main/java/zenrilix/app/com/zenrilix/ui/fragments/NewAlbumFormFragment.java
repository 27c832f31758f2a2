/*
 * Runs a two-stage album creation form: the first stage takes an album name and the second a
 * privacy choice, switched by changeStage. Taps on the done title validate the trimmed name and
 * pass it with the current privacy status to the host activity through IUploadProcessView. That
 * interface is picked up in onStart and onResume, and only if the activity implements it; until
 * then every click is ignored. The radio listeners keep the privacyStatus string and the isPrivate
 * flag in step, and canClick stops repeated submits until setCanClick re-enables them.
 */
package zenrilix.app.com.zenrilix.ui.fragments;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableEditText;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.joinAlbum.IUploadProcessView;
import zenrilix.app.com.zenrilix.utils.FontUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

/**
 * Fragment to handle the creation of new album
 */
public class NewAlbumFormFragment extends Fragment implements View.OnClickListener{

    public static final String TAG =  NewAlbumFormFragment.class.getSimpleName();

//    ## layout properties
    private FrameLayout albumNameLayout;
    private RelativeLayout choosePrivacyLayout;
    private FontableTextView doneTitle;
    private ImageButton backBtn;
    private FontableEditText albumNameEditText;
    private RadioButton private_button,public_button;
    /**
     * True while the name layout is shown and false while the privacy layout is shown; only
     * changeStage flips it, and onClick uses it to decide what back and done mean.
     */
    private boolean isAlbumNameStage = true;

    /**
     * Stays null until onStart or onResume finds an activity that implements IUploadProcessView;
     * onClick does nothing while it is null.
     */
    private IUploadProcessView interfaceWithActivity = null;

    /**
     * Always changed together with isPrivate by the radio listeners; the private default matches
     * the initial check state set in setRadioButton.
     */
    private String privacyStatus = "PRIVATE";
    private boolean isPrivate = true; // indicates if is private
    /**
     * Cleared on every submit from the done title; in the privacy stage a cleared flag blocks
     * further submits until setCanClick(true) is called.
     */
    private boolean canClick = true;

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    // # show in case that album name is empty
    private void showErrorOnAlbumName(){
        // The analytics event is logged even when detached, but the hint text, colour and shake
        // need an attached activity for getString and the colour lookup.
        ZenrilixApplication.analytics.showAlbumNameError();
        if(getActivity() != null) {
            albumNameEditText.setHint(getString(R.string.album_name_missing));
            albumNameEditText.setHintTextColor(FontUtils.getColor(R.color.errorMsgBgLight,getActivity()));
            YoYo.with(Techniques.Shake)
                    .duration(400)
                    .playOn(albumNameEditText);
        }
    }

    /**
     * Toggles between the two stages; the keyboard and the done label change only while attached,
     * but the visibility swap and the stage flag change either way.
     */
    private void changeStage(){
        if(isAlbumNameStage){
            if(getActivity() != null){
                ZenrilixUtils.hideKeyboard(getActivity());
                doneTitle.setText(getString(R.string.next));
            }
            albumNameLayout.setVisibility(View.GONE);
            choosePrivacyLayout.setVisibility(View.VISIBLE);
            isAlbumNameStage = false;
        }else{
            if(getActivity() !=  null){
                ZenrilixUtils.showKeyboard(getActivity());
                doneTitle.setText(getString(R.string.done));
            }

            albumNameLayout.setVisibility(View.VISIBLE);
            choosePrivacyLayout.setVisibility(View.GONE);
            isAlbumNameStage = true;
        }
    }


    private void moveToNextActivity(){

    }
    /**
     * Responsible for validating input data
     */
    private boolean validateInput(){
        // Writing the trimmed text back into the field makes a name of only spaces count as empty,
        // e.g. "   " becomes "" with length 0 and fails validation.
        albumNameEditText.setText(albumNameEditText.getText().toString().trim());
        boolean isAlbumName = true;

        //pull up keyboard and show the error message
        if(albumNameEditText.length() == 0){
            // On an empty name, focus returns to the field and the keyboard opens so the user can
            // type straight away, then the shake and error hint play.
            albumNameEditText.setFocusableInTouchMode(true);
            albumNameEditText.requestFocus();
            ZenrilixUtils.showKeyboard(getActivity());
            isAlbumName = false;
            showErrorOnAlbumName();
        }
        return isAlbumName;
    }

    private void setRadioButton(){
        // setOnClickListener below makes each button clickable again, so taps reach the custom
        // listeners that manage both checks by hand.
        public_button.setClickable(false);
        private_button.setClickable(false);

        public_button.setChecked(false);
        private_button.setChecked(true);

        public_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the state actually changes, so tapping the already selected
                // button leaves the status unchanged; the private listener below mirrors this.
                if(isPrivate){ //change status to public
                    privacyStatus = "PUBLIC";
                    isPrivate = false;
                    private_button.setChecked(false);
                    public_button.setChecked(true);
                }
            }
        });

        private_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isPrivate){ //change privacy settings to private
                    privacyStatus = "PRIVATE";
                    isPrivate = true;
                    public_button.setChecked(false);
                    private_button.setChecked(true);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // adjust soft to resize layout when the keyboard is shown
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if(getActivity() != null){ //check if activity can be casted
            // Assigned only when the activity implements the interface; otherwise the field keeps
            // its previous value.
            if(getActivity() instanceof IUploadProcessView){
                interfaceWithActivity = (IUploadProcessView) getActivity(); //cast to upload process getActivity()
            }
        }
    }

    /**
     * create the fragment
     *
     * @return new album form fragment instance
     */
    public static NewAlbumFormFragment newInstance() {
        NewAlbumFormFragment fragment = new NewAlbumFormFragment();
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

        // adjust soft to resize layout when the keyboard is shown
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Repeated on resume so the resize input mode and the activity interface are set again
        // after returning to this fragment.
        if(getActivity() != null){ //check if activity can be casted
            if(getActivity() instanceof IUploadProcessView){
                interfaceWithActivity = (IUploadProcessView) getActivity(); //cast to upload process getActivity()
            }
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        doneTitle = (FontableTextView) view.findViewById(R.id.doneTitle);
        doneTitle.setOnClickListener(this);
        albumNameLayout = (FrameLayout) view.findViewById(R.id.albumNameLayout);
        albumNameLayout.setVisibility(View.VISIBLE);

        choosePrivacyLayout = (RelativeLayout) view.findViewById(R.id.choosePrivacyLayout);
        choosePrivacyLayout.setVisibility(View.GONE);

        albumNameEditText = (FontableEditText) view.findViewById(R.id.albumNameEditText);
        albumNameEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // The key code is checked without the key action, so both the down and the up
                // event of Back or Enter are consumed here; the field loses focusability and the
                // keyboard hides.
                if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) && getActivity() != null) {
                    ZenrilixUtils.hideKeyboard(getActivity());
                    albumNameEditText.setFocusable(false);
                    return true;
                }
                return false;
            }
        });

        albumNameEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touch restores focusability that the key listener removed; returning false lets
                // the edit text still handle the touch itself, for example to place the cursor.
                ZenrilixUtils.showKeyboard(getActivity());
                albumNameEditText.setFocusableInTouchMode(true);
                albumNameEditText.requestFocus();
                return false;
            }
        });

        backBtn = (ImageButton) view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);


        // Starts with focus on the name field, since the first stage is the one shown.
        albumNameEditText.setFocusableInTouchMode(true);
        albumNameEditText.requestFocus();

        private_button = (RadioButton) view.findViewById(R.id.private_button);
        public_button = (RadioButton) view.findViewById(R.id.public_button);

        // Both radio buttons get the same asset font; changeFontToRadioButton does nothing when
        // the fragment is detached.
        changeFontToRadioButton(private_button);
        changeFontToRadioButton(public_button);

        setRadioButton();

    }

    private void changeFontToRadioButton(RadioButton rb)
    {
        if(getActivity()!= null)
        {
            // The typeface is loaded from the assets on each call, once per radio button.
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "lato_black.ttf");
            rb.setTypeface(tf);
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_album_form, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Every click is dropped until the activity interface has been obtained.
        if(interfaceWithActivity != null) {
            switch (v.getId()) {
                case R.id.coverPhotoLayout:
                    interfaceWithActivity.getAlbumCover(); //ask the activity to show the camera options
                    break;

                case R.id.backBtn://go back a stage, or leave the form from the first stage
                    // In the privacy stage, back returns to the name stage; in the name stage it
                    // hands the back action to the activity, tagged with this fragment's TAG.
                    if(!isAlbumNameStage){
                        changeStage();
                    }else{
                        interfaceWithActivity.backClick(TAG); //ask the activity to go back
                    }
                    break;

                case R.id.doneTitle:
                    // In the name stage, validation gates the submit; canClick is only cleared
                    // here, not checked.
                    if(isAlbumNameStage){
                        ZenrilixApplication.analytics.enterAlbumName();
                        if(validateInput()){ // input is valid -> send it to activity
                            canClick = false;
                            interfaceWithActivity.setAlbum(albumNameEditText.getText().toString().trim(),"",privacyStatus); // ask activity to set the album name
                        }
                    }else{
                        // In the privacy stage, canClick blocks a second submit until it is
                        // re-enabled through setCanClick.
                        if(canClick){
                            canClick = false;
                            interfaceWithActivity.setAlbum(albumNameEditText.getText().toString().trim(),"",privacyStatus); // ask activity to set the album name
                        }
                    }

                    break;
            }
        }


    }
}
