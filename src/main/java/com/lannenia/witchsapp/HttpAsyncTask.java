/*
 * Fetches a URL's body as a string with a plain HTTP GET. It can run on a background thread
 * through the task, or be called directly through the static GET.
 */
package com.lannenia.witchsapp;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs a GET off the UI thread; callers read the result in their own onPostExecute, or with get().
 */
public class HttpAsyncTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... urls) {
        // Only the first URL is used; calling execute with no argument throws here.
        return GET(urls[0]);
    }

    @Override
    public void onPostExecute(String result) {

    }

    /**
     * Returns "" when any exception occurs, so callers cannot tell a failure from an empty body.
     */
    public static String GET(String url) {
        String result = "";
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("GET");

            //Read
            InputStream inputStream = urlConnection.getInputStream();
            if(inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";
        } catch (Exception e) {
            Log.d("InputStream", e.toString());
        }
        return result;
    }

    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream, "UTF-8"), 8);
        String line = "";
        String result = "";

        // Lines are joined without their line breaks, which does not matter for the JSON callers
        // parse.
        while ((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        return result;
    }
}
