/*
 * Real-name checks for a user created on the server and stored as the session before each test,
 * with its upk kept for server queries. fill types a name and number, submits and confirms the
 * alert. One test saves an ID card and then has an Alipay account refused for a different name.
 * Another refuses a 4-character ID number. The last lists two withdrawals from the server in the
 * history screen.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.biz.UserSession;
import com.talvator.testing.StandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.VipData;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

    @Rule
    public StandIn standIn = new StandIn();

    private String upk;

    @Before
    public void logIn() throws Exception {
        JSONObject user = VipData.user(standIn.server, "13900000006", "eve", 0);
        upk = user.getString("upk");
        UserSession.saveCurrentUser(new UserInfo2(user));
        UserSession.saveUserVersion();
    }

    private static void fill(Activity a, String name, String number) {
        ((EditText) a.findViewById(R.id.nameEt0)).setText(name);
        ((EditText) a.findViewById(R.id.idcardNoEt)).setText(number);
        // Submitting opens a confirmation alert; only its positive button sends the data.
        a.findViewById(R.id.submitBtn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void keepsTheIdCardAndRefusesAnAlipayAccountUnderAnotherName() throws Exception {
        ActEditShenfenzheng idcard = Robolectric.buildActivity(ActEditShenfenzheng.class, new Intent()).setup().get();
        fill(idcard, "张三", "110101199001011234");
        StandIn.await(idcard::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(idcard).getResultCode());
        // The server must hold exactly the submitted name and number for this upk.
        assertArrayEquals(new String[]{"张三", "110101199001011234"}, VipData.idcard(standIn.server, upk));

        ActEditZhifubao alipay = Robolectric.buildActivity(ActEditZhifubao.class, new Intent()).setup().get();
        fill(alipay, "李四", "lisi@example.com");
        // The Alipay name differs from the saved ID-card name, so the toast is the one about the
        // names having to match.
        StandIn.await(() -> "身份证和支付宝的姓名必须一致".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open after the refusal.
        assertTrue(!alipay.isFinishing());
    }

    @Test
    public void refusesAShortIdNumber() throws Exception {
        ActEditShenfenzheng idcard = Robolectric.buildActivity(ActEditShenfenzheng.class, new Intent()).setup().get();
        ((EditText) idcard.findViewById(R.id.nameEt0)).setText("张三");
        ((EditText) idcard.findViewById(R.id.idcardNoEt)).setText("1101");
        idcard.findViewById(R.id.submitBtn).performClick();
        StandIn.await(() -> true);
        assertEquals(idcard.getString(R.string.toast_please_enter_18_digit_id), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsTheWithdrawals() throws Exception {
        VipData.withdrawal(standIn.server, upk, 100);
        // Two withdrawals are added in order: 100, then 12.5.
        VipData.withdrawal(standIn.server, upk, 12.5);
        ActShouyiDuihuanCashHistory history = Robolectric.buildActivity(ActShouyiDuihuanCashHistory.class).setup().get();
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.listContainer)).getRefreshableView();
        StandIn.await(() -> list.getAdapter().getCount() == 2);
        // The later withdrawal is row 0, and 12.5 is shown with two decimals as "12.50".
        assertEquals("12.50", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.income)).getText().toString());
    }
}
