/*
 * Shows a post's comments in a vertical list and lets the user add and edit them. onCreate binds
 * the views, reads the post from the intent through getExtras, then asks the connector for the
 * first page. The connector answers through showComments for the first page and moreComments for
 * later pages, which are requested when the list is scrolled until its first item is fully
 * visible. The comments list is shared by the adapter and every handler, so each change to it is
 * followed by an adapter notify at the matching position. A sent comment is shown at once with
 * isSaving set, and the Firebase callback then either clears that flag or removes the comment.
 */
package zenrilix.app.com.zenrilix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.CommentsAdapter;
import zenrilix.app.com.zenrilix.comments.CommentsConnector;
import zenrilix.app.com.zenrilix.comments.ICommentsView;
import zenrilix.app.com.zenrilix.customLayout.FontableEditText;
import zenrilix.app.com.zenrilix.customLayout.ZenrilixActivity;
import zenrilix.app.com.zenrilix.entities.Comment;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.listeneres.CommentsAdapterListener;
import zenrilix.app.com.zenrilix.listeneres.CommentsListener;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.EmptyScreensUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class CommentsActivity extends ZenrilixActivity implements ICommentsView, View.OnClickListener {

    private RecyclerView commentsList;
    /**
     * Backing list for the adapter. showComments replaces it with the first page before setList
     * builds the adapter on it, so until then it holds only comments sent before that page
     * arrived.
     */
    private ArrayList<Comment> comments = new ArrayList<>();
    private ImageView comments_pic, muteComments;
    private LinearLayout sendComment;
    private CommentsConnector connector = new CommentsConnector(this);
    private String postIdOwner = "";
    private LinearLayoutManager manager;
    private Posts post = null;
    private ProgressBar commentsLoader;
    private FontableEditText commentEditText;
    private ImageButton backBtn;
    /**
     * isLoading blocks a second page request while one is in flight. isMorePages turns false when
     * setList sees fewer than 20 items or when a later page reports itself as the last.
     */
    private boolean isLoading = false, isMorePages = true;
    RelativeLayout emptyLayout;
    /**
     * Set only when the caption was inserted as item 0, so pages from moreComments are placed
     * after it.
     */
    private boolean isCaptionInComments = false;
    /**
     * Entry source from the intent, passed to the adapter and to the sent-comment analytics event.
     */
    private String from = "";

    private void closeActivity() {
        ZenrilixUtils.closeActivity(CommentsActivity.this, 0);
    }

    /**
     * Reads the post, its owner id and the entry source; with no post it calls finish, and
     * onCreate then returns before any request.
     */
    private void getExtras() {
        post = getIntent().getParcelableExtra("post_id_extra");
        postIdOwner = getIntent().getStringExtra("post_id_owner");
        from = getIntent().getStringExtra("enter_from");

        if (post == null) {
            finish();
        } else {
            // The thumbnail is preferred for the header image; the full picture is used only when
            // no thumbnail is set, and with neither set no image is loaded.
            if (!TextUtils.isEmpty(post.thumbnail)) {
                BitmapUtils.setPicFromUrl(this, comments_pic, post.thumbnail, null, "", -1, null);
            } else if (!TextUtils.isEmpty(post.pic)) {
                BitmapUtils.setPicFromUrl(this, comments_pic, post.pic, null, "", -1, null);
            }

            // When NullUtils.checkPosts reports true, the post is handed to
            // ZenrilixUtils.postHasBeenDeleted.
            if (NullUtils.checkPosts(post)) {
                ZenrilixUtils.postHasBeenDeleted(this, post);
            }
        }
    }

    /**
     * Builds a fresh layout manager, scroll listener and adapter over the current comments list.
     * It is called from showComments and from the first send when no adapter exists yet.
     */
    private void setList() {
        manager = new LinearLayoutManager(CommentsActivity.this);
        manager.setOrientation(RecyclerView.VERTICAL);
        commentsList.setLayoutManager(manager);

        commentsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Paging fires when scrolling leaves item 0 fully visible, that is, at the top of
                // the list, where moreComments inserts its pages. isLoading keeps repeated scroll
                // events from sending duplicate requests.
                if (((LinearLayoutManager) commentsList.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                    if (!isLoading && isMorePages) {
                        isLoading = true;
                        commentsLoader.setVisibility(View.VISIBLE);
                        connector.bringComments(post.object_id);
                    }
                }
            }
        });

        CommentsAdapter adapter = new CommentsAdapter(comments, CommentsActivity.class.getSimpleName(), this, post, new CommentsAdapterListener() {
            @Override
            public void nextPage() {

            }

            @Override
            public void editComment(Comment comment, int position) {
                ZenrilixUtils.callEditCommentsActivity(CommentsActivity.this, position, comment);
            }
        });
        adapter.setFrom(from);

        // A short first list means there is nothing older to fetch. For example, 12 comments plus
        // a caption make 13 items, so paging stays off.
        if (comments.size() < 20) {
            isMorePages = false;
        }

        commentsList.setAdapter(adapter);

        // The list opens at its last item; with one item there is nothing to scroll.
        if (comments.size() > 1) {
            commentsList.scrollToPosition(comments.size() - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments_layout);

        commentsList = findViewById(R.id.commentsList);
        comments_pic = findViewById(R.id.comments_pic);
        sendComment = findViewById(R.id.sendComment);
        sendComment.setOnClickListener(this);
        commentsLoader = findViewById(R.id.commentsLoader);
        commentEditText = findViewById(R.id.commentEditText);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        emptyLayout = findViewById(R.id.emptyLayout);
        muteComments = findViewById(R.id.muteComments);
        // Opens the mute menu with the post id under "post_id", the key CommentsMenuActivity
        // reads.
        muteComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent menuIntent = new Intent(CommentsActivity.this, CommentsMenuActivity.class);
                menuIntent.putExtra("post_id", post.object_id);
                startActivity(menuIntent);
            }
        });
        getExtras();
        if (post == null) {
            return;
        }

        // isLoading is set before the first request so the scroll listener cannot start a second
        // one while it runs.
        isLoading = true;
        connector.bringComments(post.object_id);

        // When is_from_icon is set, the input is focused and the keyboard is shown after a 500 ms
        // delay.
        if (getIntent().getBooleanExtra("is_from_icon", false)) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    commentEditText.requestFocus();
                    ZenrilixUtils.showKeyboard(CommentsActivity.this);
                }
            }, 500);
        }
    }

    /**
     * Adds the caption as a synthetic first comment with id "0", built from the post's caption,
     * user and creation time. A post with an empty caption gets no such item.
     */
    private void addCaptionAsCommentIfNeeded() {
        if (!TextUtils.isEmpty(post.caption)) {
            isCaptionInComments = true;
            comments.add(0, new Comment("0", post.object_id, post.caption, post.user, post.created_at));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }

    /**
     * Handles the first page: it replaces the list, prepends the caption, keeps comments sent
     * before it arrived at the end, then builds the list or shows the empty screen. isLastPage is
     * not read here; setList decides paging by size.
     */
    @Override
    public void showComments(ArrayList<Comment> comments, boolean isLastPage) {
        isLoading = false;
        commentsLoader.setVisibility(View.GONE);
        // Comments the user sent before the page arrived; they are appended again after the page.
        ArrayList<Comment> sentComments = this.comments;
        this.comments = comments;
        addCaptionAsCommentIfNeeded();
        // A sent comment that the page already holds is kept once, as the sent object.
        for (Comment sent : sentComments) {
            // Scans backwards so remove(i) cannot shift an index still to be checked. Every copy
            // of a matching id is removed, not just the first.
            for (int i = this.comments.size() - 1; i >= 0; i--) {
                if (sent.object_id.equals(this.comments.get(i).object_id)) this.comments.remove(i);
            }
        }
        this.comments.addAll(sentComments);

        // With no caption, no page items and nothing sent, the list is hidden and the empty screen
        // is shown instead.
        if (this.comments.size() > 0) {
            setList();
        } else {
            commentsList.setVisibility(View.GONE);
            setEmptyScreen();
        }
    }

    private void setEmptyScreen() {
        EmptyScreensUtils utils = new EmptyScreensUtils(emptyLayout, 10, this);
        utils.setScreen();
    }

    @Override
    public void moreComments(ArrayList<Comment> array, boolean isLastPage) {
        commentsLoader.setVisibility(View.GONE);
        isLoading = false;

        // A page reported as last stops paging even if it still carried comments.
        if (isLastPage) {
            isMorePages = false;
        }

        if (array.size() > 0) {
            // Older comments are inserted after the caption item, if it is shown
            int captionPlus = 0;
            if (isCaptionInComments) {
                captionPlus = 1;
            }
            comments.addAll(captionPlus, array);
            // Notifies the same offset used for the insert. For example, with the caption shown
            // and 20 older comments, items 1 through 20 are reported as inserted. An empty page
            // only clears the loader.
            commentsList.getAdapter().notifyItemRangeInserted(0 + captionPlus, array.size());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                closeActivity();
                break;

            case R.id.sendComment:
                // Blank or whitespace-only input is ignored, and the trimmed text is what gets
                // sent.
                if (commentEditText.getText().toString().trim().length() > 0) {
                    final Comment newComment = ZenrilixUtils.createNewComment(post.object_id, commentEditText.getText().toString().trim());
                    newComment.isSaving = true;
                    // The comment is added before the save completes, so it shows immediately in
                    // its saving state.
                    comments.add(newComment);
                    commentEditText.getText().clear();
                    ZenrilixUtils.hideKeyboard(this);
                    FirebaseUtils.addNewComment(post, newComment, new CommentsListener() {
                        @Override
                        public void done() {
                            ZenrilixApplication.analytics.sentComment(post.album.album_name, post.album.object_id, post.object_id, from);
                            newComment.isSaving = false;
                            // Redraws the saved comment's row 1300 ms after the save so its saving
                            // state updates.
                            commentsList.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    commentsList.getAdapter().notifyItemChanged(comments.indexOf(newComment));
                                }
                            }, 1300);
                        }

                        @Override
                        public void failed(Comment comment) {
                            // The position is looked up when the failure arrives, because pages
                            // inserted at the top may have moved the comment since it was added.
                            int position = comments.indexOf(newComment);
                            if (position != -1) {
                                comments.remove(position);
                                commentsList.getAdapter().notifyItemRemoved(position);
                            }
                            // The failed text goes back into the input only if the user has not
                            // typed something new meanwhile.
                            if (commentEditText.getText().length() == 0) {
                                commentEditText.setText(newComment.text);
                            }
                            Toast.makeText(CommentsActivity.this, "Comment could not be sent", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The first comment on an empty post has no adapter yet, so the empty screen
                    // is hidden and the list is built around the new item.
                    if (commentsList == null || commentsList.getAdapter() == null) {
                        emptyLayout.setVisibility(View.GONE);
                        commentsList.setVisibility(View.VISIBLE);
                        setList();
                    } else {
                        commentsList.getAdapter().notifyItemInserted(comments.size() - 1);
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result with request code 530 is handled; the position and the edited comment
        // come from the returned intent.
        if (resultCode == RESULT_OK && requestCode == 530) {
            int commentPosition = data.getIntExtra("comment_position", -1);
            if (commentPosition != -1) {
                Comment comment = data.getParcelableExtra("comment_id_extra");
                if (comment != null) {
                    // Only the text of the local item is updated in place; the returned comment is
                    // then passed to Firebase and that row is redrawn.
                    comments.get(commentPosition).text = comment.text;
                    FirebaseUtils.editComment(comment);
                    commentsList.getAdapter().notifyItemChanged(commentPosition);
                }
            }
        }
    }
}
