/*
 * A ViewPager adapter with one page per post object id. Each page is inflated, added to the
 * container and returned as its own key. Its picture is filled in later, when
 * FirebaseUtils.getPostForDeepLink delivers the post and NullUtils.checkPosts accepts it. A page
 * counter is shown only when there is more than one id.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.listeneres.GetPostCallListener;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;

public class ImagePagerAdapter extends PagerAdapter {

    private ArrayList<String> postsObjectIds = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;

    public ImagePagerAdapter(ArrayList<String> postsObjectIds, Context context) {
        // Replaces the empty initial list and keeps the caller's list by reference rather than
        // copying it.
        this.postsObjectIds = postsObjectIds;
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public String getItem(int index) {
        return postsObjectIds.get(index);
    }

    @Override
    public int getCount() {
        return postsObjectIds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity comparison is enough to match
        // a view to its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = layoutInflater.inflate(R.layout.viewpager_image_item, container, false);
        final ImageView itemPic = (ImageView) itemView.findViewById(R.id.item_pic);

        // The image is set from the callback and not during this method, so a page first appears
        // without its picture.
        FirebaseUtils.getPostForDeepLink(postsObjectIds.get(position), new GetPostCallListener() {
            @Override
            public void done(Posts posts) {
                if (NullUtils.checkPosts(posts)) {
                    BitmapUtils.setPicFromUrl(context, itemPic, posts.pic, null, "", -1, null);
                }
            }
        });

        FontableTextView numOfPicView = (FontableTextView) itemView.findViewById(R.id.numOfPic);
        // With 3 ids, position 0 shows "1/3"; a single id hides the counter.
        if (postsObjectIds.size() > 1) {
            numOfPicView.setText((position + 1) + "/" + postsObjectIds.size());
        } else {
            numOfPicView.setVisibility(View.GONE);
        }

        // The page must be added to the container here, because destroyItem removes the same view
        // object.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


}
