package com.lannenia.witchsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import org.robolectric.Robolectric;

/** Opens a screen the way a user does: the start screen, a book, a lesson and a button. */
class Start {

    static Intent intentFor(int button, int book, int lesson) throws Exception {
        Activity main = Launch.start();
        ((Spinner) main.findViewById(R.id.spnBook)).setSelection(book - 1);
        idle();
        ((Spinner) main.findViewById(R.id.spnLesson)).setSelection(lesson - 1);
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> screen, int button, int book, int lesson) throws Exception {
        Intent intent = intentFor(button, book, lesson);
        T activity = Robolectric.buildActivity(screen, intent.setClassName(intent.getComponent().getPackageName(),
                screen.getName())).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
