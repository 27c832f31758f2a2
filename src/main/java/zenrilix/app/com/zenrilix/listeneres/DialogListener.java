/*
 * Single-method callback that delivers one text string.
 */
package zenrilix.app.com.zenrilix.listeneres;

public interface DialogListener {
    void done(String text);
}
