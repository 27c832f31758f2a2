/*
 * Robolectric tests that drive the comment screens the way a user does and then check both the
 * screen and what was written to Db. Each test signs up its users through Accounts. The user
 * signed up last is the one acting on the screens, until the ownership test signs olive in. A test
 * assigns olive first, because the helpers build from that field. oliveHasAPostWithComments then
 * stores the post and its comments and sets postId. openComments starts CommentsActivity from that
 * post, and shownTexts and longPress read the list rows and the long-press menu. Started
 * activities and results are captured and fed back by hand, because Robolectric does not launch
 * them.
 */
package zenrilix.app.com.zenrilix.social;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.CommentsActivity;
import zenrilix.app.com.zenrilix.ui.CommentsMenuActivity;
import zenrilix.app.com.zenrilix.ui.EditCommentsActivity;
import zenrilix.app.com.zenrilix.ui.PostsBrowserActivity;
import zenrilix.app.com.zenrilix.ui.ReportActivity;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenrilix.app.com.zenrilix.Db.map;

/**
 * Comments: CommentsActivity (opened from a post's comments icon, or with the extras
 * ZenrilixUtils.callComments gives) ->
 * CommentsConnector -> CommentsLogic, the comment menu of CommentsAdapter, EditCommentsActivity,
 * ReportActivity and CommentsMenuActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /**
     * Set by oliveHasAPostWithComments, or directly by a test through Backend.albumWithPost.
     * openComments and the assertions build their Db paths from it.
     */
    private String postId;
    /**
     * Must be assigned before oliveHasAPostWithComments or openComments runs, because both read
     * olive.object_id.
     */
    private User olive;

    /**
     * olive's post with the caption "Sunset" and the comments already on it, as the app writes
     * them (comments/<post>/comments and num_of_comments). Each comment is {id, user, text}.
     */
    private void oliveHasAPostWithComments(Object[]... comments) {
        // Every test uses album "A1", but Backend.albumWithPost makes a new post key each time, so
        // posts from earlier tests in the same process do not clash.
        postId = Backend.albumWithPost(olive, "A1", "Sunset");
        long createdAt = 1600000000000L;
        for (Object[] comment : comments) {
            User user = (User) comment[1];
            // The timestamp is raised before each write, so comments get increasing times in
            // argument order. For two comments that is 1600000001000 then 1600000002000, which is
            // why the list shows "Wow" before "Thanks!".
            createdAt += 1000;
            Db.put("comments/" + postId + "/comments/" + comment[0], map("object_id", comment[0], "post_id", postId,
                    "text", comment[2], "created_at", createdAt,
                    "user", map("object_id", user.object_id, "user_name", user.user_name, "profile_pic", "")));
        }
        // The stored count is the number of seeded comments as a long, so two comments give 2L.
        // The posts browser renders this as "2 comments".
        Db.put("comments/" + postId + "/num_of_comments", (long) comments.length);
    }

    private CommentsActivity openComments() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class);
        // The post passed in the extra is the one just read back from Db, so it matches what the
        // screen later looks up under posts/<id>.
        intent.putExtra("post_id_extra", Db.get("posts/" + postId, Posts.class));
        intent.putExtra("post_id_owner", olive.object_id);
        intent.putExtra("enter_from", "feed");
        intent.putExtra("is_from_icon", false);
        // setup() takes the activity through create, start and resume. Db.settle follows so that
        // the comment load the screen starts has finished before callers inspect it.
        CommentsActivity screen = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        Db.settle();
        return screen;
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.commentsList);
    }

    private static List<String> shownTexts(Activity screen) {
        RecyclerView list = list(screen);
        // getChildCount counts only the rows currently laid out, not every adapter item. That is
        // why tests scroll before they check the last comment.
        String[] texts = new String[list.getChildCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = ((TextView) list.getChildAt(i).findViewById(R.id.comment_text)).getText().toString();
        }
        return Arrays.asList(texts);
    }

    /**
     * Long-presses the comment showing text, as the user opens its menu.
     */
    private static List<String> longPress(Activity screen, String text) {
        // Screen.row picks the list row whose comment_text equals text. The long click goes to
        // that row's comment_layout, which is where the menu is attached.
        Screen.row(list(screen), R.id.comment_text, text).findViewById(R.id.comment_layout).performLongClick();
        Db.settle();
        // Returns the menu item titles in the order they are shown, so tests can compare them to
        // an exact list.
        return Screen.popupMenu();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listThenAddATrimmedCommentButNotABlankOne() {
        olive = Accounts.signUp("olive");
        User eli = Accounts.signUp("eli");
        User me = Accounts.signUp("dana");
        oliveHasAPostWithComments(new Object[]{"c1", eli, "Wow"}, new Object[]{"c2", olive, "Thanks!"});
        // The comments are reached the way a user reaches them, from the post in the posts
        // browser. This also lets the test check that the browser's count follows the new comment
        // at the end.
        PostsBrowserActivity browser = LikesTest.openPost(Db.get("posts/" + postId, Posts.class));
        TextView count = browser.findViewById(R.id.num_of_comments);
        assertEquals("2 comments", count.getText().toString());

        browser.findViewById(R.id.commentsIcon).performClick();
        // The icon only fires an intent. The test takes the captured intent and builds
        // CommentsActivity from it, so it also checks the extras the browser sends.
        Intent opened = shadowOf(browser).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), opened.getComponent().getClassName());
        CommentsActivity screen = Robolectric.buildActivity(CommentsActivity.class, opened).setup().get();
        Db.settle();
        // The post's caption is the first row, ahead of the comments in time order.
        assertEquals(Arrays.asList("Sunset", "Wow", "Thanks!"), shownTexts(screen));

        EditText input = screen.findViewById(R.id.commentEditText);
        // Only spaces: sending must write nothing, so the stored comments still number 2.
        input.setText("   ");
        screen.findViewById(R.id.sendComment).performClick();
        Db.settle();
        assertEquals(2, ((Map<String, Object>) Db.get("comments/" + postId + "/comments")).size());

        input.setText("  nice shot  ");
        screen.findViewById(R.id.sendComment).performClick();
        Db.settle();

        Map<String, Object> comments = (Map<String, Object>) Db.get("comments/" + postId + "/comments");
        assertEquals(3, comments.size());
        // Dropping the two seeded keys leaves only the key generated for the new comment.
        comments.remove("c1");
        comments.remove("c2");
        String commentId = comments.keySet().iterator().next();
        Map<String, Object> comment = (Map<String, Object>) comments.get(commentId);
        // The stored text has its surrounding spaces trimmed from "  nice shot  ".
        assertEquals("nice shot", comment.get("text"));
        assertEquals(me.object_id, ((Map<String, Object>) comment.get("user")).get("object_id"));
        assertEquals(3L, Db.get("comments/" + postId + "/num_of_comments"));
        // olive's notification is stored under the key <post>_<comment>_comment.
        Map<String, Object> notification = (Map<String, Object>) Db.get("notifications/" + olive.object_id + "/" + postId + "_" + commentId + "_comment");
        assertEquals("comment", notification.get("type"));
        assertEquals("nice shot", ((Map<String, Object>) notification.get("comment")).get("text"));
        assertEquals(olive.object_id, Backend.pushes("comment").get(0).get("user_id"));
        Map<String, Object> respond = Db.tasks("respond").get(0);
        assertEquals(commentId, respond.get("comment_id"));
        assertEquals(postId, ((Map<String, Object>) respond.get("post")).get("object_id"));
        assertEquals("", input.getText().toString());
        RecyclerView list = list(screen);
        // Four items: the caption row plus three comments.
        assertEquals(4, list.getAdapter().getItemCount());
        // Scrolling to the end brings the new row into the laid-out children that shownTexts
        // reads.
        list.scrollToPosition(3);
        Db.settle();
        List<String> shown = shownTexts(screen);
        assertEquals("nice shot", shown.get(shown.size() - 1));
        // The posts browser still open underneath shows the new count too.
        assertEquals("3 comments", count.getText().toString());
    }

    @Test
    public void aPostWithoutCommentsShowsTheEmptyScreenUntilTheFirstIsSent() {
        olive = Accounts.signUp("olive");
        Accounts.signUp("dana");
        // An empty caption and no comments are stored, so the screen starts with nothing to list.
        postId = Backend.albumWithPost(olive, "A1", "");
        CommentsActivity screen = openComments();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(View.GONE, list(screen).getVisibility());

        ((EditText) screen.findViewById(R.id.commentEditText)).setText("first!");
        screen.findViewById(R.id.sendComment).performClick();
        Db.settle();

        assertEquals(View.GONE, screen.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(Collections.singletonList("first!"), shownTexts(screen));
        assertEquals(1L, Db.get("comments/" + postId + "/num_of_comments"));
    }

    @Test
    public void commentsOfADeletedPostSayItIsGoneAndClose() {
        olive = Accounts.signUp("olive");
        Accounts.signUp("dana");
        oliveHasAPostWithComments(new Object[]{"c1", olive, "Thanks!"});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class);
        intent.putExtra("post_id_extra", Db.get("posts/" + postId, Posts.class));
        // The post is deleted only after its object went into the extra. The screen therefore
        // opens with a post that no longer exists in Db.
        Db.put("posts/" + postId, null);
        intent.putExtra("post_id_owner", olive.object_id);
        intent.putExtra("enter_from", "notifications");
        CommentsActivity screen = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        Db.settle();

        // The screen answers the missing post with an alert. Confirming it finishes the activity.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.post_deleted),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Db.settle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void olderCommentsComeTwentyAtATimeWhenScrolledToTheTop() {
        olive = Accounts.signUp("olive");
        User eli = Accounts.signUp("eli");
        Accounts.signUp("dana");
        // 25 comments, c1 to c25, all by eli.
        Object[][] comments = new Object[25][];
        for (int i = 0; i < comments.length; i++) {
            comments[i] = new Object[]{"c" + (i + 1), eli, "comment " + (i + 1)};
        }
        oliveHasAPostWithComments(comments);
        CommentsActivity screen = openComments();
        RecyclerView list = list(screen);
        // the caption and the newest 20, opened at the bottom
        assertEquals(21, list.getAdapter().getItemCount());
        List<String> shown = shownTexts(screen);
        assertEquals("comment 25", shown.get(shown.size() - 1));

        list.smoothScrollToPosition(0);
        // Time is moved on so the smooth scroll reaches the top and the request for older comments
        // completes.
        Db.passTime(Duration.ofSeconds(2));

        // 26 is the caption plus all 25 comments after the 5 older ones are added.
        assertEquals(26, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        Db.settle();
        assertEquals(Arrays.asList("Sunset", "comment 1", "comment 2"), shownTexts(screen).subList(0, 3));
    }

    @Test
    public void editOwnCommentSavesOnlyAChangedNonEmptyText() {
        olive = Accounts.signUp("olive");
        User me = Accounts.signUp("dana");
        oliveHasAPostWithComments(new Object[]{"c1", me, "nice shot"});
        CommentsActivity screen = openComments();

        // The current user's own comment on someone else's post offers Delete and Edit, but not
        // Report.
        assertEquals(Arrays.asList("Delete", "Edit"), longPress(screen, "nice shot"));
        Screen.tapPopupMenu("Edit");
        ShadowActivity.IntentForResult editing = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(EditCommentsActivity.class.getName(), editing.intent.getComponent().getClassName());

        // unchanged, then emptied: closed without a result
        for (String text : new String[]{" nice shot ", "  "}) {
            // A fresh editor is built from the same captured intent on each try. Its field is
            // always prefilled with the stored text.
            EditCommentsActivity edit = Robolectric.buildActivity(EditCommentsActivity.class, editing.intent).setup().get();
            assertEquals("nice shot", ((EditText) edit.findViewById(R.id.commentEditText)).getText().toString());
            ((EditText) edit.findViewById(R.id.commentEditText)).setText(text);
            edit.findViewById(R.id.saveLayout).performClick();
            assertTrue(edit.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        }

        EditCommentsActivity edit = Robolectric.buildActivity(EditCommentsActivity.class, editing.intent).setup().get();
        ((EditText) edit.findViewById(R.id.commentEditText)).setText(" even nicer ");
        edit.findViewById(R.id.saveLayout).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The editor's result is handed back to the comments screen by hand, since Robolectric
        // does not deliver it.
        shadowOf(screen).receiveResult(editing.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        Db.settle();

        // The saved text is trimmed, and the comment keeps its author.
        assertEquals("even nicer", Db.get("comments/" + postId + "/comments/c1/text"));
        assertEquals(me.object_id, Db.get("comments/" + postId + "/comments/c1/user/object_id"));
        assertEquals(Arrays.asList("Sunset", "even nicer"), shownTexts(screen));
    }

    @Test
    public void deleteOwnCommentAfterConfirming() {
        olive = Accounts.signUp("olive");
        User me = Accounts.signUp("dana");
        oliveHasAPostWithComments(new Object[]{"c1", me, "nice shot"}, new Object[]{"c2", olive, "Thanks!"});
        // the notification olive got when the comment was added
        Db.put("notifications/" + olive.object_id + "/" + postId + "_c1_comment", map("type", "comment"));
        CommentsActivity screen = openComments();

        longPress(screen, "nice shot");
        Screen.tapPopupMenu("Delete");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.delete_sure_comment),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Db.settle();

        // Only c1 goes; c2 and the rest of the thread remain.
        assertNull(Db.get("comments/" + postId + "/comments/c1"));
        assertNotNull(Db.get("comments/" + postId + "/comments/c2"));
        assertEquals(1L, Db.get("comments/" + postId + "/num_of_comments"));
        // Deleting also removes the notification olive got for that comment.
        assertNull(Db.get("notifications/" + olive.object_id + "/" + postId + "_c1_comment"));
        Map<String, Object> task = Db.tasks("delete_respond").get(0);
        // This task uses the keys commentId and post_id, unlike the comment_id key of the respond
        // task.
        assertEquals("c1", task.get("commentId"));
        assertEquals(postId, task.get("post_id"));
        assertEquals(Arrays.asList("Sunset", "Thanks!"), shownTexts(screen));
    }

    @Test
    public void othersCommentsAreReportedAndOnlyThePostOwnerDeletesThem() {
        olive = Accounts.signUp("olive");
        User eli = Accounts.signUp("eli");
        User me = Accounts.signUp("dana");
        oliveHasAPostWithComments(new Object[]{"c1", eli, "Wow"});
        CommentsActivity screen = openComments();

        // A comment by someone else, on someone else's post, offers only Report.
        assertEquals(Collections.singletonList("Report"), longPress(screen, "Wow"));
        Screen.tapPopupMenu("Report");
        Intent reporting = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), reporting.getComponent().getClassName());
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, reporting).setup().get();
        ((EditText) report.findViewById(R.id.report_text)).setText("spam");
        report.findViewById(R.id.doneButton).performClick();
        Db.settle();
        @SuppressWarnings("unchecked")
        Map<String, Object> reports = (Map<String, Object>) Db.get("reports/comments/c1");
        // The report is stored under a generated key below reports/comments/c1. That is why the
        // test reads the first value.
        assertEquals(map("email", "dana@example.com", "reason", "spam", "user_id", me.object_id), reports.values().iterator().next());

        // olive, the post's owner, opens the same comments
        FirebaseAuth.getInstance().signInWithEmailAndPassword("olive@example.com", Accounts.PASSWORD);
        ZenrilixUtils.setActiveUser(olive);
        Db.settle();
        screen = openComments();
        // The post's owner gets Delete as well as Report on another user's comment.
        assertEquals(Arrays.asList("Report", "Delete"), longPress(screen, "Wow"));
        Screen.tapPopupMenu("Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Db.settle();
        assertNull(Db.get("comments/" + postId + "/comments/c1"));
        // Deleting the only comment brings the stored count down to 0L.
        assertEquals(0L, Db.get("comments/" + postId + "/num_of_comments"));
    }

    @Test
    public void muteAndUnmuteFromTheCommentsMenu() {
        olive = Accounts.signUp("olive");
        User me = Accounts.signUp("dana");
        oliveHasAPostWithComments(new Object[]{"c1", me, "nice shot"});
        // the backend subscribed the commenter to the post's comments
        Db.put("comments/" + postId + "/subscribers/" + me.object_id, true);
        CommentsActivity screen = openComments();

        // First pass: the user is subscribed, the label reads mute, and a click stores false.
        // Second pass: the label reads turn on, and a click stores true again.
        for (boolean subscribed : new boolean[]{true, false}) {
            screen.findViewById(R.id.muteComments).performClick();
            Intent opened = shadowOf(screen).getNextStartedActivity();
            assertEquals(CommentsMenuActivity.class.getName(), opened.getComponent().getClassName());
            CommentsMenuActivity menu = Robolectric.buildActivity(CommentsMenuActivity.class, opened).setup().get();
            Db.settle();
            assertEquals(screen.getString(subscribed ? R.string.mute_comments : R.string.turn_on_comments),
                    ((TextView) menu.findViewById(R.id.mute)).getText().toString());

            menu.findViewById(R.id.commentLayout).performClick();
            Db.settle();
            // The menu closes after each choice, while the comments screen under it stays open.
            assertTrue(menu.isFinishing());
            assertEquals(!subscribed, Db.get("comments/" + postId + "/subscribers/" + me.object_id));
        }
        assertFalse(screen.isFinishing());
    }
}
