/*
 * Builds a fill-in-the-blank exercise screen for one book and lesson from rows of the local SQLite
 * table practices, then checks and stores each answer the user types. The first time a book is
 * opened, a SharedPreferences flag is still unset, so the screen offers to download that book's
 * exercises with ExerciceTask. The task inserts the rows, sets the flag and restarts the activity.
 * Each exercise adds a group of views to ll whose ids are offsets of its practid. onClick finds
 * those views again by the same offsets, grades the input through Tools and writes response and
 * color back to the row.
 */
package com.lannenia.witchsapp;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompleteActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled from intent extras in onCreate; bookId also keys the download flag and the server
     * filter.
     */
    String bookId, bookName, lessonId;

    DatabaseHelper banco;

    /**
     * Holds every exercise block. onClick scans only its direct children and one level of nested
     * LinearLayouts, which matches how createFieldsType1 nests its views.
     */
    LinearLayout ll;

    /**
     * Preferences file "UserInfo", where the key "book" + bookId becomes 1 once that book's
     * exercises are downloaded.
     */
    SharedPreferences shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_practice);

        bookId = getIntent().getStringExtra("bookId");
        bookName = getIntent().getStringExtra("bookName");
        lessonId = getIntent().getStringExtra("lessonId");

        getSupportActionBar().setTitle("Practices 1: " + bookName + " - Lesson " + lessonId);

        ll = (LinearLayout) findViewById(R.id.ll);

        banco = new DatabaseHelper(this);

        shared = getSharedPreferences("UserInfo", MODE_PRIVATE);

        // The default of 0 means the book was never downloaded, so the user is asked first.
        if (shared.getInt("book" + bookId, 0) == 0) {
            DialogInterface.OnClickListener dl = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // A download starts only when Tools reports a connection; otherwise a
                            // toast explains why nothing happens.
                            if (Tools.isNetworkOnline(getApplicationContext()))
                                new ExerciceTask().execute();
                            else
                                MessageBox("Sem conexão com a internet!");

                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            // Declining leaves the screen instead of showing an empty list.
                            onBackPressed();
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Realizar download dos exercícios? \n(Este processo pode demorar alguns segundos)").setPositiveButton("Sim", dl)
                    .setNegativeButton("Não", dl).show();
        }
        // This runs as soon as the dialog is shown, not after it is answered. On a first visit it
        // lists only rows already stored, and the download's restart rebuilds the list afterwards.
        populateDB(bookId, lessonId, 1);
    }

    /**
     * Adds one exercise block per stored row of the given book, lesson and type, ordered by
     * practid and numbered from 1.
     */
    private void populateDB(String book, String lesson, int type) {
        String selectQuery = "SELECT  * FROM practices where book = ? and lesson = ? and type = ? order by practid ";
        SQLiteDatabase db = banco.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(book), String.valueOf(lesson), String.valueOf(type)});

        String sentence = "";
        String answers1 = "";
        String answers2 = "";
        String answers3 = "";
        String response = "";
        String color = "";
        String practid = "";

        int i = 1;

        // looping through all rows and creating the fields for each one
        if (cursor.moveToFirst()) {
            do {
                // Columns are read by position from SELECT *, so indexes 1 to 7 depend on the
                // column order of practices. practid must parse as an int at the createFieldsType1
                // call.
                practid = cursor.getString(1);
                sentence = cursor.getString(2);
                answers1 = cursor.getString(3);
                answers2 = cursor.getString(4);
                answers3 = cursor.getString(5);
                response = cursor.getString(6);
                color = cursor.getString(7);

                createFieldsType1(i, Integer.parseInt(practid), sentence, answers1, answers2, answers3, response, color);
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Adds one exercise block to ll. Its view ids encode practid: for practid 7, the inputs are 7
     * and 1007, the hidden answers 2007, 3007 and 4007, the hidden blank count 507, and the button
     * 5007.
     */
    private void createFieldsType1(int i, int practid, String sentence, String answers1, String answers2, String answers3, String response, String color) {
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);

        textView.setText(i + " - " + sentence);
        textView.setTextColor(Color.parseColor("#484848"));

        ll.addView(textView);

        // Each space-separated word containing "..." counts as one blank. For "I ... to the ...
        // yesterday", count is 2, so two inputs are created.
        String[] wordBlank = sentence.split(" ");
        int count = 0;

        for (int j = 0; j < wordBlank.length; j++) {
            if (wordBlank[j].contains("...")) count++;
        }

        // A two-blank response is stored as "went|store" by save2, and this split gives each input
        // its own part back.
        String[] answers = response.split("\\|");

        LinearLayout llInsLine = new LinearLayout(this);
        llInsLine.setOrientation(LinearLayout.HORIZONTAL);
        llInsLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        for (int j = 0; j < count; j++) {
            EditText editText = new EditText(this);
            // The input's id is practid plus 1000 per blank, so onClick reads the first blank at
            // practid and the second at practid + 1000.
            editText.setId(practid + (j * 1000));
            editText.setHint("Answer " + (j + 1));
            // With a '|' in the response, a blank past its parts (an empty second answer, or a
            // third blank) starts empty.
            if (response.contains("|"))
                editText.setText(j < answers.length ? answers[j] : "");
            else
                editText.setText(response);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

            // The first input gets a right margin and every later one a left margin, leaving a gap
            // between side-by-side inputs.
            if (j == 0)
                params2.setMargins(0, 0, 10, 0);
            else
                params2.setMargins(10, 0, 0, 0);

            editText.setLayoutParams(params2);

            llInsLine.addView(editText);
        }

        ll.addView(llInsLine);

        // The accepted answers are kept as invisible 1x1 TextViews so onClick can read them back
        // by id without querying the database.
        TextView textView1 = new TextView(this);
        textView1.setId(practid + 2000);
        textView1.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
        textView1.setText(answers1);
        textView1.setVisibility(View.INVISIBLE);

        ll.addView(textView1);

        TextView textView2 = new TextView(this);
        textView2.setId(practid + 3000);
        textView2.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
        textView2.setText(answers2);
        textView2.setVisibility(View.INVISIBLE);

        ll.addView(textView2);

        TextView textView3 = new TextView(this);
        textView3.setId(practid + 4000);
        textView3.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
        textView3.setText(answers3);
        textView3.setVisibility(View.INVISIBLE);

        ll.addView(textView3);

        Button button = new Button(this);
        button.setText("Check");
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT);
        params3.gravity = Gravity.RIGHT;
        params3.setMargins(0, 0, 0, 10);
        button.setLayoutParams(params3);
        // onClick subtracts 5000 from this id to recover practid.
        button.setId(practid + 5000);
        // Restores the last grade stored in color. Any other value, such as the empty string of a
        // new row, keeps the default button look.
        if (color.equals("0"))
            button.setBackgroundColor(Color.RED);
        else if (color.equals("0.5"))
            button.setBackgroundColor(Color.YELLOW);
        else if (color.equals("1"))
            button.setBackgroundColor(Color.GREEN);
        button.setOnClickListener(this);

        ll.addView(button);

        // The blank count is stored at practid + 500; onClick reads it back as ctrl to choose
        // between one-blank and two-blank grading.
        TextView textView4 = new TextView(this);
        textView4.setId(practid + 500);
        textView4.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
        textView4.setText(count + "");
        textView4.setVisibility(View.INVISIBLE);

        ll.addView(textView4);

        ll.invalidate();
    }


    // Method that execute when user press any button
    @Override
    public void onClick(View v) {
        // Reverses the button id offset from createFieldsType1, so button 5007 gives practid 7.
        int practid = v.getId() - 5000;

        Log.d("practid", practid + "");

        String ans1 = "";
        String ans2 = "";
        String ans3 = "";
        String ctrl = "";

        String resp1 = "";
        EditText input1 = null;

        String resp2 = "";
        EditText input2 = null;

        boolean flag1 = false;
        boolean flag2 = false;

        // The inputs sit inside each block's horizontal row, so this pass looks one level into
        // nested LinearLayouts.
        for (int i = 0; i < ll.getChildCount(); i++) {
            if (ll.getChildAt(i) instanceof LinearLayout) {
                LinearLayout layout = (LinearLayout) ll.getChildAt(i);
                for (int j = 0; j < layout.getChildCount(); j++) {

                    if (layout.getChildAt(j) instanceof EditText) {
                        EditText input = (EditText) layout.getChildAt(j);

                        if (input.getId() == practid) {
                            resp1 = input.getText().toString();
                            Log.d("resp1", resp1);
                            input1 = input;
                        }
                    }

                    if (layout.getChildAt(j) instanceof EditText) {
                        EditText input = (EditText) layout.getChildAt(j);

                        if (input.getId() == practid + 1000) {
                            resp2 = input.getText().toString();
                            Log.d("resp2", resp2);
                            input2 = input;
                        }
                    }
                }
            }
        }

        // The hidden answer and count views are direct children of ll, so this pass does not
        // descend.
        for (int i = 0; i < ll.getChildCount(); i++) {
            if (ll.getChildAt(i) instanceof TextView) {
                TextView t = (TextView) ll.getChildAt(i);
                if (t.getId() == practid + 2000) {
                    ans1 = t.getText().toString();
                    Log.d("ans1", ans1);
                }
            }

            if (ll.getChildAt(i) instanceof TextView) {
                TextView t = (TextView) ll.getChildAt(i);
                if (t.getId() == practid + 3000) {
                    ans2 = t.getText().toString();
                    Log.d("ans2", ans2);
                }
            }

            if (ll.getChildAt(i) instanceof TextView) {
                TextView t = (TextView) ll.getChildAt(i);
                if (t.getId() == practid + 4000) {
                    ans3 = t.getText().toString();
                    Log.d("ans3", ans3);
                }
            }

            if (ll.getChildAt(i) instanceof TextView) {
                TextView c = (TextView) ll.getChildAt(i);
                if (c.getId() == practid + 500) {
                    ctrl = c.getText().toString();
                    Log.d("ctrl", ctrl);
                }
            }
        }

        // One blank: the input is right if Tools.checkWord accepts it against any of the three
        // answers.
        if (ctrl.equals("1")) {
            // An empty input does nothing and saves nothing.
            if (!resp1.isEmpty()) {
                if (Tools.checkWord(resp1, ans1) || Tools.checkWord(resp1, ans2) || Tools.checkWord(resp1, ans3)) {
                    v.setBackgroundColor(Color.GREEN);
                    save(practid, resp1, "1");
                } else {
                    v.setBackgroundColor(Color.RED);
                    save(practid, resp1, "0");
                }
            }
        } else {
            // Otherwise both inputs must be filled before any grading or saving happens.
            if (!resp1.isEmpty() && !resp2.isEmpty()) {
                if (Tools.checkWord1(resp1, ans1) || Tools.checkWord1(resp1, ans2) || Tools.checkWord1(resp1, ans3)) {
                    // Each input gets a translucent green or red tint for its own result, separate
                    // from the button's overall colour.
                    input1.setBackgroundColor(Color.parseColor("#3F00FF00"));
                    flag1 = true;
                }
                else {
                    input1.setBackgroundColor(Color.parseColor("#3FFF0000"));
                    flag1 = false;
                }

                if (Tools.checkWord2(resp2, ans1) || Tools.checkWord2(resp2, ans2) || Tools.checkWord2(resp2, ans3)) {
                    input2.setBackgroundColor(Color.parseColor("#3F00FF00"));
                    flag2 = true;
                }
                else {
                    input2.setBackgroundColor(Color.parseColor("#3FFF0000"));
                    flag2 = false;
                }

                // Both right saves "1" (green), both wrong "0" (red), and one of each "0.5"
                // (yellow). createFieldsType1 maps the same strings back to these colours.
                if (flag1 && flag2) {
                    v.setBackgroundColor(Color.GREEN);
                    save2(practid, resp1, resp2, "1");
                }
                else if (!flag1 && !flag2) {
                    v.setBackgroundColor(Color.RED);
                    save2(practid, resp1, resp2, "0");
                }
                else {
                    v.setBackgroundColor(Color.YELLOW);
                    save2(practid, resp1, resp2, "0.5");
                }
            }
        }
        ll.invalidate();
    }

    /**
     * Stores the trimmed single answer and its grade on the row with this practid. A database
     * error shows a toast instead of propagating.
     */
    private void save(int practid, String resp1, String color) {
        SQLiteDatabase db = banco.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("response", resp1.trim());
        values.put("color", color);
        String where = "practid = ? ";
        String[] whereArgs = {String.valueOf(practid)};

        try {
            db.update("practices", values, where, whereArgs);
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
            MessageBox("Erro ao salvar registros");
        }
    }

    /**
     * Stores both trimmed answers joined by "|", the form createFieldsType1 splits back into the
     * two inputs.
     */
    private void save2(int practid, String resp1, String resp2, String color) {
        SQLiteDatabase db = banco.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("response", resp1.trim() + "|" + resp2.trim());
        values.put("color", color);
        String where = "practid = ? ";
        String[] whereArgs = {String.valueOf(practid)};

        try {
            db.update("practices", values, where, whereArgs);
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
            MessageBox("Erro ao salvar registros");
        }
    }

    /**
     * Shows a short toast on the application context.
     */
    private void MessageBox(String s) {
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper whose databases populateDB, save, save2 and ExerciceTask opened.
        banco.close();
    }


    /**
     * Starts a GET for this book and lesson with query type=2, then builds blocks from the
     * response body.
     */
    private void loadDirectFromServer() {
        try {
            HttpAsyncTask h = new HttpAsyncTask();
            h.execute("http://practice-server.example/witchsapp/getWitch.php?type=2&book=" + bookId + "&lesson=" + lessonId);

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // get() waits for the task to finish before the JSON is handed to populateJson.
            populateJson(h.get());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
            MessageBox("Exception: " + e.getMessage());
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects {"result":[...]} with id, sentence, answer1, answer2 and answer3 in each item.
     * Blocks are numbered from 0, with an empty response and color. A parse error stops the loop,
     * is only printed, and leaves earlier blocks in place.
     */
    private void populateJson(String result) {
        String id;
        String sentence;
        String answer1, answer2, answer3;
        try {
            JSONObject jObj = new JSONObject(result);
            JSONArray jitems = jObj.getJSONArray("result");

            for (int i = 0; i < jitems.length(); i++) {
                JSONObject jObjItem = jitems.getJSONObject(i);

                id = jObjItem.getString("id");
                sentence = jObjItem.getString("sentence");
                answer1 = jObjItem.getString("answer1");
                answer2 = jObjItem.getString("answer2");
                answer3 = jObjItem.getString("answer3");

                createFieldsType1(i, Integer.parseInt(id), sentence, answer1, answer2, answer3, "", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads all exercises of bookId on a background thread, then stores them and reloads the
     * screen on the UI thread.
     */
    class ExerciceTask extends AsyncTask<Void, Void, String> {

        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(CompleteActivity.this);
            progress.setTitle("Conectando servidor... aguarde!");
            progress.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                String urlServer = "http://practice-server.example/witchsapp/getWitch.php?";

                // Posts form data to a fixed endpoint; the filter carries only the book, so every
                // lesson of the book comes back.
                HttpURLConnection connection = (HttpURLConnection) new URL(urlServer).openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");

                ContentValues values = new ContentValues();
                values.put("filter", "book=" + bookId);

                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
                writer.write(Tools.getFormData(values));
                writer.flush();

                // getResponseCode sends the request and waits for the status.
                int statusCode = connection.getResponseCode();

                if (statusCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = new BufferedInputStream(connection.getInputStream());
                    return Tools.convertInputStreamToString(is);
                } else {
                    // The error texts here and below are not JSON, so onPostExecute fails to parse
                    // them and shows them in a toast.
                    return "Erro de conexão com sevidor!";
                }
            } catch (Exception e) {
                Log.d("InputStream", e.toString());
            }

            return "Erro geral";
        }

        @Override
        protected void onPostExecute(String result) {
            String sentence, answer1, answer2, answer3, book, lesson, type;
            // Runs on the UI thread, so the inserts below happen there.
            SQLiteDatabase db = banco.getWritableDatabase();

            try {
                JSONObject jo = new JSONObject(result);
                JSONArray ja = jo.getJSONArray("result");

                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jObjItem = ja.getJSONObject(i);

                    int practid = jObjItem.getInt("id");
                    sentence = jObjItem.getString("sentence");
                    answer1 = jObjItem.getString("answer1");
                    answer2 = jObjItem.getString("answer2");
                    answer3 = jObjItem.getString("answer3");
                    book = jObjItem.getString("book");
                    lesson = jObjItem.getString("lesson");
                    type = jObjItem.getString("type");

                    ContentValues values = new ContentValues();
                    values.put("practid", practid);
                    values.put("sentence", sentence);
                    values.put("answer1", answer1);
                    values.put("answer2", answer2);
                    values.put("answer3", answer3);
                    values.put("book", book);
                    values.put("lesson", lesson);
                    // A new row starts unanswered, with an empty response and no colour.
                    values.put("response", "");
                    values.put("color", "");
                    values.put("type", type);

                    db.insert("practices", null, values);
                }

                // The flag is set only after every item was inserted. A parse failure partway
                // leaves it at 0, so the prompt appears again.
                SharedPreferences.Editor edt = shared.edit();
                edt.putInt("book" + bookId, 1);
                edt.apply();

                // After loading, the activity finishes and starts its own intent again. The new
                // onCreate sees the flag at 1, skips the dialog and lists the stored rows.
                populateDB(bookId, lessonId, 2);
                progress.dismiss();
                finish();
                startActivity(getIntent());
            } catch (Exception e) {
                progress.dismiss();
                // Shows the server text together with the parse error, for example "Erro geral:
                // ..." after a network failure.
                MessageBox(result + ": " + e.getMessage());
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
