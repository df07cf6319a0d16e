/*
 * One Handler bound to the main looper, created when the class loads, which also serves as an
 * Executor that runs commands on the main thread.
 */
package com.lb.library;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * The shared handler of the main thread, also usable as an Executor that runs on it.
 */
public class MainHandler extends Handler implements Executor {

    private static final MainHandler INSTANCE = new MainHandler();

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        // Commands are always queued, never run inline, even when called from the main thread.
        post(command);
    }
}
