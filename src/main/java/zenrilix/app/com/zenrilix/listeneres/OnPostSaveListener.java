/*
 * Callbacks for a post save: error, done, progress, picture URLs and a deep link.
 */
package zenrilix.app.com.zenrilix.listeneres;

public interface OnPostSaveListener {
    void error();
    void done();
    void uploadProgress(double progress);
    void getUrls(String pic, String thumb);
    void getDeepLink(String url);
}
