package com.talvator.dgjqxc.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvator.common.utils.DialogUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.DigitPlan;
import com.talvator.lottery.bean.NumberTag;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ActPostYuceFangan extends BaseActvity {

	ListView listView;
	PlanItemAdapter adapter;
	HashMap<String, DigitPlan> pages;			// index by type
	
	private DigitPlan currentPlan=null;
	
	/**
	 * check if all thing ready under current plan.
	 * @return
	 */
	public boolean confirm(){
		// Plans are keyed by type; the plan being edited is looked up by its type so unsaved edits
		// can block closing.
		DigitPlan pDP=pages.get(currentPlan.type);
		if(pDP==null){
			// new selected, ignore.
			
			if(currentPlan.hasAnyNumbers()){
				int msg=R.string.pickn_changeddata_back;
				DialogUtils.showResOneButtonDialog(this, R.string.notiffyTitle, msg, R.string.notiffyCancel, null);
				return false;
			}
		}
		else{
			// Any difference in the format(false) strings counts as a change, and the screen stays
			// open.
			if(!pDP.format(false).equals(currentPlan.format(false))){
				DialogUtils.showResOneButtonDialog(this, R.string.notiffyTitle, R.string.pickn_changeddata_new, R.string.notiffyCancel, null);
				return false;
			}
		}
		// ok, close it.
		if(pages.size()==0){
			// no rule selected.
			setResult(RESULT_CANCELED);
			return true;
		}
		ArrayList<DigitPlan> sel=new ArrayList<>();
		// Walk the list items rather than the HashMap so the result keeps the list order; HashMap
		// iteration order is not defined.
		for (int index=0;index<adapter.getCount();index++){
			NumberTag tag=adapter.getItem(index);
			if(pages.containsKey(tag.key)){
				sel.add(pages.get(tag.key));
			}
		}
		Intent intent=new Intent();
		Bundle b=new Bundle();
		b.putSerializable("data", sel);
		intent.putExtras(b);
		
		setResult(RESULT_OK, intent);
		return true;
	}


	/*
	 * check current selecte is ok or not
	 */
	protected boolean canSelectTag(NumberTag tag){
		Set<String> keys=pages.keySet();
		// A tag that is already saved may always be toggled, even when the limits are reached.
		if(keys.contains(tag.key)){
			// allow remove.
			return true;
		}
		// check selected.
		int front=0;
		int back=0;
		for (String type : keys) {
			NumberTag selTag=NumberTag.fromKey(pages.get(type).type);
			if(selTag.visible){
				front++;
			}
			if(selTag.selectable){
				back++;
			}
		}
		// check front/back
		front+=tag.visible?1:0;
		back+=tag.selectable?1:0;
		if(front>4){
			// front < 5
			DialogUtils.showResOneButtonDialog(this, R.string.notiffyTitle, R.string.bestpick_note5, R.string.notiffyCancel, null);
			return false;
		}
		if(back>2){
			// back < 3
			DialogUtils.showResOneButtonDialog(this, R.string.notiffyTitle, R.string.bestpick_note7, R.string.notiffyCancel, null);
			return false;
		}
		return true;
	}
	class PlanItemAdapter extends BaseAdapter{
		int selectedColor=0;
		int normalColor=0;
		
		int selectedPosition=0;
		ArrayList<NumberTag> items=new ArrayList<>();
		LayoutInflater inflater;
		PlanItemAdapter(){
			inflater=LayoutInflater.from(ActPostYuceFangan.this);
			selectedColor=ActPostYuceFangan.this.getResources().getColor(R.color.color_txt_refresh_config_action);
			normalColor=ActPostYuceFangan.this.getResources().getColor(R.color.talvator_green);
		}
		public void setItems(ArrayList<NumberTag> list){
			items.clear();
			items.addAll(list);
			notifyDataSetChanged();
		}
		public NumberTag getSelectedItem(){
			return items.get(selectedPosition);
		}
		@Override
		public NumberTag getItem(int position) {
			return items.get(position);
		}

		public void setSelectedPosition(int position){
			selectedPosition=position;
			notifyDataSetChanged();
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every branch below sets visibility, background and colour to
			// clear the old row's state.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.act_post_yucefangan_listitem, parent,false);
			}
			TextView tvLabel,tvSelected,tvCanceled;
			View viewDiv;
			tvLabel=(TextView) convertView.findViewById(R.id.label);
			tvSelected=(TextView) convertView.findViewById(R.id.numberCount);
			tvCanceled=(TextView) convertView.findViewById(R.id.canceled);
			viewDiv=convertView.findViewById(R.id.divider);
			NumberTag item=getItem(position);

			tvLabel.setText(item.label);
			if(item.visible){
				tvSelected.setVisibility(View.VISIBLE);
			}
			else
				tvSelected.setVisibility(View.GONE);
			if(item.selectable){
				tvCanceled.setVisibility(View.VISIBLE);
			}
			else
				tvCanceled.setVisibility(View.GONE);

			// selected state, over all colors.
			if(pages.containsKey(item.key)){
				tvCanceled.setBackgroundResource(R.drawable.pickn_numgrid_selected);
				tvSelected.setBackgroundResource(R.drawable.pickn_numgrid_selected);
				tvLabel.setTextColor(selectedColor);
			}
			else{
				tvCanceled.setBackgroundResource(R.drawable.pickn_numgrid_normal);
				tvSelected.setBackgroundResource(R.drawable.pickn_numgrid_normal);
				tvLabel.setTextColor(normalColor);
			}
			
			// focused
			if(selectedPosition==position){
				viewDiv.setVisibility(View.GONE);
				convertView.setBackgroundColor(getResources().getColor(R.color.talvator_selected));
				tvLabel.setTextColor(selectedColor);
			}
			else{
				viewDiv.setVisibility(View.VISIBLE);
				convertView.setBackgroundColor(getResources().getColor(R.color.white));
			}
			return convertView;
		}
		
	}
}
