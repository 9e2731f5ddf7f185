package com.melrerel.example;

import android.app.Activity;

/** The example app's launcher activity: what a plain push opens when it is tapped. */
public class MainActivity extends Activity {
}
