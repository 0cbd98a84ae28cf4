/*
 * Common activity base whose onCreate only calls the platform implementation.
 */
package com.talvator.dgjqxc.act;

import android.app.Activity;
import android.os.Bundle;

public class BaseActvity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
