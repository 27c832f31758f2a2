package zenrilix.app.com.zenrilix.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Debug crash handler: writes the crash report (screen, device and stack trace) to the app's file
 * stack.trace and to the log, then hands the crash on to the handler that was installed before,
 * so the process still ends as usual.
 */
public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {

    public static final String REPORT_FILE = "stack.trace";
    private static final String TAG = "TopExceptionHandler";

    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final Application application;
    /**
     * Only the screen's name is kept, because this handler outlives the activity.
     */
    private final String screenName;

    public TopExceptionHandler(Activity activity, Application application) {
        this.application = application;
        this.screenName = activity != null ? activity.getClass().getSimpleName() : "";
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Each screen installs a new handler. Taking over the earlier one's delegate keeps the
        // chain one deep, so a crash is written once.
        if (current instanceof TopExceptionHandler) {
            current = ((TopExceptionHandler) current).defaultHandler;
        }
        this.defaultHandler = current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String report = buildReport(thread, throwable);
        Log.e(TAG, report);
        writeReport(report);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    private String buildReport(Thread thread, Throwable throwable) {
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));

        StringBuilder report = new StringBuilder();
        report.append("Screen: ").append(screenName).append('\n');
        report.append("Thread: ").append(thread != null ? thread.getName() : "").append('\n');
        report.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(", Android ").append(Build.VERSION.RELEASE)
                .append(" (SDK ").append(Build.VERSION.SDK_INT).append(")\n");
        report.append("Time: ").append(System.currentTimeMillis()).append("\n\n");
        report.append(stackTrace.toString());
        return report.toString();
    }

    /**
     * Failures are only logged: the crash itself must still reach the default handler.
     */
    private void writeReport(String report) {
        if (application == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = application.openFileOutput(REPORT_FILE, Context.MODE_PRIVATE);
            out.write(report.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "Could not write the crash report", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
