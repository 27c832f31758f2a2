/*
 * Lists notifications one per row, tinting rows created after lastSeenDate and building each row's
 * text from its type with the sender's name in a heavier font. Binding runs a Notification through
 * setNotificationString for the text and dealWithNotificationClick, which builds a Posts object
 * with setPostObject and routes row and picture taps by type to the comments, profile, featured,
 * message, URL or post browser screens. Follow and fb_friend rows show a follow button held in the
 * view holder; other types show the post picture instead. Each tap is logged through analytics,
 * and the context must be an Activity, specifically a NotificationsActivity for the comment and
 * post-browser routes.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Date;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.CircleImageView;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.FollowButton;
import zenrilix.app.com.zenrilix.entities.Notification;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.NotificationsActivity;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.CustomTypefaceSpan;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    private String TAG;
    private ArrayList<Notification> notifications;
    /**
     * -1 means no last-seen time is known, in which case every row gets a white background.
     */
    private long lastSeenDate = -1;


    public NotificationsAdapter(Context context, String TAG, ArrayList<Notification> notifications, long lastSeenDate) {
        this.notifications = notifications;
        this.context = context;
        this.TAG = TAG;
        this.lastSeenDate = lastSeenDate;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_item, parent, false);

        NotificationsViewHolder vh = new NotificationsViewHolder(v);

        return vh;
    }

    /**
     * Builds the text as the sender's name plus a space, followed by the localized description for
     * the type; story and best_post show only the description. who_sent must be non-null, which
     * onBindViewHolder ensures by calling this only when a sender exists. For a user_name of "abc"
     * the name part is "abc " of length 4, so lato_black spans 0 to 4 and lato spans 4 to 4 plus
     * the description length. An unknown type leaves the description empty, so only the name
     * shows.
     */
    private Spannable setNotificationString(String type, Notification notif) {
        String name = notif.who_sent.user_name + " ";
        boolean addName = true;
        String descReplacement = "";


        if (type.equals("invite")) {

            descReplacement = context.getResources().getString(R.string.album_notification);

        } else if (type.equals("joined_album")) {

            descReplacement = context.getResources().getString(R.string.completed_notification);

        } else if (type.equals("comment")) {
            descReplacement = context.getResources().getString(R.string.comment_notification);

        } else if (type.equals("fb_friend")) {
            descReplacement = context.getResources().getString(R.string.fb_friends);

        } else if (type.equals("joined_creator")) {
            descReplacement = context.getResources().getString(R.string.created_notification);

        } else if (type.equals("message")) {
            descReplacement = context.getResources().getString(R.string.message_notification);

        } else if (type.equals("respond")) {
            descReplacement = context.getResources().getString(R.string.respond_notification);

        } else if (type.equals("follow")) {
            descReplacement = context.getResources().getString(R.string.follow_notification);

        } else if (type.equals("like")) {
            descReplacement = context.getResources().getString(R.string.like_notification);
        } else if (type.equals("story")) {
            addName = false;
            descReplacement = context.getResources().getString(R.string.story_notification);

        } else if (type.equals("best_post")) {
            addName = false;
            descReplacement = context.getResources().getString(R.string.best_notification);

        }

        // Both typefaces are created from assets on every call, that is once per bound row with a
        // sender.
        Typeface latoBlack = Typeface.createFromAsset(context.getAssets(), "lato_black.ttf");
        Typeface lato = Typeface.createFromAsset(context.getAssets(), "lato.ttf");

        Spannable sbAct;


        if (addName) {
            sbAct = new SpannableString(name + descReplacement);
            sbAct.setSpan(new CustomTypefaceSpan("lato", latoBlack), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sbAct.setSpan(new CustomTypefaceSpan("lato", lato), name.length(), name.length() + descReplacement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            sbAct = new SpannableString(descReplacement);
        }

        return sbAct;
    }

    /**
     * Returns the notification's own post object, not a copy, after choosing its user, or null
     * when the notification carries no post. Later steps override earlier ones: the album from
     * notif.album, then the signed-in user for like, comment and best_post or the sender for other
     * types, and finally notif.user whenever NullUtils accepts it. So a like whose notif.user
     * passes the check ends up with notif.user. The changes are visible through notif.post too.
     */
    private Posts setPostObject(Notification notif) {
        Posts post = null;
        if (notif.post != null) {
            post = notif.post;
            if (notif.post.user != null) {
                post.user = notif.post.user;
            }
        }
        if (post != null) {
            if (notif.album != null) {
                post.album = notif.album;
            }
            if (notif.type.equals("like") || notif.type.equals("comment") || notif.type.equals("best_post")) {
                post.user = ZenrilixApplication.currentUser.getCurrentUser();
            } else if (!notif.type.equals("follow") || !notif.type.equals("fb_friend")) {
                post.user = notif.who_sent;
            }

            if (NullUtils.checkIfUserAlright(notif.user)) {
                post.user = notif.user;
            }
        }
        return post;
    }

    /**
     * Both listeners are set on every bind because the holder may be reused for a notification of
     * another type.
     */
    private void dealWithNotificationClick(final Notification notif, final int position, final NotificationsViewHolder holder) {
        final Posts post = setPostObject(notif);

        holder.notificationRowRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZenrilixApplication.analytics.clickNotifications(notif.type, String.valueOf(position));

                // comment and respond need a post with a non-null user, since its object_id is
                // passed to the comments screen.
                if (notif.type.equals("comment") || notif.type.equals("respond")) {
                    if (post != null) {
                        ZenrilixUtils.callComments((NotificationsActivity) context, post, post.user.object_id, false, "notifications");
                    }
                } else {
                    if (notif.type.equals("follow") || notif.type.equals("fb_friend")) {
                        ZenrilixUtils.callProfile((Activity) context, notif.who_sent, "notifications", "");
                    } else if (notif.type.equals("best_post")) {
                        // best_post relies on notif.album and notif.post being present; the album
                        // name is read from the notification, not from the built post.
                        ZenrilixUtils.callFeaturedScreen((Activity) context, notif.album.album_name, notif.post.pic, post.object_id);
                    } else if (notif.type.equals("message")) {
                        ZenrilixUtils.callMessageActivity((Activity) context, notif.message, notif.pic);
                    } else if (notif.type.equals("story")) {
                        if (!TextUtils.isEmpty(notif.url)) {
                            ZenrilixUtils.callUrl((Activity) context, notif.url);
                        }
                    } else if (post != null) {
                        String pictureId = "";
                        String albumName = "";
                        if (NullUtils.checkIfUserAlright(post.user)) {
                            pictureId = post.user.object_id;
                        }
                        if (NullUtils.checkAlbumInPost(post)) {
                            albumName = post.album.album_name;
                        }
                        FeedItem feedItem = new FeedItem(post, 0);
                        ArrayList<FeedItem> list = new ArrayList<FeedItem>();
                        list.add(feedItem);
                        ZenrilixUtils.callPostsBrowser((NotificationsActivity) context, list, "notifications", 0, "", "", "notifications", false);
                    }
                }
            }
        });
        // Cleared first so a recycled holder does not keep the previous notification's picture
        // listener when this one has no post.
        holder.notificationPicture.setOnClickListener(null);
        if (post != null) {
            holder.notificationPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZenrilixApplication.analytics.clickNotifications(notif.type, String.valueOf(position));

                    if (post != null) {
                        if (notif.type.equals("best_post")) {
                            // Here the album name and picture come from the built post, which
                            // setPostObject gave notif.album when present.
                            ZenrilixUtils.callFeaturedScreen((Activity) context, post.album.album_name, post.pic, post.object_id);
                        } else {
                            String pictureId = "";
                            String albumName = "";
                            if (NullUtils.checkIfUserAlright(post.user)) {
                                pictureId = post.user.object_id;
                            }
                            if (NullUtils.checkAlbumInPost(post)) {
                                albumName = post.album.album_name;
                            }
                            ArrayList<FeedItem> list = new ArrayList<FeedItem>();
                            list.add(new FeedItem(post, 0));
                            ZenrilixUtils.callPostsBrowser((NotificationsActivity) context, list, "notifications", 0, "", "", "notifications", false);
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position1) {
        if (holder == null) {
            return;
        }
        NotificationsViewHolder vh = (NotificationsViewHolder) holder;
        final Notification notif = notifications.get(position1);

        if(notif == null){
            return;
        }

        // Both values are milliseconds since the epoch; with lastSeenDate 1000, a notification
        // created at 1500 is highlighted and one at 1000 is not, since after is strict.
        if (lastSeenDate != -1) {
            Date lastSeen = new Date(lastSeenDate);
            Date notifDate = new Date(notif.created_at);
            if (notifDate.after(lastSeen)) {
                vh.notificationRowRL.setBackgroundColor(ContextCompat.getColor(context, R.color.notifications_not_read));
            } else {
                vh.notificationRowRL.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }
        } else {
            vh.notificationRowRL.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        final User user = notif.who_sent;

        if (notif.created_at > 0) {
            // Shown relative to the current time; a zero or negative created_at leaves the field
            // as it was.
            vh.notificationTimeStampDesc.setText(DateUtils.getRelativeTimeSpanString(notif.created_at));
        }

        // Click routing is bound even when the sender is missing, so such rows still respond to
        // taps.
        dealWithNotificationClick(notif, position1, vh);

        // Without a sender, the avatar, text, button and picture are not updated in this bind.
        if (user != null) {
            BitmapUtils.setProfilePic(context, vh.notificationAvatarImg, user.profile_pic, true);
            vh.notificationTxt.setText(setNotificationString(notif.type, notif));
            vh.notificationAvatarImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZenrilixApplication.analytics.clickNotifications(notif.type, String.valueOf(position1));
                    ZenrilixUtils.callProfile((Activity) context, user, "notifications", "");
                }
            });

            if (!notif.type.equals("follow") && !notif.type.equals("fb_friend")) {

                // The button and the picture are both hidden first, so only a post with a
                // thumbnail or picture URL makes the picture visible again.
                vh.button.showButton(false);
                vh.notificationPicture.setVisibility(View.GONE);
                if (notif.post != null) {
                    Posts post = null;
                    post = notif.post;

                    // A null or empty thumbnail falls back to the full picture, and the picture
                    // stays hidden if that is empty too.
                    if (post.thumbnail == null || post.thumbnail.isEmpty()) {
                        if (!TextUtils.isEmpty(post.pic)) {
                            vh.notificationPicture.setVisibility(View.VISIBLE);
                            BitmapUtils.setPicFromUrl(context, vh.notificationPicture, post.pic, null, "", -1, null);
                        }
                    } else {
                        vh.notificationPicture.setVisibility(View.VISIBLE);
                        BitmapUtils.setPicFromUrl(context, vh.notificationPicture, post.thumbnail, null, "", -1, null);
                    }
                }
            } else {

                vh.notificationPicture.setVisibility(View.GONE);

                // The button is initialised once per sender. Later binds of the same sender show it
                // and redraw it from the follow state it already holds.
                if (!vh.button.getInit() || !user.object_id.equals(vh.button.getUser().object_id)) {
                    vh.button.initButton(user, context);
                } else {
                    vh.button.showButton(true);
                    // showButton(true) is needed because the same holder may last have shown a
                    // non-follow row, which hid the button.
                    vh.button.changeButton(vh.button.getIsUserFollows(), context);
                }


                vh.follow_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logged before onFollowerClick, so the event carries the opposite of the
                        // follow state from before the tap.
                        ZenrilixApplication.analytics.follow(user.object_id, "notifications", !vh.button.getIsUserFollows());
                        vh.button.onFollowerClick();
                    }
                });

            }


        }

    }

    public class NotificationsViewHolder extends RecyclerView.ViewHolder {
        CircleImageView notificationAvatarImg;
        FontableTextView notificationTxt;
        FontableTextView notificationTimeStampDesc;
        FrameLayout follow_button;
        RelativeLayout notificationRowRL;
        ImageView notificationPicture;
        FollowButton button;
        FontableTextView follow_button_text;

        public NotificationsViewHolder(View view) {
            super(view);
            notificationAvatarImg = (CircleImageView) view.findViewById(R.id.notificationAvatarImg);
            notificationTxt = (FontableTextView) view.findViewById(R.id.notificationTxt);
            notificationTimeStampDesc = (FontableTextView) view.findViewById(R.id.notificationTimeStampDesc);
            follow_button = (FrameLayout) view.findViewById(R.id.follow_button);
            follow_button_text = (FontableTextView) view.findViewById(R.id.follow_button_text);
            notificationRowRL = (RelativeLayout) view.findViewById(R.id.notificationRowRL);
            notificationPicture = (ImageView) view.findViewById(R.id.notificationPicture);
            // One FollowButton per holder, which the follow branch of onBindViewHolder sets up
            // through initButton on first use or when the sender changes.
            button = new FollowButton(follow_button, follow_button_text, false, false);
        }
    }


}
