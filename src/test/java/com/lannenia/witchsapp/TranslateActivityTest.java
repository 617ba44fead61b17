/*
 * Runs TranslateActivity against the local WitchServer. It confirms the download dialog, waits for
 * the rows and types one right and one wrong answer. It then checks each result colour and the
 * value saved for it. Finally, it checks that a recreated activity and the paged Practice2Activity
 * show the same results.
 */
package com.lannenia.witchsapp;

import static com.lannenia.witchsapp.Start.color;
import static com.lannenia.witchsapp.Start.saved;
import static com.lannenia.witchsapp.Start.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import witchserver.WitchServer;

@RunWith(RobolectricTestRunner.class)
public class TranslateActivityTest {

    @Before
    public void server() throws Exception {
        WitchServer.start();
    }

    /**
     * Types value into the field with id practid and clicks the view at practid + 5000 (5013 for
     * field 13). The tests then read that view's colour as the result.
     */
    static void answer(TranslateActivity t, int practid, String value) {
        ((EditText) t.findViewById(practid)).setText(value);
        t.findViewById(practid + 5000).performClick();
    }

    @Test
    public void simDownloadsAndChecksTranslations() throws Exception {
        TranslateActivity t = Start.open(TranslateActivity.class, R.id.btnTranslate, 1, 1);
        Start.holdTasks();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.idle();
        // The test fails if release() reports false after the dialog's positive button is clicked
        // and the looper is idled.
        assertTrue(Start.release());
        Start.waitFor(() -> ((LinearLayout) t.findViewById(R.id.ll)).getChildCount() > 0);
        // waitFor only ensures that at least one child has appeared, so this exact count of 60
        // catches a load that stopped partway.
        assertEquals(10 * 6, ((LinearLayout) t.findViewById(R.id.ll)).getChildCount());

        answer(t, 13, "Good morning, I want my black coat");
        assertEquals(Color.GREEN, color(t.findViewById(5013)));
        // The saved value is the typed text, a slash, then 1 for a right answer; the wrong answer
        // below is saved with 0.
        assertEquals("Good morning, I want my black coat/1", saved(t, 13));
        answer(t, 14, "Thank you very much. I want to drink milk with you.");
        assertEquals(Color.RED, color(t.findViewById(5014)));
        assertEquals("Thank you very much. I want to drink milk with you./0", saved(t, 14));

        // The recreated activity must restore the typed text and both colours from the saved
        // values rather than start blank.
        TranslateActivity again = Start.again(t);
        assertEquals("Good morning, I want my black coat", text(again, 13));
        assertEquals(Color.GREEN, color(again.findViewById(5013)));
        assertEquals(Color.RED, color(again.findViewById(5014)));

        // The paged screen shows the same rows with the list screen's codes.
        Practice2Activity p = Start.open(Practice2Activity.class, R.id.btnPractice2, 1, 1);
        assertEquals(Color.GREEN, color(p.findViewById(R.id.btnCheck)));
        // The first item shows the green result of row 13; moving on must show the red result
        // saved for row 14.
        p.btnNextClick(null);
        assertEquals(Color.RED, color(p.findViewById(R.id.btnCheck)));
    }
}
