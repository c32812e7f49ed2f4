package com.example.nightlamp;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen that the splash opens.
 */
public class UserActivity extends AppCompatActivity {
}
