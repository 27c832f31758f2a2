/*
 * Persists small pieces of app state (flags, counters, timestamps, tutorial progress and one-shot
 * prompts) in the default SharedPreferences, and keeps three serialized collections in files. Most
 * public helpers pick a fixed key and delegate to the private typed save/load pairs, which look up
 * the preferences on each call. Several readers are also writers: counters increment on read and
 * one-shot checks flip their flag, so calling them twice changes the answer. Missing keys surface
 * as per-type defaults from the constants at the bottom, and some getters translate those to -1.
 * File helpers pass through writeObjectToFile and readObjectFromFile, and their readers return an
 * empty collection rather than null.
 */
package zenrilix.app.com.zenrilix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.entities.AppVersion;

/**
 * Static helpers over the default SharedPreferences plus a few serialized files in the app-private
 * "data" directory. Every preference helper reads ZenrilixApplication.currentUser's application
 * context, so it must be set before any of these calls. commit() writes synchronously on the
 * calling thread.
 */
public class PreferencesUtils {

    /**
     * Returned by getLastDateForBestPosts when no date is stored; it is public and not final, so
     * an assignment elsewhere changes that fallback.
     */
    public static String DEFAULT_DATE_FOR_BEST_POSTS =  "13/10/2016";
    /**
     * Removes every key in the default preferences, which resets all counters, one-shot flags and
     * tutorial progress below to their missing-key defaults; the serialized files in the data
     * directory are left untouched.
     */
    public static void cleanShared() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ZenrilixApplication.currentUser.getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * The int, boolean, String and Set overloads share this name, so the argument type picks how
     * the key is stored. Reading a key back with a different type than it was stored with makes
     * SharedPreferences throw ClassCastException.
     */
    private static void savePreferences(String preference, int val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ZenrilixApplication.currentUser.getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(preference, val);
        editor.commit();
    }

    private static void saveLongPreferences(String preference, long val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ZenrilixApplication.currentUser.getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(preference, val);
        editor.commit();
    }

