/*
 * Shows albums as coloured tiles, one per Album, all using a single layout. An album that passes
 * NullUtils.checkAlbum gets a background colour from ZenrilixUtils.getRandomColor keyed on its
 * object_id, shows its name, and opens its album screen when tapped by wrapping it in a new Posts
 * for ZenrilixUtils.callAlbumActivity. The Context passed in must be a MainActivity, because the
 * click handler casts it.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class LiveAlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list object is kept, not copied. getItemCount and binding read it directly.
     */
    private ArrayList<Album> alba;
    private Context context;

    public LiveAlbumsAdapter(ArrayList<Album> alba,Context context) {
        this.alba = alba;
        this.context = context;
    }


    public class LiveAlbumViewHolder extends RecyclerView.ViewHolder {

        public FontableTextView album_name;
        private LinearLayout itemLayout;

        public LiveAlbumViewHolder(View view) {
            super(view);

            album_name = (FontableTextView) view.findViewById(R.id.album_name);
            itemLayout = (LinearLayout) view.findViewById(R.id.itemLayout);
        }
    }

    @Override
    public int getItemCount() {
        return this.alba.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_album_item, parent, false);

        RecyclerView.ViewHolder viewHolder = new LiveAlbumViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder != null) {

            LiveAlbumViewHolder live = (LiveAlbumViewHolder) holder;

            final Album album = alba.get(position);

            // Albums failing NullUtils.checkAlbum show "Error" with the colour for an empty id. Any
            // click listener left from a previous binding is cleared for them here.
            if (NullUtils.checkAlbum(album)) {

                // The colour is keyed on object_id. The click below passes the result of the same
                // call, so the album screen receives the colour the tile was given.
                live.itemLayout.setBackgroundColor(ZenrilixUtils.getRandomColor(context,album.object_id));
                live.album_name.setText(album.album_name);
                live.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Posts post = new Posts();
                        post.album = album;

                        // The cast throws ClassCastException if the adapter was built with any
                        // Context other than MainActivity. The empty strings and 0 are the
                        // remaining call arguments, passed as they stand.
                        ZenrilixUtils.callAlbumActivity(post,(MainActivity)context, ZenrilixUtils.getRandomColor(context,album.object_id),"","",0,"","");

                    }
                });

            } else {
                live.itemLayout.setBackgroundColor(ZenrilixUtils.getRandomColor(context,""));
                live.album_name.setText("Error");
                live.itemLayout.setOnClickListener(null);
            }
        }
    }
}
