/*
 * Runs a three-step registration inside one frame, driven by messages the hosted fragments send to
 * stepHandler. Message 72 shows step one. Message 73 records the phone number, passes it to step
 * two, and shows step two. Message 74 records the SMS code, passes the phone to the final password
 * fragment, and shows that fragment. The three fragments are created once in onCreate and then
 * reused, so values set on them carry into later steps.
 */
package com.talvator.dgjqxc.act;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.FragmentTransaction;

import com.talvator.common.utils.DateUtils;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.account.fragment.PasswordRegisterFragment;
import com.talvator.account.fragment.PasswordStep1RegisterFragment;
import com.talvator.account.fragment.PasswordStep2RegisterFragment;

public class ActRegisterMain extends BaseFragmentActivity {

    PasswordRegisterFragment thirdFragment;
    PasswordStep1RegisterFragment firstFragment;
    PasswordStep2RegisterFragment secondFragment;

    /**
     * Filled from messages 73 and 74. mobile is copied into the later fragments, while smsCode is
     * only kept here.
     */
    String mobile = "";
    String smsCode = "";

    /**
     * Returns early if the fragment is already attached, so a repeated message does not recommit
     * it. replace swaps out whichever step is in R.id.frame, and no back stack entry is added.
     */
    private void showFirstFragment() {
        if (firstFragment.isAdded()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, firstFragment);
        transaction.commit();
    }

    private void showSecondFragment() {
        if (secondFragment.isAdded()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, secondFragment);
        transaction.commit();
    }

    private void showThirdFragment() {
        if (thirdFragment.isAdded()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, thirdFragment);
        transaction.commit();
    }

    @SuppressLint("HandlerLeak")
    private Handler stepHandler = new Handler() {
        public void handleMessage(android.os.Message mesg) {
            switch (mesg.what) {
                case 72: {
                    showFirstFragment();
                    break;
                }
                case 73: {
                    if (mesg.obj != null) {
                        mobile = mesg.obj.toString();
                        secondFragment.phone = mobile;
                        // The second fragment's expireTime is set to the current time at the
                        // moment the phone number arrives.
                        secondFragment.expireTime = DateUtils.currentTimeMillis();
                    }
                    showSecondFragment();
                    break;
                }
                case 74: {
                    if (mesg.obj != null) {
                        smsCode = mesg.obj.toString();
                        // The phone comes from the earlier message 73, not from this one, so it is
                        // still "" if 73 carried no number.
                        thirdFragment.phone = mobile;
                    }
                    showThirdFragment();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dgjqxc_act_navhost);
        firstFragment = new PasswordStep1RegisterFragment();
        // Both step fragments get stepHandler through setCallbackHandler, and the password
        // fragment gets it through setParentHandler.
        firstFragment.setCallbackHandler(stepHandler);
        secondFragment = new PasswordStep2RegisterFragment();
        secondFragment.setCallbackHandler(stepHandler);
        thirdFragment = new PasswordRegisterFragment();
        thirdFragment.setParentHandler(stepHandler);
        // Every create makes fresh fragment instances and starts the flow again at step one.
        showFirstFragment();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // markPause and markResume pair up to bracket each visible period of this screen.
        WebUtils.markPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markResume(this);
    }

}
