package com.lannenia.witchsapp;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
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

    @Test
    public void checkColoursARightAndAWrongRow() {
        List<Map<String, String>> data = new ArrayList<>();
        for (String answer : new String[]{"I want my black coat.", "Thank you."}) {
            Map<String, String> row = new HashMap<>();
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
        assertEquals(0x7F00FF00, ((ColorDrawable) right.getBackground()).getColor());

        View wrong = adapter.getView(1, null, parent);
        ((EditText) wrong.findViewById(R.id.txtresponse)).setText("Thanks you.");
        wrong.findViewById(R.id.btncheck).performClick();
        assertEquals(0x7FFF0000, ((ColorDrawable) wrong.getBackground()).getColor());
    }
}
