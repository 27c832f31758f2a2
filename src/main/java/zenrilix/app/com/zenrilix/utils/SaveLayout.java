/*
 * Drives a save-status banner inside the given RelativeLayout: showSaving shows the progress
 * spinner with the saving text, and showFailed swaps it for the retry icon, the failure text and a
 * retry handler that calls the SaveLayoutInterface. Child views are looked up once in the
 * constructor and reused by both show methods.
 */
package zenrilix.app.com.zenrilix.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.listeneres.SaveLayoutInterface;

public class SaveLayout {

    private SaveLayoutInterface callback;
    private RelativeLayout savingAlbum;
    private ProgressBar loadingDialog;
    private ImageView tickIcon;
    private ImageView retryIcon;
    private FontableTextView saveText;
    private Context context;

    public SaveLayout(RelativeLayout v, Context c,SaveLayoutInterface callback) {
        context = c;

        savingAlbum = v;

       // findViewById returns null for a missing id, and the show methods would then throw
       // NullPointerException, so the layout must contain all four ids.
       tickIcon = (ImageView) v.findViewById(R.id.tickIcon);
       loadingDialog = (ProgressBar) v.findViewById(R.id.loadingDialog);
        retryIcon = (ImageView) v.findViewById(R.id.retryIcon);
       saveText = (FontableTextView) v.findViewById(R.id.saveText);

        this.callback = callback;
    }

    public void showSaving(){
        savingAlbum.setVisibility(View.VISIBLE);
        loadingDialog.setVisibility(View.VISIBLE);
        tickIcon.setVisibility(View.GONE);
        retryIcon.setVisibility(View.GONE);

        saveText.setText(context.getResources().getString(R.string.saving));

    }

    public void showFailed(){
        savingAlbum.setVisibility(View.VISIBLE);
        loadingDialog.setVisibility(View.GONE);
        tickIcon.setVisibility(View.GONE);
        retryIcon.setVisibility(View.VISIBLE);

        saveText.setText(context.getResources().getString(R.string.album_save_failed));
        // Each call installs a fresh listener, which replaces any earlier one.
        retryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.retry();
            }
        });
    }

}
