/*
 * Tests the reading screen through a subclass that records the page count passed to loadComplete.
 * A book 1 lesson is expected to load its bundled asset. Other books download the lesson from the
 * local server without blocking the main thread, and a lesson the server cannot supply ends in a
 * connection-error toast.
 */
package com.lannenia.witchsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import witchserver.WitchServer;

@RunWith(RobolectricTestRunner.class)
public class ReadingActivityTest {

    /** Records the page count that the viewer hands to the screen's own loadComplete. */
    public static class Probe extends ReadingActivity {
        /**
         * Stays -1 until loadComplete runs, so waitFor can tell a load of zero pages from no load
         * at all.
         */
        int loaded = -1;

        @Override
        public void loadComplete(int nbPages) {
            loaded = nbPages;
            // Calls the real handler so the screen's own behaviour still runs.
            super.loadComplete(nbPages);
        }
    }

    @Test
    public void bookOneOpensTheLessonAsset() throws Exception {
        Probe reading = Start.open(Probe.class, R.id.btnReading, 1, 3);
        Start.waitFor(() -> reading.loaded >= 0);
        assertEquals(1, reading.loaded);
        assertEquals("Reading: Book 1 - Lesson 3", reading.getSupportActionBar().getTitle());
    }

    @Test
    public void otherBooksDownloadTheLessonOverHttps() throws Exception {
        WitchServer.start();
        Start.holdTasks();
        Probe reading = Start.open(Probe.class, R.id.btnReading, 2, 1);
        // True means the screen did not wait on the held download.
        assertTrue(Start.release());
        Start.waitFor(() -> reading.loaded >= 0);
        assertEquals(2, reading.loaded);

        // Book 2 lesson 2 is expected to fail on the server and end in the error toast.
        Start.open(Probe.class, R.id.btnReading, 2, 2);
        Start.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Erro de conexão com sevidor!", ShadowToast.getTextOfLatestToast());
    }
}
