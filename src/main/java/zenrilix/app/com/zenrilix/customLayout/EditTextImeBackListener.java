/*
 * FontableEditText calls this on a back-key release, passing its current text.
 */
package zenrilix.app.com.zenrilix.customLayout;

public interface EditTextImeBackListener
{
    void onImeBack(FontableEditText editText, String backText);
}
