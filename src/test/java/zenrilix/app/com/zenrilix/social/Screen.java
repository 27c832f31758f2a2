package zenrilix.app.com.zenrilix.social;

import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zenrilix.app.com.zenrilix.Db;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the user sees and taps beyond single views: the rows of a list and the pop-up menus.
 */
final class Screen {

    private Screen() {
    }

    /**
     * The text of the view with the given id on every row of the list, in order, scrolling the
     * list as a user would to see each one.
     */
    static List<String> rowTexts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * The child of a list whose view with the given id shows the given text.
     */
    static View row(ViewGroup list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView view = row.findViewById(id);
            if (view != null && text.equals(view.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * The titles of the pop-up menu showing on top, as the user sees them.
     */
    static List<String> popupMenu() {
        AbsListView list = popupList();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /**
     * Taps the item of the showing pop-up menu that has the given title.
     */
    static void tapPopupMenu(String title) {
        AbsListView list = popupList();
        int position = popupMenu().indexOf(title);
        if (position < 0) {
            throw new AssertionError("no " + title + " in the menu");
        }
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        Db.settle();
    }

    private static AbsListView popupList() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            AbsListView list = findList(windows.get(i));
            if (list != null && list.isShown()) {
                return list;
            }
        }
        throw new AssertionError("no pop-up menu is showing");
    }

    private static AbsListView findList(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AbsListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
