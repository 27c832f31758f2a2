/**
 * Stand-in for Firebase JobDispatcher's JobParameters (com.firebase.jobdispatcher): the job a
 * JobService is asked to run, handed back through JobService.jobFinished. Job implements it.
 */
package com.firebase.jobdispatcher;

public interface JobParameters {
}
