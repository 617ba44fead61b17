package com.lannenia.witchsapp;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Adds a Check button to each list row that compares the typed response with the row's answer.
 */
public class CustomFraseAdapter extends SimpleAdapter {

    // Constructor that takes a context, data source, and mapping information
    public CustomFraseAdapter(Context context, List<Map<String, String>> data,
                          int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // getView reuses convertView, so the listener, text and background below are set again on
        // every bind.
        final View view = super.getView(position, convertView, parent);

        if (view == null) {
            Log.d("View", position + " is null");
        } else {
            Log.d("View", position + " is not null");
        }

        TextView corText = (TextView) view.findViewById(R.id.txtcor);

        TextView numberText = (TextView) view.findViewById(R.id.txtnumber);

        TextView questionText = (TextView) view.findViewById(R.id.txtquestion);

        final TextView txtanswer = (TextView) view.findViewById(R.id.txtanswer);

        final EditText txtresponse = (EditText) view.findViewById(R.id.txtresponse);

        final int colors[] = new int[] {
                Color.BLACK,
                Color.WHITE,
                0x7F00FF00,
                0x7FFF0000,
        };

        // The response shows what was last checked in this row (its "response"), never the answer,
        // and a reused view drops the colour of the row it showed before.
        final Map<String, String> row = (Map<String, String>) getItem(position);
        txtresponse.setText(row.get("response"));
        view.setBackgroundColor(colors[1]);

        Button btncheck = (Button) view.findViewById(R.id.btncheck);
        btncheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("answer", txtanswer.getText().toString());
                Log.d("response", txtresponse.getText().toString());
                row.put("response", txtresponse.getText().toString());
                // The comparison is exact: case and spaces must match.
                if (txtresponse.getText().toString().equals(txtanswer.getText().toString())){
                    view.setBackgroundColor(colors[2]);
                }
                else{
                    view.setBackgroundColor(colors[3]);
                }
            }
        });

        questionText.setTextColor(colors[0]);
        txtanswer.setTextColor(colors[0]);
        txtresponse.setTextColor(colors[0]);

        return view;
    }
}
