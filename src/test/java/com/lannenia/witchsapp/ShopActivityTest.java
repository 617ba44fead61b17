/*
 * Checks the shop screen's four contact buttons. Each copies its string resource to the clipboard
 * and shows a toast of that text with a fixed suffix. Only the last button also starts a view
 * intent for the copied text.
 */
package com.lannenia.witchsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    @Test
    public void eachButtonCopiesItsContactAndFacebookOpensIt() throws Exception {
        ShopActivity shop = Start.open(ShopActivity.class, R.id.btnShop, 1, 1);
        ClipboardManager clipboard = (ClipboardManager) shop.getSystemService(Context.CLIPBOARD_SERVICE);
        int[] buttons = {R.id.btnWhats, R.id.btnMail, R.id.btnPhone, R.id.btnFace};
        int[] texts = {R.string.whats, R.string.email, R.string.phone, R.string.fb};
        for (int i = 0; i < buttons.length; i++) {
            shop.findViewById(buttons[i]).performClick();
            String text = shop.getString(texts[i]);
            assertEquals(text, clipboard.getText().toString());
            assertEquals(text + "\ncopiado Área de Transferência", ShadowToast.getTextOfLatestToast());
            Intent opened = shadowOf(shop).getNextStartedActivity();
            // The first three buttons start nothing, so the shadow has no next intent for them.
            if (i < 3) {
                assertNull(opened);
            } else {
                assertEquals(Intent.ACTION_VIEW, opened.getAction());
                assertEquals(text, opened.getDataString());
            }
        }
    }
}
