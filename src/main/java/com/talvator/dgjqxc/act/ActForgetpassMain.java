/*
 * Runs a three-step password reset inside one activity, showing one fragment at a time in frgMain.
 * Step fragments send message 72 to go back to step 1, 73 with the account to move to step 2, and
 * 74 with the verification code to move to step 3. The handler stores account and code in the
 * activity and copies them into the next fragment, so the account from step 2 reaches step 3.
 * onCreate must create all three fragments before any message arrives, because the handler writes
 * to them directly.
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
import com.talvator.account.fragment.ForgotPasswordStep1Fragment;
import com.talvator.account.fragment.PasswordStep2ForgetFragment;
import com.talvator.account.fragment.PasswordStep3ForgetFragment;

public class ActForgetpassMain extends BaseFragmentActivity {

	ForgotPasswordStep1Fragment step1Fragment;
	PasswordStep2ForgetFragment step2Fragment;
	PasswordStep3ForgetFragment step3Fragment;

	/**
	 * Kept across messages so the account sent with 73 can be given to step 3 when 74 arrives.
	 */
	String account = "";
	String code = "";

	/**
	 * Created during field initialisation on the UI thread, so messages from the fragments are
	 * handled there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
				case 72:
					showStep1();
					break;
				case 73:
					// A null obj leaves the stored values unchanged, but the step is still shown.
					if (m.obj != null) {
						account = m.obj.toString();
						// Records the current time from DateUtils in step2Fragment.deadline.
						step2Fragment.deadline = DateUtils.currentTimeMillis();
						step2Fragment.phone = account;
					}
					// 下一步 2
					showStep2();
					break;
				case 74:
					if (m.obj != null) {
						code = m.obj.toString();
						step3Fragment.phone = account;
						step3Fragment.smsCode = code;
					}
					// 下一步 3
					showStep3();
					break;
			}
		}
	};

	/**
	 * Skips the transaction when the fragment is already added, so repeated messages do not commit
	 * the same step again.
	 */
	private void showStep1() {
		if (step1Fragment.isAdded()) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace removes whichever step is currently in frgMain.
		ft.replace(R.id.frgMain, step1Fragment);
		ft.commit();
	}

	private void showStep2() {
		if (step2Fragment.isAdded()) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frgMain, step2Fragment);
		ft.commit();
	}

	private void showStep3() {
		if (step3Fragment.isAdded()) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frgMain, step3Fragment);
		ft.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_forgetpass_main);
		step1Fragment = new ForgotPasswordStep1Fragment();
		// Only step 1 gets a navigation handler and only step 2 a back handler; step 3 gets no
		// handler here.
		step1Fragment.setNavigationHandler(handler);
		step2Fragment = new PasswordStep2ForgetFragment();
		step2Fragment.setBackHandler(handler);
		step3Fragment = new PasswordStep3ForgetFragment();
		// Step 1 is the starting screen.
		showStep1();
	}

	/**
	 * Notifies WebUtils.markPause when the screen pauses.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markPause(this);

	}

	/**
	 * Notifies WebUtils.markResume when the screen resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markResume(this);
	}
}
