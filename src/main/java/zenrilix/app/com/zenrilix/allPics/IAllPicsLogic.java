/*
 * Logic contract that loads posts starting at the given offset.
 */
package zenrilix.app.com.zenrilix.allPics;

public interface IAllPicsLogic {

    public void bringMorePosts(long offset);
}
