/*
 * Shows a mixed list of search items in a RecyclerView and picks each row's layout from the item's
 * integer type. Types 5 and 4 are user rows with a name, photo and follow button, 3 is a connect
 * prompt, 6 is an invite prompt and 2 is a static section. onBindViewHolder fills only user rows
 * and connect rows. For user rows it hands the holder's FollowButton to the SearchItem, which then
 * drives that button's state, and a follow click may log an analytics event before the item
 * handles it. The context must be an ExploreActivity, because the connect button casts to it and
 * profile opening casts to Activity.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.CircleImageView;
import zenrilix.app.com.zenrilix.customLayout.FontableButton;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.FollowButton;
import zenrilix.app.com.zenrilix.entities.SearchItem;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.ExploreActivity;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class ExploreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    private String TAG = "";
    private CallbackManager callbackManager = null;
    /**
     * Holds the caller's list reference rather than a copy, so items the caller changes show up
     * after the adapter is notified.
     */
    private ArrayList<SearchItem> list;

    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    public ExploreAdapter(Context context, ArrayList<SearchItem> zenrilix_items, String TAG) {
        this.context = context;
        this.list = zenrilix_items;
        this.TAG = TAG;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        // 5: zenrilix mvp, 4: fb friend
        if (viewType == 5 || viewType == 4) {

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggested_users_item, parent, false);
            return new SearchViewHolder(v);

        } else if (viewType == 3) {

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_connect_with_facebook_item, parent, false);
            return new FacebookItemViewHolder(v);

        } else if (viewType == 6) {

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_fb_friends, parent, false);
            return new NoFbFriendsViewHolder(v);

        } else if (viewType == 2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.now_signed_fb, parent, false);
            return new LogedInSectionViewHolder(v);
        }

        return null;
    }



    public class SearchViewHolder extends RecyclerView.ViewHolder {


        private CircleImageView userPhoto;
        private FrameLayout follow_button;
        private FontableTextView follow_button_text;
        private FontableTextView user_name;
        private LinearLayout search_item;
        private FollowButton button;

        public SearchViewHolder(View view) {
            super(view);
            userPhoto = (CircleImageView) view.findViewById(R.id.userPhoto);
            follow_button = (FrameLayout) view.findViewById(R.id.follow_button);
            follow_button_text = (FontableTextView) view.findViewById(R.id.follow_button_text);
            user_name = (FontableTextView)view.findViewById(R.id.user_name);
            search_item = (LinearLayout) view.findViewById(R.id.search_item);
            // Each holder creates one FollowButton over its own views, and on every bind it is
            // handed to whichever SearchItem the holder now shows.
            button = new FollowButton(follow_button, follow_button_text, true, false);
        }


    }


    public class FacebookItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout facebookBtn;

        public FacebookItemViewHolder(View view) {
            super(view);

            facebookBtn = (LinearLayout) view.findViewById(R.id.facebookBtn);

        }
    }


    public class NoFbFriendsViewHolder extends RecyclerView.ViewHolder {

        private FontableButton inviteButton;

        public NoFbFriendsViewHolder(View view) {
            super(view);

            inviteButton = (FontableButton) view.findViewById(R.id.inviteButton);

            // The listener is set once when the holder is created because it needs no per-row
            // data, which is why type 6 rows need no work in onBindViewHolder.
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZenrilixUtils.showInviteMenu(context,"explore");
                }
            });
        }
    }

    public class LogedInSectionViewHolder extends RecyclerView.ViewHolder {


        public LogedInSectionViewHolder(View view) {
            super(view);

        }
    }


    private void setUserDetails(final SearchViewHolder holder, final int position) {

        // With no user, the method returns before any text, photo or listener is set.
        final User user = list.get(position).getUser();

        if (user == null) return;

        holder.user_name.setText(user.user_name);

        BitmapUtils.setProfilePic(context, holder.userPhoto, user.profile_pic,true);

        holder.search_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label passed to callProfile comes from the item's type at click time: 4
                // gives "fb friend", 5 gives "zenrilix mvp", and any other type gives an empty
                // label.
                String from = "";
                if(list.get(position).getType() == 4){
                    from = "fb friend";
                } else if(list.get(position).getType() == 5){
                    from = "zenrilix mvp";
                }
                // Casts context to Activity, so the adapter must be built with an Activity context
                // for profile opening to work.
                ZenrilixUtils.callProfile((Activity) context, user, from, "");
            }
        });

        // The context and this holder's button are stored on the item before initFollowButton is
        // called, so the item has both when it sets up the button.
        list.get(position).setContext(context);
        list.get(position).setFollowButton(holder.button);

        list.get(position).initFollowButton();

        holder.follow_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ZenrilixApplication.analytics.getCurrentUserId();
                String user_id = user.object_id;
                // Defaults to "zenrilix mvp" unless the type is 4, unlike the profile click, where
                // other types get an empty label.
                String from = "zenrilix mvp";
                if(list.get(position).getType() == 4){
                    from = "fb friend";
                }

                // Logs an analytics follow only when the button says the user is not yet followed,
                // so a click that unfollows is not logged. onFollowerClick then handles the click
                // itself.
                if(!list.get(position).getFollowButton().getIsUserFollows()) {
                    ZenrilixApplication.analytics.follow(user_id,from,true);
                }
                list.get(position).getFollowButton().onFollowerClick();
            }
        });

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Only user rows (5, 4) and the connect row (3) need binding. The other types either have
        // no dynamic content or set up their listener in the holder's constructor.
        if( (list.get(position).getType()==5) || (list.get(position).getType()==4)) {
            SearchViewHolder pHolder = (SearchViewHolder) holder;
            bindUser(pHolder, position);
        } else if (list.get(position).getType() == 3) {
            FacebookItemViewHolder vh = (FacebookItemViewHolder) holder;
            bindConnectWithFacebookSection(vh);
        }
    }

    private void bindUser(SearchViewHolder holder, int position) {
        setUserDetails(holder, position);
    }

    private void bindConnectWithFacebookSection(FacebookItemViewHolder holder) {

        holder.facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ExploreActivity)context).connectWithFacebook();
            }
        });

    }
}
