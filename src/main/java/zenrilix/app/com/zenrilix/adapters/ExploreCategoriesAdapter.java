/*
 * Shows one row per category with its drawable icon and name, all using the same layout. Tapping a
 * row opens the category screen for that category's name, so the context given to the adapter must
 * be an Activity.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.ZenrilixCategory;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class ExploreCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Holds the caller's list reference, so the row count and contents follow that list.
     */
    private ArrayList<ZenrilixCategory> list;

    public ExploreCategoriesAdapter(Context context, ArrayList<ZenrilixCategory> list){

        this.context = context;
        this.list = list;

    }


    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        public ImageView categoryIcon;
        public FontableTextView categoryName;
        public LinearLayout categoriesLayout;

        public CategoryViewHolder (View view) {
            super(view);

            categoryIcon = (ImageView) view.findViewById(R.id.categoryIcon);
            categoryName = (FontableTextView) view.findViewById(R.id.categoryName);
            categoriesLayout = (LinearLayout) view.findViewById(R.id.categoriesLayout);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.zenrilix_categories_view, parent, false);

        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        CategoryViewHolder Holder = (CategoryViewHolder) holder;

        // The icon is an already built drawable held on the category object, so no resource lookup
        // happens here.
        Holder.categoryIcon.setImageDrawable(list.get(position).icon);
        Holder.categoryName.setText(list.get(position).categoryname);

        Holder.categoriesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is read from the list at click time, through the position captured when
                // the row was bound, and passed on to open that category.
                ZenrilixUtils.callCategoryActivity((Activity) context, list.get(position).categoryname);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
