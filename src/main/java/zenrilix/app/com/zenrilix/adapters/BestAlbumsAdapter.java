/*
 * Shows a list of BestAlbums rows, each with a thumbnail, the album name, a join button and a
 * count of people who joined. onBindViewHolder fills each row, then asks FirebaseUtils for the
 * joined count. It records the album id in the holder so that a count arriving after the row was
 * reused is dropped. Tapping a row opens the album through ZenrilixUtils.callAlbumActivity with a
 * Posts object that wraps a minimal Album. The join button calls ZenrilixUtils.joinAlbum. The
 * adapter reads the caller's list directly, so the caller must notify it after changing that list.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class BestAlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * The caller's list, read in place; getItemCount and every bind and click read it directly.
     */
    private ArrayList<BestAlbums> albums;
    private Context context;
    private String TAG;

    public BestAlbumsAdapter(Context mContext, String TAG, ArrayList<BestAlbums> albums)
    {
        this.albums = albums;
        this.context = mContext;
        this.TAG = TAG;
    }

    public class BestAlbumsViewHolder extends RecyclerView.ViewHolder
    {
        ImageView bestThumbnail;
        FontableTextView albumName, peopleJoined;
        /**
         * Id of the album this holder was last bound to. onBindViewHolder overwrites it on each
         * rebind, and the count callback compares against it.
         */
        String boundAlbumId;
        LinearLayout join_album_button;
        RelativeLayout bestAlbumRow;

        public BestAlbumsViewHolder(View view)
        {
            super(view);
            bestThumbnail = (ImageView) view.findViewById(R.id.bestThumbnail);
            albumName = (FontableTextView) view.findViewById(R.id.albumName);
            peopleJoined = (FontableTextView) view.findViewById(R.id.peopleJoined);
            join_album_button = (LinearLayout) view.findViewById(R.id.join_album_button);
            bestAlbumRow = (RelativeLayout) view.findViewById(R.id.bestAlbumRow);
        }
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.best_album_item, parent, false);
        return new BestAlbumsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder != null)
        {
            final BestAlbumsViewHolder vh = (BestAlbumsViewHolder) holder;
            BestAlbums currentAlbum = albums.get(position);

            // Without a thumbnail URL the logo drawable is shown; with one, the same logo is
            // passed to setPicFromUrl as well.
            if (!TextUtils.isEmpty(currentAlbum.thumbnail))
            {
                BitmapUtils.setPicFromUrl(context, vh.bestThumbnail, currentAlbum.thumbnail,
                        ContextCompat.getDrawable(context, R.drawable.logo_icon_black), "", -1, null);
            }
            else
            {
                vh.bestThumbnail.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo_icon_black));
            }
            vh.albumName.setText(currentAlbum.album_name);
            // The count stays hidden until its callback arrives, so a reused row never shows the
            // previous album's number.
            vh.peopleJoined.setVisibility(View.GONE);
            // albumId is captured by the callback, while vh.boundAlbumId changes whenever the
            // holder is rebound.
            final String albumId = currentAlbum.object_id;
            vh.boundAlbumId = albumId;

            FirebaseUtils.getNumOfPeopleJoined(currentAlbum.object_id, new GetAmountOfPeopleJoinedListener() {
                @Override
                public void done(long number)
                {
                    // Example: a row is bound to album A, scrolled away and rebound to album B
                    // before A's count returns. boundAlbumId is now B, so A's result is ignored.
                    // TextUtils.equals also treats two nulls as equal.
                    if (!TextUtils.equals(albumId, vh.boundAlbumId))
                        return;
                    vh.peopleJoined.setVisibility(View.VISIBLE);
                    // Each delivered count makes the label visible and shakes it for 400 ms.
                    YoYo.with(Techniques.Shake)
                            .duration(400)
                            .playOn(vh.peopleJoined);
                    // The count is turned into a String and placed into the people_joined_sum
                    // format string.
                    vh.peopleJoined.setText(context.getResources().getString(R.string.people_joined_sum, String.valueOf(number)));

                }

                // On failure the count label simply stays hidden.
                @Override
                public void error() {

                }
            });

            vh.bestAlbumRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Only the name and id are copied into a new Album, which is wrapped in a
                    // Posts object because callAlbumActivity takes a post. The context is cast to
                    // Activity, so the adapter must be built with an Activity for this click to
                    // work.
                    Album currentAlbum = new Album();
                    currentAlbum.album_name = albums.get(position).album_name;
                    currentAlbum.object_id = albums.get(position).object_id;
                    Posts post = new Posts();
                    post.album = currentAlbum;
                    ZenrilixUtils.callAlbumActivity(post, (Activity) context, ZenrilixUtils.getRandomColor(context, currentAlbum.object_id), "best album page", "", 0, "", "");
                }
            });

            vh.join_album_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The join request gets the same minimal Album, built only from name and id.
                    Album currentAlbum = new Album();
                    currentAlbum.album_name = albums.get(position).album_name;
                    currentAlbum.object_id = albums.get(position).object_id;

                    ZenrilixUtils.joinAlbum("", false, currentAlbum, context, "best album page", null, "best album page", null);
                }
            });
        }
    }
}
