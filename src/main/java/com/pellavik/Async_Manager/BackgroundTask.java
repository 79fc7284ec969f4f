/*
 * Wraps a TaskRunnable in an AsyncTask that passes its first input, or null when none is given.
 * The task removes itself from AsyncManager's list whether it finishes or is cancelled, and it
 * calls back only when it finishes.
 */
package com.pellavik.Async_Manager;

import android.os.AsyncTask;

/**
 * A running TaskRunnable. A cancelled task never calls back.
 */
public class BackgroundTask<Input, Result, Progress> extends AsyncTask<Input, Progress, Result> {

    private final TaskRunnable<Input, Result, Progress> runnable;

    BackgroundTask(TaskRunnable<Input, Result, Progress> runnable) {
        this.runnable = runnable;
    }

    @Override
    protected Result doInBackground(Input... inputs) {
        try {
            return runnable.doLongOperation(inputs.length > 0 ? inputs[0] : null);
        } catch (InterruptedException e) {
            // An interrupt, such as the one cancel(true) can cause, yields null here.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        AsyncManager.tasks.remove(this);
        runnable.callback(result);
    }

    @Override
    protected void onCancelled() {
        AsyncManager.tasks.remove(this);
    }
}
