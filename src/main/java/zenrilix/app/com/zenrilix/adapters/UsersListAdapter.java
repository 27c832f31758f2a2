/*
 * Binds a list of Followers entries into rows of the search_results_row layout, each showing a
 * name, a profile picture and a follow button. onBindViewHolder first decides whether to ask for
 * the next page through the callback, then fills the row through setUserDetails. isLoading and
 * isMorePages gate paging: a request sets isLoading, and the owner must call stopLoading once that
 * page has been handled or no further request is made, while noMorePages stops requests for good.
 * The list is kept by reference, so the owner adds pages to it and notifies the adapter.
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
import zenrilix.app.com.zenrilix.entities.Followers;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.listeneres.CommonAdapterInterface;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class UsersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Receives nextPage() when the bound row nears the end of the list.
     */
    private CommonAdapterInterface callback;
    private boolean isLoading = false;
    private boolean isMorePages = true;
    /**
     * Source label passed to the profile screen and to analytics.
     */
    private String TAG = "";
    private Context context;
    private ArrayList<Followers> list;




    public UsersListAdapter(Context context, ArrayList<Followers> list, CommonAdapterInterface callback, String TAG) {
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_results_row, parent, false);
        return new UsersViewHolder(itemView);
    }


    public void stopLoading(){
       isLoading = false;
    }


    public void noMorePages(){
        isMorePages = false;
    }

    /**
     * Converts the Followers entry at this position into a User, then fills the row. A tap on the
     * row opens that user's profile.
     */
    private void setUserDetails(final UsersViewHolder vh, final int position){
        final User user = new User();
        user.setUserFromFollower(list.get(position));
        if(user != null){
            // An empty name is written as "" so that a recycled row does not keep the previous
            // user's name.
            if (TextUtils.isEmpty(user.user_name))
                vh.user_name.setText("");
            else
                vh.user_name.setText(user.user_name);
            BitmapUtils.setProfilePic(context, vh.userPhoto, user.profile_pic, true);
            vh.search_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     ZenrilixUtils.callProfile((Activity) context, user, TAG, "");
                }
            });
            // checks if the following user is the current user, than hide the follow button
            if(user.object_id.equals(ZenrilixApplication.currentUser.getUid())){
                vh.button.showButton(false);
            }
            else {
                vh.button = new FollowButton(vh.follow_button, vh.follow_button_text, true, false);
                vh.button.initButton(user, context);
            }

            vh.follow_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The follow state is read before onFollowerClick runs, so the negated value
                    // is the action being logged.
                    ZenrilixApplication.analytics.follow(user.object_id, TAG, !vh.button.getIsUserFollows());
                    vh.button.onFollowerClick();
                }
            });
        }
    }


    @Override
    public void onBindViewHolder(final  RecyclerView.ViewHolder holder, int position) {

        // Paging fires only for lists of at least 20 entries, exactly when the row ten from the
        // end is bound. For example, with 30 entries, binding position 20 gives 30 - 20 = 10 and
        // requests the next page.
        if(list.size() >= 20 && (list.size() - position == 10) && !isLoading && isMorePages){
            // Set before the call so that further binds do not send duplicate requests while a
            // page is loading.
            isLoading = true;
            callback.nextPage();
        }
        setUserDetails((UsersViewHolder) holder, position);

    }


    /**
     * Caches the row's views. button begins as a FollowButton over the follow views and may be
     * replaced on each bind.
     */
    public class UsersViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView userPhoto;
        private FrameLayout follow_button, search_item;
        private FontableTextView follow_button_text;
        private FollowButton button;
        private FontableTextView user_name;

        public UsersViewHolder(View itemView) {
            super(itemView);
            userPhoto= (CircleImageView) itemView.findViewById(R.id.userPhoto);
            follow_button = (FrameLayout) itemView.findViewById(R.id.follow_button);
            follow_button_text = (FontableTextView) itemView.findViewById(R.id.follow_button_text);
            user_name = (FontableTextView) itemView.findViewById(R.id.user_name);
            search_item = (FrameLayout) itemView.findViewById(R.id.search_item);
            button = new FollowButton(follow_button, follow_button_text, true, false);
        }
    }


}
