/*
 * Loads an album's posts from posts_for_albums in pages of 20, newest first, leaving out posts the
 * caller marks as already shown. getNextAlbumPage queries by created_at for either the newest 20
 * posts or those at or before a cursor timestamp. preparePostsForView then turns the snapshot into
 * FeedItem rows on a worker thread and fills in author details before passing them to the
 * connector. Worker threads and callers share the exclusion list, so every access to it goes
 * through a lock on the list itself.
 */
package zenrilix.app.com.zenrilix.fireBase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.PostsBrowser.PostsBrowserConnector;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.listeneres.OnUserUpdateListener;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;

public class PostsBrowserLogic {
    private PostsBrowserConnector connector;

    private String albumObjectId;
    private String albumName;

    private DatabaseReference mDatabase;
    private ArrayList<String> postsToExclude = new ArrayList<>();

    public PostsBrowserLogic(PostsBrowserConnector connector) {
        this.connector = connector;
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Walks the given items on a new thread and records the id of each post that passes
     * NullUtils.checkPosts. The method returns before that work finishes, so a page prepared right
     * afterwards may not yet see every id.
     */
    public void addPostsToexclude(final ArrayList<FeedItem> postsFromPreviousSlider) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < postsFromPreviousSlider.size(); i++) {
                    if (NullUtils.checkPosts(postsFromPreviousSlider.get(i).getPost()))
                        addPostToExclude(postsFromPreviousSlider.get(i).getPost().object_id);
                }
            }
        }).start();
    }

    /**
     * Duplicate ids are kept; contains only checks membership, so they change nothing for
     * isExcluded.
     */
    public void addPostToExclude(String postObjectId) {
        synchronized (postsToExclude) {
            postsToExclude.add(postObjectId);
        }
    }

    private boolean isExcluded(String postObjectId) {
        synchronized (postsToExclude) {
            return postsToExclude.contains(postObjectId);
        }
    }

    /**
     * A cursor of zero or less loads the newest page, and a positive cursor loads posts whose
     * created_at is at or below it. A null snapshot or a failed read is reported as no posts with
     * the last page reached.
     */
    public void getNextAlbumPage(String albumId, final long nextPageCursor) {
        DatabaseReference albumPostsRef = mDatabase.child("posts_for_albums").child(albumId);

        if (nextPageCursor <= 0) {
            albumPostsRef.orderByChild("created_at").limitToLast(20).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        boolean isLastPage = checkIfLastPage(dataSnapshot);
                        preparePostsForView(dataSnapshot, isLastPage, false);
                    } else {
                        connector.addPostsToAlbum(null, true);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    connector.addPostsToAlbum(null, true);
                }
            });
        } else {
            // endAt is inclusive, so 21 posts are read: the post at the cursor plus up to 20 older
            // ones, and the first of these is dropped later.
            albumPostsRef.orderByChild("created_at").endAt(nextPageCursor).limitToLast(21).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        boolean isLastPage = checkIfLastPage(dataSnapshot);
                        preparePostsForView(dataSnapshot, isLastPage, true);
                    } else {
                        connector.addPostsToAlbum(null, true);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    connector.addPostsToAlbum(null, true);
                }
            });
        }
    }

    /**
     * A page of fewer than 20 children is the last. On a cursor page the repeated post is counted,
     * so 20 children (19 new posts) are not last, while 15 children are.
     */
    private boolean checkIfLastPage(DataSnapshot dataSnapshot) {
        return dataSnapshot.getChildrenCount() < 20;
    }

    /**
     * Runs on its own thread, so the connector is called from that thread. Children that fail to
     * map, lack an object_id, or are excluded are skipped. The rest are inserted at index 0, which
     * turns ascending created_at order into newest first.
     */
    private void preparePostsForView(final DataSnapshot dataSnapshot, final boolean isLastPage, final boolean isCursorPage) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<FeedItem> postsForList = new ArrayList<>();

                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    Posts post = null;
                    try {
                        post = child.getValue(Posts.class);
                    } catch (Exception e) {
                    }

                    if (post != null && post.object_id != null) {
                        if (!isExcluded(post.object_id)) {
                            post = setPostDetails(post);
                            postsForList.add(0, new FeedItem(post, 0));
                        }
                    }
                }

                if (connector != null && postsForList != null) {
                    // A cursor page drops its first, newest item: the post whose created_at equals
                    // nextPageCursor, which the page before already holds.
                    if (isCursorPage && postsForList.size() > 0) {
                        postsForList.remove(0);
                    }
                    connector.addPostsToAlbum(postsForList, isLastPage);
                }
            }
        }).start();
    }

    /**
     * The current user's own posts take name and picture at once from the in-memory user. For
     * other authors the refresh is asynchronous and writes into the same Posts object, which may
     * already have reached the connector.
     */
    private Posts setPostDetails(final Posts post) {
        if (post.user.object_id.equals(ZenrilixApplication.currentUser.getUid())) {
            post.user.user_name = ZenrilixApplication.currentUser.getCurrentUser().user_name;
            post.user.profile_pic = ZenrilixApplication.currentUser.getCurrentUser().profile_pic;
        } else {
            FirebaseUtils.updateUsernameAndProfile(post.user.object_id, new OnUserUpdateListener() {
                @Override
                public void done(String username, String userProfileImage, String userObjectId) {
                    post.user.setUserAfterUpdate(userProfileImage, username, userObjectId);
                }
            });
        }

        if (NullUtils.checkAlbumInPost(post)) {
            post.album.updateAlbum(null);
        }

        return post;
    }
}
