/*
 * Drives ReportActivity from each of its entry points and checks what lands in the database. A
 * reply to a team message is stored under feedback with the original message and picture url. A
 * report from the album menu goes under reports/albums/<album id>, and a comment report goes under
 * reports/comments/<comment id> rather than under its post. Every test goes through send, which
 * builds the screen from the intent another screen started, types the text, taps Done and steps
 * through the thank-you and the close. Empty text still closes the same way but writes nothing,
 * which the assertNull checks cover.
 */
package zenrilix.app.com.zenrilix.notifications;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.MenuActivity;
import zenrilix.app.com.zenrilix.ui.MessageActivity;
import zenrilix.app.com.zenrilix.ui.ReportActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenrilix.app.com.zenrilix.Db.map;

/**
 * A message from the team and its reply (MessageActivity -> ReportActivity -> feedback/<key>),
 * and report abuse (menu -> ReportActivity -> reports/<kind>/<id>/<key>).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportAndFeedbackTest {

    /**
     * Types the text and taps Done, then waits for the thank-you and the close.
     */
    private static ReportActivity send(Intent opened, String text) {
        // Built from the intent the caller captured, so it carries exactly the extras the opening
        // screen put on it.
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, opened).setup().get();
        ((EditText) report.findViewById(R.id.report_text)).setText(text);
        report.findViewById(R.id.doneButton).performClick();
        // The thank-you must show after 200 ms of clock time, and the finish only after 2 more
        // seconds, so the two steps of the delayed close are checked apart.
        Db.passTime(Duration.ofMillis(200));
        assertEquals(report.getString(R.string.thank_you), ((TextView) report.findViewById(R.id.doneText)).getText().toString());
        Db.passTime(Duration.ofSeconds(2));
        assertTrue(report.isFinishing());
        return report;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> onlyChild(String path) {
        // The child key is generated by the writer, so the entry is found by being the only one; a
        // second write fails the size check.
        Map<String, Object> children = (Map<String, Object>) Db.get(path);
        assertEquals(1, children.size());
        return (Map<String, Object>) children.values().iterator().next();
    }

    @Test
    public void replyToATeamMessageIsSentAsFeedback() {
        User me = Accounts.signUp("dana");
        // The extras mirror what a team-message notification puts on MessageActivity: the message
        // text and a picture url.
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class);
        fromNotification.putExtra("message_extra", "How do you like the new albums?");
        fromNotification.putExtra("pic_extra", "https://pics.example/news.jpeg");
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, fromNotification).setup().get();
        assertEquals("How do you like the new albums?", ((TextView) message.findViewById(R.id.message)).getText().toString());
        // A picture url on the intent makes the picture view visible.
        assertEquals(View.VISIBLE, message.findViewById(R.id.item_pic).getVisibility());

        message.findViewById(R.id.reply).performClick();
        // The Reply button starts ReportActivity, and that intent goes to send unchanged, carrying
        // whatever MessageActivity passed on.
        Intent reply = shadowOf(message).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), reply.getComponent().getClassName());
        send(reply, "Love them");

        // The whole stored map is compared, so an extra or missing field fails; the original
        // message and picture url have travelled from MessageActivity through ReportActivity's
        // intent.
        assertEquals(map("email", "dana@example.com", "text", "Love them", "user_id", me.object_id,
                "original_message", "How do you like the new albums?", "pic_url", "https://pics.example/news.jpeg"),
                onlyChild("feedback"));
    }

    @Test
    public void emptyFeedbackClosesWithoutSending() {
        Accounts.signUp("dana");
        Intent talkToUs = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class);
        // A bare ReportActivity with feedback_type 1 and no message or id extras.
        talkToUs.putExtra("feedback_type", 1);

        send(talkToUs, "");

        // Nothing is written under feedback at all, not even an entry with empty text.
        assertNull(Db.get("feedback"));
    }

    @Test
    public void reportFromTheAlbumMenuIsStoredUnderTheAlbum() {
        User me = Accounts.signUp("dana");
        Intent menuIntent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class);
        // The menu is opened on album A1 from the album page, so the report it starts names that
        // album.
        menuIntent.putExtra("album", new Album("Trip", "A1"));
        menuIntent.putExtra("enter_from", "album page");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();
        // Lets the menu's own database reads answer before its rows are clicked.
        Db.settle();

        menu.findViewById(R.id.reportLayout).performClick();
        Intent report = shadowOf(menu).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        send(report, "Spam pictures");

        // The report stores the typed text as reason, where feedback stores it as text.
        assertEquals(map("email", "dana@example.com", "reason", "Spam pictures", "user_id", me.object_id), onlyChild("reports/albums/A1"));
    }

    @Test
    public void reportOfACommentGoesUnderTheCommentAndAnEmptyReportIsNotSent() {
        Accounts.signUp("dana");
        // as the comments' menu opens it: the post id and the comment id
        Intent comment = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class);
        // Type 0 with both a post id and a comment id; the comment id decides the path, so nothing
        // goes under post P1.
        comment.putExtra("feedback_type", 0);
        comment.putExtra("post_id_extra", "P1");
        comment.putExtra("comment_id_extra", "C1");
        send(comment, "Rude");
        Intent post = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class);
        post.putExtra("feedback_type", 0);
        post.putExtra("post_id_extra", "P2");
        // A post-only report with empty text; because nothing is written, reports/posts stays
        // absent as a whole.
        send(post, "");

        assertEquals("Rude", onlyChild("reports/comments/C1").get("reason"));
        assertNull(Db.get("reports/posts"));
    }
}
