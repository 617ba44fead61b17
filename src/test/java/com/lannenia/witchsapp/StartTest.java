/*
 * Checks the start screen end to end. The book spinner lists 8 books, and the lesson spinner shows
 * 27 lessons for the first book and 29 after choosing book 2. Each of the nine buttons must start
 * its screen with bookId 2, bookName Book 2 and lessonId 5, with a flag of 1 only for the second
 * contact button.
 */
package com.lannenia.witchsapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherListsBooksAndLessonsAndEachButtonOpensItsScreen() throws Exception {
        Activity main = Launch.start();
        Spinner books = main.findViewById(R.id.spnBook);
        Spinner lessons = main.findViewById(R.id.spnLesson);
        // Idling lets the spinner's selection callback run so the lesson list gets filled.
        Start.idle();
        assertEquals(8, books.getCount());
        assertEquals("8", books.getItemAtPosition(7));
        assertEquals(27, lessons.getCount());
        // Selects the second book; its callback replaces the lesson adapter once the looper idles.
        books.setSelection(1);
        Start.idle();
        assertEquals(29, lessons.getCount());
        // Position 4 holds lesson "5" because lessons count from 1.
        lessons.setSelection(4);

        int[] buttons = {R.id.btnReading, R.id.btnListening, R.id.btnPractice1, R.id.btnPractice2, R.id.btnComplete,
                R.id.btnTranslate, R.id.btnShop, R.id.btnContact1, R.id.btnContact2};
        Class<?>[] screens = {ReadingActivity.class, AudioActivity.class, Practice1Activity.class,
                Practice2Activity.class, CompleteActivity.class, TranslateActivity.class, ShopActivity.class,
                ContactActivity.class, ContactActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Each click's intent is taken off the shadow right away, so every button is checked
            // against its own intent.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("2", next.getStringExtra("bookId"));
            assertEquals("Book 2", next.getStringExtra("bookName"));
            assertEquals("5", next.getStringExtra("lessonId"));
            assertEquals(i == 8 ? 1 : 0, next.getIntExtra("flag", -1));
        }
    }
}
