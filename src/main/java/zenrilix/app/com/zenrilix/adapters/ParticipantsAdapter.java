/*
 * Shows an album's participants in a RecyclerView as three kinds of rows chosen by each UserItem's
 * type: a participant (0), an invite button (1) and a participant with a red ring (2). Rows of
 * type 0 and 2 share the participant layout and setUserDetails, which fills in the name and photo
 * and opens the profile on tap. Binding also drives paging: near the end of the list it asks the
 * callback for the next page once, and the owner must call stopLoading when that page has arrived
 * or noMorePages when there is none.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.CircleImageView;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.entities.UserItem;
import zenrilix.app.com.zenrilix.listeneres.CommonAdapterInterface;
import zenrilix.app.com.zenrilix.listeneres.UserListener;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.DeviceUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class ParticipantsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<UserItem> list;
    private CommonAdapterInterface callback;
    /**
     * Set when a next-page request goes out and cleared only by stopLoading, so at most one
     * request is in flight at a time.
     */
    private boolean isLoading = false;
    /**
     * Once noMorePages clears this, binding never asks the callback for another page.
     */
    private boolean isMorePages = true;
    private String TAG="";
    private Album album;



    public class UsersViewHolder extends RecyclerView.ViewHolder
    {
        private CircleImageView userPhoto;
        private FontableTextView user_name;
        private LinearLayout search_item;
        private RelativeLayout circle;
        public UsersViewHolder(View itemView) {
            super(itemView);

            userPhoto = (CircleImageView) itemView.findViewById(R.id.userPhoto);
            user_name = (FontableTextView) itemView.findViewById(R.id.user_name);
            search_item = (LinearLayout) itemView.findViewById(R.id.search_item);
            circle = (RelativeLayout) itemView.findViewById(R.id.circle);

        }
    }
    public class InviteViewHolder extends RecyclerView.ViewHolder
    {

        private LinearLayout search_item;
        private RelativeLayout circle;
        public InviteViewHolder(View itemView) {
            super(itemView);

            search_item = (LinearLayout) itemView.findViewById(R.id.search_item);
            circle = (RelativeLayout) itemView.findViewById(R.id.circle);

        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public ParticipantsAdapter(Context context, ArrayList<UserItem> list, CommonAdapterInterface callback,String TAG,Album album) {
        this.context = context;
        this.list = list;
        this.callback=callback;
        this.TAG=TAG;
        this.album=album;
    }
    @Override
    public int getItemViewType(int position) {
        // The item's own type field becomes the view type, so every type used by an item must be
        // one that onCreateViewHolder and onBindViewHolder handle.
        return list.get(position).type;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Only type 1 gets the invite layout; types 0 and 2, and any other value, get the
        // participant layout with a UsersViewHolder.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_item, parent, false);
            InviteViewHolder vh = new InviteViewHolder(v);
            return vh;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.participant_item, parent, false);
            UsersViewHolder vh = new UsersViewHolder(v);
            return vh;
        }

    }

    public void stopLoading() {
        isLoading = false;

    }

    public void noMorePages() {
        isMorePages = false;
    }

    /**
     * A null user leaves the row untouched; an empty name is written as "" so a recycled row does
     * not keep the previous person's name.
     */
    private void setUserDetails(final UsersViewHolder vh, final User user) {
        if(user!=null){
            if (TextUtils.isEmpty(user.user_name)) {
                vh.user_name.setText("");
            } else {
                vh.user_name.setText(user.user_name);
            }
            BitmapUtils.setProfilePic(context,vh.userPhoto,user.profile_pic,true);
            vh.search_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap handler casts the context to Activity, so the adapter must be built
                    // with an Activity context or the cast fails when the row is tapped.
                    ZenrilixUtils.callProfile((Activity) context, user,TAG,"");
                }
            });
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // request the next page when we're at position 5 from the end
        if ((list.size() - position) == 5 && !isLoading && isMorePages) {
            // The flag is raised before the callback runs so that binding the same row again
            // cannot send a second request for the same page.
            isLoading = true;
            callback.nextPage();
        }

        final UserItem currentItem=list.get(position);
        if (currentItem.type == 0)
        {
            final UsersViewHolder vh = (UsersViewHolder) holder;

            // The ring is drawn by stroking the circle's background GradientDrawable: 2 dp
            // converted to pixels for the current screen, in the accent colour.
            GradientDrawable drawable = (GradientDrawable) vh.circle.getBackground();
            drawable.setStroke(DeviceUtils.dpToPx(2, context), ContextCompat.getColor(context, R.color.colorAccent));

            final User user=currentItem.setUser();
            setUserDetails(vh,user);
        }
        else if (currentItem.type == 1)
        {

            final InviteViewHolder vh = (InviteViewHolder) holder;

            GradientDrawable drawable = (GradientDrawable) vh.circle.getBackground();
            drawable.setStroke(DeviceUtils.dpToPx(2, context), ContextCompat.getColor(context, R.color.colorAccent));

            vh.search_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ZenrilixUtils.showShareMenu(context,album,TAG,false);
                }
            });

        }
        else if (currentItem.type==2)
        {
            final UsersViewHolder vh = (UsersViewHolder) holder;
            // mutate gives this row its own copy of the background drawable, so the red stroke
            // changes only this ring and not other views sharing the same drawable state.
            GradientDrawable drawable = (GradientDrawable) vh.circle.getBackground().mutate();
            drawable.setStroke(DeviceUtils.dpToPx(2, context), ContextCompat.getColor(context, R.color.red));


            if(TextUtils.isEmpty(currentItem.user_name)) {

                // When the item has no name yet, the user is fetched by object_id; the name and
                // photo are then stored on the item itself, so later binds of this position take
                // the else branch and skip the fetch.
                FirebaseUtils.getUser(currentItem.object_id, new UserListener() {
                    @Override
                    public void done(User user) {
                        currentItem.user_name=user.user_name;
                        currentItem.profile_pic=user.profile_pic;
                        // This runs when the fetch answers, and by then vh may already be showing
                        // a different position.
                        setUserDetails(vh,currentItem.setUser());
                    }
                });

            }
            else {
                setUserDetails(vh,currentItem.setUser());
            }
        }



    }

}
