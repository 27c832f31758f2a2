/*
 * Shows albums as square tiles, two per row, and asks the owner for the next page as binding nears
 * the end of the list. Each tile gets a background color derived from its album id and, when
 * available, a cover image. If an album has no cover_photo, its last picture is fetched from
 * Firebase and stored back into the list item. isLoading and isMorePages gate paging: the owner
 * must call stopLoading once a page arrives and noMorePages when none remain. Clicks are forwarded
 * to the callback by position.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.listeneres.CommonAdapterInterface;
import zenrilix.app.com.zenrilix.listeneres.GetStringListener;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.DeviceUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.FontUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private ArrayList<Album> list;
    private Context context;
    /**
     * isLoading keeps nextPage from being called again until stopLoading is called; isMorePages
     * turns paging off for good once noMorePages is called.
     */
    private boolean isLoading = false, isMorePages = true;
    /**
     * How many items before the end of the list the next-page request fires.
     */
    private int nextPageLimit =0;
    private String TAG = "";
    private CommonAdapterInterface callback;
    private int picSize;

    public CategoryAdapter(Context c, ArrayList<Album> list, String TAG, int nextPageLimit, CommonAdapterInterface callback)
    {
        this.context = c;
        this.list = list;
        this.nextPageLimit = nextPageLimit;
        this.TAG = TAG;
        this.callback = callback;
        picSize = DeviceUtils.getScreenWidth(c)/2;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_thumbnail, parent, false);
        // A size factor of 2 makes each tile's layout a square sized for two per row.
        return new AlbumViewHolder(v,context, 2);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        // Example: with 20 items and nextPageLimit 5, binding position 15 calls nextPage once.
        // Later binds skip it until stopLoading resets isLoading.
        if(list.size() - position == nextPageLimit && !isLoading && isMorePages)
        {
            isLoading = true;
            callback.nextPage();
        }

        final AlbumViewHolder vh = (AlbumViewHolder) holder;
        final Album currentAlbum = list.get(position);

        // Name and image are set only for albums that pass NullUtils.checkAlbum.
        if (NullUtils.checkAlbum(currentAlbum))
        {
            vh.albumName.setText(FontUtils.capatilizeFirstLetterOfEachWord(list.get(position).album_name));

            // Clears the image left from a previous bind and shows the album's color while the new
            // image loads.
            vh.thumbnail.setImageDrawable(null);
            vh.thumbnail.setBackgroundColor(ZenrilixUtils.getRandomColor(context, currentAlbum.object_id));

            if (!TextUtils.isEmpty(currentAlbum.cover_photo))
                BitmapUtils.setPicFromUrl(context, vh.thumbnail, currentAlbum.cover_photo, null, "", -1, null);
            else
            {
                // The Firebase result arrives later, possibly after this holder has been reused.
                FirebaseUtils.getLastPicFromAlbum(currentAlbum.object_id, new GetStringListener() {
                    @Override
                    public void done(String pictureUrl)
                    {
                            // If the holder no longer sits at this position, the result belongs to
                            // another row and is dropped.
                            if (vh.getAdapterPosition() != position)
                                return;
                            if (TextUtils.isEmpty(pictureUrl))
                            {
                                // With no picture in the album, any pending Glide load is cleared,
                                // so only the background color shows.
                                Glide.with(context).clear(vh.thumbnail);
                            }
                            else
                            {
                                // Caches the URL in the item so a later bind loads it directly,
                                // without another fetch.
                                list.get(position).cover_photo = pictureUrl;
                                BitmapUtils.setPicFromUrl(context, vh.thumbnail, pictureUrl, null, "", -1, null);
                            }
                    }
                });
            }
        }

        vh.categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                callback.onItemClick(position);
            }
        });
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreViewHolder(View view) {
            super(view);
        }
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder
    {
        ImageView thumbnail;
        FontableTextView albumName;
        RelativeLayout categoryLayout;

        /**
         * Resizes categoryLayout into a square according to sizeFactor.
         */
        public AlbumViewHolder(View view, Context c, int sizeFactor)
        {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            albumName = (FontableTextView) view.findViewById(R.id.albumName);
            categoryLayout = (RelativeLayout) view.findViewById(R.id.categoryLayout);
            BitmapUtils.changeImageViewToSquare(c, categoryLayout, sizeFactor);
        }
    }

    /**
     * The owner calls this after a page is delivered, so the next approach to the end can request
     * more.
     */
    public void stopLoading() {
        this.isLoading = false;
    }

    /**
     * Stops all further nextPage calls; nothing in this adapter sets the flag back.
     */
    public void noMorePages()
    {
        this.isMorePages = false;
    }
}
