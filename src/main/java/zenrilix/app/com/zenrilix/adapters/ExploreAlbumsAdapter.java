/*
 * Shows albums as tiles with a background color and the album name, and fills in a joined-people
 * count later, once an asynchronous lookup returns. Each bind records on the holder which album it
 * shows, so a late count for an album that has since been scrolled away is ignored. Tapping a tile
 * wraps the album's name and id in a new Album inside a new Posts and opens the album page, using
 * a color computed from the same context and album id as the tile's background.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.BestAlbums;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.listeneres.GetAmountOfPeopleJoinedListener;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class ExploreAlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private String TAG;
    private ArrayList<BestAlbums> albums;

    public ExploreAlbumsAdapter(Context context, String tag, ArrayList<BestAlbums> albums){
        this.albums = albums;
        this.context = context;
        TAG = tag;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_albums_item, parent, false);

        return new BestAlbumsViewHolder(v);
    }

    public class BestAlbumsViewHolder extends RecyclerView.ViewHolder {

        FontableTextView albumName,peopleJoined;
        RelativeLayout albumMainLayout;
        /**
         * The album this holder currently shows. It is compared by reference in the count callback
         * to drop results meant for an earlier bind.
         */
        BestAlbums boundAlbum;

        public BestAlbumsViewHolder (View view) {
            super(view);

            albumName = (FontableTextView) view.findViewById(R.id.albumName);
            peopleJoined = (FontableTextView)view.findViewById(R.id.peopleJoined);
            albumMainLayout = (RelativeLayout)view.findViewById(R.id.albumMainLayout);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder2, final int position) {

        if(holder2 != null){

            final BestAlbumsViewHolder holder = (BestAlbumsViewHolder)holder2;

            final BestAlbums album = albums.get(position);
            holder.albumName.setText(album.album_name);
            // The count is hidden at each bind so a recycled holder does not show the previous
            // album's number while the new lookup is pending.
            holder.peopleJoined.setVisibility(View.GONE);
            holder.boundAlbum = album;

            FirebaseUtils.getNumOfPeopleJoined(album.object_id, new GetAmountOfPeopleJoinedListener() {
                @Override
                public void done(long peopleJoined) {

                    // Example: a holder is bound to album A, then recycled and bound to B before
                    // A's count arrives. When A's callback runs, boundAlbum is B, so it returns
                    // without touching the view.
                    if (holder.boundAlbum != album) {
                        return;
                    }
                    holder.peopleJoined.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.Shake).duration(400).playOn(holder.peopleJoined);

                    // The count is converted to a string and placed into the people_joined_sum
                    // format, with a 400 ms shake drawing attention to it as it appears.
                    holder.peopleJoined.setText(
                            context.getResources().getString(R.string.people_joined_sum, String.valueOf(peopleJoined)));
                }

                @Override
                public void error() {

                }
            });

            final int randomColor = ZenrilixUtils.getRandomColor(context, album.object_id);

            holder.albumMainLayout.setBackgroundColor(randomColor);

            holder.albumMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Album albumToSend = new Album();

                    // Only the name and object_id are copied into the new Album, read from the
                    // list at click time through the captured position.
                    albumToSend.album_name = albums.get(position).album_name;
                    albumToSend.object_id = albums.get(position).object_id;

                    Posts postToSend = new Posts();

                    postToSend.album = albumToSend;


                    // The tile's color is recomputed from the album id and passed along, together
                    // with the "best album page" source label and empty or zero values for the
                    // remaining arguments.
                    ZenrilixUtils.callAlbumActivity(postToSend, (Activity)context, ZenrilixUtils.getRandomColor(context, albumToSend.object_id), "best album page", "", 0, "", "");

                }
            });

        }

    }
}
