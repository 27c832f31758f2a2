/*
 * Groups a post with the data needed to save it: the bitmap to upload, whether an album is being
 * created, followers to invite, and two further string tags.
 */
package zenrilix.app.com.zenrilix.entities;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class PostToSave {

    public Posts post;
    public Bitmap picToUpload;
    public boolean isCreateAlbum;
    public ArrayList<Followers> peopleToInvite;
    public String on;
    public String inspiredPostId;

    public PostToSave(Posts post, Bitmap picToUpload, boolean isCreateAlbum, ArrayList<Followers> peopleToInvite, String on, String inspiredPostId){

        this.post = post;
        this.picToUpload = picToUpload;
        this.isCreateAlbum = isCreateAlbum;
        this.peopleToInvite = peopleToInvite;
        this.on = on;
        this.inspiredPostId = inspiredPostId;
    }

}
