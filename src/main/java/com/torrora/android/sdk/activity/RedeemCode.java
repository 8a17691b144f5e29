package com.torrora.android.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torrora.android.sdk.QuickGameSDKImpl;

/**
 * Shows a text page chosen by the "type" extra; "AGREEMENT" is the user agreement fetched by the
 * register screen.
 */
public class RedeemCode extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other type, or none, closes the page at once. Only the agreement is ever shown.
        if (!"AGREEMENT".equals(getIntent().getStringExtra("type"))) {
            finish();
            return;
        }
        TextView text = new TextView(this);
        // Reads the text held at the moment the page opens.
        text.setText(QuickGameSDKImpl.agreementContent);
        ScrollView page = new ScrollView(this);
        page.addView(text);
        setContentView(page);
    }
}
