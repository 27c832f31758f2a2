/*
 * Shows four share rows (WhatsApp, SMS, Messenger and a "more" row) for one album passed in the
 * fragment's arguments, and tracks which row the user picked. newInstance stores the bundle,
 * onCreateView inflates the layout, and onViewCreated binds the rows, reads the arguments through
 * getExtras, saves a deep link for the album and then styles the rows. A click records the network
 * id and row, and shows a loader on that row. onResume replaces the loader with a tick once the
 * fragment comes back into view. Styling is skipped unless onAttached has stored a ShareInterface.
 */
package zenrilix.app.com.zenrilix.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.CallbackManager;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.listeneres.ShareInterface;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class ShareFragment extends Fragment implements View.OnClickListener{

    /**
     * Share ids returned by getLastChosenNetwork and accepted by showTickLoaderOrNothingOnItem,
     * but only WHATSAPP, MORE, SMS and MESSAGNER have a row on screen.
     */
    public static final int SHARE_ZENRILIX = 0;
    public static final int SHARE_WHATSAPP = 1;
    public static final int SHARE_FACEBOOK = 2;
    public static final int SHARE_MORE=3;
    public static final int SHARE_SMS = 4;
    public static final int SHARE_MESSAGNER = 5;
    public static final int SHARE_INSTA = 6;
    public static final int SHARE_VIBER = 7;
    public static final int SHARE_TWITTER = 8;

    /**
     * Flags for setExtraInfo; any other value leaves the row as it is.
     */
    public static final int SHOW_NOTHING = 10;
    public static final int SHOW_TICK = 11;
    public static final int SHOW_LOADER = 12;
    
    private RelativeLayout moreShare,messagnerShare,smsShare,whatsappShare;
    public static final String TAG = "ShareFragment";
    private ShareInterface shareInterface;
    private Album album;
    private int color;
    CallbackManager callbackManager;
    private FontableTextView shareText, shareTextCaption;
    private String from = "";
    private String shareLink = "";
    private String text = "";
    private boolean isCreateAlbum = false;
    private boolean isUserAlbum = false;
    private boolean isShare = false;
    private boolean showText = true;
    private boolean transparentBackground = false;
    private String chosenShareText = "";
    /**
     * Stays -1 until the first handled click in onClick.
     */
    private int lastChosenNetwork = -1;
    /**
     * Row clicked most recently, waiting for onResume to mark it with a tick.
     */
    private View chosenSocialNetworkView = null;

    public String getChosenShareText() {
        return chosenShareText;
    }

    public int getLastChosenNetwork() {
        return lastChosenNetwork;
    }

    /**
     * Keeps the activity as the ShareInterface if it implements it; otherwise it finishes the
     * fragment's current activity, and shareInterface stays null, so setShareIconsTextAndColor
     * returns early.
     */
    public void onAttached(Activity context) {
        if (context instanceof ShareInterface) {
            shareInterface = (ShareInterface) context;
        }
        else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Hides the loader and the added-info area on all four rows; called before onViewCreated has
     * bound the rows, it throws a NullPointerException.
     */
    private void clearLoaders() {
        messagnerShare.findViewById(R.id.loader).setVisibility(View.GONE);
        messagnerShare.findViewById(R.id.addedInfo).setVisibility(View.GONE);
        moreShare.findViewById(R.id.loader).setVisibility(View.GONE);
        moreShare.findViewById(R.id.addedInfo).setVisibility(View.GONE);
        smsShare.findViewById(R.id.loader).setVisibility(View.GONE);
        smsShare.findViewById(R.id.addedInfo).setVisibility(View.GONE);
        whatsappShare.findViewById(R.id.loader).setVisibility(View.GONE);
        whatsappShare.findViewById(R.id.addedInfo).setVisibility(View.GONE);
    }

    /**
     * SHOW_TICK and SHOW_LOADER clear every row first, so at most one row shows a marker; for
     * example, a loader on WhatsApp followed by a tick on SMS leaves only SMS marked. SHOW_NOTHING
     * hides only this row's added-info area and leaves the other rows alone.
     */
    private void setExtraInfo(View view, int flag) {
        switch (flag) {
            case SHOW_NOTHING:
                view.findViewById(R.id.addedInfo).setVisibility(View.GONE);
                break;
            case SHOW_TICK:
                clearLoaders();
                view.findViewById(R.id.addedInfo).setVisibility(View.VISIBLE);
                view.findViewById(R.id.loader).setVisibility(View.GONE);
                view.findViewById(R.id.tick).setVisibility(View.VISIBLE);
                break;
            case SHOW_LOADER:
                clearLoaders();
                view.findViewById(R.id.addedInfo).setVisibility(View.VISIBLE);
                view.findViewById(R.id.loader).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tick).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Maps a share id to its row; ids without a row, such as SHARE_FACEBOOK or SHARE_TWITTER, fall
     * through the switch and change nothing.
     */
    public void showTickLoaderOrNothingOnItem(int shareId, int flag) {
        switch (shareId) {
            case ShareFragment.SHARE_WHATSAPP:
                setExtraInfo(whatsappShare, flag);
                break;
            case ShareFragment.SHARE_MESSAGNER:
                setExtraInfo(messagnerShare, flag);
                break;
            case ShareFragment.SHARE_SMS:
                setExtraInfo(smsShare, flag);
                break;
            case ShareFragment.SHARE_MORE:
                setExtraInfo(moreShare, flag);
                break;
        }
    }

    /**
     * The bundle must hold an "album" and an "enter_from" string: a missing album fails at
     * album.object_id, and a missing enter_from makes from null, so from.equals throws.
     */
    private void getExtras() {
        album = getArguments().getParcelable("album");
        isUserAlbum = getArguments().getBoolean("created_by_user", false);
        showText = getArguments().getBoolean("show_text", true);
        transparentBackground = getArguments().getBoolean("transparent_background",false);
        from = getArguments().getString("enter_from");
        shareLink = ZenrilixUtils.getShareLink(getActivity(), album.object_id, true, "");


        // Only the exact string "after create" selects the after-create wording of the share text.
        boolean isFromAfterCreate = from.equals("after create");

        text = ZenrilixUtils.getShareString(getActivity(), album.object_id, true, album.album_name, isUserAlbum, isFromAfterCreate);
    }

    private void setWhatsappShare() {
        // The shareIcon background must be a GradientDrawable, or this cast throws
        // ClassCastException; its fill is recoloured to the WhatsApp colour.
        GradientDrawable bgShape = (GradientDrawable) whatsappShare.findViewById(R.id.shareIcon).getBackground();
        bgShape.setColor(ContextCompat.getColor(getActivity(),R.color.share_whatsapp));
        ((FontableTextView)whatsappShare.findViewById(R.id.text)).setText(getResources().getString(R.string.share_whatsapp));
        ((ImageView)whatsappShare.findViewById(R.id.share_icon)).setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.whatsapp_share_icon));
    }

    private void setSmsShare() {
        // Same pattern as the WhatsApp row, using the SMS colour, label and icon.
        GradientDrawable bgShape = (GradientDrawable) smsShare.findViewById(R.id.shareIcon).getBackground();
        bgShape.setColor(ContextCompat.getColor(getActivity(),R.color.share_sms));
        ((FontableTextView)smsShare.findViewById(R.id.text)).setText(getResources().getString(R.string.share_text_message));
        ((ImageView)smsShare.findViewById(R.id.share_icon)).setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.sms_share_icon));
    }

    private void setMoreShare() {
        // Same pattern, using the "more" colour, label and icon.
        GradientDrawable bgShape = (GradientDrawable) moreShare.findViewById(R.id.shareIcon).getBackground();
        bgShape.setColor(ContextCompat.getColor(getActivity(),R.color.share_more));
        ((FontableTextView)moreShare.findViewById(R.id.text)).setText(getResources().getString(R.string.share_more));
        ((ImageView)moreShare.findViewById(R.id.share_icon)).setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.more_share_icon));
    }

    private void setMessangerShare() {
        // Same pattern, using the Messenger colour, label and icon.
        GradientDrawable bgShape = (GradientDrawable) messagnerShare.findViewById(R.id.shareIcon).getBackground();
        bgShape.setColor(ContextCompat.getColor(getActivity(),R.color.share_messanger));
        ((FontableTextView)messagnerShare.findViewById(R.id.text)).setText(getResources().getString(R.string.share_messegner));
        ((ImageView)messagnerShare.findViewById(R.id.share_icon)).setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.messagner_share_icon));
    }

    /**
     * Needs both an activity, for colours and drawables, and a stored ShareInterface; if either is
     * missing, the rows keep their layout defaults.
     */
    private void setShareIconsTextAndColor() {
        if (getActivity() == null || shareInterface == null) {
            return;
        }

        setWhatsappShare();
        setSmsShare();
        setMoreShare();
        setMessangerShare();
    }

    @Override
    public void onStart() {
        super.onStart();
        
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the chosen share target: mark it with a tick
        if (chosenSocialNetworkView != null) {
            setExtraInfo(chosenSocialNetworkView, SHOW_TICK);
            // Cleared so that later resumes do not tick the same row again.
            chosenSocialNetworkView = null;
        }
    }

    /**
     * The bundle goes in as the arguments that getExtras reads in onViewCreated.
     */
    public static ShareFragment newInstance(Bundle bundle) {
        ShareFragment shareFragment = new ShareFragment();
        shareFragment.setArguments(bundle);
        return shareFragment;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each row sends its clicks to this fragment, and onClick tells them apart by view id.
        moreShare = (RelativeLayout) view.findViewById(R.id.moreShare);
        moreShare.setOnClickListener(this);

        smsShare = (RelativeLayout) view.findViewById(R.id.smsShare);
        smsShare.setOnClickListener(this);

        whatsappShare = (RelativeLayout) view.findViewById(R.id.whatsappShare);
        whatsappShare.setOnClickListener(this);

        messagnerShare = (RelativeLayout) view.findViewById(R.id.messagnerShare);
        messagnerShare.setOnClickListener(this);

        shareText = (FontableTextView) view.findViewById(R.id.shareText);
        shareTextCaption = (FontableTextView) view.findViewById(R.id.shareTextCaption);

        callbackManager = CallbackManager.Factory.create();
        // Must run before the deep link is saved, because it fills album from the arguments.
        getExtras();

        shareText.setVisibility(View.GONE);
        String coverPhoto = "";
        // The cover photo stays empty unless the album passes NullUtils.checkAlbum and has a
        // non-empty cover_photo.
        if (NullUtils.checkAlbum(album)) {
            if (!TextUtils.isEmpty(album.cover_photo)) {
                coverPhoto = album.cover_photo;
            }
        }
        // Runs each time the view is created, passing the album's name, cover, the "albums" type
        // and its object id.
        FirebaseUtils.saveDeepLink(album.album_name,coverPhoto,"albums", album.object_id,null);
        // Runs last, after the rows are bound and the arguments are read.
        setShareIconsTextAndColor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's view is added to the container by the
        // framework, not here.
        View view = inflater.inflate(R.layout.mini_share_fragment,container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive while the fragment has no activity are dropped.
        if (getActivity() == null) {
            return;
        }

        // Each branch stores the row for onResume and the id for getLastChosenNetwork, then shows
        // that row's loader; ids not listed change nothing.
        switch (v.getId()) {
            case R.id.whatsappShare:
                lastChosenNetwork = SHARE_WHATSAPP;
                setExtraInfo(whatsappShare, SHOW_LOADER);
                chosenSocialNetworkView = whatsappShare;
                // Only the WhatsApp branch sets isShare.
                isShare = true;
                break;
            case R.id.smsShare:
                chosenSocialNetworkView = smsShare;
                lastChosenNetwork = SHARE_SMS;
                setExtraInfo(smsShare, SHOW_LOADER);
                break;
            case R.id.moreShare:
                chosenSocialNetworkView = moreShare;
                lastChosenNetwork = SHARE_MORE;
                setExtraInfo(moreShare,SHOW_LOADER);
                break;
            case R.id.messagnerShare:
                chosenSocialNetworkView = messagnerShare;
                lastChosenNetwork = SHARE_MESSAGNER;
                setExtraInfo(messagnerShare,SHOW_LOADER);
                break;
        }
    }
}
