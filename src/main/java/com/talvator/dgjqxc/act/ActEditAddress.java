/*
 * Lets the user add or edit one contact entry (name, phone, address) held as a JSON array string
 * in UserSession. onCreate copies the intent extras into addressBean and the original* fields and
 * fills the three EditText views. saveAddress reads those views back, validates them and writes
 * the whole array again. confirmExit compares the current text with the originals, so Back and the
 * top back button prompt only when something changed. A successful save ends in a dialog whose
 * button finishes the activity.
 */
package com.talvator.dgjqxc.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.KeyboardUtils;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.AddressInfo;
import com.talvator.lottery.biz.UserSession;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActEditAddress extends BaseActvity {
    /**
     * Holds the entry being edited. An empty or null id means a new entry, and saveAddress fills
     * in the generated id after the first insert.
     */
    AddressInfo addressBean;
    /**
     * Values as received from the intent, kept for the unsaved-changes check in confirmExit. They
     * stay null when no extra was supplied, so that check then sees a difference and prompts.
     */
    private String originalName;
    private String originalPhone;
    private String originalAddress;

    /**
     * Finishes directly when all three fields equal their originals. Otherwise it asks whether to
     * save: Save runs saveAddress, which finishes only after a successful write and leaves the
     * screen open on a validation toast. No finishes without saving.
     */
    protected void confirmExit() {
        EditText nameEt = (EditText) findViewById(R.id.nameEt);
        EditText phoneEt = (EditText) findViewById(R.id.phoneEt);
        EditText addEt = (EditText) findViewById(R.id.addEt);
        String name = nameEt.getText().toString();
        String phone = phoneEt.getText().toString();
        String add = addEt.getText().toString();
        if (name.equals(originalName) && phone.equals(originalPhone) && add.equals(originalAddress)) {
            finish();
        } else {
            DialogUtils.showResTwoButtonDialog(this, R.string.generic_tips, R.string.save_changes, R.string.generic_save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveAddress();
                }
            }, R.string.generic_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    protected void saveAddress() {
        EditText nameEt = (EditText) findViewById(R.id.nameEt);
        EditText phoneEt = (EditText) findViewById(R.id.phoneEt);
        EditText addEt = (EditText) findViewById(R.id.addEt);
        String name = nameEt.getText().toString();
        String phone = phoneEt.getText().toString();
        String add = addEt.getText().toString();
        // Checked before trimming, so a field holding only spaces passes here and is stored as an
        // empty string after trim.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(add)) {
            ToastUtil.showToastResId(this, R.string.toast_address_name_phone_address);
            return;
        }

        name = name.trim();
        phone = phone.trim();
        add = add.trim();
        // No id means insert. A fresh UUID entry is built and placed at the front, followed by
        // every existing entry in order; for example, stored [A, B] becomes [new, A, B].
        if (TextUtils.isEmpty(addressBean.id)) {
            String listStr = UserSession.getAddressList();
            try {
                // Parsing throws if the stored string is not a JSON array; the catch below then
                // shows the failure toast and nothing is written.
                JSONArray array = new JSONArray(listStr);
                JSONArray newArray = new JSONArray();
                JSONObject obj = new JSONObject();
                String newId = UUID.randomUUID().toString();
                obj.put("id", newId);
                obj.put("name", name);
                obj.put("phone", phone);
                obj.put("address", add);
                newArray.put(obj);
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    newArray.put(array.getJSONObject(i));
                }
                UserSession.setAddressList(newArray.toString());
                // Recording the new id switches any later save on this screen to the update
                // branch, so the same entry is not inserted a second time.
                addressBean.id = newId;

                DialogUtils.showResOneButtonDialog(this, R.string.generic_tips, R.string.message_save_success, R.string.hint_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToastResId(this, R.string.message_save_failed);
            }
        } else {
            // Update rebuilds the array element by element and replaces every element whose id
            // matches case-insensitively. If no element matches, the stored list is written back
            // with the same entries.
            String listStr = UserSession.getAddressList();
            try {
                JSONArray oldArr = new JSONArray(listStr);
                JSONObject obj = new JSONObject();
                JSONArray newArray = new JSONArray();
                obj.put("id", addressBean.id);
                obj.put("name", name);
                obj.put("phone", phone);
                obj.put("address", add);
                int len = oldArr.length();
                for (int i = 0; i < len; i++) {
                    // An element without an id makes getString throw, which sends the whole update
                    // into the catch without writing.
                    JSONObject o = oldArr.getJSONObject(i);
                    if (addressBean.id.equalsIgnoreCase(o.getString("id"))) {
                        newArray.put(obj);
                    } else {
                        newArray.put(o);
                    }
                }
                UserSession.setAddressList(newArray.toString());

                DialogUtils.showResOneButtonDialog(this, R.string.generic_tips, R.string.message_save_success, R.string.hint_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToastResId(this, R.string.message_save_failed);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        TextView titleTv = (TextView) findViewById(R.id.topTitle);
        // Missing extras leave the bean fields null. The EditText views then show empty text, and
        // the originals stay null.
        addressBean = new AddressInfo();
        Intent ii = getIntent();
        if (ii != null) {
            addressBean.id = ii.getStringExtra("id");
            addressBean.name = ii.getStringExtra("name");
            addressBean.phone = ii.getStringExtra("phone");
            addressBean.address = ii.getStringExtra("address");
            originalName = addressBean.name;
            originalPhone = addressBean.phone;
            originalAddress = addressBean.address;
        }
        // The title uses the same rule as saveAddress: no id means adding.
        if (TextUtils.isEmpty(addressBean.id)) {
            titleTv.setText(R.string.hint_add_address);
        } else {
            titleTv.setText(R.string.hint_reset_address);
        }

        // The top back button goes through the same unsaved-changes check as the hardware Back
        // key.
        findViewById(R.id.topBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        EditText nameEt = (EditText) findViewById(R.id.nameEt);
        EditText phoneEt = (EditText) findViewById(R.id.phoneEt);
        EditText addEt = (EditText) findViewById(R.id.addEt);
        nameEt.setText(addressBean.name);
        phoneEt.setText(addressBean.phone);
        addEt.setText(addressBean.address);

        findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore repeated taps within one second
                Long lastTime = (Long) v.getTag(R.id.tag_xml_data_id);
                // The last accepted tap time lives in the button's own tag, so the window counts
                // from the last accepted tap. For example, taps at 0, 600 and 1200 ms run
                // saveAddress at 0 and 1200 only.
                if (lastTime == null || (System.currentTimeMillis() - lastTime) > 1000) {
                    v.setTag(R.id.tag_xml_data_id, System.currentTimeMillis());
                    saveAddress();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to confirmExit instead of to the default handling in super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports this page's tag to WebUtils when leaving the foreground; onResume reports the
        // matching load event.
        WebUtils.markClick(this, "edit_address" + "-" + "actEditAddress");
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebUtils.markLoad(this, "edit_address" + "-" + "actEditAddress");

        // Waits 500 ms after each resume, then focuses the name field and opens the keyboard, but
        // only while the entry has no id.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (addressBean != null && TextUtils.isEmpty(addressBean.id)) {
                    EditText nameEt = (EditText) findViewById(R.id.nameEt);
                    nameEt.requestFocus();
                    KeyboardUtils.showKeyboard(ActEditAddress.this, nameEt);
                }
            }
        }, 500);
    }
}
