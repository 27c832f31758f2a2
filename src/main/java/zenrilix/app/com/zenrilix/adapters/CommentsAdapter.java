/*
 * Lists the comments on a post. Each row uses the owner layout when the current user wrote the
 * comment and the guest layout otherwise. Binding sets the text and the author's name and picture,
 * which are refreshed from Firebase when the user is not marked isUpdated. It then sets the
 * timestamp and a long-press menu. The menu offers edit and delete on the user's own comments; on
 * others' comments it offers report, plus delete when the current user owns the post. Deleting
 * asks for confirmation, logs analytics, removes the comment from the local list and then from
 * Firebase; editing is handed to the callback.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.CircleImageView;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.Comment;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.listeneres.CommentsAdapterListener;
import zenrilix.app.com.zenrilix.listeneres.OnUserUpdateListener;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.DateUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<Comment> comments;
    private Activity mContext;
    private String TAG;
    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder.
     */
    private final int OWNER_COMMENT = 0, RESPONDER_COMMENT = 1;
    private CommentsAdapterListener callback;
    private Posts post;
    /**
     * Source label sent with delete analytics; it stays empty unless setFrom is called.
     */
    private String from = "";

    public CommentsAdapter(ArrayList<Comment> comments, String TAG, Activity activity, Posts post, CommentsAdapterListener callback)
    {
        this.comments = comments;
        this.mContext = activity;
        this.TAG = TAG;
        this.post = post;
        this.callback = callback;
    }

    /**
     * Call before any deletion so the analytics event carries the right source.
     */
    public void setFrom(String from)
    {
        this.from = from;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Both layouts use CommentViewHolder, so each must contain every view id it looks up.
        if(viewType == OWNER_COMMENT)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_owner_row, parent, false);
            return new CommentViewHolder(v);
        }
        else
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_guest_row, parent, false);
            return new CommentViewHolder(v);
        }
    }

    private boolean isUserComment(int position)
    {
        // Requires ZenrilixApplication.currentUser and each comment's user to be non-null. The match
        // is by uid.
        return ZenrilixApplication.currentUser.getUid().equals(comments.get(position).user.object_id);
    }
    
    private boolean isUserOwnerOfPost()
    {
        // The post and its user are validated first, so the uid comparison only runs on a usable
        // post owner.
        return NullUtils.checkPosts(this.post) && NullUtils.checkIfUserAlright(this.post.user) && this.post.user.object_id.equals(ZenrilixApplication.currentUser.getUid());
    }
    
    @Override
    public int getItemViewType(int position)
    {
        if(isUserComment(position))
            return OWNER_COMMENT;
        else
            return RESPONDER_COMMENT;
    }

    private void setPopUpMenu(final int position, final CommentViewHolder holder, final Comment currentComment)
    {
        // The menu is anchored to the comment's layout, not to the view that was long-pressed.
        PopupMenu popup = new PopupMenu(mContext, holder.comment_layout);
        popup.getMenuInflater().inflate(R.menu.comments_menu, popup.getMenu());
        // Own comment: edit and delete, no report. Another user's comment: report, no edit, and
        // delete only for the post's owner.
        if(isUserComment(position))
        {
            popup.getMenu().findItem(R.id.reportComment).setVisible(false);
            popup.getMenu().findItem(R.id.deleteComment).setVisible(true);
            popup.getMenu().findItem(R.id.editComment).setVisible(true);
        }
        else
        {
            popup.getMenu().findItem(R.id.editComment).setVisible(false);
            popup.getMenu().findItem(R.id.reportComment).setVisible(true);

            if(isUserOwnerOfPost())
                popup.getMenu().findItem(R.id.deleteComment).setVisible(true);
            else
                popup.getMenu().findItem(R.id.deleteComment).setVisible(false);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.reportComment: {
                        ZenrilixUtils.openReport(mContext, currentComment.post_id, currentComment.object_id, "");
                        break;
                    }
                    case R.id.deleteComment: {
                        askToDelete(currentComment, position);
                        break;
                    }
                    case R.id.editComment: {
                        callback.editComment(currentComment, position);
                        break;
                    }
                    default : {}
                }
                // The chosen action has already run; returning false just reports the click as not
                // handled.
                return false;
            }
        });
        popup.show();
    }

    private void askToDelete(final Comment currentComment, final int position)
    {
        // Uses the AppCompat light dialog theme, independent of the activity theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.Theme_AppCompat_Light_Dialog);
        builder.setMessage(mContext.getString(R.string.delete_sure_comment))
                .setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Ids stay empty when the post or its album fails the checks, so the
                        // analytics call still gets non-null strings.
                        String postId = "";
                        String albumId = "";
                        String albumTitle = "";
                        if(NullUtils.checkPosts(post) && NullUtils.checkAlbumInPost(post))
                        {
                            postId = post.object_id;
                            albumId = post.album.object_id;
                            albumTitle = post.album.album_name;
                        }
                        ZenrilixApplication.analytics.deleteComment(postId, albumTitle, albumId, from);
                        // The comment is removed locally before the server call, so it disappears
                        // at once. notifyDataSetChanged rebinds every row, which refreshes the
                        // positions captured by the row listeners after the shift.
                        comments.remove(position);
                        notifyDataSetChanged();
                        FirebaseUtils.removeNewComment(currentComment.post_id, currentComment, post.user.object_id);
                    }
                })
                .setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void setUserInformation(final CommentViewHolder vh, final Comment currentComment)
    {
        // The cached name and picture show at once; fresher values may replace them when the
        // Firebase callback returns.
        vh.user_name.setText(currentComment.user.user_name);
        BitmapUtils.setProfilePic(mContext, vh.comment_profile_pic, currentComment.user.profile_pic, true);
        // The comment object is stored as the tag so the callback can check, by identity, that
        // this row still shows it.
        vh.user_name.setTag(currentComment);
        if(!currentComment.user.isUpdated)
        {
            FirebaseUtils.updateUsernameAndProfile(currentComment.user.object_id, new OnUserUpdateListener()
            {
                @Override
                public void done(String name, String picUrl, String num)
                {
                    // A row rebound to another comment meanwhile keeps its own user.
                    if(vh.user_name.getTag() != currentComment)
                        return;
                    // Empty values from the update keep the cached name or picture.
                    if(!TextUtils.isEmpty(name))
                        vh.user_name.setText(name);

                    if(!TextUtils.isEmpty(picUrl))
                        BitmapUtils.setProfilePic(mContext, vh.comment_profile_pic, picUrl, true);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        final Comment currentComment = comments.get(position);
        final CommentViewHolder vh = (CommentViewHolder) holder;
            
        // Leading and trailing whitespace is removed for display only; the stored text is not
        // changed.
        vh.comment_text.setText(currentComment.text.trim());
        setUserInformation(vh, currentComment);

        vh.user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                ZenrilixUtils.callProfile(mContext, currentComment.user, "comments", "");
            }
        });

        vh.comment_profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZenrilixUtils.callProfile(mContext, currentComment.user, "comments", "");
            }
        });

        // A comment still being saved (isSaving with object_id "0") gets a placeholder label, and
        // this branch sets no menu listeners.
        if(currentComment.isSaving && currentComment.object_id.equals("0"))
        {
            vh.timeStamp.setText("saving comment...");
        }
        else
        {
            // Visibility is restored because a reused row may have been hidden by the branch
            // below.
            vh.timeStamp.setVisibility(View.VISIBLE);
            // created_at 0 means there is no timestamp. The label is hidden and the long-press
            // menus are removed, so no actions are offered.
            if(currentComment.created_at != 0)
            {
                // created_at is read as milliseconds since the epoch, as the Date constructor
                // expects.
                vh.timeStamp.setText(DateUtils.RelativeTime(mContext, new Date(currentComment.created_at)));
                vh.user_name.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        setPopUpMenu(position, vh, currentComment);
                        // Returning true consumes the long press.
                        return true;
                    }
                });
                
                vh.comment_layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        // Unlike the name view, this returns false, leaving the long press
                        // unconsumed.
                        setPopUpMenu(position, vh, currentComment);
                        return false;
                    }
                });
            }
            else
            {
                vh.timeStamp.setVisibility(View.GONE);
                vh.user_name.setOnLongClickListener(null);
                vh.comment_layout.setOnLongClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return comments.size();
    }

    /**
     * One holder class serves both the owner and guest layouts.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        FontableTextView comment_text, timeStamp, user_name;
        CircleImageView comment_profile_pic;
        RelativeLayout comment_layout;
        
        public CommentViewHolder(View view)
        {
            super(view);
            comment_text = (FontableTextView) view.findViewById(R.id.comment_text);
            comment_profile_pic = (CircleImageView) view.findViewById(R.id.comment_profile_pic);
            timeStamp = (FontableTextView) view.findViewById(R.id.timeStamp);
            comment_layout = (RelativeLayout) view.findViewById(R.id.comment_layout);
            user_name = (FontableTextView) view.findViewById(R.id.user_name);
        }
    }
}
