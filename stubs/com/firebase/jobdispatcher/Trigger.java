/**
 * Stand-in for Firebase JobDispatcher's Trigger (com.firebase.jobdispatcher): when a job may run.
 * The library returns a separate JobTrigger type; here Trigger itself holds the execution window
 * so that `Trigger t = Trigger.executionWindow(start, end)` compiles as the app writes it.
 */
package com.firebase.jobdispatcher;

public final class Trigger {

    final int windowStart;
    final int windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    /**
     * The job may run from windowStart seconds after it is scheduled until windowEnd seconds after
     * it. The stand-in runs it when the window opens.
     */
    public static Trigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0) {
            throw new IllegalArgumentException("Window start can't be less than 0");
        } else if (windowEnd < windowStart) {
            throw new IllegalArgumentException("Window end can't be less than window start");
        }
        return new Trigger(windowStart, windowEnd);
    }
}
