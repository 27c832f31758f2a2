/**
 * Stand-in for RxAppState's AppStateMonitor (com.jenzz.appstate): watches whether the app is in
 * the foreground and tells its listeners about each change.
 */
package com.jenzz.appstate;

public interface AppStateMonitor {

    /**
     * Adds a listener for the foreground and background changes.
     */
    void addListener(AppStateListener appStateListener);

    /**
     * Starts watching the app; changes from now on reach the listeners.
     */
    void start();
}
