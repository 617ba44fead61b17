/*
 * Robolectric tests for the listening screen. One checks that a book other than 1 fetches its word
 * list from the local test server while background tasks are held, and that a lesson the server
 * lacks gives an empty list. The other checks that book 1 lesson 2 lists 35 words and copies a
 * tapped word into the text box. It also checks that the word is spoken in lower case by a UK
 * engine, then by a new US engine.
 */
package com.lannenia.witchsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import witchserver.WitchServer;

@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {

    /**
     * Completes setup of the latest TextToSpeech engine by calling its init listener with SUCCESS;
     * the language and spoken-text assertions that follow rely on this call.
     */
    static void initEngine() {
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @Before
    public void server() throws Exception {
        WitchServer.start();
    }

    @Test
    public void otherBooksGetTheWordListFromTheServer() throws Exception {
        // With tasks held, release() reports whether the screen let the main thread go on while
        // the download waited; true means it did not block on the task.
        Start.holdTasks();
        AudioActivity audio = Start.open(AudioActivity.class, R.id.btnListening, 2, 1);
        assertTrue(Start.release());
        ListView list = audio.findViewById(R.id.listView);
        Start.waitFor(() -> list.getAdapter() != null);
        assertEquals(6, list.getAdapter().getCount());
        // Tapping position 3 of the server's list is expected to put ENGLISH in the text box.
        list.performItemClick(null, 3, 3);
        assertEquals("ENGLISH", ((EditText) audio.findViewById(R.id.txtText)).getText().toString());

        // Book 3 lesson 1 is expected to get no words, and the screen must still set an adapter,
        // only an empty one.
        ListView missing = Start.open(AudioActivity.class, R.id.btnListening, 3, 1).findViewById(R.id.listView);
        Start.waitFor(() -> missing.getAdapter() != null);
        assertEquals(0, missing.getAdapter().getCount());
    }

    @Test
    public void bookOneListsTheLessonWordsAndSpeaksTheTappedOne() throws Exception {
        // Registers both locales as available with the shadow engine so the screen can select
        // either of them.
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        AudioActivity audio = Start.open(AudioActivity.class, R.id.btnListening, 1, 2);
        ListView list = audio.findViewById(R.id.listView);
        assertEquals(35, list.getAdapter().getCount());
        assertEquals("TO HAVE", list.getAdapter().getItem(0));

        list.performItemClick(null, 33, 33);
        assertEquals("I’M SORRY", ((EditText) audio.findViewById(R.id.txtText)).getText().toString());
        initEngine();
        TextToSpeech uk = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(Locale.UK, shadowOf(uk).getCurrentLanguage());
        // Clears the recorded text so the next assertion sees only what the speak button sends.
        shadowOf(uk).clearLastSpokenText();
        audio.findViewById(R.id.btnSpeak).performClick();
        // The screen speaks the lower-cased form of the word shown in the box.
        assertEquals("i’m sorry", shadowOf(uk).getLastSpokenText());

        // Switching to US shuts the UK engine down and creates another; once initialised, the new
        // engine speaks the current word again without another tap.
        audio.findViewById(R.id.us).performClick();
        assertTrue(shadowOf(uk).isShutdown());
        initEngine();
        TextToSpeech us = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(Locale.US, shadowOf(us).getCurrentLanguage());
        assertEquals("i’m sorry", shadowOf(us).getLastSpokenText());
    }
}
