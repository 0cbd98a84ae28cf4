package com.talvator.dgjqxc.fragment;

import android.support.v4.app.Fragment;

/**
 * 达人
 * 
 */
public class FragDaren extends Fragment {
}
