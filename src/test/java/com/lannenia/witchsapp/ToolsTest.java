/*
 * Tests the answer-checking, form-encoding and file-naming helpers in Tools under Robolectric.
 * Each assert fixes one expected outcome, so a change to these helpers that alters any of them
 * fails here.
 */
package com.lannenia.witchsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ContentValues is an Android class, so the tests need Robolectric's runtime to use it on the
 * plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void checkTextMindsCaseAndWordCountButNotLeadingSpaces() {
        assertFalse(Tools.checkText("thank you.", "Thank you."));
        assertFalse(Tools.checkText("Thank you very much.", "Thank you."));
        assertTrue(Tools.checkText(" Thank you.", "Thank you."));
        // A lone space against an empty expected text must not count as a match.
        assertFalse(Tools.checkText(" ", ""));
    }

    @Test
    public void checkWordsCompareTheWholeValueOrOnePartOfIt() {
        assertTrue(Tools.checkWord(" like ", "like"));
        // checkWord1 is expected to accept a value equal to the part before the bar, or to the
        // whole value when there is no bar.
        assertTrue(Tools.checkWord1("want", "want|juice"));
        assertTrue(Tools.checkWord1("like", "like"));
        assertTrue(Tools.checkWord2("juice", "want | juice"));
        // With no bar there is no second part, so checkWord2 must reject even an identical value.
        assertFalse(Tools.checkWord2("like", "like"));
        assertFalse(Tools.checkWord1("", ""));
    }

    @Test
    public void formDataAndBookNames() throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("filter", "book=1");
        // The = inside the value is percent-encoded as %3D, while the = joining name and value
        // stays as it is.
        assertEquals("filter=book%3D1", Tools.getFormData(cv));
        // Book and lesson are zero-padded to two digits each, so book 2, lesson 29 gives
        // b02l29.pdf.
        assertEquals("b01l03.pdf", Tools.getBookName(1, 3));
        assertEquals("b02l29.pdf", Tools.getBookName(2, 29));
    }
}
