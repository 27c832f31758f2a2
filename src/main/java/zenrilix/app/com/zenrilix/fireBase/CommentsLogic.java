/*
 * Loads a post's comments in pages of COMMENT_PAGE_SIZE, ordered by created_at, through one
 * instance that keeps the paging state. The first bringComments call fetches the newest page.
 * Later calls fetch the page ending at the oldest comment seen so far and skip that anchor
 * comment. dealWithComments filters each page, records the next anchor and chooses the first-page
 * or next-page callback. Because that state lives on the instance, a call for another postId
 * continues from the same anchor.
 */
package zenrilix.app.com.zenrilix.fireBase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Iterator;

import zenrilix.app.com.zenrilix.comments.CommentsConnector;
import zenrilix.app.com.zenrilix.comments.ICommentsLogic;
import zenrilix.app.com.zenrilix.entities.Comment;

public class CommentsLogic implements ICommentsLogic {
    private CommentsConnector connector;
    private DatabaseReference mDatabase;
    public static final int COMMENT_PAGE_SIZE = 20;
    /**
     * Object ids are appended page after page and never cleared in this class.
     */
    ArrayList<String> commentObjectIds = new ArrayList<>(); //holds the IDs of loaded comments
    private boolean isFirstPage = true;
    /**
     * This holds the created_at of the oldest accepted comment on the last page, and it is -1
     * before the first page.
     */
    long lastCommentId = -1; //to get the comment from which to bring next page

    public CommentsLogic(CommentsConnector connector) {
        this.connector = connector;
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    @Override
    public void bringComments(String postId) {
        // An empty or missing first page leaves isFirstPage true, so the next call queries the
        // first page again.
        if(isFirstPage) queryFirstPage(postId);
        else queryNextPage(postId);
    }

    private ArrayList<Comment> dealWithComments(DataSnapshot dataSnapshot, long anchor) {
        ArrayList<Comment> comments = new ArrayList<>();
        //getting comments
        DataSnapshot d;
        boolean takeLastCommentId = false;
        for (Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator(); iterator.hasNext(); ) {
            d = iterator.next();
            Comment nextComment = d.getValue(Comment.class);
            if(nextComment != null) {
                // Comments without a user are dropped. A comment whose created_at equals the
                // anchor is the one repeated from the previous page, because endAt is inclusive.
                // On the first page the anchor is -1, which no comment matches.
                if(nextComment.user != null && anchor != nextComment.created_at) {
                    comments.add(nextComment);
                    commentObjectIds.add(nextComment.object_id);
                    // Children arrive in ascending order, so the first accepted comment is the
                    // oldest and becomes the anchor for the next page.
                    if(!takeLastCommentId) {
                        lastCommentId = nextComment.created_at;
                        takeLastCommentId = true;
                    }
                }
            }
        }

        boolean isLastPage = true;
        // Example: a next page returns 21 children and the anchor is dropped, leaving 20, which is
        // not the last page. With 13 children, 12 remain and the page is the last one.
        if(comments.size() >= COMMENT_PAGE_SIZE) isLastPage = false;
        // The first successful page flips isFirstPage, which routes all later pages to
        // sendNextPageToUi.
        if(isFirstPage) {
            connector.sendCommentsToUi(comments, isLastPage);
            isFirstPage = false;
        }
        else connector.sendNextPageToUi(comments, isLastPage);
        return comments;
    }

    private void queryFirstPage(String postId) {
        mDatabase.child("comments").child(postId).child("comments").orderByChild("created_at").limitToLast(COMMENT_PAGE_SIZE).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.getValue() != null) {
                    if (dataSnapshot.getChildrenCount() > 0) {
                        dealWithComments(dataSnapshot, -1);
                    } else {
                        connector.sendCommentsToUi(new ArrayList<Comment>(), true);
                    }
                } else connector.sendCommentsToUi(new ArrayList<Comment>(), true);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void queryNextPage(String postId) {
        // One extra child is requested to make room for the anchor comment that dealWithComments
        // drops.
        mDatabase.child("comments").child(postId).child("comments").orderByChild("created_at").limitToLast(COMMENT_PAGE_SIZE + 1).endAt(lastCommentId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.getValue() != null) {
                    if (dataSnapshot.getChildrenCount() > 0) {
                        dealWithComments(dataSnapshot, lastCommentId);
                    } else {
                        connector.sendNextPageToUi(new ArrayList<Comment>(), true);
                    }
                } else {
                    connector.sendNextPageToUi(new ArrayList<Comment>(), true);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

}
