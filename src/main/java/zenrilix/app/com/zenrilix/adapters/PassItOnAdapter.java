/*
 * Feeds a horizontal "pass it on" picker of followers, where each PassItOnItem's type selects a
 * hint banner (1), an invite link (2) or a follower (any other value). Follower rows show a blank
 * name first, then fill it from a user lookup the first time each follower is bound, and the
 * result is cached on the follower. Tapping a follower's photo removes that item from the shared
 * list and hands the follower and its position to the PassItOnAdapterInterface. The hint slides in
 * only the first time it is bound.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.CircleImageView;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.Followers;
import zenrilix.app.com.zenrilix.entities.PassItOnItem;
import zenrilix.app.com.zenrilix.listeneres.OnUserUpdateListener;
import zenrilix.app.com.zenrilix.listeneres.PassItOnAdapterInterface;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.DeviceUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class PassItOnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<PassItOnItem> followers;
    private Activity mContext;
    private PassItOnAdapterInterface adapterInterface;
    private String TAG;
    private int indexToDownloadFrom = 0;


    public PassItOnAdapter(ArrayList<PassItOnItem> followers, String TAG, Activity mContext, PassItOnAdapterInterface adapterInterface) {
        this.followers = followers;
        this.mContext = mContext;
        this.TAG = TAG;
        this.adapterInterface = adapterInterface;
    }


    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 1 is the hint and type 2 the invite link; any other value, including 0, is shown as
        // a follower.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pass_it_on_hint, parent, false);
            HintViewHolder vh = new HintViewHolder(v);
            return vh;
        }
        else if (viewType == 2)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pass_it_on_invite, parent, false);
            InviteViewHolder vh = new InviteViewHolder(v);
            return vh;
        }
        else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pass_it_on_item, parent, false);
            UserViewHolder vh = new UserViewHolder(v);
            return vh;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return followers.get(position).getType();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof UserViewHolder) {
            final UserViewHolder vh = (UserViewHolder) holder;
            final Followers currentFollower = followers.get(position).getFollower();
            // The name is cleared and the follower stored as the view's tag before any lookup, so
            // a recycled view never shows another follower's name while the answer is pending.
            vh.userName.setText("");
            vh.userName.setTag(currentFollower);


            // isUpdated marks followers already looked up; after the first answer it is set, so
            // later binds show the cached name without another lookup.
            if (!currentFollower.isUpdated) {
                FirebaseUtils.updateUsernameAndProfile(currentFollower.object_id, new OnUserUpdateListener() {
                    @Override
                    public void done(String user_name, String profile_pic, String original_pic) {

                        {
                            currentFollower.user_name = user_name;
                            // An empty profile_pic from the lookup keeps the picture the follower
                            // already had, while the name is always replaced.
                            if (!TextUtils.isEmpty(profile_pic)) {
                                currentFollower.profile_pic = profile_pic;
                            }

                            currentFollower.isUpdated = true;
                            // The view may have been rebound to another follower before the lookup
                            // answered; comparing the tag by identity writes the name only if this
                            // view still shows the same follower.
                            if (vh.userName.getTag() == currentFollower) {
                                vh.userName.setText(currentFollower.user_name);
                            }
                        }

                    }
                });
            } else {
                vh.userName.setText(currentFollower.user_name);
            }

            // The photo is loaded from the pic known at bind time; a newer pic from the pending
            // lookup appears only on a later bind.
            BitmapUtils.setProfilePic(mContext, vh.userPhoto, currentFollower.profile_pic,true);

            vh.userPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is removed from the list passed to the constructor, so the owner's
                    // list shrinks too; the whole list is refreshed before the interface is told
                    // which follower was picked and where it was.
                    followers.remove(position);
                    notifyDataSetChanged();
                    adapterInterface.addUser(currentFollower,position);
                }
            });
        }
        else if (holder instanceof HintViewHolder) {
            // The flag is cleared before the animation starts, so rebinding the hint after
            // scrolling does not slide it in again.
            if (followers.get(position).getAnimation()) {
                followers.get(position).setAnimation(false);
                final HintViewHolder vh = (HintViewHolder) holder;
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);
                animation.setDuration(200L);
                vh.hint_layout.startAnimation(animation);


            }
        }

    }

    public int getItemCount() {
        return followers.size();
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        CircleImageView userPhoto;
        FontableTextView userName;
        LinearLayout pass_it_on_layout;


        public UserViewHolder(View itemView) {
            super(itemView);
            userPhoto = (CircleImageView) itemView.findViewById(R.id.userPhoto);
            userName = (FontableTextView) itemView.findViewById(R.id.userName);
            pass_it_on_layout = (LinearLayout) itemView.findViewById(R.id.pass_it_on_layout);
            // Each follower cell is a third of the screen width, so three fit across; on a 1080 px
            // wide screen each cell is 360 px.
            pass_it_on_layout.getLayoutParams().width = DeviceUtils.getScreenWidth(mContext) / 3;
        }
    }

    public class HintViewHolder extends RecyclerView.ViewHolder {
        LinearLayout hint_layout;

        public HintViewHolder(View itemView) {
            super(itemView);
            hint_layout = (LinearLayout) itemView.findViewById(R.id.hint_layout);

        }
    }

    public  class InviteViewHolder extends RecyclerView.ViewHolder {
        FontableTextView inviteTextView;
        public InviteViewHolder(View itemView) {
            super(itemView);
            inviteTextView = (FontableTextView) itemView.findViewById(R.id.inviteTextView);
            // OR-ing in the underline flag keeps whatever paint flags the text view already has.
            inviteTextView.setPaintFlags(inviteTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            inviteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ZenrilixApplication.analytics.getMoreFollowersClick();
                    // The analytics event is sent even when the context is null; only the invite
                    // menu needs the Activity.
                    if(mContext!=null) {
                        ZenrilixUtils.showInviteMenu(mContext, "pass it on");
                    }
                }
            });

        }
    }

}
