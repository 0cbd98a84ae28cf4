/*
 * Activity with no members; its annotation suppresses the lint warning about enabling JavaScript.
 */
package com.talvator.dgjqxc.act;

import android.annotation.SuppressLint;
import android.app.Activity;

@SuppressLint("SetJavaScriptEnabled")
public class WebPageActivity extends Activity {
}
