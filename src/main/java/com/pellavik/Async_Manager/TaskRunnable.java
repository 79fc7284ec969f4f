package com.pellavik.Async_Manager;

/**
 * Work for AsyncManager: doLongOperation runs in the background, callback gets its result on the
 * main thread.
 */
public abstract class TaskRunnable<Input, Result, Progress> {

    public abstract Result doLongOperation(Input input) throws InterruptedException;

    public abstract void callback(Result result);
}
