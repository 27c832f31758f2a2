/*
 * Gives every grid item the same top, bottom and left spacing, and adds right spacing only to the
 * last item of each three-item row.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private int numInRow = 3;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.top = space;
        outRect.bottom = space;

        outRect.left = space;
        // Only the last item of each row gets a right margin
        if ((parent.getChildLayoutPosition(view) + 1) % numInRow == 0) {
            outRect.right = space;
        }


    }

}
