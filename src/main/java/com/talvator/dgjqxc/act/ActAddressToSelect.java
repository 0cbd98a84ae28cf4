/*
 * Lets the user pick one saved delivery address and hands it back to the caller as the activity
 * result. On each resume the rows are rebuilt from the UserSession address JSON and the selection
 * is cleared. When there are no addresses, a guide that opens ActEditAddress is shown instead.
 * Tapping a row moves the on/off icon and records its position in selectedIndex. The confirm
 * button then returns that row's id, name, phone and address as extras with RESULT_OK.
 */
package com.talvator.dgjqxc.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.AddressInfo;
import com.talvator.lottery.biz.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActAddressToSelect extends BaseActvity {
	/**
	 * -1 means nothing is chosen; each loadAddresses resets it, so a selection does not survive
	 * leaving and returning to the screen.
	 */
	private int selectedIndex = -1;
	private ArrayList<View> addressViews;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_address_select);
		addressViews = new ArrayList<View>();
		
		TextView titleText = (TextView)findViewById(R.id.title_text);
		titleText.setText(R.string.gonghuo_address_list);
		
		View backBtnLay = findViewById(R.id.back_btn_lay);
		backBtnLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		Button actionBtn = (Button)findViewById(R.id.action_btn);
		actionBtn.setVisibility(View.VISIBLE);
		actionBtn.setText(getResources().getString(R.string.btn_confirm));
		actionBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Both bounds are checked before reading addressViews; if either fails, the user
				// is asked to pick an address instead.
				if(selectedIndex >= 0 && addressViews.size() > selectedIndex){
					Long lastClickTime = (Long)v.getTag(R.id.TAG_CLICK_TIME);
				    // Confirm taps within 800 ms of the last accepted one are ignored.
				    if(lastClickTime == null || System.currentTimeMillis() - lastClickTime > 800){
				    	v.setTag(R.id.TAG_CLICK_TIME, System.currentTimeMillis());
						View addrView = addressViews.get(selectedIndex);
						AddressInfo addrInfo = (AddressInfo)addrView.getTag();
						Intent intent = new Intent();
						intent.putExtra("id", addrInfo.id);
						intent.putExtra("name", addrInfo.name);
						intent.putExtra("phone", addrInfo.phone);
						intent.putExtra("address", addrInfo.address);
						// RESULT_OK is set only here, so leaving by the back row gives the caller
						// the default cancelled result with no extras.
						setResult(RESULT_OK, intent);
						finish();
				    }
				}else{
					ToastUtil.showToastResId(ActAddressToSelect.this, R.string.please_select_address);
				}
			}
		});
	}
	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick(this, "select_address-actAddressToSelect");
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "select_address-actAddressToSelect");
		// Reloading here shows an address created through the guide once the user returns from the
		// editor.
		loadAddresses();
	}
	
	private void loadAddresses() {
		String addressJsonList = UserSession.getAddressList();
		try {
			JSONArray retAddrJsonArr = new JSONArray(addressJsonList);
			LinearLayout addrListContainer = (LinearLayout)findViewById(R.id.address_list_container);
			LayoutInflater inflater = LayoutInflater.from(this);
			addrListContainer.removeAllViews();
			addressViews.clear();
			selectedIndex = -1;
			View newAddressGuide = findViewById(R.id.new_address_guide);
			// With an empty array the method returns before the loop, so addressViews stays empty
			// and confirm can only show the toast.
			if(retAddrJsonArr.length() == 0){
				// 显示去新建地址
				newAddressGuide.setVisibility(View.VISIBLE);
				newAddressGuide.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Long lastClickTime = (Long)v.getTag(R.id.TAG_CLICK_TIME);
						if(lastClickTime == null || System.currentTimeMillis() - lastClickTime > 800){
							v.setTag(R.id.TAG_CLICK_TIME, System.currentTimeMillis());
							Intent intent = new Intent();
							intent.setClass(ActAddressToSelect.this, ActEditAddress.class);
							intent.putExtra("id", "");
							intent.putExtra("name", "");
							intent.putExtra("phone", "");
							intent.putExtra("address", "");
							startActivity(intent);
						}
					}
				});
				return;
			}else{
				// Hides the guide again once addresses exist, for example after one was added
				// through it.
				newAddressGuide.setVisibility(View.GONE);
			}
			for (int i = 0; i < retAddrJsonArr.length(); i++) {
				JSONObject addrJson = retAddrJsonArr.getJSONObject(i);
				AddressInfo addrInfo = new AddressInfo(addrJson);

				View addrView = inflater.inflate(R.layout.layout_address_list_item_for_select,
						addrListContainer, false);
				TextView nameText = (TextView)addrView.findViewById(R.id.name_text);
				TextView phoneText = (TextView)addrView.findViewById(R.id.phone_text);
				TextView addressText = (TextView)addrView.findViewById(R.id.address_text);
				
				nameText.setText(addrInfo.name);
				phoneText.setText(addrInfo.phone);
				addressText.setText(addrInfo.address);
				
				addrView.setTag(addrInfo);
				// The loop index is stored so the click handler can find this row in addressViews,
				// which is filled in the same order.
				addrView.setTag(R.id.TAG_INDEX, i);
				addrView.setOnClickListener(itemClickListener);
				
				addrListContainer.addView(addrView);
				addressViews.add(addrView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private OnClickListener itemClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Long lastClickTime = (Long)arg0.getTag(R.id.TAG_CLICK_TIME);
		    if(lastClickTime == null || System.currentTimeMillis() - lastClickTime > 1000){
		    	arg0.setTag(R.id.TAG_CLICK_TIME, System.currentTimeMillis());
		    	int idx = (Integer)arg0.getTag(R.id.TAG_INDEX);
				   // The previous row, if any, is switched to the off icon before the new one is
				   // switched on, so at most one row shows as selected. Tapping the selected row
				   // again turns it off and then on, so it stays selected.
				   if(selectedIndex >= 0 && addressViews.size() > selectedIndex){
					   View selectedView = addressViews.get(selectedIndex);
					   ImageView selectedIcon = (ImageView)selectedView.findViewById(R.id.select_img);
					   selectedIcon.setImageResource(R.drawable.select_off);
				   }
				   selectedIndex = idx;
				   ImageView selectedIcon = (ImageView)addressViews.get(selectedIndex).findViewById(R.id.select_img);
				   selectedIcon.setImageResource(R.drawable.select_on);
		    }
		}
	};
}
