package com.lannenia.witchsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Opens a screen the way a user does: the start screen, a book, a lesson and a button. */
class Start {

    /**
     * Goes through MainActivity, so the extras are the ones its buttons really build.
     */
    static Intent intentFor(int button, int book, int lesson) throws Exception {
        Activity main = Launch.start();
        ((Spinner) main.findViewById(R.id.spnBook)).setSelection(book - 1);
        // Idles first so the book listener can fill the lesson spinner; selecting a lesson before
        // that would pick from the old list.
        idle();
        ((Spinner) main.findViewById(R.id.spnLesson)).setSelection(lesson - 1);
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> screen, int button, int book, int lesson) throws Exception {
        Intent intent = intentFor(button, book, lesson);
        // Points the intent at screen, so a subclass such as ReadingActivityTest.Probe gets the
        // same extras.
        return show(screen, intent.setClassName(intent.getComponent().getPackageName(), screen.getName()));
    }

    static <T extends Activity> T show(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The same screen opened again with the same extras. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T again(T activity) {
        // Reuses the old intent, so the extras are the same; what was saved in the database stays
        // visible to the new screen.
        return show((Class<T>) activity.getClass(), activity.getIntent());
    }

    /** Idles the main looper until the condition holds, as answers come back from other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 tries of 25 ms each, about 5 seconds; it returns without failing, so a
        // timeout shows up in the caller's asserts.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    static CountDownLatch held;
    /**
     * Volatile because it is written on a task thread and read by release() on the test thread.
     */
    static volatile boolean waitedOut;

    /** Holds the screens' AsyncTasks back, as a slow network does, until release(). */
    static void holdTasks() {
        CountDownLatch latch = held = new CountDownLatch(1);
        waitedOut = false;
        // Each task gets its own thread, which waits on the latch for at most 3 seconds.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
            try {
                if (!latch.await(3, TimeUnit.SECONDS)) waitedOut = true;
            } catch (InterruptedException e) {
                waitedOut = true;
            }
            // The task still runs after a timeout, so the screen gets its data either way.
            task.run();
        }).start());
    }

    /** Lets the held tasks run; false if the screen sat waiting for one until the hold ran out. */
    static boolean release() {
        held.countDown();
        return !waitedOut;
    }

    /** Takes the device offline. */
    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the screens treat as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only works for views with a ColorDrawable background; any other background throws
     * ClassCastException.
     */
    static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** The response and color saved for a practice, as "response/color". */
    static String saved(Context context, int practid) {
        Cursor cursor = new DatabaseHelper(context).getReadableDatabase().rawQuery(
                "SELECT response, color FROM practices WHERE practid = ?", new String[]{String.valueOf(practid)});
        // Expects a row for practid to exist; if there is none, getString fails.
        cursor.moveToFirst();
        String saved = cursor.getString(0) + "/" + cursor.getString(1);
        cursor.close();
        return saved;
    }
}
