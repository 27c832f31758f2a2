/*
 * Plain record of a liker's name and picture. The database fills it through the empty constructor
 * and public fields, skipping stored properties it lacks; toMap gives the same two fields for
 * writing.
 */
package zenrilix.app.com.zenrilix.entities;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * One liker under likes/&lt;postId&gt;/users/&lt;uid&gt;: the name and picture shown in the
 * likers list.
 */
@IgnoreExtraProperties
public class Like {

    public String user_name;
    public String profile_pic;

    public Like() {
        //empty
    }

    public Like(String user_name, String profile_pic) {
        this.user_name = user_name;
        this.profile_pic = profile_pic;
    }

    /**
     * Keys match the field names, so an entry written from this map reads back into a Like.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("user_name", user_name);
        result.put("profile_pic", profile_pic);
        return result;
    }
}
