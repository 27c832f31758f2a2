/*
 * Lists album search results, one row per album, showing its name and a participant count fetched
 * asynchronously. A placeholder entry with an empty object_id and the name "powered_by_algolia"
 * shows an attribution image and nothing else. Tapping a real album wraps it in a Posts object and
 * opens it through ZenrilixUtils.callAlbumActivity. The context is cast to Activity for that call,
 * so it must be one.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.listeneres.LongListener;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class SearchAlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Album> alba;
    private Context context;
    private String TAG;

    public SearchAlbumsAdapter(Context context, String TAG, ArrayList<Album> alba) {
        this.alba = alba;
        this.context = context;
        this.TAG = TAG;
    }

    @Override
    public int getItemCount() {

        return alba.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_album_item, parent, false);
        return new BestAlbumsViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder == null) return;
        final BestAlbumsViewHolder vh = (BestAlbumsViewHolder) holder;
        // If the list is null or empty, or the element is null, the row keeps whatever it showed
        // from an earlier bind.
        if(alba != null && alba.size() > 0 && alba.get(position) != null) {
            final Album album = alba.get(position);
            // Placeholder entry that shows the search provider's attribution instead of an album
            if(TextUtils.isEmpty(album.object_id) && album.album_name.equals("powered_by_algolia")) {
                vh.algolia.setVisibility(View.VISIBLE);
                vh.albumName.setVisibility(View.GONE);
                vh.peopleJoined.setVisibility(View.GONE);
                vh.seperator.setVisibility(View.GONE);
                // Clearing the tag makes any participant count still pending from an earlier bind
                // of this recycled row ignore itself.
                vh.peopleJoined.setTag(null);
                // The placeholder row has no click action.
                vh.bestAlbumRow.setOnClickListener(null);
            } else {
                vh.algolia.setVisibility(View.GONE);
                vh.albumName.setVisibility(View.VISIBLE);
                vh.peopleJoined.setVisibility(View.VISIBLE);
                vh.seperator.setVisibility(View.VISIBLE);


                vh.albumName.setText(album.album_name);
                // INVISIBLE keeps the row's layout space while the count loads, and it overrides
                // the VISIBLE set just above.
                vh.peopleJoined.setVisibility(View.INVISIBLE);
                // The tag records which album this row is showing right now, for the check in the
                // callback.
                vh.peopleJoined.setTag(album);
                FirebaseUtils.getParticipantsNum(album.object_id, new LongListener() {
                    @Override
                    public void done(long res) {
                        // The result may come back after the row was recycled for another album.
                        // The identity check drops any count that is not for the album now shown.
                        if (vh.peopleJoined.getTag() != album) return;
                        vh.peopleJoined.setVisibility(View.VISIBLE);
                        // The count is turned into a string and passed to the people_joined_sum
                        // format.
                        vh.peopleJoined.setText(context.getResources().getString(R.string.people_joined_sum, String.valueOf(res)));
                    }
                });

                vh.bestAlbumRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Posts post = new Posts();
                        Album searchAlbum = alba.get(position);
                        post.album = searchAlbum;
                        // The color is derived from the album's object_id. The cast throws
                        // ClassCastException if the context is not an Activity.
                        ZenrilixUtils.callAlbumActivity(post,(Activity) context,ZenrilixUtils.getRandomColor(context,album.object_id),"search", "", 0, "", "");
                    }
                });
            }


        }
    }

    public class BestAlbumsViewHolder extends RecyclerView.ViewHolder {
        FontableTextView  albumName, peopleJoined;
        RelativeLayout bestAlbumRow;
        ImageView algolia;
        View seperator;

        public BestAlbumsViewHolder(View view) {
            super(view);
            albumName = (FontableTextView) view.findViewById(R.id.albumName);
            peopleJoined = (FontableTextView) view.findViewById(R.id.peopleJoined);
            bestAlbumRow = (RelativeLayout) view.findViewById(R.id.bestAlbumRow);
            algolia = (ImageView) view.findViewById(R.id.algolia);
            seperator = view.findViewById(R.id.seperator);
        }
    }

}
