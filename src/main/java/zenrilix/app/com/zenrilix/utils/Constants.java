package zenrilix.app.com.zenrilix.utils;

/**
 * Service settings: the Algolia search application and its search-only key, the Firebase Storage
 * bucket and the Mixpanel project token. The values are placeholders for a stand-in setup; a real
 * deployment puts its own project's values here.
 */
public final class Constants {

    private static final String ALGOLIA_APP_ID = "STANDINAPP";
    private static final String ALGOLIA_API_KEY = "standin-search-only-key";
    private static final String BUCKET_NAME = "gs://zenrilix-standin.appspot.com";
    private static final String MIXPANEL_TOKEN = "standin-mixpanel-token";

    private Constants() {
    }

    /**
     * The Algolia client derives its host names from this id.
     */
    public static String getAlgoliaAppId() {
        return ALGOLIA_APP_ID;
    }

    public static String getAlgoliaApiKey() {
        return ALGOLIA_API_KEY;
    }

    /**
     * A gs:// URL, as FirebaseStorage.getReferenceFromUrl expects.
     */
    public static String getBucketName() {
        return BUCKET_NAME;
    }

    public static String getMixPanelToken() {
        return MIXPANEL_TOKEN;
    }
}
