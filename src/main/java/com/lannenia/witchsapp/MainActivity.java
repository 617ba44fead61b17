/*
 * Builds the start screen from the book list in Tools.BOOKS. Each entry's book name fills the book
 * spinner, and its lesson count goes into a parallel list. Choosing a book refills the lesson
 * spinner with 1 to that count. A button click picks the target screen by view id and starts it
 * with the chosen book and lesson as extras. openClick reads both spinners' selected items, so the
 * lesson spinner must already have been filled by a book selection.
 */
package com.lannenia.witchsapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The start: pick a book and a lesson, then open a screen with them.
 */
public class MainActivity extends AppCompatActivity {

    Spinner spnBook, spnLesson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        spnBook = (Spinner) findViewById(R.id.spnBook);
        spnLesson = (Spinner) findViewById(R.id.spnLesson);

        List<String> books = new ArrayList<>();
        // Parallel to books: index i holds the lesson count of the book at spinner position i,
        // which onItemSelected reads back by position.
        final List<Integer> lessons = new ArrayList<>();
        try {
            JSONArray result = new JSONObject(Tools.BOOKS).getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                books.add(result.getJSONObject(i).getString("book"));
                lessons.add(result.getJSONObject(i).getInt("lesson"));
            }
        } catch (Exception e) {
            // A parse failure is only logged, leaving the book spinner with the entries read
            // before it.
            Log.e("BOOKS", e.getMessage());
        }
        spnBook.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, books));
        spnBook.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                List<String> items = new ArrayList<>();
                // Lessons are numbered from 1 up to the book's count inclusive, so a count of 29
                // gives the items "1" to "29".
                for (int lesson = 1; lesson <= lessons.get(i); lesson++)
                    items.add(String.valueOf(lesson));
                // A new adapter replaces the old lesson list on every book change rather than
                // editing it.
                spnLesson.setAdapter(new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_spinner_item, items));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    public void openClick(View view) {
        Class<?> screen;
        switch (view.getId()) {
            case R.id.btnReading: screen = ReadingActivity.class; break;
            case R.id.btnListening: screen = AudioActivity.class; break;
            case R.id.btnPractice1: screen = Practice1Activity.class; break;
            case R.id.btnPractice2: screen = Practice2Activity.class; break;
            case R.id.btnComplete: screen = CompleteActivity.class; break;
            case R.id.btnTranslate: screen = TranslateActivity.class; break;
            case R.id.btnShop: screen = ShopActivity.class; break;
            // Any id not matched above, which includes both contact buttons, falls through to
            // ContactActivity.
            default: screen = ContactActivity.class;
        }
        String bookId = spnBook.getSelectedItem().toString();
        Intent intent = new Intent(this, screen);
        intent.putExtra("bookId", bookId);
        // bookName is built from the spinner text, so book "2" yields "Book 2".
        intent.putExtra("bookName", "Book " + bookId);
        intent.putExtra("lessonId", spnLesson.getSelectedItem().toString());
        // flag is 1 only for btnContact2 and 0 for every other button, so the two contact buttons
        // reach the same screen with different flags.
        intent.putExtra("flag", view.getId() == R.id.btnContact2 ? 1 : 0);
        startActivity(intent);
    }
}
