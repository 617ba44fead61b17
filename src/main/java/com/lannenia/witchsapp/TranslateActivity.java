/*
 * Shows the translation practices (type 2) of one book and lesson, read from the local SQLite
 * table "practices", as a column of rows: a sentence, an answer field, three hidden accepted
 * answers and a Check button. When the "book1" preference is 0, a dialog offers to download the
 * exercises. ExerciceTask then posts to the server off the main thread, inserts each returned row
 * in onPostExecute, sets the flag and rebuilds the rows from the database. The views of a row are
 * tied together by ids offset from the practice id, and onClick reverses those offsets to find
 * them. A check writes the typed answer and a "1"/"0" colour back into the same row, so populateDB
 * restores both next time.
 */
package com.lannenia.witchsapp;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.ViewGroup;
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

public class TranslateActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Container that receives every generated row; onClick also scans its children to find the
     * views of one practice.
     */
    LinearLayout ll;
    DatabaseHelper banco;
    String bookId, lessonId;
    SharedPreferences shared;
    /**
     * Running download, or null; onPostExecute and onCancelled reset it to null.
     */
    ExerciceTask task;
    String bookName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE blocks screenshots and shows the window blank in the recent-apps list.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_exercise);

        Intent intent = this.getIntent();
        bookId = intent.getStringExtra("bookId");
        bookName= intent.getStringExtra("bookName");
        lessonId = intent.getStringExtra("lessonId");

        getSupportActionBar().setTitle("Practices 2: " + bookName + " - Lesson " + lessonId);

        ll = (LinearLayout) findViewById(R.id.ll);
        banco = new DatabaseHelper(this);

        shared = this.getSharedPreferences("UserInfo", MODE_PRIVATE);
        // A missing key reads as 0, so a fresh install always gets the download prompt.
        if (shared.getInt("book1", 0) == 0) {
            DialogInterface.OnClickListener dl = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            if (Tools.isNetworkOnline(getApplicationContext())) {
                                // The result, and any error, is handled in onPostExecute once the
                                // download ends; the screen is not held waiting for it.
                                task = new ExerciceTask();
                                task.execute();
                            } else
                                MessageBox("Sem conexão com a internet!");
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            // Declining the download leaves the screen, as there would be nothing
                            // to practise.
                            onBackPressed();
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Realizar download dos exercícios? \n" +
                    "(Este processo pode demorar alguns segundos)")
                    .setPositiveButton("Sim", dl)
                    .setNegativeButton("Não", dl)
                    .show();
        }

        // Runs at once whatever the dialog answer; before a download the query can return no rows,
        // and onPostExecute calls populateDB again once the rows are stored.
        populateDB(bookId, lessonId, 2);
    }

    /**
     * Selects this book, lesson and type, ordered by practid, binding all three as strings, and
     * adds one row of views per record.
     */
    private void populateDB(String book, String lesson, int type) {
        //instanciando ambiente de banco
        SQLiteDatabase db = banco.getReadableDatabase();

        String sql = "SELECT  * FROM practices"
                + " where book = ? and lesson = ? and type = ?"
                + " order by practid ";

        Cursor cursor = db.rawQuery(sql, new String[]{book, lesson, String.valueOf(type)});
        if (cursor.moveToFirst()) {
            // Starts at 1 because it is only the number shown before each sentence.
            int i = 1;
            do {
                // Columns are read by position 1 to 7, so the table's column order must be
                // practid, sentence, answer1, answer2, answer3, response, color after the first
                // column.
                String practid = cursor.getString(1);
                String sentence = cursor.getString(2);
                String answer1 = cursor.getString(3);
                String answer2 = cursor.getString(4);
                String answer3 = cursor.getString(5);
                String answer = cursor.getString(6);
                String color = cursor.getString(7);

                // Integer.parseInt throws NumberFormatException if the stored practid is not a
                // whole number.
                createFieldsType2(i,Integer.parseInt(practid),sentence,answer1,answer2,answer3,answer,color);
                i++;

            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Appends six views per practice in a fixed order and gives each an id derived from practid,
     * which is how onClick later finds them. For example, practid 12 gives ids 12, 1012, 2012,
     * 3012 and 5012.
     */
    private void createFieldsType2(int counter, int practid, String sentence, String answer1, String answer2, String answer3, String answer, String color) {
        //sentence
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(params);
        tv.setText(counter+ " - " + sentence);
        tv.setTextColor(Color.parseColor("#484848"));
        ll.addView(tv);

        //answer
        EditText et = new EditText(this);
        et.setId(practid);
        et.setHint("Answer");
        // Pre-fills the answer saved by an earlier check, or the empty string for a fresh row.
        et.setText(answer);
        et.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.addView(et);

        //answer1
        TextView tv2 = new TextView(this);
        tv2.setId(practid+1000);
        // The accepted answers live in 1×1 invisible views only so that onClick can read their
        // text back from the layout.
        tv2.setLayoutParams(new LinearLayout.LayoutParams(1,1 ));
        tv2.setText(answer1);
        tv2.setVisibility(View.INVISIBLE);
        ll.addView(tv2);

        //answer2
        TextView tv3 = new TextView(this);
        tv3.setId(practid+2000);
        tv3.setLayoutParams(new LinearLayout.LayoutParams(1,1 ));
        tv3.setText(answer2);
        tv3.setVisibility(View.INVISIBLE);
        ll.addView(tv3);

        //answer3
        TextView tv4 = new TextView(this);
        tv4.setId(practid+3000);
        tv4.setLayoutParams(new LinearLayout.LayoutParams(1,1 ));
        tv4.setText(answer3);
        tv4.setVisibility(View.INVISIBLE);
        ll.addView(tv4);

        //button check
        Button button1 = new Button(this);
        button1.setText("Check");
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.RIGHT;
        params2.setMargins(0, 0, 0, 10);
        button1.setLayoutParams(params2);
        // The +5000 offset is the one onClick subtracts to recover practid from the clicked
        // button.
        button1.setId(practid + 5000);
        // "0" and "1" are the values save writes; any other value, such as the empty string stored
        // on download, keeps the default button look.
        if (color.equals("0"))
            button1.setBackgroundColor(Color.RED);
        else if (color.equals("1"))
            button1.setBackgroundColor(Color.GREEN);

        button1.setOnClickListener(this);
        ll.addView(button1);

        ll.invalidate();
    }

    @Override
    public void onClick(View v) {
        // Only the Check buttons use this listener, so every id here is practid + 5000; for
        // example, id 5012 gives practid 12.
        int practid = v.getId() - 5000;
        Log.d("practid", practid + "");

        EditText et;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        String user_answer = "", answer1 = "", answer2 = "", answer3 = "";

        // Walks every child because the views are found only by id. EditText extends TextView, so
        // an EditText also enters the TextView branches, but only a matching id is read.
        for (int i = 0; i < ll.getChildCount(); i++) {
            if (ll.getChildAt(i) instanceof EditText) {
                et = (EditText) ll.getChildAt(i);
                if (et.getId() == practid) {
                    user_answer = et.getText().toString();
                    Log.d("resp", user_answer);
                }
            }

            if (ll.getChildAt(i) instanceof TextView) {
                tv1 = (TextView) ll.getChildAt(i);
                if (tv1.getId() == practid + 1000) {
                    answer1 = tv1.getText().toString();
                    Log.d("ans1", answer1);
                }
            }

            if (ll.getChildAt(i) instanceof TextView) {
                tv2 = (TextView) ll.getChildAt(i);
                if (tv2.getId() == practid + 2000) {
                    answer2 = tv2.getText().toString();
                    Log.d("ans2", answer2);
                }
            }

            if (ll.getChildAt(i) instanceof TextView) {
                tv3 = (TextView) ll.getChildAt(i);
                if (tv3.getId() == practid + 3000) {
                    answer3 = tv3.getText().toString();
                    Log.d("ans3", answer3);
                }
            }
        }

        // An empty answer is ignored, with no colour change and nothing saved.
        if (!user_answer.isEmpty()) {
            // Matching against any one of the three accepted answers marks the answer right;
            // Tools.checkText decides what counts as a match.
            if (Tools.checkText(user_answer, answer1) || Tools.checkText(user_answer, answer2) || Tools.checkText(user_answer, answer3)) {
                v.setBackgroundColor(Color.GREEN);
                save(practid, user_answer, "1");
            } else {
                v.setBackgroundColor(Color.RED);
                save(practid, user_answer, "0");
            }
            ll.invalidate();
        }
    }

    /**
     * Updates the row found by practid alone, storing the typed answer and the "1"/"0" mark that
     * createFieldsType2 turns into a colour.
     */
    private void save(int id, String answer, String color) {
        //instanciando ambiente de banco
        SQLiteDatabase db = banco.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("response", answer);
        values.put("color", color);

        String[] args = {String.valueOf(id)};
        try {
            // The number of updated rows is not checked, so an id with no row changes nothing and
            // raises no error.
            db.update("practices", values, "practid = ? ", args);
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
            MessageBox("Erro ao salvar registros");
        }
    }

    private void MessageBox(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the helper along with the activity, which owns it.
        banco.close();
    }

    /**
     * Starts HttpAsyncTask with a GET URL for this type, book and lesson, then blocks on get()
     * until it returns. The permitAll thread policy is set first so StrictMode does not object
     * while the main thread waits. Any failure is logged and shown as a toast.
     */
    private void loadDirectFromServer() {
        try {
            HttpAsyncTask task = new HttpAsyncTask();
            task.execute("http://practices.example/witchsapp/getWitch.php?type=2&book=" + bookId + "&lesson="+ lessonId);

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            String response = task.get();
            populateJson(response);
            return;
        } catch (Exception e) {
            Log.e("Exception", e.toString());
            MessageBox("Exception: " + e.getMessage());

            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * JSON keys read by populateJson for each practice.
     */
    private static String TAG_PRACTID="id";
    private static String TAG_SENTENCE="sentence";
    private static String TAG_ANSWER1="answer1";
    private static String TAG_ANSWER2="answer2";
    private static String TAG_ANSWER3="answer3";

    /**
     * Expects an object whose "result" array holds practices, and builds rows straight from it
     * without storing them, with empty response and colour. Here the counter starts at 0, and an
     * exception stops the loop but keeps the rows already added.
     */
    private void populateJson(String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);

            // Getting JSON Array node
            JSONArray practices = jsonObj.getJSONArray("result");

            // looping through all practices
            for (int i = 0; i < practices.length(); i++) {
                JSONObject c = practices.getJSONObject(i);

                String practid = c.getString(TAG_PRACTID);
                String sentence = c.getString(TAG_SENTENCE);
                String answer1 = c.getString(TAG_ANSWER1);
                String answer2 = c.getString(TAG_ANSWER2);
                String answer3 = c.getString(TAG_ANSWER3);

                createFieldsType2(i, Integer.parseInt(practid),sentence,answer1,answer2,answer3,"","");
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Downloads the practice set in doInBackground, then stores it and refreshes the screen in
     * onPostExecute on the main thread.
     */
    class ExerciceTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Enviando dados para url via Http
                URL url = new URL("http://practices.example/witchsapp/getWitch.php?");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                // setDoOutput(true) with POST makes the connection send the form body written
                // below.
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");

                // Envia via POST os dados do form
                ContentValues dataToSend = new ContentValues();
                // Tools.getFormData encodes this pair as the POST body.
                dataToSend.put("filter", "book=1");

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
                writer.write(Tools.getFormData(dataToSend));
                writer.flush();

                // Recebe retorno
                int responseCode = conn.getResponseCode();

                // The body is read only for HTTP 200; any other status falls through to the
                // connection-error string.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Retorno do servidor
                    InputStream in = new BufferedInputStream(conn.getInputStream());
                    return Tools.convertInputStreamToString(in);
                }
            } catch (Exception e) {
                Log.d("InputStream", e.toString());
                // Any network or stream exception is reported as a generic error string rather
                // than thrown.
                return "Erro geral";
            }

            return "Erro de conexão com sevidor!";
        }

        @Override
        protected void onPostExecute(final String result) {
            // Cleared first so the field no longer points at a finished task.
            task = null;

            // The error strings that doInBackground returns all begin with "Erro", which is what
            // this check detects.
            if (result.contains("Erro"))
                MessageBox(result);

            //instanciando ambiente de banco
            SQLiteDatabase db = banco.getWritableDatabase();

            try {
                // An error string is not JSON, so parsing throws here and the catch below shows
                // that string along with the parser message.
                JSONObject jsonObj = new JSONObject(result);

                // Getting JSON Array node
                JSONArray practices = jsonObj.getJSONArray("result");

                // looping through all practices
                for (int i = 0; i < practices.length(); i++) {
                    JSONObject c = practices.getJSONObject(i);

                    // Each entry must hold id, sentence, answer1 to answer3, book, lesson and
                    // type; a missing key throws, which stops the loop.
                    int practid = c.getInt("id");
                    String sentence = c.getString("sentence");
                    String answer1 = c.getString("answer1");
                    String answer2 = c.getString("answer2");
                    String answer3 = c.getString("answer3");
                    String book = c.getString("book");
                    String lesson = c.getString("lesson");
                    String type = c.getString("type");

                    ContentValues values = new ContentValues();
                    values.put("practid", practid);
                    values.put("sentence", sentence);
                    values.put("answer1", answer1);
                    values.put("answer2", answer2);
                    values.put("answer3", answer3);
                    values.put("book", book);
                    values.put("lesson", lesson);
                    // Empty response and colour make every new row start unanswered and
                    // uncoloured.
                    values.put("response", "");
                    values.put("color", "");
                    values.put("type", type);

                    // Inserting Row
                    db.insert("practices", null, values);
                }

                //settando valor para não fazer download novamente
                SharedPreferences.Editor editor = shared.edit();
                editor.putInt("book1", 1);
                editor.apply();

                // Adds this lesson's rows, now read from the stored data, to the layout.
                populateDB(bookId, lessonId, 2);

            } catch (Exception e) {
                MessageBox(result + ": " + e.getMessage());
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task never reaches onPostExecute, so the reference is cleared here as
            // well.
            task = null;
        }
    }
}
