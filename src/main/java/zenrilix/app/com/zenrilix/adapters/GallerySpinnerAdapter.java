/*
 * A Spinner adapter over a list of bucket names. The selected entry is shown with the
 * spinner_row_closed layout, and each dropdown entry with spinner_row. A fresh row is inflated on
 * every call, and the text comes from a copy of the names taken at construction.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;

public class GallerySpinnerAdapter extends ArrayAdapter<String> {

    private Activity activity;
    /**
     * Filled once in the constructor, so later changes to the list that was passed in are not
     * reflected here.
     */
    private List<String> imageBuckets = new ArrayList<>();

    public GallerySpinnerAdapter(Context context, int resource, List<String> data , Activity ac) {
        super(context, resource, data);
        this.activity = ac;
        this.imageBuckets.addAll(data);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, and a new closed-state row is inflated for each call.
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View row = inflater.inflate(R.layout.spinner_row_closed, parent, false);
        FontableTextView textView = (FontableTextView) row.findViewById(R.id.spinnerText);
        textView.setText(imageBuckets.get(position));
        return row;
    }

    /**
     * Builds dropdown rows only; the closed spinner uses getView's separate layout.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View row = inflater.inflate(R.layout.spinner_row, parent, false);
        FontableTextView textView = (FontableTextView) row.findViewById(R.id.spinnerText);
        textView.setText(imageBuckets.get(position));

        return row;
    }

}
