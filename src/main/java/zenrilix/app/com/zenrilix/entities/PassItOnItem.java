/*
 * Row model for a list that mixes follower rows with hint and invite rows, told apart by type.
 */
package zenrilix.app.com.zenrilix.entities;

import android.content.Context;

public class PassItOnItem {

    public static final int FOLLOWER = 0 ;
    public static final int HINT = 1;
    public static final int INVITE = 2;
    private int type ;
    private Context context;
    /**
     * Set only through setFollower; rows built with the constructor alone return null here.
     */
    private Followers follower ;
    /**
     * Flag the list can read with getAnimation and clear with setAnimation(false).
     */
    private boolean useAnimation = false ;

    public PassItOnItem(int type){
        this.type = type ;
    }

    public void setAnimation(boolean value){
        useAnimation = value;
    }

    public boolean getAnimation(){
        return useAnimation;
    }

    public void setContext(Context con){
        this.context = con;
    }

    public Followers getFollower() {
        return follower;
    }

    public void setFollower(Followers follower) {
        this.follower = follower;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
