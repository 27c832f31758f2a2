/**
 * Stand-in for RxAppState's RxAppStateMonitor (com.jenzz.appstate): tells foreground from
 * background from the Application's activity lifecycle callbacks. The app is in the foreground
 * while at least one of its activities is started; it goes to the background when the last
 * started activity stops, unless that activity stops only to be recreated for a configuration
 * change.
 */
package com.jenzz.appstate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class RxAppStateMonitor implements AppStateMonitor {

    private final Application app;
    private final List<AppStateListener> listeners = new ArrayList<>();
    private boolean started = false;
    private boolean inForeground = false;
    private int startedActivities = 0;

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            if (!inForeground) {
                inForeground = true;
                for (AppStateListener listener : new ArrayList<>(listeners)) {
                    listener.onAppDidEnterForeground();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedActivities > 0) {
                startedActivities--;
            }
            // An activity that is recreated for a configuration change is started again at once,
            // so the app stays in the foreground.
            if (startedActivities == 0 && inForeground && !activity.isChangingConfigurations()) {
                inForeground = false;
                for (AppStateListener listener : new ArrayList<>(listeners)) {
                    listener.onAppDidEnterBackground();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private RxAppStateMonitor(Application app) {
        this.app = app;
    }

    /**
     * Creates a monitor for the given application. It watches nothing until start is called.
     */
    public static AppStateMonitor create(Application app) {
        return new RxAppStateMonitor(app);
    }

    @Override
    public void addListener(AppStateListener appStateListener) {
        listeners.add(appStateListener);
    }

    @Override
    public void start() {
        if (!started) {
            started = true;
            app.registerActivityLifecycleCallbacks(callbacks);
        }
    }
}
