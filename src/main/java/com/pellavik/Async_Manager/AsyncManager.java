package com.pellavik.Async_Manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs TaskRunnables in the background and keeps the running ones so they can be cancelled.
 * Used from the main thread only.
 */
public class AsyncManager {

    static final List<BackgroundTask> tasks = new ArrayList<>();

    public static <Input, Result, Progress> BackgroundTask<Input, Result, Progress> runBackgroundTask(TaskRunnable<Input, Result, Progress> runnable) {
        BackgroundTask<Input, Result, Progress> task = new BackgroundTask<>(runnable);
        tasks.add(task);
        task.execute();
        return task;
    }

    public static void cancelAllTasks() {
        for (BackgroundTask task : new ArrayList<>(tasks)) {
            task.cancel(true);
        }
        tasks.clear();
    }
}
