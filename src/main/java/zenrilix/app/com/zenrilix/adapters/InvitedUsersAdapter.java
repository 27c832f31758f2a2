/*
 * Backs the invite screen's RecyclerView. Each UserToInvite in the list has an itemType that picks
 * the row layout: 0 is the share header, 1 a user row, 2 an empty view, 3 a text label and 4 a
 * loading row. Only types 0 and 1 are filled in when bound. For each entry, a user row asks
 * FirebaseUtils once whether the user is already in the album, caches the answer on the entry, and
 * then shows an invite toggle and a reason line. Share taps and invite taps go to the
 * ShareAdapterInterface callback. Binding near the end of a long list asks the callback for the
 * next page; isLoading and isMorePages guard that request, and the caller changes them through
 * stopLoading and noMorePages.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.CircleImageView;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.entities.UserToInvite;
import zenrilix.app.com.zenrilix.listeneres.BooleanListener;
import zenrilix.app.com.zenrilix.listeneres.ShareAdapterInterface;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.DeviceUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;

public class InvitedUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * The caller's list object is kept, not copied, so rows added by the caller are the ones this
     * adapter counts and binds.
     */
    private ArrayList<UserToInvite> list;
    private Context context;
    private ShareAdapterInterface callback;
    /**
     * Set when a next-page request is sent and cleared only by stopLoading. While it is true, no
     * further page requests are made.
     */
    private boolean isLoading = false;
    /**
     * Once noMorePages sets this to false, binding never asks for another page.
     */
    private boolean isMorePages = true;
    private String TAG = "";
    /**
     * Code of the last share tile tapped, as set in onClick (1 WhatsApp, 3 more, 4 SMS, 5
     * Messenger, 6 this app). -1 means none has been tapped, so no tick is drawn.
     */
    private int selectedSocialNetwork = -1;

    private String albumId = "";

    private boolean sharingUserAlbum = false;

    private FirebaseRemoteConfig remoteConfig;

    public InvitedUsersAdapter(Context context, boolean sharingUserAlbum, ArrayList<UserToInvite> list, ShareAdapterInterface callback, String TAG, String albumId) {
        this.context = context;
        this.list = list;
        this.callback = callback;
        this.TAG = TAG;
        this.albumId = albumId;
        this.sharingUserAlbum = sharingUserAlbum;

        remoteConfig = FirebaseRemoteConfig.getInstance();

    }


    @Override
    public int getItemViewType(int position) {
        // The entry's own itemType is the view type, so onCreateViewHolder and onBindViewHolder
        // must agree with the values stored on each entry.
        return list.get(position).itemType;
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Types 0, 2, 3 and 4 each get their own layout. Any other value, including 1, falls
        // through to the user row layout.
        if (viewType == 0) { //social links...

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vertical_share_fragment, parent, false);
            RecyclerView.ViewHolder holder = new ShareToSocialNetworks(view);
            return holder;
        } else if (viewType == 3) { //text label...

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_item, parent, false);
            RecyclerView.ViewHolder holder = new SectionViewHolder(view);
            return holder;
        } else if (viewType == 4) { //load view...

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_item, parent, false);
            RecyclerView.ViewHolder holder = new LoadMoreViewHolder(view);
            return holder;
        } else if (viewType == 2) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_invite, parent, false);
            RecyclerView.ViewHolder holder = new EmptyViewHolder(view);
            return holder;
        } else {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_user_row, parent, false);
            UsersViewHolder holder = new UsersViewHolder(view);
            return holder;
        }

    }

    /**
     * Called by the owner once a requested page has arrived, so that a later bind can trigger the
     * next request.
     */
    public void stopLoading() {

        isLoading = false;


    }

    public void startLoading() {
        isLoading = true;
    }

    public void noMorePages() {
        isMorePages = false;
    }

    /**
     * Holds one user row: photo, name, the reason line from setTextByType and the invite toggle
     * drawn by setInviteButton.
     */
    public class UsersViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView userPhoto;
        private FontableTextView user_name, reasonText;
        private LinearLayout inviteButton;

        public UsersViewHolder(View itemView) {
            super(itemView);

            userPhoto = (CircleImageView) itemView.findViewById(R.id.userPhoto);
            user_name = (FontableTextView) itemView.findViewById(R.id.user_name);
            inviteButton = (LinearLayout) itemView.findViewById(R.id.inviteButton);
            reasonText = (FontableTextView) itemView.findViewById(R.id.reasonText);

        }
    }

    /**
     * Holds the share header. The constructor styles each tile once with its colour, label and
     * icon. Because the tiles share child ids such as shareIcon, text, share_icon, loader,
     * addedInfo and tick, every lookup goes through the tile view, not the whole row.
     */
    public class ShareToSocialNetworks extends RecyclerView.ViewHolder {

        private RelativeLayout messagnerShare, moreShare, smsShare, whatsappShare, zenrilixShare;
        private FontableTextView shareText, shareText2;

        public ShareToSocialNetworks(View view) {
            super(view);

            moreShare = (RelativeLayout) view.findViewById(R.id.moreShare);
            smsShare = (RelativeLayout) view.findViewById(R.id.smsShare);
            whatsappShare = (RelativeLayout) view.findViewById(R.id.whatsappShare);
            zenrilixShare = (RelativeLayout) view.findViewById(R.id.zenrilixShare);
            shareText = (FontableTextView) view.findViewById(R.id.shareText);
            shareText2 = (FontableTextView) view.findViewById(R.id.shareText2);

            setWhatsappShare();

            setMoreShare();

            setSmsShare();

            setZenrilixShare();
        }

        private void setWhatsappShare() {
            // The icon background is cast to GradientDrawable and recoloured in place, so the
            // layout must give shareIcon a shape drawable.
            GradientDrawable bgShape = (GradientDrawable) whatsappShare.findViewById(R.id.shareIcon).getBackground();
            bgShape.setColor(ContextCompat.getColor(context, R.color.share_whatsapp));
            ((FontableTextView) whatsappShare.findViewById(R.id.text)).setText(context.getResources().getString(R.string.share_whatsapp));
            ((ImageView) whatsappShare.findViewById(R.id.share_icon)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.whatsapp_share_icon));
        }

        private void setSmsShare() {
            GradientDrawable bgShape = (GradientDrawable) smsShare.findViewById(R.id.shareIcon).getBackground();
            bgShape.setColor(ContextCompat.getColor(context, R.color.share_sms));
            ((FontableTextView) smsShare.findViewById(R.id.text)).setText(context.getResources().getString(R.string.share_text_message));
            ((ImageView) smsShare.findViewById(R.id.share_icon)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sms_share_icon));
        }

        private void setMoreShare() {
            GradientDrawable bgShape = (GradientDrawable) moreShare.findViewById(R.id.shareIcon).getBackground();
            bgShape.setColor(ContextCompat.getColor(context, R.color.share_more));
            ((FontableTextView) moreShare.findViewById(R.id.text)).setText(context.getResources().getString(R.string.share_more));
            ((ImageView) moreShare.findViewById(R.id.share_icon)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.more_share_icon));
        }

        private void setMessangerShare() {
            GradientDrawable bgShape = (GradientDrawable) messagnerShare.findViewById(R.id.shareIcon).getBackground();
            bgShape.setColor(ContextCompat.getColor(context, R.color.share_messanger));
            ((FontableTextView) messagnerShare.findViewById(R.id.text)).setText(context.getResources().getString(R.string.share_messegner));
            ((ImageView) messagnerShare.findViewById(R.id.share_icon)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.messagner_share_icon));
        }

        private void setZenrilixShare() {
            GradientDrawable bgShape = (GradientDrawable) zenrilixShare.findViewById(R.id.shareIcon).getBackground();
            bgShape.setColor(ContextCompat.getColor(context, R.color.red));
            ((FontableTextView) zenrilixShare.findViewById(R.id.text)).setText(context.getResources().getString(R.string.share_zenrilix));
            ((ImageView) zenrilixShare.findViewById(R.id.share_icon)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_icon_white));
        }

    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreViewHolder(View view) {
            super(view);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View view) {
            super(view);

        }
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {

        public SectionViewHolder(View view) {
            super(view);

        }
    }

    /**
     * The in-album lookup runs only once per entry. Its result is stored on the UserToInvite
     * (isInAlbum, then isInit), and later binds reuse the stored answer without calling Firebase
     * again.
     */
    private void setUserDetails(final UsersViewHolder vh, final int position) {


        final UserToInvite userToInvite = list.get(position);

        User user = userToInvite.user;

        // If NullUtils.checkIfUserAlright rejects the user, nothing in the row is updated.
        if (NullUtils.checkIfUserAlright(user)) {
            if (TextUtils.isEmpty(user.user_name)) {
                vh.user_name.setText("");
            } else {
                vh.user_name.setText(user.user_name);
            }


            BitmapUtils.setProfilePic(context, vh.userPhoto, user.profile_pic, true);

            if (!userToInvite.isInit) {

                FirebaseUtils.isUserInAlbum(user.object_id, albumId, new BooleanListener() {
                    @Override
                    public void done(boolean isExist) {

                        userToInvite.isInAlbum = isExist;
                        userToInvite.isInit = true;

                        // The holder may have been recycled for another row while the lookup ran.
                        // The result is applied to the views only if the holder still shows this
                        // position; otherwise it is only cached on the entry.
                        if (vh.getAdapterPosition() == position) {
                            setUserClickEvent(userToInvite.isInAlbum, userToInvite, vh, position);
                        }
                    }
                });

            } else {
                setUserClickEvent(userToInvite.isInAlbum, userToInvite, vh, position);
            }

        }
    }

    /**
     * The reason line for a user row. Membership in the album takes priority over the invite type.
     * For example, a "follower" entry whose isInAlbum is true shows the in-album text.
     */
    private void setTextByType(UsersViewHolder holder, UserToInvite invite) {

        String reason;
        String name;

        // An empty or null user_name falls back to the literal "this user" in the formatted
        // message.
        if (!TextUtils.isEmpty(invite.user.user_name)) {
            name = invite.user.user_name;
        } else {
            name = "this user";
        }

        if (invite.isInAlbum) {
            reason = context.getResources().getString(R.string.invite_in_album_text, name);
        } else {
            // The switch on a String throws NullPointerException if type is null, so the type must
            // be set unless isInAlbum is true. Unknown types give an empty reason line.
            switch (invite.type) {

                case "following":
                    reason = context.getResources().getString(R.string.invite_following_text, name);
                    break;

                case "frequently":
                    reason = context.getResources().getString(R.string.invite_frequently_text, name);
                    break;

                case "friends":
                    // This message takes no name argument, unlike the other three cases.
                    reason = context.getResources().getString(R.string.invite_friends_text);
                    break;

                case "follower":
                    reason = context.getResources().getString(R.string.invite_follower_text, name);
                    break;

                default:
                    reason = "";
                    break;

            }
        }

        holder.reasonText.setText(reason);

    }

    /**
     * Draws the invite toggle. When selected, it has an accent fill, a white 2dp stroke, the
     * 'selected' mark shown and white text. When not selected, it has a white fill, an accent
     * stroke, the mark hidden and accent text. The button's background drawable is changed in
     * place.
     */
    private void setInviteButton(UsersViewHolder holder, boolean isSelected) {

        GradientDrawable bgShape = (GradientDrawable) holder.inviteButton.getBackground();

        if (isSelected) {

            bgShape.setStroke(DeviceUtils.dpToPx(2, context), ContextCompat.getColor(context, R.color.white));
            bgShape.setColor(ContextCompat.getColor(context, R.color.colorAccent));
            holder.inviteButton.findViewById(R.id.selected).setVisibility(View.VISIBLE);
            ((FontableTextView) holder.inviteButton.findViewById(R.id.invite)).setTextColor(ContextCompat.getColor(context, R.color.white));

        } else {

            bgShape.setStroke(DeviceUtils.dpToPx(2, context), ContextCompat.getColor(context, R.color.colorAccent));
            bgShape.setColor(ContextCompat.getColor(context, R.color.white));
            holder.inviteButton.findViewById(R.id.selected).setVisibility(View.GONE);
            ((FontableTextView) holder.inviteButton.findViewById(R.id.invite)).setTextColor(ContextCompat.getColor(context, R.color.colorAccent));

        }

    }

    /**
     * Users already in the album get no invite button. Everyone else gets one whose look follows
     * invite.isSelected at the time of binding. In both cases the reason line is then set.
     */
    private void setUserClickEvent(boolean isAlreadyInAlbum, final UserToInvite invite, final UsersViewHolder holder, final int position) {


        if (!isAlreadyInAlbum) {

            holder.inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position captured at bind time is reported. The button's look changes
                    // only when the row is bound again and setInviteButton reads the entry's
                    // isSelected.
                    callback.onItemClick(position);
                }
            });

            setInviteButton(holder, invite.isSelected);

            holder.inviteButton.setVisibility(View.VISIBLE);

        } else {
            holder.inviteButton.setVisibility(View.GONE);
        }

        setTextByType(holder, invite);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Paging starts only once the list holds at least 50 entries. For example, with 60 entries
        // the request fires when position 40 is bound (60 - 40 = 20), as long as no load is
        // running and more pages remain.
        if (list.size() >= 50) {
            if (list.size() - position == 20 && !isLoading && isMorePages) {

                // Set before calling back so that binding the same position again cannot send a
                // second request before stopLoading is called.
                isLoading = true;
                callback.nextPage();
            }
        }

        if (list.get(position).itemType == 1) {
            setUserDetails((UsersViewHolder) holder, position);

        } else if (list.get(position).itemType == 0) {
            ShareToSocialNetworks shareHolder = (ShareToSocialNetworks) holder;

            // Resets the loader and info overlays of the four tiles so a rebound header starts
            // blank. The tile remembered in selectedSocialNetwork then gets its tick again below.
            clearLoaders(shareHolder);

            // The adapter itself is the click listener, and onClick tells the tiles apart by view
            // id.
            shareHolder.zenrilixShare.setOnClickListener(this);
            shareHolder.moreShare.setOnClickListener(this);
            shareHolder.smsShare.setOnClickListener(this);
            shareHolder.whatsappShare.setOnClickListener(this);
            shareHolder.shareText.setText(context.getResources().getString(R.string.share_caption));

            // On rebind the remembered tile shows the finished state (code 11, tick) rather than
            // the spinner it showed at tap time.
            if (selectedSocialNetwork > -1) { //clicked
                switch (selectedSocialNetwork) {
                    case 1:
                        setExtraInfo(shareHolder.whatsappShare, 11);
                        break;

                    case 3:
                        setExtraInfo(shareHolder.moreShare, 11);
                        break;

                    case 4:
                        setExtraInfo(shareHolder.smsShare, 11);
                        break;

                    case 5:
                        setExtraInfo(shareHolder.messagnerShare, 11);
                        break;

                    case 6:
                        setExtraInfo(shareHolder.zenrilixShare, 11);
                        break;
                }
            }

        }
    }

    /**
     * Each tile tap stores its code in selectedSocialNetwork, passes the same code to
     * callback.shareLink and shows the tile's spinner (code 12). Ids other than the five listed
     * are ignored.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.whatsappShare:
                setExtraInfo(view, 12);
                selectedSocialNetwork = 1;
                callback.shareLink(1);
                break;

            case R.id.moreShare:
                selectedSocialNetwork = 3;
                callback.shareLink(3);
                setExtraInfo(view, 12);
                break;

            case R.id.smsShare:
                selectedSocialNetwork = 4;
                callback.shareLink(4);
                setExtraInfo(view, 12);
                break;

            case R.id.messagnerShare:
                selectedSocialNetwork = 5;
                callback.shareLink(5);
                setExtraInfo(view, 12);
                break;

            case R.id.zenrilixShare:
                selectedSocialNetwork = 6;
                callback.shareLink(6);
                setExtraInfo(view, 12);
                break;

        }

    }

    /**
     * Controls the overlay of a single tile. Codes other than 10, 11 and 12 change nothing.
     */
    private void setExtraInfo(View view, int number) { //10 - reset , 11 - show with tick, 12 - show with loader...

        switch (number) {

            case 10:
                // Code 10 hides the whole overlay but leaves the loader and tick as they were.
                view.findViewById(R.id.addedInfo).setVisibility(View.INVISIBLE);
                break;

            case 11:
                view.findViewById(R.id.addedInfo).setVisibility(View.VISIBLE);
                view.findViewById(R.id.loader).setVisibility(View.GONE);
                view.findViewById(R.id.tick).setVisibility(View.VISIBLE);
                break;

            case 12:
                view.findViewById(R.id.addedInfo).setVisibility(View.VISIBLE);
                view.findViewById(R.id.loader).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tick).setVisibility(View.GONE);
                break;
        }


    }

    private void clearLoaders(ShareToSocialNetworks shareHolder) {

        shareHolder.zenrilixShare.findViewById(R.id.loader).setVisibility(View.GONE);
        shareHolder.zenrilixShare.findViewById(R.id.addedInfo).setVisibility(View.INVISIBLE);

        shareHolder.moreShare.findViewById(R.id.loader).setVisibility(View.GONE);
        shareHolder.moreShare.findViewById(R.id.addedInfo).setVisibility(View.INVISIBLE);

        shareHolder.smsShare.findViewById(R.id.loader).setVisibility(View.GONE);
        shareHolder.smsShare.findViewById(R.id.addedInfo).setVisibility(View.INVISIBLE);

        shareHolder.whatsappShare.findViewById(R.id.loader).setVisibility(View.GONE);
        shareHolder.whatsappShare.findViewById(R.id.addedInfo).setVisibility(View.INVISIBLE);
    }
}
