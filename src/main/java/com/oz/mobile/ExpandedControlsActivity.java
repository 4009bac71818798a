package com.oz.mobile;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.oz.eon.R;

/**
 * The full-screen controls shown while a video plays on a Cast device. The player opens it once
 * the device reports its first status, and the phone then only shows that the video is being
 * cast.
 */
public class ExpandedControlsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expanded_controls);
    }
}
