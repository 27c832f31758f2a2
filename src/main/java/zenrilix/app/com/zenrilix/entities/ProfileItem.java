/*
 * Entry in a profile list: type picks the row kind (post, empty, header or loading), and post
 * holds the data for post rows. The type-only constructor builds the rows that carry no post.
 */
package zenrilix.app.com.zenrilix.entities;

import android.content.Context;

import zenrilix.app.com.zenrilix.fireBase.UserInteractionLogic;

public class ProfileItem {

    private Posts post;
    private Album album;
    private UserInteractionLogic logic;
    private Context context;

    private int type;
    public static final int PROFILE_POST = 0;
    public static final int EMPTY_PROFILE = 1;
    public static final int PROFILE_HEADER = 2;
    public static final int LOADING = 3;

    public ProfileItem(Posts post, int type){
        this.post = post;
        this.type = type;
    }

    public ProfileItem(int type) {
        this.type = type;
    }

    public void setContext(Context context){
        this.context = context;
    }

    public Posts getPost() {
        return post;
    }

    public Album getAlbum(){
        return album;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
