/*
 * Robolectric tests for the paged gap-fill screen of book 1. A first visit downloads the book,
 * records it in the UserInfo preferences and shows page 1 of 4. Checking colors the check button
 * and stores the response with a hex color per practid. Paging wraps in both directions and
 * reopening restores answers and colors. A lesson with no rows leaves the controls without effect,
 * and an offline start shows a toast.
 */
package com.lannenia.witchsapp;

import static com.lannenia.witchsapp.Start.color;
import static com.lannenia.witchsapp.Start.saved;
import static com.lannenia.witchsapp.Start.text;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import witchserver.WitchServer;

@RunWith(RobolectricTestRunner.class)
public class Practice1ActivityTest {

    @Before
    public void server() throws Exception {
        WitchServer.start();
    }

    /**
     * Waits until the page counter has text, which marks that the download ended and the first
     * page is shown.
     */
    static Practice1Activity open(int lesson) throws Exception {
        Practice1Activity p = Start.open(Practice1Activity.class, R.id.btnPractice1, 1, lesson);
        Start.waitFor(() -> !text(p, R.id.txtNum).isEmpty());
        return p;
    }

    /**
     * Fills both blanks and presses check; the second field is filled even when it is hidden.
     */
    static void answer(Practice1Activity p, String first, String second) {
        ((EditText) p.findViewById(R.id.txtResp1)).setText(first);
        ((EditText) p.findViewById(R.id.txtResp2)).setText(second);
        p.findViewById(R.id.btnCheck).performClick();
    }

    @Test
    public void firstVisitDownloadsTheBookAndScoresARightAnswer() throws Exception {
        Practice1Activity p = open(1);
        // book1 set to 1 in UserInfo records that book 1 was downloaded.
        assertEquals(1, p.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getInt("book1", 0));
        assertEquals("#1/4", text(p, R.id.txtNum));
        assertEquals("Score 0/4", text(p, R.id.txtScore));
        assertEquals("I ... coffee with my mother.", text(p, R.id.txtSentence));
        // The check button starts as 0xFFFFAB00 before any answer is checked.
        assertEquals(0xFFFFAB00, color(p.findViewById(R.id.btnCheck)));

        // A right answer on a one-blank page turns the button green, stores the text with #00FF00
        // and raises the score from 0 to 1.
        answer(p, "like", "");
        assertEquals(Color.GREEN, color(p.findViewById(R.id.btnCheck)));
        assertEquals("like/#00FF00", saved(p, 1));
        assertEquals("Score 1/4", text(p, R.id.txtScore));
    }

    @Test
    public void twoPartAndWrongAnswersPagingAndReopening() throws Exception {
        Practice1Activity p = open(1);
        // Previous from page 1 wraps to page 4 of 4, and two nexts from there wrap through page 1
        // to page 2.
        p.btnPrevClick(null);
        assertEquals("#4/4", text(p, R.id.txtNum));
        p.btnNextClick(null);
        p.btnNextClick(null);
        assertEquals("#2/4", text(p, R.id.txtNum));
        // Page 2 has two blanks, so the second field is shown.
        assertEquals(View.VISIBLE, p.findViewById(R.id.txtResp2).getVisibility());

        // One of two blanks right gives yellow, stored as both parts joined by | with #FFFF00.
        answer(p, "want", "milk");
        assertEquals(Color.YELLOW, color(p.findViewById(R.id.btnCheck)));
        assertEquals("want|milk/#FFFF00", saved(p, 2));
        p.btnNextClick(null);
        // Checking with both fields empty stores an empty response and an empty color, read back
        // as "/".
        answer(p, "", "");
        assertEquals("/", saved(p, 3));
        answer(p, "night", "");
        assertEquals(Color.RED, color(p.findViewById(R.id.btnCheck)));
        // Page 3 has one blank, so the second field is hidden but keeps its space.
        assertEquals(View.INVISIBLE, p.findViewById(R.id.txtResp2).getVisibility());

        Practice1Activity again = Start.again(p);
        // No page was answered fully right, so the reopened score is 0/4, while the saved texts
        // and colors come back page by page.
        assertEquals("Score 0/4", text(again, R.id.txtScore));
        again.btnNextClick(null);
        assertEquals("want", text(again, R.id.txtResp1));
        assertEquals("milk", text(again, R.id.txtResp2));
        assertEquals(Color.YELLOW, color(again.findViewById(R.id.btnCheck)));
        again.btnNextClick(null);
        assertEquals("night", text(again, R.id.txtResp1));
        assertEquals(Color.RED, color(again.findViewById(R.id.btnCheck)));
    }

    @Test
    public void aLessonWithoutRowsShowsNoPage() throws Exception {
        open(1);
        // Lesson 3 has no rows in the downloaded book, so paging and checking must change nothing
        // and the page counter stays empty.
        Practice1Activity empty = Start.open(Practice1Activity.class, R.id.btnPractice1, 1, 3);
        assertEquals("Score 0/0", text(empty, R.id.txtScore));
        empty.btnNextClick(null);
        empty.btnPrevClick(null);
        answer(empty, "like", "");
        assertEquals("", text(empty, R.id.txtNum));
    }

    @Test
    public void offlineShowsAMessage() throws Exception {
        // With no active network the screen shows its no-connection toast instead of downloading.
        Start.offline();
        Start.open(Practice1Activity.class, R.id.btnPractice1, 1, 1);
        assertEquals("Sem conexão com a internet!", ShadowToast.getTextOfLatestToast());
    }
}
