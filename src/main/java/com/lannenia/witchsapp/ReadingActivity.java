/*
 * Shows one lesson as a PDF in a viewer whose window is flagged secure. Book "1" is read from
 * bundled assets picked by lesson number. Any other book is downloaded from the server URL built
 * by Tools.getBookName, in an AsyncTask whose result stream goes to the same viewer. The activity
 * itself is the viewer's listener for page changes, load completion and, for streamed books, page
 * errors. pageNumber records the last page reached and is the page a load opens on.
 */
package com.lannenia.witchsapp;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ReadingActivity extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {
    PDFView pdfView;
    String bookId;
    String bookName;
    String lessonId;
    ProgressDialog dialog;

    /**
     * Indexed by the parsed lessonId, so lesson "3" opens "b01l03.pdf" and index 0 is "file.pdf";
     * a lesson past 27 or a non-number throws in the asset path, which has no catch.
     */
    String[] SAMPLE_FILE =
            {"file.pdf", "b01l01.pdf", "b01l02.pdf", "b01l03.pdf", "b01l04.pdf", "b01l05.pdf",
                    "b01l06.pdf", "b01l07.pdf", "b01l08.pdf", "b01l09.pdf", "b01l10.pdf",
                    "b01l11.pdf", "b01l12.pdf", "b01l13.pdf", "b01l14.pdf", "b01l15.pdf",
                    "b01l16.pdf", "b01l17.pdf", "b01l18.pdf", "b01l19.pdf", "b01l20.pdf",
                    "b01l21.pdf", "b01l22.pdf", "b01l23.pdf", "b01l24.pdf", "b01l25.pdf",
                    "b01l26.pdf", "b01l27.pdf"};

    /**
     * Starts at 0 and is updated by onPageChanged; defaultPage reads it when a document loads.
     */
    Integer pageNumber = 0;
    static final String TAG = ReadingActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,// Set to secure so it will not show up in recent apps or screenshot
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_reading);

        bookId = getIntent().getStringExtra("bookId");
        bookName = getIntent().getStringExtra("bookName");
        lessonId = getIntent().getStringExtra("lessonId");
        getSupportActionBar().setTitle("Reading: " + bookName + " - Lesson " + lessonId);

        pdfView = findViewById(R.id.pdfView);
        displayPDF();
    }

    private void displayPDF() {
        if (bookId.equals("1")) {
            pdfView.fromAsset(SAMPLE_FILE[Integer.parseInt(lessonId)])
                    .defaultPage(pageNumber)
                    .onPageChange(this)
                    .enableAnnotationRendering(true)
                    .onLoad(this)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .load();
        } else {
            try {
                // A non-numeric id throws NumberFormatException here, which the catch shows as a
                // toast.
                String url = "https://books-server.example/WitchsApp/" + Tools.getBookName(Integer.parseInt(bookId), Integer.parseInt(lessonId));
                Log.d("URL", url);
                PdfAsyncTask task = new PdfAsyncTask();
                // The task's dialog shows while the download opens; onPostExecute hands the
                // stream to the viewer.
                task.execute(url);
            } catch (Exception e) {
                MessageBox(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void MessageBox(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    @Override public void loadComplete(int nbPages) {
        pdfView.getDocumentMeta();

        // Logs the table of contents, one dash at the top level.
        printBookmarksTree(pdfView.getTableOfContents(), "-");

    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
    }

    /**
     * Walks the bookmark tree depth first, adding a dash per level, so a chapter logs as "- Intro,
     * p 0" and its child as "-- Part, p 1".
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {

            Log.e(TAG, String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));

            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPageError(int page, Throwable t) {
        Log.e(TAG, t.getMessage());
    }


    /**
     * Opens the connection and hands the live stream to the viewer, which reads the body; nothing
     * here closes the stream or disconnects.
     */
    class PdfAsyncTask extends AsyncTask<String, Void, InputStream> {

        @Override
        protected InputStream doInBackground(String... strings) {
            InputStream inputStream;
            try {
                URL url = new URL(strings[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // getInputStream throws for HTTP error statuses such as 404, so those replies also
                // end up as a null stream.
                inputStream = urlConnection.getInputStream();
            } catch (Exception e) {
                Log.d("InputStream", e.toString());
                inputStream = null;
            }
            return inputStream;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is the activity's field, so onPostExecute and onCancelled close the same
            // instance.
            dialog = new ProgressDialog(ReadingActivity.this);
            dialog.show();
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            super.onPostExecute(inputStream);
            dialog.dismiss();
            // No stream means the download failed; the user is told and the viewer gets nothing.
            if (inputStream == null) {
                MessageBox("Erro de conexão com sevidor!");
                return;
            }

            // Same builder settings as the asset path, plus the page-error listener.
            pdfView.fromStream(inputStream)
                    .defaultPage(pageNumber)
                    .onPageChange(ReadingActivity.this)
                    .enableAnnotationRendering(true)
                    .onLoad(ReadingActivity.this)
                    .scrollHandle(new DefaultScrollHandle(ReadingActivity.this))
                    .onPageError(ReadingActivity.this)
                    .load();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dialog.dismiss();
        }
    }

}
