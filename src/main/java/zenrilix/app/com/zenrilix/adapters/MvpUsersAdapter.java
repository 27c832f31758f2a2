/*
 * Renders a mixed RecyclerView of section headers and user rows from a list of MvpItem entries,
 * where each item's getType value picks both the layout and the binding path. onCreateViewHolder
 * and onBindViewHolder must agree on these codes: 1 is a header, creation treats every other value
 * as a user row, and binding fills only type 0. A user row shows the name and profile picture,
 * opens the profile on tap, and carries a follow button that is hidden when the row is the
 * signed-in user. The caller's list is stored, not copied, so later changes to it show up once the
 * caller notifies the adapter.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.CircleImageView;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.FollowButton;
import zenrilix.app.com.zenrilix.entities.MvpItem;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.listeneres.CommonAdapterInterface;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class MvpUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<MvpItem> list;
    private CommonAdapterInterface callback;
    private boolean isLoading = false;
    private boolean isMorePages = true;
    private String TAG = "";

    /**
     * TAG is forwarded to callProfile and to the follow analytics event for every user row.
     */
    public MvpUsersAdapter(Context context, ArrayList<MvpItem> list, CommonAdapterInterface callback, String TAG) {
        this.context = context;
        this.list = list;
        this.callback = callback;
        this.TAG = TAG;
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type stored in the item drives both view creation and binding, so position must be
        // within the list.
        return list.get(position).getType();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1 inflates search_results_row, including values that
        // onBindViewHolder then leaves unbound.
        if (viewType == 1) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_list_section, parent, false);
            return new SectionViewHolder(v1);
        } else {
            View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_results_row, parent, false);
            return new UsersViewHolder(v2);
        }
    }

    public void stopLoading() {
        isLoading = false;
    }

    public void noMorePages() {
        isMorePages = false;
    }

    private void setUserDetails(UsersViewHolder vh, final int position) {
        User user = new User();
        user.setUserFromFollower(list.get(position).getUser());
        if (user == null) {
            return;
        }
        // Null or empty names are cleared explicitly so a recycled row does not keep the previous
        // user's name.
        if (TextUtils.isEmpty(user.user_name)) {
            vh.user_name.setText("");
        } else {
            vh.user_name.setText(user.user_name);
        }

        BitmapUtils.setProfilePic(context, vh.userPhoto, user.profile_pic, true);
        vh.search_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be an Activity, since it is cast here for navigation.
                ZenrilixUtils.callProfile((Activity) context, user, TAG, "");
            }
        });
        // object_id must be non-null, as it is compared against the signed-in user's uid.
        if (user.object_id.equals(ZenrilixApplication.currentUser.getUid())) {
            //the userprofile of current user is presented hence no hope for follow button
            vh.button.showButton(false);
        } else {

            // A new FollowButton is built on each bind for another user, replacing the one from
            // the constructor or an earlier bind, and initButton then sets it up for this user.
            vh.button = new FollowButton(vh.follow_button, vh.follow_button_text, true, false);
            vh.button.initButton(user, context);
        }

        vh.follow_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is sent before onFollowerClick, so it reads the state from before the
                // tap; a user not yet followed (false) is logged as true.
                ZenrilixApplication.analytics.follow(user.object_id, TAG, !vh.button.getIsUserFollows());
                vh.button.onFollowerClick();
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Type 0 is a user row and type 1 a section header, matching the layouts chosen in
        // onCreateViewHolder.
        if (list.get(position).getType() == 0) {
            UsersViewHolder vh1 = (UsersViewHolder) holder;
            setUserDetails(vh1, position);
        } else if (list.get(position).getType() == 1) {
            SectionViewHolder vh2 = (SectionViewHolder) holder;
            vh2.section_name.setText(list.get(position).getSectionName());
        }
    }

    public class UsersViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView userPhoto;
        private FontableTextView user_name;
        private FrameLayout follow_button;
        private FrameLayout search_item;
        private FollowButton button;
        private FontableTextView follow_button_text;

        public UsersViewHolder(View view) {
            super(view);
            userPhoto = (CircleImageView) view.findViewById(R.id.userPhoto);
            follow_button = (FrameLayout) view.findViewById(R.id.follow_button);
            follow_button_text = (FontableTextView) view.findViewById(R.id.follow_button_text);
            user_name = (FontableTextView) view.findViewById(R.id.user_name);
            search_item = (FrameLayout) view.findViewById(R.id.search_item);
            // A default FollowButton exists from creation so the self-user branch can call
            // showButton(false) even on a holder never bound to another user.
            button = new FollowButton(follow_button, follow_button_text, true, false);
        }
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {
        private FontableTextView section_name;

        public SectionViewHolder(View view) {
            super(view);
            section_name = (FontableTextView) view.findViewById(R.id.section_name);
        }
    }

}
