/*
 * Base for androidx fragment-hosting activities; onCreate only calls the superclass, so subclasses
 * get plain FragmentActivity behaviour.
 */
package com.talvator.dgjqxc.act;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
