/*
 * Shows one of two school locations, with name, address, phone and map image, chosen by the int
 * extra "flag". The user can dial the number or open the place in a maps app.
 */
package com.lannenia.witchsapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ContactActivity extends AppCompatActivity {

    TextView txttitle, txtaddress, txtphone;
    ImageView imgmap;

    /**
     * 0, the default when the extra is missing, picks the first location. Any other value picks
     * the second one.
     */
    int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        txttitle = (TextView) findViewById(R.id.txttitle);
        txtaddress = (TextView) findViewById(R.id.txtaddress);
        txtphone = (TextView) findViewById(R.id.txtphone);
        imgmap = (ImageView) findViewById(R.id.imgmap);

        getSupportActionBar().setTitle("Sunrise Language School");

        flag = getIntent().getIntExtra("flag", 0);

        if (flag == 0) {
            txttitle.setText("Cidade Norte, RS");
            txtaddress.setText("Rua Exemplo, 100 - Sala 1\nCentro - CEP 00000-000");
            txtphone.setText("+55(00)5555-0101");
            imgmap.setImageResource(R.drawable.mapcdc);
        }
        else {
            txttitle.setText("Cidade Sul, RS");
            txtaddress.setText("Rua Modelo, 200 - Sala 2\nCentro - CEP 00000-001");
            txtphone.setText("+55(00)5555-0102");
            imgmap.setImageResource(R.drawable.maptorres);
        }
    }

    public void callClick(View view) {
        if (flag == 0) {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:(00)5555-0101"));
            startActivity(i);
        }
        else {
            Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:(00)5555-0102"));
            startActivity(i);
        }
    }

    public void mapClick(View view) {
        Intent i;
        if (flag == 0) {
            // The q parameter labels the search at these coordinates. The other branch opens the
            // bare coordinates.
            Uri gmmIntentUri = Uri.parse("geo:-10.000000,-40.000000?q=" + Uri.encode("Sunrise Language School"));
            i = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            startActivity(i);
        } else {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:-11.000000,-41.000000"));
            startActivity(i);
        }
    }
}
