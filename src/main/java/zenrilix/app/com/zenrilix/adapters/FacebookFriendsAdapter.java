/*
 * Shows a list of Followers as rows with a name, photo and a select toggle. It builds the set of
 * people the user has chosen, both in chosenUsers and in each item's isSelected flag. followAll
 * marks every row chosen or none, and while follow-all is on, the per-row toggles are hidden. The
 * current user's own row never shows a toggle. getChosenUsers hands out the live list, so a caller
 * reading it after changes sees the current choice.
 */
package zenrilix.app.com.zenrilix.adapters;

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
import zenrilix.app.com.zenrilix.entities.Followers;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;

public class FacebookFriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    private ArrayList<Followers> list;
    /**
     * The selected Followers objects, kept in step with their isSelected flags. Rows add to it or
     * remove from it one at a time, and followAll rebuilds it.
     */
    private ArrayList<Followers> chosenUsers;
    /**
     * While true, rows hide their toggle and ignore clicks, so the selection can only change
     * through followAll.
     */
    private boolean isFollowAll = false;
    private String TAG = "";

    public FacebookFriendsAdapter(Context context, ArrayList<Followers> followers, String tag) {

        this.context = context;
        list = followers;
        TAG = tag;
        chosenUsers = new ArrayList<>();
    }

    public ArrayList<Followers> getChosenUsers() {
        return chosenUsers;
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_results_row, parent, false);
        return new UsersViewHolder(v);


    }


    /**
     * Example with three friends: followAll(true) sets all three isSelected flags and leaves
     * chosenUsers holding those three. followAll(false) clears the list and all flags.
     * notifyDataSetChanged rebinds every row so the buttons and their visibility match.
     */
    public void followAll(boolean isFollow) {

        isFollowAll = isFollow;
        chosenUsers.clear();
        for (int i = 0; i < list.size(); i++) {
            list.get(i).isSelected = isFollow;
            if (isFollow) {
                chosenUsers.add(list.get(i));
            }
        }

        notifyDataSetChanged();
    }


    public class UsersViewHolder extends RecyclerView.ViewHolder {


        private CircleImageView userPhoto;
        private FrameLayout follow_button;
        private FontableTextView follow_button_text;
        private FontableTextView user_name;
        private FrameLayout search_item;
        private FollowButton button;

        public UsersViewHolder(View view) {
            super(view);
            userPhoto = (CircleImageView) view.findViewById(R.id.userPhoto);
            follow_button = (FrameLayout) view.findViewById(R.id.follow_button);
            follow_button_text = (FontableTextView) view.findViewById(R.id.follow_button_text);
            user_name = (FontableTextView) view.findViewById(R.id.user_name);
            search_item = (FrameLayout) view.findViewById(R.id.search_item);
            button = new FollowButton(follow_button, follow_button_text, true, false);
        }
    }


    private void setUserDetails(final UsersViewHolder vh, final int position) {

        final User user = new User();
        // A User is filled from the Followers entry so the name, photo and id can be read in the
        // User shape.
        user.setUserFromFollower(list.get(position));

        if (user == null) return;

        if (TextUtils.isEmpty(user.user_name)) {
            vh.user_name.setText("");
        } else {
            vh.user_name.setText(user.user_name);
        }

        BitmapUtils.setProfilePic(context, vh.userPhoto, user.profile_pic, true);


        // Compares against the signed-in user's uid, so ZenrilixApplication.currentUser must be
        // set before rows are bound.
        if (user.object_id.equals(ZenrilixApplication.currentUser.getUid())) {
            vh.button.showButton(false);
        } else {
            // A fresh FollowButton is made on each bind, and its state is set from the item's
            // isSelected flag. What a recycled row shows therefore comes from the item, not from
            // the previous binding.
            vh.button = new FollowButton(vh.follow_button, vh.follow_button_text, true, false);

            if (list.get(position).isSelected)
                vh.button.changeButton(true, context);
            else
                vh.button.changeButton(false, context);

        }

        if (!isFollowAll && !user.object_id.equals(ZenrilixApplication.currentUser.getUid())) {
            vh.follow_button.setVisibility(View.VISIBLE);
            vh.follow_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Checked again at click time, since follow-all may have been turned on after
                    // this listener was attached.
                    if (!isFollowAll) {
                        // The button's current state decides the direction. An item is added only
                        // when the button shows it as not chosen, so it is not added twice, and
                        // remove takes out that same object.
                        if (vh.button.getIsUserFollows()) {
                            chosenUsers.remove(list.get(position));
                            list.get(position).isSelected = false;
                            vh.button.changeButton(false, context);
                        } else {
                            chosenUsers.add(list.get(position));
                            list.get(position).isSelected = true;
                            vh.button.changeButton(true, context);
                        }
                    }
                }
            });
        } else {
            vh.follow_button.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        UsersViewHolder vh = (UsersViewHolder) holder;
        setUserDetails(vh, position);

    }
}
