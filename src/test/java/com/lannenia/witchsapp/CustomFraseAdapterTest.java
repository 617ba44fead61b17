/*
 * Unit test for the phrase-list adapter, built from maps of number, question and answer. A check
 * click colors the row by comparing the typed response with the row's answer. A row view recycled
 * for another position must come back white and empty. The first position's typed text must still
 * come back when that position is shown again.
 */
package com.lannenia.witchsapp;

import static com.lannenia.witchsapp.Start.color;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomFraseAdapterTest {

    static EditText response(View row) {
        return row.findViewById(R.id.txtresponse);
    }

    @Test
    public void checkColoursARightAndAWrongRowAndARecycledRowStartsClean() {
        List<Map<String, String>> data = new ArrayList<>();
        for (String answer : new String[]{"I want my black coat.", "Thank you."}) {
            Map<String, String> row = new HashMap<>();
            // Numbers start at 1, taken from the list size before each add.
            row.put("number", String.valueOf(data.size() + 1));
            row.put("question", "?");
            row.put("answer", answer);
            data.add(row);
        }
        CustomFraseAdapter adapter = new CustomFraseAdapter(RuntimeEnvironment.getApplication(), data,
                R.layout.row_frase, new String[]{"number", "question", "answer"},
                new int[]{R.id.txtnumber, R.id.txtquestion, R.id.txtanswer});
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View right = adapter.getView(0, null, parent);
        right.findViewById(R.id.btncheck).performClick();
        // An empty response counts as wrong, giving semi-transparent red 0x7FFF0000; the exact
        // text gives semi-transparent green 0x7F00FF00.
        assertEquals(0x7FFF0000, color(right));
        response(right).setText("I want my black coat.");
        right.findViewById(R.id.btncheck).performClick();
        assertEquals(0x7F00FF00, color(right));

        // Passing the first row as convertView makes the adapter reuse it for position 1, so any
        // leftover color or text would show here.
        View wrong = adapter.getView(1, right, parent);
        assertEquals(Color.WHITE, color(wrong));
        assertEquals("", response(wrong).getText().toString());
        // A near miss that differs in one word is still marked wrong.
        response(wrong).setText("Thanks you.");
        wrong.findViewById(R.id.btncheck).performClick();
        assertEquals(0x7FFF0000, color(wrong));
        // Rebinding position 0 is expected to bring back the response typed there earlier, even
        // though the view was reused in between.
        assertEquals("I want my black coat.", response(adapter.getView(0, wrong, parent)).getText().toString());
    }
}
