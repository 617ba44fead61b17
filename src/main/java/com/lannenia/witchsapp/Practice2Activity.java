/*
 * Runs a typed-answer practice screen for one lesson of a book, backed by the local practices
 * table. On the first open of a book, shown by a zero "book<id>" entry in the UserInfo
 * preferences, it posts a filter to the server and inserts every returned row, for all lessons and
 * types. It then sets that entry and loads; on later opens it loads straight from the table.
 * loadPractices copies the lesson's type-2 rows into parallel arrays and refreshes the score, and
 * loadPage shows the row at one index. The current index is shared by the check and navigation
 * handlers. A check saves the entry and a green or red code to the row, then reloads the arrays so
 * the score counts it.
 */
package com.lannenia.witchsapp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class Practice2Activity extends AppCompatActivity {

    /**
     * Parallel arrays with one slot per row of the current lesson, in practid order, so index i of
     * each describes the same row; every loadPractices call replaces them all.
     */
    String[] idArray, sntceArray, answ1Array, answ2Array, answ3Array, respArray, colorArray;
    TextView txtNum, txtScore, txtSentence;
    Button btnCheck;
    EditText txtResp;
    /**
     * total is the row count of the loaded lesson; current is the index of the page shown, kept in
     * 0..total-1 by the navigation handlers when total is above zero.
     */
    int total = 0, current = 0;
    String rightAnswer = "", bookId, bookName, lessonId;
    DatabaseHelper banco;
    SharedPreferences shared;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice2);

        txtNum = findViewById(R.id.txtNum);
        txtScore = findViewById(R.id.txtScore);
        txtSentence = findViewById(R.id.txtSentence);
        btnCheck = findViewById(R.id.btnCheck);
        txtResp = findViewById(R.id.txtResp);

        bookId = getIntent().getStringExtra("bookId");
        bookName = getIntent().getStringExtra("bookName");
        lessonId = getIntent().getStringExtra("lessonId");
        getSupportActionBar().setTitle("Practices 2: " + bookName + " - Lesson " + lessonId);

        banco = new DatabaseHelper(this);
        shared = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // The key joins "book" and the id, so book 3 reads "book3"; the default 0 means not yet
        // downloaded, and any other value skips the download.
        int downloaded = shared.getInt("book" + bookId, 0);
        if (downloaded == 0) {
            if (Tools.isNetworkOnline(getApplicationContext())) {
                // The server receives one form field, filter, with a value such as "book=3", and
                // its reply is parsed below as an object holding a "result" array.
                RequestParams params = new RequestParams("filter", "book=" + bookId);
                AsyncHttpClient client = new AsyncHttpClient();
                client.post("https://books-server.example/witchsapp/getWitch.php", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // show progress dialog
                        progress = new ProgressDialog(Practice2Activity.this);
                        progress.setTitle("Downloading... aguarde alguns segundos!");
                        progress.show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        String resposta = new String(response);
                        int id;
                        String sentence;
                        String answer1;
                        String answer2;
                        String answer3;
                        String book;
                        String lesson;
                        String type;

                        SQLiteDatabase db = banco.getWritableDatabase();
                        try {
                            JSONObject jsn = new JSONObject(resposta);
                            JSONArray jsonMainNode = jsn.getJSONArray("result");

                            for (int i = 0; i < jsonMainNode.length(); i++) {
                                JSONObject post = jsonMainNode.getJSONObject(i);
                                // A missing or mistyped field throws here and lands in the catch,
                                // which shows the message; rows inserted before it stay in the
                                // table, while the flag stays 0, so a later open repeats the
                                // download.
                                id = post.getInt("id");
                                sentence = post.getString("sentence").trim();
                                answer1 = post.getString("answer1").trim();
                                answer2 = post.getString("answer2").trim();
                                // getString returns the text "null" for a JSON null, which is why
                                // checkString later maps "null" to an empty string.
                                answer3 = post.getString("answer3").trim();
                                book = post.getString("book");
                                lesson = post.getString("lesson");
                                type = post.getString("type");

                                ContentValues cv = new ContentValues();
                                // practid keeps the server id; loadPractices orders by it and
                                // update matches on it.
                                cv.put("practid", id);
                                cv.put("sentence", sentence);
                                cv.put("answer1", answer1);
                                cv.put("answer2", answer2);
                                cv.put("answer3", answer3);
                                cv.put("book", book);
                                cv.put("lesson", lesson);
                                // Empty response and color mark the row as unanswered.
                                cv.put("response", "");
                                cv.put("color", "");
                                cv.put("type", type);

                                // SQLiteDatabase.insert reports a failed row by returning -1
                                // rather than throwing, so such a row is skipped silently.
                                db.insert("practices", null, cv);
                            }
                            //atualiza o shared informando que este livro já foi baixado
                            SharedPreferences.Editor editor = shared.edit();
                            // The flag is written only after the loop completes, so a partial
                            // download is not marked as done.
                            editor.putInt("book" + bookId, 1);
                            editor.apply();
                            progress.dismiss();
                            // The arrays are filled and the first page shown only here, after the
                            // rows exist; the listener runs after onCreate returns, so until then
                            // the arrays are null and total is 0.
                            loadPractices(bookId, lessonId, 2);
                            loadPage(current);
                        } catch (Exception e) {
                            MessageBox(e.getMessage());
                        }
                        // Also reached after an exception, so the dialog closes on that path too.
                        progress.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // On failure nothing is stored and the flag stays 0, so the next open
                        // tries again; the arrays stay null and total 0.
                        progress.dismiss();
                    }

                    @Override
                    public void onRetry(int retryNo) {
                    }
                });
            } else {
                // Offline on a first open nothing is loaded, so total stays 0 and the check and
                // page handlers do nothing.
                MessageBox("Sem conexão com a internet!");
            }
        } else {
            // Already downloaded: rows are read synchronously on the UI thread.
            loadPractices(bookId, lessonId, 2);
            loadPage(current);
        }

        btnCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String res = txtResp.getText().toString().trim();
                // An empty entry, or a lesson without rows, is ignored.
                if (res.length() > 0 && total > 0) {
                    // Only answer1 is compared, by exact case-sensitive equality after trimming
                    // the entry; answer2 and answer3 are loaded but not checked.
                    if (res.equals(rightAnswer)) {
                        btnCheck.setBackgroundColor(Color.GREEN);

                        // The saved hex code is what updateGreen counts and loadPage restores.
                        update(idArray[current], res, "#00FF00");
                    } else {
                        btnCheck.setBackgroundColor(Color.RED);

                        update(idArray[current], res, "#FF0000");
                    }
                    // Reloads the arrays so respArray, colorArray and the score reflect the saved
                    // answer; loadPage is not called, so the page and the button color set above
                    // stay as they are.
                    updatePractices();
                }
            }

        });
    }

    private void updatePractices() {
        // String.valueOf returns these String fields unchanged, or "null" when one is null.
        loadPractices(String.valueOf(bookId), String.valueOf(lessonId), 2);
    }

    @SuppressLint("SetTextI18n")
    private void loadPractices(String book, String lesson, int type) {
        // SELECT * is read by column position below, so the loop relies on the table's order:
        // practid at 1 through color at 7.
        String selectQuery = "SELECT  * FROM practices where book = ? and lesson = ? and type = ? order by practid ";
        SQLiteDatabase db = banco.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(book), String.valueOf(lesson), String.valueOf(type)});
        // Arrays are sized from the count, so an empty lesson gives zero-length arrays and total
        // 0.
        total = cursor.getCount();
        idArray = new String[total];
        sntceArray = new String[total];
        answ1Array = new String[total];
        answ2Array = new String[total];
        answ3Array = new String[total];
        respArray = new String[total];
        colorArray = new String[total];

        if (cursor.moveToFirst()) {
            int i = 0;
            do {
                String id = cursor.getString(1);
                String sentence = cursor.getString(2).trim();
                String answ1 = cursor.getString(3).trim();
                String answ2 = cursor.getString(4).trim();
                String answ3 = cursor.getString(5).trim();
                String response = cursor.getString(6).trim();
                // Color is kept untrimmed and may be empty, a hex code or another code that
                // loadPage converts.
                String color = cursor.getString(7);
                idArray[i] = id;
                sntceArray[i] = sentence;
                answ1Array[i] = answ1;
                answ2Array[i] = checkString(answ2);
                answ3Array[i] = checkString(answ3);
                respArray[i] = response;
                colorArray[i] = color;
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // Runs after total is set, since the score line divides by it.
        updateGreen(book, lesson, type);
    }

    /**
     * Maps null, empty and the text "null" to an empty string; "cat" comes back unchanged.
     */
    private String checkString(String ans) {
        String ret = "";
        if (!TextUtils.isEmpty(ans) && !ans.equals("null"))
            ret = ans;
        return ret;
    }


    @SuppressLint("SetTextI18n")
    private void loadPage(int i) {
        // An empty lesson (total 0), or one never loaded, has no page to show.
        if (total == 0) return;
        // For index 0 of 12 rows the label reads "#1/12".
        txtNum.setText("#" + (i + 1) + "/" + total);
        txtResp.setText("");

        txtSentence.setText(sntceArray[i]);
        rightAnswer = answ1Array[i];
        txtResp.setText(respArray[i]);
        String color = colorArray[i];
        // An empty color means not yet answered, shown in amber; otherwise the saved green or red
        // is restored, also from the list screen's codes "1" and "0".
        if (color.equals("")) {
            color = "#FFAB00";
        } else if (!color.startsWith("#")) {
            color = Tools.codeColor(color);
        }
        // Color.parseColor throws IllegalArgumentException for any string it does not recognise.
        btnCheck.setBackgroundColor(Color.parseColor(color));

    }

    @SuppressLint("SetTextI18n")
    private void updateGreen(String book, String lesson, int type) {
        // Counts only rows marked correct; SQLite matches column names case-insensitively, so
        // Color finds the color column.
        String selectQuery = "SELECT  practid FROM practices where book = ? and lesson = ? and type = ? and Color = '#00FF00'";
        SQLiteDatabase db = banco.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(book), String.valueOf(lesson), String.valueOf(type)});
        // With 4 green rows of 12 this shows "Score 4/12".
        txtScore.setText("Score " + cursor.getCount() + "/" + total);
        cursor.close();
        db.close();
    }


    private void update(String id, String resp, String color) {
        SQLiteDatabase db = banco.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("response", resp.trim());
        cv.put("color", color);
        try {
            // The where clause matches on practid alone, so every row with that id gets the
            // response and color.
            db.update("practices", cv, "practid = ? ", new String[]{id});
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
            MessageBox("Erro ao salvar registros");
        }
        db.close();
    }

    private void MessageBox(String s) {
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        banco.close();
    }

    public void btnPrevClick(View view) {
        // Wraps around in both directions: from the first page back goes to the last.
        current--;
        if (current < 0) {
            // With 5 rows, going back from index 0 gives -1 and then 4.
            current = total - 1;
        }
        loadPage(current);
    }

    public void btnNextClick(View view) {
        current++;
        // With 5 rows, going forward from index 4 gives 5 and then 0.
        if (current == total) {
            current = 0;
        }
        loadPage(current);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the shared static flag after leaving the screen.
        AnalyticsApp.ads = true;
    }
}
