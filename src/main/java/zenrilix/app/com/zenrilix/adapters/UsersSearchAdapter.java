/*
 * Binds search results into search_results_row rows, using the same ten-from-the-end paging rule,
 * stopLoading and noMorePages contract as the followers list. The follow views are hidden for good
 * when a row is created, so rows show only a name and a picture. An entry with no object_id and
 * the user_name "powered_by_algolia" is turned into an Algolia attribution row: only the algolia
 * image is shown and taps do nothing. Every other entry shows its name and photo and opens that
 * user's profile when tapped.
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
import android.widget.ImageView;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.CircleImageView;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.Followers;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.listeneres.CommonAdapterInterface;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class UsersSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private CommonAdapterInterface callback;
    private boolean isLoading = false;
    private boolean isMorePages = true;
    private String TAG = "";
    private Context context;
    private ArrayList<Followers> list;




    public UsersSearchAdapter(Context context, ArrayList<Followers> list, CommonAdapterInterface callback, String TAG) {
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
     * The size and position checks skip binding when the list is null, empty or shorter than the
     * position.
     */
    private void setUserDetails(final UsersViewHolder holder, final int position){
        final User user = new User();
        if(list != null && list.size() > 0 && position < list.size()) {
            user.setUserFromFollower(list.get(position));
            if (user != null) {
                // Among entries with an empty object_id, only the attribution marker is handled.
                // Other such entries leave the row's views as they were last bound.
                if (TextUtils.isEmpty(user.object_id)) {
                   if(!TextUtils.isEmpty(user.user_name) && user.user_name.equals("powered_by_algolia") ){
                      holder.user_name.setVisibility(View.GONE);
                       holder.algolia.setVisibility(View.VISIBLE);
                       holder.userPhoto.setVisibility(View.GONE);
                       // Removes any listener left from a recycled user row, so the attribution
                       // row opens nothing.
                       holder.search_item.setOnClickListener(null);
                   }
                }
                else {
                    // Restores visibility explicitly, because a recycled holder may last have
                    // shown the attribution row.
                    holder.user_name.setVisibility(View.VISIBLE);
                    holder.algolia.setVisibility(View.GONE);
                    holder.userPhoto.setVisibility(View.VISIBLE);
                    holder.user_name.setText(user.user_name);
                    BitmapUtils.setProfilePic(context, holder.userPhoto, user.profile_pic, true);
                    holder.search_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The source label is always "search" here, not TAG.
                            ZenrilixUtils.callProfile((Activity) context, user, "search", "");
                        }
                    });

                }

            }
        }
    }


    @Override
    public void onBindViewHolder(final  RecyclerView.ViewHolder holder, int position) {

        // Same paging rule as the followers list. With 40 entries, binding position 30 requests
        // the next page, unless a request is pending or noMorePages was called.
        if(list.size() >= 20 && (list.size() - position == 10) && !isLoading && isMorePages){
            // Set before the callback so that rebinding rows does not trigger a second request.
            isLoading = true;
            callback.nextPage();
        }
        setUserDetails((UsersViewHolder) holder, position);

    }


    public class UsersViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView userPhoto;
        private FrameLayout follow_button, search_item;
        private FontableTextView follow_button_text;
        private FontableTextView user_name;
        private ImageView algolia;

        public UsersViewHolder(View itemView) {
            super(itemView);
            userPhoto= (CircleImageView) itemView.findViewById(R.id.userPhoto);
            follow_button = (FrameLayout) itemView.findViewById(R.id.follow_button);
            follow_button_text = (FontableTextView) itemView.findViewById(R.id.follow_button_text);
            // Search rows never show a follow button, so it is hidden once when the holder is
            // created.
            follow_button.setVisibility(View.GONE);
            follow_button_text.setVisibility(View.GONE);
            user_name = (FontableTextView) itemView.findViewById(R.id.user_name);
            algolia = (ImageView) itemView.findViewById(R.id.algolia);
            search_item = (FrameLayout) itemView.findViewById(R.id.search_item);
        }
    }


}
