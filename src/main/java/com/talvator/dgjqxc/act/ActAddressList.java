/*
 * Lists the delivery addresses saved in UserSession as a JSON array string and lets the user add,
 * edit or delete them. The rows are rebuilt from that string on every resume, so changes made in
 * ActEditAddress show when the user comes back. Add and edit both open ActEditAddress with id,
 * name, phone and address extras, which are all empty for a new address. Delete rewrites the
 * stored array without the entry and rebuilds the rows at once. Each button ignores a tap that
 * comes within one second of the last accepted tap on the same view, timed through the
 * TAG_CLICK_TIME view tag.
 */
package com.talvator.dgjqxc.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.AddressInfo;
import com.talvator.lottery.biz.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActAddressList extends BaseActvity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_address_list);
		
		TextView titleText = (TextView)findViewById(R.id.title_text);
		titleText.setText(R.string.gonghuo_address_list);
		
		View backBtnLay = findViewById(R.id.back_btn_lay);
		backBtnLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        
		View addAddrBtnLay = findViewById(R.id.add_address_btn_lay);
		addAddrBtnLay.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Long lastClickTime = (Long)v.getTag(R.id.TAG_CLICK_TIME);
			    // Example: taps at 0 ms and 600 ms open one screen, and a third tap at 1200 ms
			    // opens another, since the stored time is still 0 and 1200 - 0 > 1000.
			    if(lastClickTime == null || System.currentTimeMillis() - lastClickTime > 1000){
			    	v.setTag(R.id.TAG_CLICK_TIME, System.currentTimeMillis());
					// Passes empty values for all four fields, the same extra keys the editor gets
					// for an existing address.
					openEditAddress("", "", "", "");
			    }
			}
		});
	}
	
	private OnClickListener editListener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Long lastClickTime = (Long)arg0.getTag(R.id.TAG_CLICK_TIME);
		    if(lastClickTime == null || System.currentTimeMillis() - lastClickTime > 1000){
		    	arg0.setTag(R.id.TAG_CLICK_TIME, System.currentTimeMillis());
				// The row's AddressInfo was stored as the button's plain tag in
				// refreshAddressList; the keyed click-time tag sits beside it and does not replace
				// it.
				AddressInfo addrInfo = (AddressInfo)arg0.getTag();
				Intent intent = new Intent();
				intent.setClass(ActAddressList.this, ActEditAddress.class);
				intent.putExtra("id", addrInfo.id);
				intent.putExtra("name", addrInfo.name);
				intent.putExtra("address", addrInfo.address);
				intent.putExtra("phone", addrInfo.phone);
				startActivity(intent);
		    }
		}
	};
	
	private OnClickListener deleteListener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Long lastClickTime = (Long)arg0.getTag(R.id.TAG_CLICK_TIME);
		    if(lastClickTime == null || System.currentTimeMillis() - lastClickTime > 1000){
		    	arg0.setTag(R.id.TAG_CLICK_TIME, System.currentTimeMillis());
				final AddressInfo addrInfo = (AddressInfo)arg0.getTag();
				// The address is removed only after the user confirms; the cancel button has no
				// listener.
				DialogUtils.showResTwoButtonDialog(ActAddressList.this, 
						R.string.common_tip, R.string.delete_address_ask, 
						R.string.btn_confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// delete
						String addressJsonList = UserSession.getAddressList();
						try {
							JSONArray retAddrJsonArr = new JSONArray(addressJsonList);
							JSONArray newAddrJsonArr = new JSONArray();
							for (int i = 0; i < retAddrJsonArr.length(); i++) {
								JSONObject addrJson = retAddrJsonArr.getJSONObject(i);
								// Every entry whose id matches, ignoring case, is dropped, so
								// duplicates of one id all go, and the rest keep their order.
								if(!addrInfo.id.equalsIgnoreCase(addrJson.getString("id"))){
									newAddrJsonArr.put(addrJson);
								}
							}
							UserSession.setAddressList(newAddrJsonArr.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						refreshAddressList();
					}
				}, R.string.cancel, null);
		    }
		}
	};
	
	private void refreshAddressList(){
		// 刷新地址列表
		String addressJsonList = UserSession.getAddressList();
		try {
			JSONArray retAddrJsonArr = new JSONArray(addressJsonList);
			LinearLayout addrListContainer = (LinearLayout)findViewById(R.id.address_list_container);
			LayoutInflater inflater = LayoutInflater.from(this);
			// Old rows are cleared first so that repeated resumes do not stack duplicate rows.
			addrListContainer.removeAllViews();
			for (int i = 0; i < retAddrJsonArr.length(); i++) {
				JSONObject addrJson = retAddrJsonArr.getJSONObject(i);
				AddressInfo addrInfo = new AddressInfo(addrJson);

				// With attachToRoot false the item gets layout params from the container but is
				// added only by the explicit addView at the end of the loop.
				View addrView = inflater.inflate(R.layout.layout_address_list_item,
						addrListContainer, false);
				addrView.setTag(addrInfo);
				
				TextView nameText = (TextView)addrView.findViewById(R.id.name_text);
				TextView phoneText = (TextView)addrView.findViewById(R.id.phone_text);
				TextView addressText = (TextView)addrView.findViewById(R.id.address_text);
				
				nameText.setText(addrInfo.name);
				phoneText.setText(addrInfo.phone);
				addressText.setText(addrInfo.address);
				
				View deleteBtn = addrView.findViewById(R.id.del_btn);
				// Both buttons carry the row's AddressInfo, so the shared listeners can tell which
				// row was tapped.
				deleteBtn.setTag(addrInfo);
				deleteBtn.setOnClickListener(deleteListener);
				
				View editBtn = addrView.findViewById(R.id.edit_btn);
				editBtn.setTag(addrInfo);
				editBtn.setOnClickListener(editListener);
				
				addrListContainer.addView(addrView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void openEditAddress(String addrId, String name, String phone, String address) {
		Intent intent = new Intent();
		intent.setClass(ActAddressList.this, ActEditAddress.class);
		intent.putExtra("id", addrId);
		intent.putExtra("name", name);
		intent.putExtra("phone", phone);
		intent.putExtra("address", address);
		startActivity(intent);
	}
	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick(this, "show_address_list-actAddressList");
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "show_address_list-actAddressList");
		// Rebuilding here rather than in onCreate picks up additions and edits made while this
		// screen was paused.
		refreshAddressList();
	}
}
