package com.talvator.dgjqxc.fragment;

import androidx.fragment.app.Fragment;

/**
 * 达人
 * 
 */
public class FragDaren extends Fragment {
}
