/*
 * Robolectric tests for the fill-in-the-blanks list screen. On a first visit the screen asks
 * whether to download. Yes finishes it and starts it again, and the restarted screen builds one
 * row per practice, with view ids derived from practid. The helper answer() relies on that id
 * scheme. The tests then check colors and saved rows, reopening, the paged Practice1 screen's view
 * of the same rows, and that No leaves the screen with no rows.
 */
package com.lannenia.witchsapp;

import static com.lannenia.witchsapp.Start.color;
import static com.lannenia.witchsapp.Start.saved;
import static com.lannenia.witchsapp.Start.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import witchserver.WitchServer;

@RunWith(RobolectricTestRunner.class)
public class CompleteActivityTest {

    @Before
    public void server() throws Exception {
        WitchServer.start();
    }

    /**
     * Blank j of a practice has id practid + 1000 * j and its check button id practid + 5000; for
     * example, practid 2 uses 2 and 1002, and 5002 to check.
     */
    static void answer(CompleteActivity c, int practid, String... values) {
        for (int j = 0; j < values.length; j++)
            ((EditText) c.findViewById(practid + j * 1000)).setText(values[j]);
        c.findViewById(practid + 5000).performClick();
    }

    @Test
    public void simDownloadsReopensAndChecksOneAndTwoBlanks() throws Exception {
        CompleteActivity first = Start.open(CompleteActivity.class, R.id.btnComplete, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button finishes this screen and starts a new one; waitFor idles until the
        // finish, then the started intent is replayed through show.
        Start.waitFor(first::isFinishing);
        Intent restart = shadowOf(first).getNextStartedActivity();
        CompleteActivity c = Start.show(CompleteActivity.class, restart);
        // Practice 1 has a single blank, so no field 1001 exists; practice 2's parent holds two
        // children, one per blank.
        assertNull(c.findViewById(1 + 1000));
        assertEquals(2, ((LinearLayout) c.findViewById(2).getParent()).getChildCount());
        assertEquals("1 - I ... coffee with my mother.",
                ((TextView) ((LinearLayout) c.findViewById(R.id.ll)).getChildAt(0)).getText().toString());

        answer(c, 1, "want");
        // Expected coding: a full match turns the button green and stores 1, a miss turns it red
        // and stores 0, and one of two blanks right gives yellow and 0.5.
        assertEquals(0xFF00FF00, color(c.findViewById(5001)));
        assertEquals("want/1", saved(c, 1));
        answer(c, 3, "night");
        assertEquals(0xFFFF0000, color(c.findViewById(5003)));
        assertEquals("night/0", saved(c, 3));
        answer(c, 2, "want", "water");
        assertEquals(0xFFFFFF00, color(c.findViewById(5002)));
        assertEquals("want|water/0.5", saved(c, 2));
        answer(c, 4, "likes");
        // Checking again with an empty field leaves the stored row as it was, still "likes" with
        // 0.
        answer(c, 4, "");
        assertEquals("likes/0", saved(c, 4));

        // Reopening with the same intent is expected to restore each saved blank's text and each
        // check button's color.
        CompleteActivity again = Start.again(c);
        assertEquals("want", text(again, 1));
        assertEquals("water", text(again, 1002));
        assertEquals(0xFFFFFF00, color(again.findViewById(5002)));
        assertEquals(0xFFFF0000, color(again.findViewById(5003)));

        // The paged screen shows the same rows with the list screen's codes.
        Practice1Activity p = Start.open(Practice1Activity.class, R.id.btnPractice1, 1, 1);
        assertEquals(Color.GREEN, color(p.findViewById(R.id.btnCheck)));
        p.btnNextClick(null);
        // Page 2 of the paged screen shows the second saved blank in txtResp2, and the 0.5 result
        // appears as yellow.
        assertEquals("water", text(p, R.id.txtResp2));
        assertEquals(Color.YELLOW, color(p.findViewById(R.id.btnCheck)));

        // An empty second answer is saved as "want|" and opens again with that blank empty.
        answer(again, 2, "want", " ");
        assertEquals("want|/0.5", saved(again, 2));
        assertEquals("", text(Start.again(again), 1002));
    }

    @Test
    public void naoLeavesTheScreen() throws Exception {
        CompleteActivity c = Start.open(CompleteActivity.class, R.id.btnComplete, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the dialog's negative action so the finish is visible.
        Start.idle();
        assertTrue(c.isFinishing());
        // Declining the download builds no rows at all.
        assertEquals(0, ((LinearLayout) c.findViewById(R.id.ll)).getChildCount());
    }
}
