/*
 * Finds the app's launcher activity through the package manager and starts it under Robolectric.
 * run prints its class name, title and view tree. Start and StartTest reuse start() as their way
 * into the app.
 */
package com.lannenia.witchsapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, as README says: Robolectric launches the manifest's MAIN/LAUNCHER
 * activity, and its screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    static Activity start() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity, and its
        // component names the class to build.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() drives the activity through create, start, resume and visible, so its layout is
        // attached before any view is looked up.
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
    }

    @Test
    public void run() throws Exception {
        Activity activity = start();
        System.out.println("Started " + activity.getComponentName().getClassName() + ": " + activity.getTitle());
        print(activity.findViewById(android.R.id.content), "  ");
    }

    /**
     * Depth-first walk: each view goes on its own line, indented two more spaces per level, and
     * text views are followed by their quoted text.
     */
    static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
