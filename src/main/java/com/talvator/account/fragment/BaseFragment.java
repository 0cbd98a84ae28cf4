/*
 * Empty Fragment subclass that other fragments can extend; it adds nothing.
 */
package com.talvator.account.fragment;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment{
}
