/*
 * Drives the address screens end to end under Robolectric. Two addresses are saved through the
 * editor. The list screen is expected to show both with the newer one on top, and to replace the
 * older one in place after it is edited from its row. The choice screen must then return the
 * edited address as its result. A second test checks that saving with only a name shows a toast
 * and stores nothing, read back from UserSession as a JSON array string.
 */
package com.talvator.dgjqxc.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvator.dgjqxc.R;
import com.talvator.lottery.biz.UserSession;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * Fills the editor's three fields, clicks save, confirms the dialog that save opens, and idles
     * the main looper so the posted save work runs. The editor must be finishing at the end, so a
     * save that leaves the screen open fails inside this helper. Passing an intent that carries an
     * existing entry's extras turns the save into an edit of that entry.
     */
    private static void save(Intent intent, String name, String phone, String address) {
        ActEditAddress edit = Robolectric.buildActivity(ActEditAddress.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.nameEt)).setText(name);
        ((EditText) edit.findViewById(R.id.phoneEt)).setText(phone);
        ((EditText) edit.findViewById(R.id.addEt)).setText(address);
        edit.findViewById(R.id.saveBtn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void addsEditsAndChoosesAnAddress() throws Exception {
        save(new Intent(), "张三", "13800000001", "北京路1号");
        save(new Intent(), "李四", "13800000002", "上海路2号");

        // The second address saved is at row 0, so the list shows the newest first and the older
        // "北京路1号" entry sits at row 1.
        ActivityController<ActAddressList> list = Robolectric.buildActivity(ActAddressList.class).setup();
        LinearLayout rows = list.get().findViewById(R.id.address_list_container);
        assertEquals(2, rows.getChildCount());
        assertEquals("李四", text(rows.getChildAt(0), R.id.name_text));

        // edit the second row: the editor gets its values and replaces it in place
        rows.getChildAt(1).findViewById(R.id.edit_btn).performClick();
        // The edit button only queues the editor's start, so its intent is taken from the shadow
        // and handed to save, carrying the row's values as extras.
        Intent editIntent = shadowOf(list.get()).getNextStartedActivity();
        assertEquals("北京路1号", editIntent.getStringExtra("address"));
        save(editIntent, "张三", "13800000001", "广州路3号");
        // Pausing and resuming makes the list rebuild its rows, so the edit shows without building
        // a new screen; the row count stays 2 and the changed entry keeps position 1.
        list.pause().resume();
        rows = list.get().findViewById(R.id.address_list_container);
        assertEquals(2, rows.getChildCount());
        assertEquals("广州路3号", text(rows.getChildAt(1), R.id.address_text));
        // The stored array still holds two entries, not three, so the edit replaced the old entry
        // in storage too.
        assertEquals(2, new JSONArray(UserSession.getAddressList()).length());

        ActAddressToSelect select = Robolectric.buildActivity(ActAddressToSelect.class).setup().get();
        LinearLayout choices = select.findViewById(R.id.address_list_container);
        // Row 1 is the edited address; the action button then finishes with RESULT_OK and that
        // address in the "address" extra.
        choices.getChildAt(1).performClick();
        select.findViewById(R.id.action_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("广州路3号", shadowOf(select).getResultIntent().getStringExtra("address"));
    }

    @Test
    public void refusesAnIncompleteAddress() {
        ActEditAddress edit = Robolectric.buildActivity(ActEditAddress.class, new Intent()).setup().get();
        ((EditText) edit.findViewById(R.id.nameEt)).setText("张三");
        edit.findViewById(R.id.saveBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(edit.getString(R.string.toast_address_name_phone_address), ShadowToast.getTextOfLatestToast());
        // After the refused save the stored list is still the empty array "[]".
        assertEquals("[]", UserSession.getAddressList());
    }
}
