/*
 * Screen contract for joining or creating an album. The screen receives a chosen picture, either
 * as a bitmap or as a GIF with a preview. It exposes choice state such as rotation, album name and
 * followers, and it takes done, caption and back actions.
 */
package zenrilix.app.com.zenrilix.joinAlbum;

import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.entities.Followers;

public interface IJoinAlbumView {
    void backClick(String albumPath);
    void choosePicture(Bitmap mChosenPhoto, int size, boolean editNote, boolean isFromProfile, Uri uri);
    void choosePicture(GifDrawable drawable,  Bitmap previewDrawable, float height, Uri uri);
    boolean getIsDoneRotate();
    Bitmap getChosenPic();
    boolean getIsCreateAlbum();
    String getAlbumName();
    boolean isGif();
    GifDrawable getGif();
    void done(ArrayList<Followers> usersToNotify);
    void addCaption(String caption, String fileLocation, String fileName);
    ArrayList<Followers> getFollowers();
    void blockViewPagerTouch(boolean block);
}
