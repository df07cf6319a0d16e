package com.lb.library;

/**
 * Stands in for the maker's usage tracker (an outside reporting service). The app only names
 * itself at start-up; nothing is recorded or sent.
 */
public class Tracker {

    private static final Tracker INSTANCE = new Tracker();

    private String mAppName;

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public void init(String appName) {
        mAppName = appName;
    }
}
