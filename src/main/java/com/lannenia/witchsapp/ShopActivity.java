/*
 * Contact screen: each click handler copies one string resource to the clipboard and shows it in a
 * toast with a note on a second line. faceClick also opens that resource as a URI with an
 * ACTION_VIEW intent.
 */
package com.lannenia.witchsapp;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class ShopActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        getSupportActionBar().setTitle(getResources().getString(R.string.shop));
    }
    
    public void whatsClick(View view) {
         // This ClipboardManager's setText puts plain text on the system clipboard, replacing what
         // was there.
         ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
         clipboard.setText(getResources().getString(R.string.whats));
         MessageBox(getResources().getString(R.string.whats)+"\ncopiado Área de Transferência");
    }
    
    public void faceClick(View view) {
         ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
         clipboard.setText(getResources().getString(R.string.fb));
         MessageBox(getResources().getString(R.string.fb)+"\ncopiado Área de Transferência");
         // The string is parsed as a URI for ACTION_VIEW; startActivity throws
         // ActivityNotFoundException if no installed app handles it.
         startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.fb))));
    }
    
    public void mailClick(View view) {
         ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
         clipboard.setText(getResources().getString(R.string.email));
         MessageBox(getResources().getString(R.string.email)+"\ncopiado Área de Transferência");
    }
    
    public void phoneClick(View view) {
         ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
         clipboard.setText(getResources().getString(R.string.phone));
         MessageBox(getResources().getString(R.string.phone)+"\ncopiado Área de Transferência");
    }
    
    private void MessageBox(String s) {
        // Uses the application context, so the toast does not depend on this activity's window.
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }
       

}
