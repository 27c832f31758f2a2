/**
 * Stand-in for RxAppState's AppStateListener (com.jenzz.appstate): the callback an
 * AppStateMonitor calls when the whole app moves between foreground and background.
 */
package com.jenzz.appstate;

public interface AppStateListener {

    /**
     * Called when the first of the app's activities becomes visible.
     */
    void onAppDidEnterForeground();

    /**
     * Called when the last visible activity of the app is stopped (not for a configuration
     * change).
     */
    void onAppDidEnterBackground();
}
