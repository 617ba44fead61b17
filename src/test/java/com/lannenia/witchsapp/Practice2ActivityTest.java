/*
 * Robolectric tests for the translation practice screen. A first visit downloads book 1 from the
 * local server, sets the title from the book and lesson, and shows one Portuguese sentence per
 * page. The typed translation colors the check button green or red, updates the score and is
 * saved. An empty lesson and an offline start must leave paging and checking without effect.
 */
package com.lannenia.witchsapp;

import static com.lannenia.witchsapp.Start.color;
import static com.lannenia.witchsapp.Start.saved;
import static com.lannenia.witchsapp.Start.text;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import witchserver.WitchServer;

@RunWith(RobolectricTestRunner.class)
public class Practice2ActivityTest {

    @Before
    public void server() throws Exception {
        WitchServer.start();
    }

    @Test
    public void firstVisitDownloadsOverHttpsAndChecksAnswers() throws Exception {
        Practice2Activity p = Start.open(Practice2Activity.class, R.id.btnPractice2, 1, 2);
        Start.waitFor(() -> !text(p, R.id.txtNum).isEmpty());
        assertEquals(1, p.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getInt("book1", 0));
        // The title takes the form "Practices 2: Book n - Lesson m", built from the bookName and
        // lessonId extras.
        assertEquals("Practices 2: Book 1 - Lesson 2", p.getSupportActionBar().getTitle());
        assertEquals("#1/2", text(p, R.id.txtNum));
        assertEquals("Eu tenho uma saia amarela.", text(p, R.id.txtSentence));

        ((EditText) p.findViewById(R.id.txtResp)).setText("I have a yellow skirt.");
        p.findViewById(R.id.btnCheck).performClick();
        assertEquals(Color.GREEN, color(p.findViewById(R.id.btnCheck)));
        assertEquals("Score 1/2", text(p, R.id.txtScore));
        p.btnNextClick(null);
        ((EditText) p.findViewById(R.id.txtResp)).setText("Hi, my friend. Please!");
        p.findViewById(R.id.btnCheck).performClick();
        assertEquals(Color.RED, color(p.findViewById(R.id.btnCheck)));
        // The second page of lesson 2 holds practid 24, and the wrong answer is saved with
        // #FF0000.
        assertEquals("Hi, my friend. Please!/#FF0000", saved(p, 24));
        // Next from the last of two pages wraps to page 1, where the earlier right answer is shown
        // again.
        p.btnNextClick(null);
        assertEquals("#1/2", text(p, R.id.txtNum));
        assertEquals("I have a yellow skirt.", text(p, R.id.txtResp));
    }

    @Test
    public void aLessonWithoutRowsOrOfflineShowsNoPage() throws Exception {
        // Opening lesson 1 first downloads the book, so the lesson 3 screen reads the stored rows
        // and finds none.
        Practice2Activity first = Start.open(Practice2Activity.class, R.id.btnPractice2, 1, 1);
        Start.waitFor(() -> !text(first, R.id.txtNum).isEmpty());
        Practice2Activity empty = Start.open(Practice2Activity.class, R.id.btnPractice2, 1, 3);
        empty.btnNextClick(null);
        assertEquals("Score 0/0", text(empty, R.id.txtScore));

        Start.offline();
        // Book 2 was never downloaded and the device is offline, so no page appears and the
        // controls do nothing.
        Practice2Activity offline = Start.open(Practice2Activity.class, R.id.btnPractice2, 2, 1);
        offline.btnPrevClick(null);
        ((EditText) offline.findViewById(R.id.txtResp)).setText("I see my neighbor.");
        offline.findViewById(R.id.btnCheck).performClick();
        assertEquals("", text(offline, R.id.txtNum));
    }
}