    /**
     * Missing int keys read as 0, which the counters below rely on so that their first increment
     * gives 1.
     */
    private static int loadPreferences(String preference) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ZenrilixApplication.currentUser.getApplicationContext());
        return sp.getInt(preference, 0);
    }

    public static void savePreferences(String preference, boolean val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ZenrilixApplication.currentUser.getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(preference, val);
        editor.commit();
    }

    private static boolean loadPreferencesBoolean(String preference) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ZenrilixApplication.currentUser.getApplicationContext());
        return sp.getBoolean(preference, false);
    }

    private static long loadLongPreferences(String preference) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ZenrilixApplication.currentUser.getApplicationContext());
        // An absent long reads as PREFERENCE_NOT_EXIST (-99), so a stored -99 cannot be told apart
        // from no value.
        return sp.getLong(preference, PREFERENCE_NOT_EXIST);
    }

    private static void savePreferences(String preference, Set<String> vals) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ZenrilixApplication.currentUser.getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(preference, vals);
        editor.commit();
    }

    private static Set<String> loadPreferencesStringSet(String preference) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ZenrilixApplication.currentUser.getApplicationContext());
        // Returns null when the key is absent, unlike the other loaders, which supply a default
        // value.
        return sp.getStringSet(preference, null);
    }

    public static void deletePreferences(String preference) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ZenrilixApplication.currentUser.getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(preference);
        editor.commit();
    }

    private static boolean loadPreferencesBoolean(String preference, boolean defVal) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ZenrilixApplication.currentUser.getApplicationContext());
        return sp.getBoolean(preference, defVal);
    }

    private static void savePreferences(String preference, String val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ZenrilixApplication.currentUser.getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(preference, val);
        editor.commit();
    }

    private static String loadPreferencesString(String preference) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ZenrilixApplication.currentUser.getApplicationContext());
        // Absent strings read as PREFERENCE_NOT_EXIST_STRING, which the callers then test with
        // isEmpty.
        return sp.getString(preference, PREFERENCE_NOT_EXIST_STRING);
    }

    public static void initBestPostsCompleted() {
        savePreferences("best_posts_init", true);
    }

    public static boolean isNewVersionAvailable(AppVersion version) {
        // Only versions above 64 are considered. Example: stored 70 and version_num 72 gives true
        // and stores 72; a second call with 72 then returns false, so the popup is offered once
        // per newer version. version_num is narrowed to int when stored.
        if (version.version_num > 64) {
            if (loadPreferences("last_version_popup") < version.version_num) {
                savePreferences("last_version_popup", (int)version.version_num);
                return true;
            }
        }
        return false;
    }

    /**
     * Takes its own Context instead of ZenrilixApplication.currentUser, so it can run before
     * currentUser is set; it writes the same key that initBestPostsCompleted sets to true.
     */
    public static void initBestPostsAsFalse(Context pic) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(pic.getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("best_posts_init", false);
        editor.commit();

    }

    public static boolean isDoneWithBestPosts() {

        // A missing key reads as PREFERENCE_NOT_EXIST_BOOLEAN, which is false.
        return loadPreferencesBoolean("best_posts_init", PREFERENCE_NOT_EXIST_BOOLEAN);
    }

    public static String getLastDateForBestPosts() {
        String strVal = loadPreferencesString("best_posts_update_date");
        // An absent key yields the empty default, so the fallback date is returned until
        // saveLastDateForBestPosts stores one.
        if (strVal == null || strVal.isEmpty())
            return DEFAULT_DATE_FOR_BEST_POSTS;
        else
            return strVal;
    }

    public static void saveLastDateForBestPosts(String date) {
        savePreferences("best_posts_update_date", date);
    }

    public static boolean isUnsavedNotificationEnabled() {
        // This and the two toggles below default to enabled when nothing has been saved.
        return loadPreferencesBoolean("unsaved_notification_shared_preference", true);
    }

    public static void saveUnsavedNotificationStatus(boolean enabled) {
        savePreferences("unsaved_notification_shared_preference", enabled);
    }

    public static boolean isNotificationEnabled() {
        return loadPreferencesBoolean("notification_shared_preference", true);
    }

    public static void saveNotificationStatus(boolean enabled) {
        savePreferences("notification_shared_preference", enabled);
    }

    public static boolean isSaveOnDeviceEnabled() {
        return loadPreferencesBoolean("save_on_device_preference", true);
    }

    public static void changeSavePhotosStatus(boolean enabled) {
        savePreferences("save_on_device_preference", enabled);
    }

    public static void saveNumOfNotifications(int num) {
        savePreferences("number_of_notifications", num);
    }

    public static int getNumberOfNotifications() {
        return loadPreferences("number_of_notifications");
    }

    public static int getNumberOfNewFeedPosts() {
        return loadPreferences("number_of_posts");
    }

    public static void saveNumOfNewPosts(int num) {
        savePreferences("number_of_posts", num);
    }

    /**
     * Stored as a string; getLastPostsDate parses it back into a long.
     */
    public static void saveLastPostsDate(String value) {
        savePreferences("last_posts_date", value);
    }


    public static void saveLastNotificationsDate(String value) {
        savePreferences("last_notification_date", value);
    }

    /**
     * Explore, featured and trending times are stored as longs, unlike the post and notification
     * dates, which are strings.
     */
    public static void saveLastExploreUpdateDate(long value) {
        saveLongPreferences("last_explore_date", value);
    }

    public static void saveLastFeatured(long value) {
        saveLongPreferences("last_featured_update", value);
    }

    public static void saveLastTrending(long value) {
        saveLongPreferences("last_trending_update", value);
    }

    public static long getLastExploreContentDate() {
        long date = loadLongPreferences("last_explore_date");
        // Maps the -99 sentinel to -1 so callers test a single value; a genuinely stored -99 also
        // comes back as -1.
        if (date == PREFERENCE_NOT_EXIST) {
            return -1;
        } else {
            return date;
        }
    }

    public static long getLastFeaturedContentDate() {
        long date = loadLongPreferences("last_featured_update");
        if (date == PREFERENCE_NOT_EXIST) {
            return -1;
        } else {
            return date;
        }    }



    public static void addDateToSkipped(String date, Context c) {

        // Reads the whole list, adds the date only if absent, then rewrites the whole file, so
        // this method never adds the same date twice.
        ArrayList<String> skipped = readSkippedDates(c);
        if (date == null) {
            skipped = new ArrayList<String>();
        }

        if (!skipped.contains(date))
            skipped.add(date);

        writeSkippedDates(skipped, c);

    }

    public static void writeSkippedDates(ArrayList<String> skipped, Context c) {
        writeObjectToFile(c, "skippedDates.txt", skipped);
    }

    /**
     * Writes value with Java serialization to the named file of the app's data folder. Any
     * exception is swallowed.
     */
    private static void writeObjectToFile(Context c, String fileName, Object value) {
        try {
            try {
                // getDir creates the private data directory on first use, and the FileOutputStream
                // truncates any existing file before writing.
                File f = new File(c.getDir("data", Context.MODE_PRIVATE), fileName);
                FileOutputStream fos = new FileOutputStream(f);
                try {
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    // Every element must be Serializable; a NotSerializableException is an
                    // IOException, so it lands in the delete branch below.
                    oos.writeObject(value);
                    oos.close();
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                // A partly written file is deleted, so the next read starts empty rather than
                // from a broken stream.
                File f = new File(c.getDir("data", Context.MODE_PRIVATE), fileName);
                f.delete();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads back what writeObjectToFile wrote to the named file of the app's data folder. Any
     * failure gives null.
     */
    private static Object readObjectFromFile(Context c, String fileName) {
        try {
            FileInputStream fis = new FileInputStream(new File(c.getDir("data", Context.MODE_PRIVATE), fileName));
            try {
                // A missing file (FileNotFoundException), a truncated stream or an unknown class
                // all end in the catch and give null.
                return new ObjectInputStream(fis).readObject();
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static ArrayList<String> readSkippedDates(Context c) {
        Object value = readObjectFromFile(c, "skippedDates.txt");
        // The instanceof test checks only the container; elements are assumed to be strings and
        // are not checked. A null or foreign object yields a fresh empty list, so callers never
        // get null.
        ArrayList<String> skipped = value instanceof ArrayList ? (ArrayList<String>) value : null;

        if (skipped == null)
            skipped = new ArrayList<String>();

        return skipped;
    }

    /**
     * Replaces the whole stored list; there is no append.
     */
    public static void writeToAllUploads(ArrayList<String> uploads, Context c) {
        writeObjectToFile(c, "allUploads.txt", uploads);
    }

    public static ArrayList<String> readAllUploads(Context c) {
        Object value = readObjectFromFile(c, "allUploads.txt");
        ArrayList<String> skipped = value instanceof ArrayList ? (ArrayList<String>) value : null;

        if (skipped == null)
            skipped = new ArrayList<String>();

        return skipped;
    }

    /**
     * After deletion, readHashMapFromFile returns an empty map; a missing file is ignored.
     */
    public static void deleteMapFile(Context c) {
        File f = new File(c.getDir("data", Context.MODE_PRIVATE), "uploadedMap.txt");
        f.delete();
    }

    public static void writeMapToFile(HashMap<String, ArrayList<String>> skipped, Context c) {
        writeObjectToFile(c, "uploadedMap.txt", skipped);
    }


    /**
     * Returns a raw HashMap; the stored value is assumed to map keys to string lists.
     */
    public static HashMap readHashMapFromFile(Context c) {
        Object value = readObjectFromFile(c, "uploadedMap.txt");
        HashMap<String, ArrayList<String>> skipped = value instanceof HashMap ? (HashMap<String, ArrayList<String>>) value : null;

        if (skipped == null)
            skipped = new HashMap<String, ArrayList<String>>();

        return skipped;
    }

    public static long getLastTrendingContentDate() {
        long date = loadLongPreferences("last_trending_update");
        if (date == PREFERENCE_NOT_EXIST) {
            return -1;
        } else {
            return date;
        }    }

    public static long getLastNotificationsDate() {
        String date = loadPreferencesString("last_notification_date");
        // TextUtils.isEmpty covers both null and the empty default. Example: stored "1500" gives
        // 1500; stored "abc" fails in Long.valueOf and gives -1.
        if (!TextUtils.isEmpty(date)) {
            try {
                return Long.valueOf(date);
            } catch (Exception e) {

            }
        }
        return -1;
    }

    public static long getLastPostsDate() {
        String date = loadPreferencesString("last_posts_date");
        if (!TextUtils.isEmpty(date)) {
            try {
                return Long.valueOf(date);
            } catch (Exception e) {

            }
        }
        return -1;
    }

    public static int getNumOfCreate() {
        // Increments before returning, so the first call returns 1 and each later call returns one
        // more than the last.
        int num = loadPreferences("count_create_album") + 1;
        savePreferences("count_create_album", num);
        return num;
    }

    public static void setFirstTime() {
        // isSecondTime adds one on each call and is true only when the sum is 2.
        savePreferences("second_time", 1);
    }

    public static boolean isSecondTime() {
        // Trace: with nothing set, 0+1=1 gives false; after setFirstTime, 1+1=2 gives true; the
        // next call stores 3 and gives false. Each call writes, so without another setFirstTime
        // only one call sees true.
        int num = loadPreferences("second_time") + 1;
        savePreferences("second_time", num);
        return num == 2;
    }


    public static void showLikePopUp(Context c) {

        // Shows the popup at most once: only when the current user's like_message is empty and the
        // like_popup flag is unset, and the flag is stored right after showing.
        if (TextUtils.isEmpty(ZenrilixApplication.currentUser.getCurrentUser().like_message) && !loadPreferencesBoolean("like_popup")){

            ZenrilixUtils.showLikePopUp(c);
            savePreferences("like_popup", true);
        }
    }

    public static boolean needSaveAlbumTutorial(Context c) {
        // No method here writes save_to_albums, so this stays true until something stores false
        // under that key; the two tutorial checks below behave the same way with their keys.
        if (loadPreferencesBoolean("save_to_albums", true)) {


            return true;
        }
        return false;

    }

    public static boolean needMyStoriesTutorial(Context c) {
        if (loadPreferencesBoolean("need_my_stories_tut", true)) {


            return true;
        }
        return false;

    }

    public static boolean needToShowSelectionScreenTutorial(Context c) {
        if (loadPreferencesBoolean("need_to_show_selection_tut", true)) {


            return true;
        }
        return false;

    }

    public static int getNextUniqueInt() {

        // Values below 1, including the 0 of a missing key, restart at 1; otherwise the stored
        // value plus one is saved and returned, giving 1, 2, 3 across calls.
        int num = loadPreferences("unqiue_int");

        if (num >= 1)
            num++;

        else
            num = 1;

        savePreferences("unqiue_int", num);

        return num;

    }

    public static boolean shouldShowSaveQuickUploadsTutorial() {
        if (loadPreferencesBoolean("quick_uploads_button_tut", true)) {

            return true;
        }
        return false;
    }

    public static boolean shouldShowStoryTutorial() {
        if (loadPreferencesBoolean("album_page_story_tut", true)) {
            return true;
        }
        return false;
    }

    public static boolean shouldShowGalleryPermissionOnStart() {
        // One-shot: the first call returns true and stores false, and every later call returns
        // false until the preferences are cleared; isFirstSession works the same way.
        if (loadPreferencesBoolean("show_gallery_permission", true)) {
            savePreferences("show_gallery_permission", false);
            return true;
        }
        return false;
    }

    public static boolean isFirstSession(Context c) {
        if (loadPreferencesBoolean("is_first_session", true)) {
            savePreferences("is_first_session", false);
            return true;
        }
        return false;
    }


    public static boolean didFinishTutorial() {
        return loadPreferencesBoolean("finish_tutorial", false);
    }

    public static int getNextTutorialStep() {
        // Starts at 0 when nothing has been saved.
        return loadPreferences("current_step");
    }

    public static void savePrivateTutorialShown() {
        savePreferences("private_tut", true);
    }

    public static boolean didShowedPrivateTutAlready() {
        return loadPreferencesBoolean("private_tut", false);
    }

    public static void saveNextTutorialStep(int current) {
        // Stores current + 1 until that would exceed 3; then finishTutorial is set and
        // current_step keeps its last value. Example: 2 stores 3, while 3 marks the tutorial
        // finished.
        current = current + 1;

        if (current > 3)
            finishTutorial();
        else
            savePreferences("current_step", current);

    }

    public static long getTermsVersion() {
        // Unlike the date getters, this returns the raw -99 sentinel when no terms version has
        // been saved.
        return loadLongPreferences("terms_version");
    }

    public static void saveTermsVersion(long version) {
        saveLongPreferences("terms_version", version);
    }

    public static void finishTutorial() {
        savePreferences("finish_tutorial", true);
    }

    public static boolean  saveTimezone(String v) {
       // Saves v and returns true when no zone is stored or v differs from the stored one; returns
       // false when it is unchanged. Example: nothing stored and v "A" gives true, and then "A"
       // again gives false.
       String val = loadPreferencesString("last_timezone");

        if (!TextUtils.isEmpty(val)) {
            if (!val.equals(v)) {
                savePreferences("last_timezone", v);
                return true;
            }
            else
                return false;
        }

        else {
            savePreferences("last_timezone", v);
            return true;
        }
    }

    /**
     * Missing-key defaults used by the loaders. They are public and not final, so reassigning one
     * changes every later read of an absent key.
     */
    public static String PREFERENCE_NOT_EXIST_STRING = "";
    public static boolean PREFERENCE_NOT_EXIST_BOOLEAN = false;
    public static int PREFERENCE_NOT_EXIST = -99;

}
