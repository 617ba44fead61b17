/*
 * Checks the contact screen's two branches, one per contact button on the start screen. Each
 * branch must show its own title, phone and map image. Its call button must start a dial intent
 * and its map button a geo view intent, each with the expected data.
 */
package com.lannenia.witchsapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    /**
     * Opens through the start screen so the chosen button sets the flag extra; callClick and
     * mapClick are called directly with a null view, and each started intent is read from the
     * shadow in order.
     */
    static void assertBranch(int button, String title, String phone, int map, String tel, String geo) throws Exception {
        ContactActivity contact = Start.open(ContactActivity.class, button, 1, 1);
        assertEquals(title, ((TextView) contact.findViewById(R.id.txttitle)).getText().toString());
        assertEquals(phone, ((TextView) contact.findViewById(R.id.txtphone)).getText().toString());
        // getCreatedFromResId tells which drawable resource the image was built from.
        assertEquals(map, shadowOf(((ImageView) contact.findViewById(R.id.imgmap)).getDrawable()).getCreatedFromResId());

        contact.callClick(null);
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(tel, dial.getDataString());
        contact.mapClick(null);
        Intent map2 = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map2.getAction());
        assertEquals(geo, map2.getDataString());
    }

    @Test
    public void bothBranchesShowTheirTextsMapAndActions() throws Exception {
        assertBranch(R.id.btnContact1, "Cidade Norte, RS", "+55(00)5555-0101", R.drawable.mapcdc,
                "tel:(00)5555-0101", "geo:-10.000000,-40.000000?q=Sunrise%20Language%20School");
        // The second branch's geo URI carries no query part, unlike the first.
        assertBranch(R.id.btnContact2, "Cidade Sul, RS", "+55(00)5555-0102", R.drawable.maptorres,
                "tel:(00)5555-0102", "geo:-11.000000,-41.000000");
    }
}
