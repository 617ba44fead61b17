package com.lannenia.witchsapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadingActivityTest {

    /** Records the page count that the viewer hands to the screen's own loadComplete. */
    public static class Probe extends ReadingActivity {
        int loaded = -1;

        @Override
        public void loadComplete(int nbPages) {
            loaded = nbPages;
            super.loadComplete(nbPages);
        }
    }

    static void waitForLoad(Probe reading) throws InterruptedException {
        for (int i = 0; i < 100 && reading.loaded < 0; i++) {
            Thread.sleep(50);
            Start.idle();
        }
    }

    @Test
    public void bookOneOpensTheLessonAsset() throws Exception {
        Probe reading = Start.open(Probe.class, R.id.btnReading, 1, 3);
        waitForLoad(reading);
        assertEquals(1, reading.loaded);
        assertEquals("Reading: Book 1 - Lesson 3", reading.getSupportActionBar().getTitle());
    }
}
