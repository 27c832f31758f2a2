package zenrilix.app.com.zenrilix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.utils.FontUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.TopExceptionHandler;

/**
 * Congratulations screen opened by ZenrilixUtils.callNewCongrats with the extras "album" and
 * "is_create_album": it tells whether the album was created or photos were added to it, and
 * names the album.
 */
public class NewCongratsActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_congrats_activity);
        if (ZenrilixApplication.isDebug)
        {
            Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this, getApplication()));
        }

        Album album = getIntent().getParcelableExtra("album");
        boolean isCreateAlbum = getIntent().getBooleanExtra("is_create_album", false);
        // There is nothing to congratulate on without an album.
        if (!NullUtils.checkAlbum(album))
        {
            finish();
            return;
        }

        TextView headline = (TextView) findViewById(R.id.headline);
        TextView albumName = (TextView) findViewById(R.id.albumName);

        headline.setText(isCreateAlbum ? "Your album is ready!" : "Your photos were added!");
        String name = FontUtils.capatilizeFirstLetterOfEachWord(album.album_name);
        albumName.setText(name != null ? name.trim() : "");

        findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
}
