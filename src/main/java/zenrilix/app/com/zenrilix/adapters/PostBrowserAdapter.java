/*
 * Serves full-screen pages for a ViewPager from a list of FeedItems: picture posts (type 0), a
 * loading page (type 2) and an end-of-album page (type 22). Creating any page first checks whether
 * the end of the list is near and, if so, asks the FeedAdapterListener for the next page, guarded
 * by isLoading and isMorePages, which the owner resets with stopLoading and noMorePages. Picture
 * pages show either a zoomable still image or an animated GIF over it, with a spinner while
 * loading. Each page's view is its own key, and every page is rebuilt whenever the data set
 * changes.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.listeneres.BooleanListener;
import zenrilix.app.com.zenrilix.listeneres.FeedAdapterListener;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class PostBrowserAdapter extends PagerAdapter {

    private LayoutInflater layoutInflater;
    private Context context;
    private String origin = "";
    private ArrayList<FeedItem> posts = new ArrayList<>();
    private FeedAdapterListener callback;
    /**
     * Cleared by noMorePages; after that no further page requests are sent.
     */
    private boolean isMorePages = true;
    /**
     * Raised when a next-page request is sent and lowered only by stopLoading, so only one request
     * is pending at a time.
     */
    private boolean isLoading = false;
    private ImageView moreButton;
    private Album album;

    public PostBrowserAdapter(ArrayList<FeedItem> posts, Context context, FeedAdapterListener callback,ImageView moreButton, Album album) {
        this.posts = posts;
        this.context = context;
        this.callback = callback;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.moreButton = moreButton;
        this.album=album;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public FeedItem getItem(int position) {
        return posts.get(position);
    }

    public void removeItem(int position) {
        posts.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The paging check runs before any view is built, for every page type, including the
        // loading page.
        checkIfShouldCallNextPage(position);

        if (posts.get(position).getType() == 0) {
            View view = layoutInflater.inflate(R.layout.post_images_item, container, false);
            container.addView(setPostItem(posts.get(position), view, position));
            return view;
        }
        else if (posts.get(position).getType()==2) {
            View view = layoutInflater.inflate(R.layout.full_loading_item, container, false);
            container.addView(view);
            return view;
        }
        else if (posts.get(position).getType()==22)
        {
            View view = layoutInflater.inflate(R.layout.end_of_album_item, container, false);
            View actionButton=view.findViewById(R.id.actionButton);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onItemClick(posts.get(position));
                }
            });
            container.addView(view);
            return view;
        }

        // Items of any other type get no view and null is returned as their key.
        return null;
    }

    public void stopLoading() {
        isLoading = false;

    }

    public void noMorePages() {
        isMorePages = false;
    }

    private void checkIfShouldCallNextPage(int position) {

        // Fires when fewer than 4 items remain from this position onward: with 10 posts, building
        // position 7 gives 10 - 7 = 3, which sends the request, while position 6 gives 4 and does
        // not.
        if ((posts.size()-position)<4&&!isLoading&&isMorePages) {
            isLoading=true;
            callback.nextPage();
        }

    }


    private void setPicture(final PhotoView item_pic, final SimpleDraweeView gif_pic, final ProgressBar gifLoader, final Posts post) {
        // Nothing is shown unless both views exist and the post has a non-empty pic URL.
        if (gif_pic != null && item_pic != null && post.pic != null && !post.pic.isEmpty()) {
            if (!ZenrilixUtils.isGif(post.pic)) {
                gif_pic.setVisibility(View.GONE);
                gifLoader.setVisibility(View.GONE);
                item_pic.setVisibility(View.VISIBLE);

                item_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.onItemClick(null);

                    }
                });

                // The spinner stays visible until the load reports back, whether it succeeded or
                // not.
                gifLoader.setVisibility(View.VISIBLE);

                BitmapUtils.setPicFromUrl(context, item_pic, post.pic, null, "", 800, new BooleanListener() {
                    @Override
                    public void done(boolean isSuccess) {
                        gifLoader.setVisibility(View.GONE);
                    }
                });

            } else {
                item_pic.setVisibility(View.VISIBLE);
                gif_pic.setVisibility(View.VISIBLE);
                gifLoader.setVisibility(View.VISIBLE);

                // A missing thumbnail is passed as an empty string rather than null.
                String thumbnail="";
                if (!TextUtils.isEmpty(post.thumbnail)) {
                    thumbnail=post.thumbnail;
                }

                BitmapUtils.loadGifWithFresco(null, post.pic, context, gif_pic, gifLoader, item_pic,thumbnail);

                gif_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.onItemClick(null);

                    }
                });
            }
        }
    }


    private View setPostItem(final FeedItem feedItem, final View itemView, final int position) {

        SimpleDraweeView gif_pic = (SimpleDraweeView) itemView.findViewById(R.id.gif_pic);
        PhotoView item_pic = (PhotoView) itemView.findViewById(R.id.item_pic);
        ProgressBar gifLoader = (ProgressBar) itemView.findViewById(R.id.gifLoader);


        // Any Glide request still attached to the photo view is cleared before a new picture is
        // set.
        Glide.with(context).clear(item_pic);

        setPicture(item_pic, gif_pic, gifLoader, feedItem.getPost());

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The object is the page's own view, as returned from instantiateItem, so it can be
        // removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the ViewPager no page keeps its place, so after notifyDataSetChanged
        // (as in removeItem) every page is destroyed and rebuilt from the current list.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches because instantiateItem uses the inflated view itself as the page key.
        return view == object;
    }


}
