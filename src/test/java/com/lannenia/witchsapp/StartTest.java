package com.lannenia.witchsapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherListsBooksAndLessonsAndOpensScreens() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        Spinner books = main.findViewById(R.id.spnBook);
        Spinner lessons = main.findViewById(R.id.spnLesson);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, books.getCount());
        assertEquals(27, lessons.getCount());
        books.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(29, lessons.getCount());
        lessons.setSelection(4);
        main.findViewById(R.id.btnReading).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("bookId"));
        assertEquals("5", next.getStringExtra("lessonId"));
    }
}
