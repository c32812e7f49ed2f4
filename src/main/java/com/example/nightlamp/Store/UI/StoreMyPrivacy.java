/*
 * Shows the privacy text from resources in a TextView inside a ScrollView, built in code without a
 * layout file.
 */
package com.example.nightlamp.Store.UI;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.nightlamp.R;

/**
 * 用户协议与隐私政策: the text, scrollable.
 */
public class StoreMyPrivacy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.privacy_text);
        text.setTextSize(15);
        // Padding is given in pixels, so its size on screen varies with density.
        text.setPadding(40, 40, 40, 40);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
