package com.lannenia.witchsapp;

import android.app.Application;

/**
 * The application class. Leaving a practice screen with back sets ads; no ad service is built in.
 */
public class AnalyticsApp extends Application {
    /**
     * Static, so it lasts only as long as the process and is false again after every restart.
     */
    public static boolean ads = false;
}
