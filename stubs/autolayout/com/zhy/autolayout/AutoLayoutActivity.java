// Stand-in for com.zhy.autolayout.AutoLayoutActivity (AutoLayout library): own code written from
// the app's callers. The app's screens use it only as their AppCompat base Activity; layouts are
// shown at their own sizes, without screen-ratio scaling.
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
