/*
 * Runs a fill-in-the-blank practice session for one lesson of a book, backed by the local
 * "practices" table. When a book has not been downloaded yet, it posts a request for all of that
 * book's rows, inserts the JSON result into the table and records a per-book flag in shared
 * preferences; otherwise it reads the table directly. loadPractices fills parallel arrays for the
 * type-1 rows of the lesson and refreshes the score, loadPage shows the row at `current`, and the
 * check button saves the typed response and a result color through update and then reloads the
 * arrays. ExerciceTask performs the same download, insert and load sequence with HttpURLConnection
 * on a background thread.
 */
package com.lannenia.witchsapp;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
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

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class Practice1Activity extends AppCompatActivity {

    TextView txtNum, txtScore, txtSentence;
    Button btnCheck;
    EditText txtResp1, txtResp2;
    DatabaseHelper banco;
    ProgressDialog progress;
    SharedPreferences shared;
    String bookId, lessonId, bookName;
    /**
     * total is the row count from the latest loadPractices; current is the zero-based index of the
     * shown question and is valid only in 0..total-1 when total is above zero.
     */
    int total = 0, current = 0;
    /**
     * Parallel arrays in which index i describes the i-th row ordered by practid; each
     * loadPractices call replaces them all with arrays of length total.
     */
    String[] idArray, sntceArray, answ1Array, answ2Array, answ3Array, respArray, colorArray;
    /**
     * Set by loadPage from answ1Array; a "|" inside it means the question expects two separate
     * answers.
     */
    String rightAnswer = "";
    boolean doubleAnswer = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice1);

        txtNum = (TextView) findViewById(R.id.txtNum);
        txtScore = (TextView) findViewById(R.id.txtScore);
        txtSentence = (TextView) findViewById(R.id.txtSentence);
        btnCheck = (Button) findViewById(R.id.btnCheck);
        txtResp1 = (EditText) findViewById(R.id.txtResp1);
        txtResp2 = (EditText) findViewById(R.id.txtResp2);

        // The second field stays hidden until loadPage shows a two-part question.
        txtResp2.setVisibility(View.INVISIBLE);

        bookId = getIntent().getStringExtra("bookId");
        bookName = getIntent().getStringExtra("bookName");
        lessonId = getIntent().getStringExtra("lessonId");

        getSupportActionBar().setTitle("Practices 1: " + bookName + " - Lesson " + lessonId);

        banco = new DatabaseHelper(this);

        shared = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // The flag is keyed per book, for example "book3" for bookId "3", because the request
        // filters by book only, so a single download covers every lesson of that book.
        int downloaded = shared.getInt("book"+bookId, 0);
        if(downloaded == 0) {
            if(Tools.isNetworkOnline(getApplicationContext())) {
                RequestParams rp = new RequestParams("filter", "book="+bookId);
                AsyncHttpClient c = new AsyncHttpClient();
                c.post("http://api.example/witchsapp/getWitch.php", rp, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // called before request is started
                        progress = new ProgressDialog(Practice1Activity.this);
                        // The dialog is created in onStart and kept in the field so that onSuccess
                        // and onFailure can dismiss it.
                        progress.setTitle("Downloading... aguarde alguns segundos!");
                        progress.show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // called when the request succeeds
                        String resp = new String(response);
                        // One writable connection serves every insert in the loop, and each JSON
                        // element becomes one row.
                        SQLiteDatabase db = banco.getWritableDatabase();
                        try {
                            JSONObject jsonObject = new JSONObject(resp);
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            for(int j = 0; j < jsonArray.length();j++){
                                JSONObject json_obj = jsonArray.getJSONObject(j);
                                int id = json_obj.getInt("id");
                                String sntce = json_obj.getString("sentence").trim();
                                String answer1 = json_obj.getString("answer1").trim();
                                String answer2 = json_obj.getString("answer2").trim();
                                String answer3 = json_obj.getString("answer3").trim();
                                String book = json_obj.getString("book");
                                String lesson = json_obj.getString("lesson");
                                String type = json_obj.getString("type");

                                ContentValues cv = new ContentValues();

                                cv.put("practid", id);
                                cv.put("sentence", sntce);
                                cv.put("answer1", answer1);
                                cv.put("answer2", answer2);
                                cv.put("answer3", answer3);
                                cv.put("book", book);
                                cv.put("lesson", lesson);
                                // An empty response and color mark the row as unanswered, which
                                // loadPage shows as amber.
                                cv.put("response", "");
                                cv.put("color", "");
                                cv.put("type", type);

                                db.insert("practices", null, cv);
                            }
                            // The flag is written only after every element has been parsed and
                            // inserted, so a parsing exception leaves it at 0 and the next visit
                            // requests the book again.
                            SharedPreferences.Editor editor = shared.edit();
                            editor.putInt("book"+bookId, 1);
                            editor.apply();

                            progress.dismiss();

                            // Loading has to follow the inserts so the arrays contain the new
                            // rows, and loadPage has to follow loadPractices because it indexes
                            // those arrays.
                            loadPractices(bookId, lessonId, 1);

                            loadPage(current);

                        } catch (Exception e) {
                            MessageBox(e.getMessage());
                        }
                        // Also reached after the catch, so the dialog closes when parsing throws.
                        progress.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // called when the request fails
                        progress.dismiss();
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                });

            }else{
                // Without a connection nothing is loaded, total stays 0, and both loadPage and the
                // single-answer check do nothing.
                MessageBox("Sem conexão com a internet!");
            }
        } else {
            // The book is already stored, so the lesson is read straight from the database.
            loadPractices(bookId, lessonId, 1);

            loadPage(current);
        }

        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Single mode compares one field exactly against the whole expected answer; an
                // empty entry, or a lesson without rows, is ignored and nothing is saved.
                if(!doubleAnswer) {
                    String answer = txtResp1.getText().toString().trim();
                    if(answer.length() > 0 && total > 0) {
                        if(answer.equals(rightAnswer)){
                            btnCheck.setBackgroundColor(Color.GREEN);
                            update(idArray[current], answer, "#00FF00");
                        }else{
                            btnCheck.setBackgroundColor(Color.RED);
                            update(idArray[current], answer, "#FF0000");
                        }
                    }
                } else {
                    String value1 = txtResp1.getText().toString().trim();
                    String value2 = txtResp2.getText().toString().trim();

                    // The expected answer is stored as "first|second"; split on the escaped pipe
                    // because split takes a regex, keeping an empty second part.
                    String[] answers = rightAnswer.split("\\|", -1);

                    boolean check1 = false, check2 = false;

                    // answers[1] exists because doubleAnswer is only set when rightAnswer contains
                    // "|". Both comparisons are exact and case-sensitive, and an empty field never
                    // counts as correct.
                    if(value1.length() > 0 && value1.equals(answers[0])) {
                        check1 = true;
                    }

                    if(value2.length() > 0 && value2.equals(answers[1])) {
                        check2 = true;
                    }

                    // The response is stored joined with "|" so that loadPage can split it back
                    // into the two fields; for example, "am" with an empty second field is stored
                    // as "am|".
                    String response = value1 + "|" + value2;

                    // Both parts right gives green, exactly one right gives yellow, and neither
                    // gives red. The translucent tints show which field was wrong, for example
                    // "#3FFF0000" on the second field when only the first matched.
                    if(check1 == true && check2 == true){
                        btnCheck.setBackgroundColor(Color.GREEN);
                        update(idArray[current], response, "#00FF00");
                        txtResp1.setBackgroundColor(Color.parseColor("#3F00FF00"));
                        txtResp2.setBackgroundColor(Color.parseColor("#3F00FF00"));
                    } else if(check1 == true && check2 == false){
                        btnCheck.setBackgroundColor(Color.YELLOW);
                        update(idArray[current], response, "#FFFF00");
                        txtResp1.setBackgroundColor(Color.parseColor("#3F00FF00"));
                        txtResp2.setBackgroundColor(Color.parseColor("#3FFF0000"));
                    }else if(check1 == false && check2 == true){
                        btnCheck.setBackgroundColor(Color.YELLOW);
                        update(idArray[current], response, "#FFFF00");
                        txtResp1.setBackgroundColor(Color.parseColor("#3FFF0000"));
                        txtResp2.setBackgroundColor(Color.parseColor("#3F00FF00"));
                    }
                    else {
                        btnCheck.setBackgroundColor(Color.RED);
                        update(idArray[current], response, "#FF0000");
                        txtResp1.setBackgroundColor(Color.parseColor("#3FFF0000"));
                        txtResp2.setBackgroundColor(Color.parseColor("#3FFF0000"));
                    }
                }
                // Reloading the arrays makes the saved response and color, and the score, show the
                // new state; current is left unchanged, so the same question stays on screen.
                updatePractices();
            }
        });
    }

    private void updatePractices () {
        loadPractices(String.valueOf(bookId), String.valueOf(lessonId), 1);
    }

    private void loadPractices(String bookId, String lessonId, int type) {
        // Sorting by practid keeps each position tied to the same row across reloads, which the
        // check handler needs because it saves through idArray[current].
        String selectQuery = "SELECT  * FROM practices where book = ? and lesson = ? and type = ? order by practid ";
        SQLiteDatabase db = banco.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{bookId, lessonId, String.valueOf(type)});
        total = cursor.getCount();
        idArray = new String[total];
        sntceArray = new String[total];
        answ1Array = new String[total];
        answ2Array = new String[total];
        answ3Array = new String[total];
        respArray = new String[total];
        colorArray = new String[total];
        int i = 0;
        // looping through all rows and adding to the arrays
        if (cursor.moveToFirst()) {
            do {
                // Columns are read by position, so this relies on the table's column order: index
                // 1 holds the practid that update matches on, 6 the saved response and 7 the
                // color. Downloaded rows store "" in response and color, so those reads are not
                // null.
                String id = cursor.getString(1);
                String sntce = cursor.getString(2).trim();
                String answer1 = cursor.getString(3).trim();
                String answer2 = cursor.getString(4).trim();
                String answer3 = cursor.getString(5).trim();
                String resp = cursor.getString(6).trim();
                String color = cursor.getString(7);

                idArray[i] = id;
                sntceArray[i] = sntce;
                answ1Array[i] = answer1;
                answ2Array[i] = checkString(answer2);
                answ3Array[i] = checkString(answer3);
                respArray[i] = resp;
                colorArray[i] = color;
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        // The score is recomputed on every load, so it follows each saved answer.
        updateGreen(bookId, lessonId, type);
    }

    /**
     * Treats null, empty and the literal text "null" (what org.json's getString returns for a JSON
     * null) as no answer; for example, checkString("null") returns "".
     */
    private String checkString(String value) {
        String resp = "";

        if(TextUtils.isEmpty(value) || value.equals("null"))
            resp = "";
        else
            resp = value;

        return resp;
    }

    private void loadPage(int position) {
        // Position is zero-based, so position 0 shows as "#1/total". An empty lesson (total 0), or
        // one never loaded, has no page to show.
        if (total == 0) return;
        txtNum.setText("#" + (position + 1) + "/" + total);
        txtResp1.setText("");
        txtResp2.setText("");
        txtResp1.setBackgroundColor(Color.WHITE);
        txtResp2.setBackgroundColor(Color.WHITE);
        txtSentence.setText(sntceArray[position]);
        rightAnswer = answ1Array[position];

        if(rightAnswer.contains("|")) {
            txtResp2.setVisibility(View.VISIBLE);
            doubleAnswer = true;
            String resp = respArray[position];
            // A saved two-part response is restored only when it contains the separator; an
            // unanswered row, whose response is "", leaves both fields blank.
            if(resp.contains("|")) {
                // keep trailing empty parts so a blank second answer still yields two values
                String[] values = resp.split("\\|", -1);
                txtResp1.setText(values[0]);
                txtResp2.setText(values[1]);
            }
        } else {
            // In single mode the saved response is restored into the first field, which is "" for
            // an unanswered row.
            txtResp1.setText(respArray[position]);
            txtResp2.setVisibility(View.INVISIBLE);
            doubleAnswer = false;
        }

        String color = colorArray[position];

        // An empty stored color means the question has not been answered yet, so the neutral amber
        // is used. The list screen saves its codes "1", "0.5" and "0" in the same column.
        if(color.equals("")) color = "#FFAB00";
        else if(!color.startsWith("#")) color = Tools.codeColor(color);
        btnCheck.setBackgroundColor(Color.parseColor(color));
    }

    private void updateGreen(String bookId, String lessonId, int type) {
        // Only rows whose stored color is exactly the full-correct green count, so yellow partial
        // answers and list-screen codes add nothing to the score.
        String selectQuery = "SELECT  practid FROM practices where book = ? and lesson = ? and type = ? and Color = '#00FF00'" ;
        SQLiteDatabase db = banco.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{bookId, lessonId, String.valueOf(type)});
        // For example, 3 green rows in a lesson of 10 shows "Score 3/10".
        txtScore.setText("Score " + cursor.getCount() + "/" + total);
        cursor.close();
        db.close();
    }

    /**
     * The where clause matches on practid alone, so every row in the table with that practid gets
     * the new response and color, whatever its book or lesson.
     */
    private void update(String id, String response, String color) {
        SQLiteDatabase db = banco.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("response", response.trim());
        cv.put("color", color);
        try {
            db.update("practices", cv, "practid = ? ", new String[]{id});
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
            MessageBox("Erro ao salvar registros");
        }

        // Each helper opens and closes its own connection rather than holding one across calls.
        db.close();
    }

    private void MessageBox(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is kept for the activity's lifetime and closed when the activity is
        // destroyed.
        banco.close();
    }

    public void btnPrevClick(View view) {
        // Wraps from the first question to the last.
        current--;
        if(current < 0) {
            // With total 0 this gives -1, and loadPage returns before using it.
            current = total - 1;
        }
        loadPage(current);
    }

    public void btnNextClick(View view) {
        // For example, with total 5, index 4 advances to 5 and wraps to 0. With total 0 the index
        // never equals total and keeps growing, but loadPage returns before reading any array.
        current++;
        if(current == total){
            current = 0;
        }
        loadPage(current);
    }

    //region Download async
    class ExerciceTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(Practice1Activity.this);
            progress.setTitle("Downloading... aguarde alguns segundos!");
            progress.show();
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // The filter is sent as a form-encoded POST body rather than in the query string.
                URL url = new URL("http://api.example/witchsapp/getWitch.php?");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                ContentValues cv = new ContentValues();
                cv.put("filter", "book="+bookId);

                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(conn.getOutputStream()));
                writer.write(Tools.getFormData(cv));
                writer.flush();
                int responseCode = conn.getResponseCode();

                // A non-200 status or an exception returns plain text instead of JSON, so
                // onPostExecute fails to parse it and shows the exception message in a toast.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedInputStream in= new BufferedInputStream(conn.getInputStream());

                    String response = Tools.convertInputStreamToString(in);

                    return response;
                }else
                    return "Erro de conexão com sevidor!";

            }catch (Exception e) {
                Log.e("InputStream", e.toString());
            }

            return "Erro geral";
        }

        @Override
        protected void onPostExecute(String result) {
            SQLiteDatabase db = banco.getWritableDatabase();

            try
            {
                JSONObject jsonObject = new JSONObject(result);

                Log.d("JSON", result);

                JSONArray jsonArray = jsonObject.getJSONArray("result");

                for(int i = 0; i < jsonArray.length();i++){
                    JSONObject json_obj = jsonArray.getJSONObject(i);

                    int id = json_obj.getInt("id");
                    // Each field is read as a nested JSON object and stored as that object's JSON
                    // text, unlike the plain string reads in the onCreate handler; a field that is
                    // not an object throws, and the row loop ends in the catch.
                    String sntce = json_obj.getJSONObject("sentence").toString().trim();
                    String answer1 = json_obj.getJSONObject("answer1").toString().trim();
                    String answer2 = json_obj.getJSONObject("answer2").toString().trim();
                    String answer3 = json_obj.getJSONObject("answer3").toString().trim();
                    String book = json_obj.getJSONObject("book").toString();
                    String lesson = json_obj.getJSONObject("lesson").toString();
                    String type = json_obj.getJSONObject("type").toString();

                    ContentValues cv = new ContentValues();

                    cv.put("practid", id);
                    cv.put("sentence", sntce);
                    cv.put("answer1", answer1);
                    cv.put("answer2", answer2);
                    cv.put("answer3", answer3);
                    cv.put("book", book);
                    cv.put("lesson", lesson);
                    cv.put("response", "");
                    cv.put("color", "");
                    cv.put("type", type);

                    db.insert("practices", null, cv);
                }

                // As in the onCreate path, the flag is set only after every row has been inserted
                // without an exception.
                SharedPreferences.Editor editor = shared.edit();
                editor.putInt("book"+bookId, 1);
                editor.apply();

                progress.dismiss();

                loadPractices(bookId, lessonId, 1);

                loadPage(current);

            } catch (Exception e) {
                // Closes the dialog when parsing or inserting fails, because the dismiss call
                // inside the try is skipped.
                progress.dismiss();
                MessageBox(e.getMessage());
            }
        }
    }
    //endregion

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsApp.ads = true;
    }
}
