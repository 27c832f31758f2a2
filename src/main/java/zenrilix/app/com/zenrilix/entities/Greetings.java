/*
 * Picks a greeting line and icon for the current user. The constructor first asks Firebase for a
 * remote greeting. It then fills two parallel lists of local texts and icons and picks one random
 * index into both, replacing `<username>` with the user's name when one is known. The local pick
 * is used only if `selectedText` is still empty at that point. A remote greeting replaces
 * `selectedText` with `%@` swapped for the user's name, sets `isFromWeb` and may set `url`.
 */
package zenrilix.app.com.zenrilix.entities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.listeneres.GreetingsListener;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class Greetings {

    /**
     * Parallel to `icons`: index i of each belongs together, so any addition must keep both lists
     * in step.
     */
    private ArrayList<String> greetingsText = new ArrayList<>();
    private ArrayList<Drawable> icons = new ArrayList<>();
    private Drawable selectedIcon;
    private boolean isFromWeb = false;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Empty unless a remote greeting supplies a non-empty link.
     */
    private String url = "";

    public String getSelectedText() {
        return selectedText;
    }

    public void setSelectedText(String selectedText) {
        this.selectedText = selectedText;
    }

    private String selectedText = "";

    public void setSelectedIcon(Drawable selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public Drawable getSelectedIcon() {
        return selectedIcon;
    }

    /**
     * Needs a `Context` for `ContextCompat.getDrawable` on each local icon.
     */
    public Greetings(final Context context) {
        FirebaseUtils.getGreetings(new GreetingsListener() {
            // Remote greeting: `%@` in the text becomes the user's name, and a blank link leaves
            // `url` unchanged. If this runs after the local pick, the text is replaced but
            // `selectedIcon` keeps the randomly chosen local icon.
            @Override
            public void done(String text, String link) {
                selectedText = text.replace("%@", ZenrilixApplication.currentUser.getCurrentUser().user_name);
                isFromWeb = true;
                if(!TextUtils.isEmpty(link)){
                    url = link;
                }
            }

            @Override
            public void noGreetings() {

            }
        });
        // Each text is added right before its icon, so the two lists share indexes.
        greetingsText.add("You will have a bright future <username>");
        icons.add(ContextCompat.getDrawable(context, R.drawable.greetings_future));
        greetingsText.add("<username>, Have you seen my dog maybe?");
        icons.add(ContextCompat.getDrawable(context,R.drawable.greetings_dog));
        greetingsText.add("Hey, I think i know you. You're <username> right?");
        icons.add(ContextCompat.getDrawable(context, R.drawable.greetings_general));
        greetingsText.add("Great to see you again <username>");
        icons.add(ContextCompat.getDrawable(context,R.drawable.greetings_great_to_see_you));
        greetingsText.add("Did you know? 2 out of 3 people are humans!");
        icons.add(ContextCompat.getDrawable(context,R.drawable.greetings_humans));
        greetingsText.add("I-Love_Big_Birds and i cannot lie!");
        icons.add(ContextCompat.getDrawable(context,R.drawable.greetings_big_bird));
        greetingsText.add("<username>, you might want to sit down, We need to talk");
        icons.add(ContextCompat.getDrawable(context,R.drawable.greetings_sit_down));
        greetingsText.add("Good you're here, now we can finally start the party");
        icons.add(ContextCompat.getDrawable(context,R.drawable.greetings_party));
        greetingsText.add("Well, look who decided to show up!");
        icons.add(ContextCompat.getDrawable(context, R.drawable.greetings_decided_to_show));
        greetingsText.add("Today I want you to be extra creative.");
        icons.add(ContextCompat.getDrawable(context,R.drawable.greetings_be_creative));
        greetingsText.add("Fun fact: You cannot snore and dream at the same time");
        icons.add(ContextCompat.getDrawable(context,R.drawable.greetings_dream_snore));
        greetingsText.add("Get crazy <username>, Create a album!");
        icons.add(ContextCompat.getDrawable(context,R.drawable.greetings_get_crazy));
        greetingsText.add("Welcome back <username>, I missed you!!!");
        icons.add(ContextCompat.getDrawable(context, R.drawable.greetings_general));
        greetingsText.add("Fun fact: When hippos are upset their sweat turns red.");
        icons.add(ContextCompat.getDrawable(context,R.drawable.greetings_hippo));
        greetingsText.add("Don't you worry <username>. Zenrilix got a place for you");
        icons.add(ContextCompat.getDrawable(context, R.drawable.greetings_general));
        greetingsText.add("How you doiinnngggg?");
        icons.add(ContextCompat.getDrawable(context,R.drawable.greetings_how_you_doin));
        greetingsText.add("Did someone told you today you are beautiful?");
        icons.add(ContextCompat.getDrawable(context,R.drawable.greetings_you_are_beautiful));
        greetingsText.add("Lookin good there <username>");
        icons.add(ContextCompat.getDrawable(context,R.drawable.greetings_looking_good));
        greetingsText.add("I forgot what i wanted to say...");
        icons.add(ContextCompat.getDrawable(context,R.drawable.greetings_forgot));
        greetingsText.add("Did you know that Zenrilix is not a real word? shhhhh");
        icons.add(ContextCompat.getDrawable(context,R.drawable.greetings_shhh));
        greetingsText.add("Zenrilix loves you <username>");
        icons.add(ContextCompat.getDrawable(context, R.drawable.greetings_love));
        // One random index selects both the text and the icon, so they match.
        int rand = ZenrilixUtils.returnRandomNumber(0, icons.size());
        // Skipped when the remote greeting has already filled `selectedText`.
        if (TextUtils.isEmpty(selectedText)) {
            selectedText = greetingsText.get(rand);
            // Without a current user, or with an empty name, the `<username>` placeholder is left
            // in the text.
            if (ZenrilixApplication.currentUser != null && ZenrilixApplication.currentUser.getCurrentUser() != null &&
                    !TextUtils.isEmpty(ZenrilixApplication.currentUser.getCurrentUser().user_name)) {
                selectedText = selectedText.replace("<username>", ZenrilixApplication.currentUser.getCurrentUser().user_name);
            }
            selectedIcon = icons.get(rand);
        }

    }
    /**
     * True once a remote greeting has been applied.
     */
    public boolean getIsFromWeb(){
        return isFromWeb;
    }
}
