/*
 * Fills the rows of a feed action menu, each with a title and an optional icon, from a list of
 * FeedMenuItem. Rows are reused through convertView, with a ViewHolder kept in each row's tag so
 * view lookups happen once per inflated row. The context must be an Activity, because its layout
 * inflater is taken in the constructor.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.FeedMenuItem;

public class FeedActionMenuAdapter extends ArrayAdapter<FeedMenuItem> {

    private Context mContext;
    private LayoutInflater inflater;

    public FeedActionMenuAdapter(Context context, List<FeedMenuItem> feedMenuResults) {
        super(context, R.layout.feed_action_menu_item_layout, feedMenuResults);
        this.mContext = context;
        inflater = ((Activity)context).getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = null;

        // A new row is inflated and tagged with its holder only when there is no row to reuse, so
        // getTag below always returns a ViewHolder.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.feed_action_menu_item_layout, parent, false);
            rowView.setTag(new ViewHolder(rowView));
        } else {
            rowView = convertView;
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.feedMActionTitle.setText(getItem(position).getMenuTitle());

        // An icon id of 0 means the item has no icon. Both branches set the visibility because a
        // reused row may still carry an earlier item's icon state.
        if (getItem(position).getMenuIcon() != 0) {
            holder.feedMActionImg.setVisibility(View.VISIBLE);
            holder.feedMActionImg.setBackgroundResource(getItem(position).getMenuIcon());
        } else {
            holder.feedMActionImg.setVisibility(View.GONE);
        }


        return rowView;
    }

    @Override
    public int getPosition(FeedMenuItem item) {
        return super.getPosition(item);
    }

    @Override
    public FeedMenuItem getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        ImageView feedMActionImg;
        FontableTextView feedMActionTitle;
        RelativeLayout feed_tab_row;

        public ViewHolder(View rowView){
            feedMActionImg        = (ImageView) rowView.findViewById(R.id.feedMActionImg);
            feedMActionTitle      = (FontableTextView) rowView.findViewById(R.id.feedMActionTitle);
            feed_tab_row          = (RelativeLayout) rowView.findViewById(R.id.feed_tab_row);
        }
    }

}
