/*
 * PagerAdapter that turns a list of FeedItems into pages: type 0 becomes a post image and type 14
 * an album header with name and cover. The list is held by reference, so the owner's changes take
 * effect after notifyDataSetChanged. Each page's View is itself the key object, so
 * isViewFromObject compares identity and destroyItem removes it directly.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.listeneres.GetStringListener;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;

public class AlbumPagerAdapter extends PagerAdapter {
    private ArrayList<FeedItem> list;
    private LayoutInflater layoutInflater;
    private Context context;

    public AlbumPagerAdapter(ArrayList<FeedItem> list, Context context) {
        this.list = list;
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the item at pos; an index outside the list throws from ArrayList.get.
     */
    public FeedItem getItem(int pos){
        return list.get(pos);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;

        // 0 is a post page, 14 the album header page
        switch ( list.get(position).getType()) {
            case 0:
                view = layoutInflater.inflate(R.layout.album_post, container, false);
                ImageView thumbView = (ImageView) view.findViewById(R.id.thumbnail);
                Posts post = list.get(position).getPost();
                // Loads the post's picture, passing its thumbnail URL along to the loader.
                BitmapUtils.setPicFromUrl(context,thumbView,post.pic,null, post.thumbnail, 0,null );
                break;
            case 14:
                view = layoutInflater.inflate(R.layout.album_header, container, false);
                FontableTextView albumName = (FontableTextView) view.findViewById(R.id.albumName);
                Album album = list.get(position).getAlbum();
                albumName.setText(album.album_name);
                final ImageView opacity = (ImageView) view.findViewById(R.id.coverPhoto);
                // With no stored cover URL, the album's last picture is fetched asynchronously and
                // loaded into the same view when it arrives.
                if (!TextUtils.isEmpty(album.cover_photo)) {
                    BitmapUtils.setPicFromUrl(context, opacity, album.cover_photo, null, "", 0, null);

                } else {
                    FirebaseUtils.getLastPicFromAlbum(album.object_id, new GetStringListener() {
                        @Override
                        public void done(String result) {
                            BitmapUtils.setPicFromUrl(context, opacity, result, null, "", 0, null);
                        }
                    });
                }

                // A header that is the only page shows the loading indicator. Once other pages
                // exist, it shows the swipe hint instead.
                if(list.size() > 1){
                    view.findViewById(R.id.swipeRight).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.userLoadingDialog).setVisibility(View.GONE);

                }else {
                    view.findViewById(R.id.swipeRight).setVisibility(View.GONE);
                    view.findViewById(R.id.userLoadingDialog).setVisibility(View.VISIBLE);

                }

                break;
            default:
                break;
        }
        // The view is added before returning because the pager expects instantiateItem to attach
        // the page to the container itself.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    @Override
    public int getItemPosition(Object object)
    {
        // The object is the View returned by instantiateItem. POSITION_NONE tells the pager to
        // remove that page and rebuild it on notifyDataSetChanged.
        if (list.contains(object)) {
            return list.indexOf (object);
        } else {
            return POSITION_NONE;
        }
    }
}
