/*
 * Empty activity that only inherits the platform Activity defaults.
 */
package com.talvator.dgjqxc.act;

import android.app.Activity;

public class ActWordChangtiao extends Activity {}
