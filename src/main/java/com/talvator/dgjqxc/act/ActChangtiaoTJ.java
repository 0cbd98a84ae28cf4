/*
 * Shows statistics in three switchable panels, jingxi, zuhe and lengre, chosen by tabIndex,
 * filling their lists from server requests, a local database copy and in-memory caches. Network
 * and database work runs on plain background threads that post numbered messages to
 * ActivityMessageHandler, which applies results on the main thread. For example, message 4 syncs
 * the summary, then 5 or 6 triggers 2, which reloads the local copy and delivers 3 to fill the
 * jingxi tags. Counts missing from a tag's countMap are fetched and merged (78, 79), zuhe pages
 * are cached in groupCache by count and tag (74 to 77), and lengre data per position is stored in
 * the database and then parsed into lengreCache (81). VIP and login state gate the count buttons,
 * the custom-count keypad and the footers, and a change of user seen on resume clears the caches
 * and syncs again.
 */
package com.talvator.dgjqxc.act;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvator.common.components.GuideImageView;
import com.talvator.common.components.stay.pull.lib.PullRefreshListeners;
import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DbManager;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.ImageSet;
import com.talvator.dgjqxc.model.CountEntry;
import com.talvator.lottery.bean.UnreadCount;
import com.talvator.lottery.bean.ImageRef;
import com.talvator.dgjqxc.model.TypeTag;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.dgjqxc.model.ZuheRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActChangtiaoTJ extends BaseActvity
{

	/**
	 * One row of a lengre list, built by readCachedLengre from one entry of a digit's data array.
	 * category is looked up in itemsByType by type and stays null when that type has not been
	 * loaded yet. pics decides in LengreAdapter whether the row gets a click listener.
	 */
	protected class LengreItem
	{
		String type;
		ImageSet category;
		String desc;
		ArrayList<ImageRef> pics;//图片列表

	}

	/**
	 * Bucket for one digit key of a LengreInfo. readCachedLengre creates one for each of "0" to
	 * "9" even when the server sent no matching n node; such a bucket keeps a null desc and an
	 * empty items list.
	 */
	protected class LengrePos
	{
		String desc;
		ArrayList<LengreItem> items;
	}

	/**
	 * Parsed lengre content for one position, kept in LengrePanel.lengreCache under that position.
	 * showLengreDetail reads issue for the heading, posMap for the chosen digit, and tag to decide
	 * footer visibility.
	 */
	protected class LengreInfo
	{
		String tag;//更新标签
		String issue;//期号
		HashMap<String, LengrePos> posMap;//键为次数0-9
	}

	/**
	 * Backs the zuhe result list. setItems replaces the rows and appendItems adds a page for
	 * load-more. Both copy the references into this adapter's own list, so when fetchTjList later
	 * clears the groupCache list that was passed in, the rows shown here stay.
	 */
	class ZuheContentAdapter extends BaseAdapter
	{

		LayoutInflater inflater = LayoutInflater.from(ActChangtiaoTJ.this);
		ArrayList<ZuheRecord> items = new ArrayList<ZuheRecord>();

		@Override
		public Object getItem(int position)
		{
			return getEntry(position);
		}

		public ZuheContentAdapter()
		{
		}

		public void setItems(ArrayList<ZuheRecord> list)
		{
			items.clear();
			items.addAll(list);
			notifyDataSetChanged();
		}

		public void appendItems(ArrayList<ZuheRecord> list)
		{
			items.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			if (items == null)
			{
				return 0;
			}
			return items.size();
		}

		/**
		 * No bounds check: the caller must pass a position below getCount(). openZuheHistory
		 * passes the clicked row index, which the list view keeps in range.
		 */
		public ZuheRecord getEntry(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Fills one row: up to four category slots with an icon and label, then the period text
		 * and description. Views are looked up on every call rather than held in a view holder, so
		 * a recycled row is fully re-bound here.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View itemView = convertView;
			if (itemView == null)
			{
				itemView = inflater.inflate(R.layout.changtiao_tj_zuhe_content_item, parent, false);
			}

			ZuheRecord entry = items.get(position);

			//图标描述
			ArrayList<TextView> logoDescArray = new ArrayList<TextView>();
			logoDescArray.add((TextView) itemView.findViewById(R.id.logo_desc_1));
			logoDescArray.add((TextView) itemView.findViewById(R.id.logo_desc_2));
			logoDescArray.add((TextView) itemView.findViewById(R.id.logo_desc_3));
			logoDescArray.add((TextView) itemView.findViewById(R.id.logo_desc_4));

			//图标
			ArrayList<ImageView> logoArray = new ArrayList<ImageView>();
			logoArray.add((ImageView) itemView.findViewById(R.id.logo_1));
			logoArray.add((ImageView) itemView.findViewById(R.id.logo_2));
			logoArray.add((ImageView) itemView.findViewById(R.id.logo_3));
			logoArray.add((ImageView) itemView.findViewById(R.id.logo_4));

			TextView qishuTV = (TextView) itemView.findViewById(R.id.qishu);
			TextView descTV = (TextView) itemView.findViewById(R.id.desc);
			View line2 = itemView.findViewById(R.id.line2);

			//设置图标描述以及图标
			for (int i = 0; i < entry.categories.size(); i++)
			{
				ImageSet ci = entry.categories.get(i);
				// A null slot comes from itemsByType having no entry for that type, which happens
				// when the types request has not finished or does not list the type. The row then
				// shows a blank label and the unknown drawable.
				if (ci == null)
				{
					logoDescArray.get(i).setText("");
					logoArray.get(i).setImageResource(R.drawable.changtiao_weizhi);
					continue;
				}
				logoDescArray.get(i).setText(ci.key);

				// total picks how the slot is drawn: "0" loads the category's first image by url
				// and etag, "2" shows the X drawable used for padding slots, and "3" shows the
				// unknown drawable used by the non-VIP placeholder row.
				if ("0".equals(ci.total))
				{
					imageLoader.display(ci.first.url, logoArray.get(i), imageLoader.new DisplayOptions(ImageSet.iconResId,
							-1, -1, ci.first.etag));
				}
				else if ("2".equals(ci.total))
				{
					logoArray.get(i).setImageResource(R.drawable.changtiao_x);
				}
				else if ("3".equals(ci.total))
				{
					logoArray.get(i).setImageResource(R.drawable.changtiao_weizhi);
				}
			}

			qishuTV.setText(entry.result);

			// dangerTag comes from the "dagerTag" field of each server row and defaults to "0".
			// Only "1" switches the period text to the accent color.
			if ("1".equals(entry.dangerTag))
			{
				qishuTV.setTextColor(getResources().getColor(R.color.main_base_v7));
			}
			else
			{
				qishuTV.setTextColor(getResources().getColor(R.color.grey_text_color));
			}

			descTV.setText(entry.desc);

			//显示模式为1时显示第二行
			if (displayMode.equals("1"))
			{
				line2.setVisibility(View.VISIBLE);
			}
			else
			{
				line2.setVisibility(View.GONE);
			}

			return itemView;
		}

	}

	/**
	 * Tag list of the zuhe panel. selectedIndex starts at -1, so the first selectTag(0) after
	 * setTags always differs and always triggers a load. Its rendering matches TypeTagAdapter, but
	 * selection here also drives the zuhe content list.
	 */
	class ZuheTagAdapter extends BaseAdapter
	{

		int selectedIndex = -1;
		LayoutInflater inflater = LayoutInflater.from(ActChangtiaoTJ.this);
		ArrayList<TypeTag> tags = new ArrayList<TypeTag>();

		@Override
		public Object getItem(int position)
		{
			return getEntry(position);
		}

		public ZuheTagAdapter()
		{
		}

		public void setTags(ArrayList<TypeTag> list)
		{
			tags.clear();
			tags.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			if (tags == null)
			{
				return 0;
			}
			return tags.size();
		}

		public TypeTag getEntry(int position)
		{
			return tags.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View tagView = convertView;
			if (tagView == null)
			{
				tagView = inflater.inflate(R.layout.changtiaotj_typetag_item, parent, false);
			}

			TypeTag entry = tags.get(position);

			View verLine = tagView.findViewById(R.id.ver_tag);
			TextView descTV = (TextView) tagView.findViewById(R.id.desc);
			descTV.setText(entry.desc);

			// Only the selected row hides its vertical divider and uses the plain selected
			// background and color. Other rows use the selector drawable so they react to presses.
			if (selectedIndex == position)
			{
				verLine.setVisibility(View.GONE);
				descTV.setBackgroundColor(selectedTagBg);
				descTV.setTextColor(selectedTagColor);
			}
			else
			{
				verLine.setVisibility(View.VISIBLE);
				descTV.setBackgroundResource(R.drawable.bg_ct_tj_type_item_selector);
				// textColorSelector stays null when loading the color state list in onCreate
				// threw, so this falls back to the plain grey.
				if (textColorSelector != null)
				{
					descTV.setTextColor(textColorSelector);
				}
				else
				{
					descTV.setTextColor(greyTextColor);
				}
			}

			return tagView;
		}

		/**
		 * Does nothing when the index is already selected, so tapping the current tag neither
		 * reloads nor scrolls. Otherwise it updates currentItem before the cache lookup and the
		 * request, because both read that field.
		 */
		protected void selectTag(int index)
		{
			if (selectedIndex != index)
			{
				selectedIndex = index;
				currentItem = getSelectedTag().typeTag;
				notifyDataSetChanged();

				// The cache key joins the combination count and the tag, for example currentNums 4
				// and typeTag "11" give "4_11". A hit with rows is shown at once and re-enables
				// row clicks.
				ArrayList<ZuheRecord> list = groupCache.get(currentNums + "_" + currentItem);
				if (list != null && list.size() > 0)
				{
					zuheList.setOnItemClickListener(zuheItemClickListener);
					zuheContentAdapter.setItems(list);
				}
				else
				{
					// On a miss, row clicks are switched off while the old rows are still shown,
					// so a tap cannot open history for a tag that no longer matches. Message 74
					// loads page 0 and 75 turns clicks back on.
					ProgressDialogUtil.showProgressDialog(ActChangtiaoTJ.this, R.string.progress_title, R.string.progress_message_dealing);
					zuheList.setOnItemClickListener(null);
					handler.sendEmptyMessage(74);
				}
				// Jumps to the top first and then also smooth-scrolls there, so a fling that is
				// still running does not leave the list scrolled down after the switch.
				zuheList.setSelection(0);
				zuheList.smoothScrollToPosition(0, 0);
			}
		}

		public TypeTag getSelectedTag()
		{
			if (selectedIndex >= 0 && selectedIndex < tags.size())
			{
				return tags.get(selectedIndex);
			}
			return null;
		}

	}

	/**
	 * Tag list of the jingxi panel. selectedIndex starts at 0 and message 3 resets it to 0 on
	 * every local reload. Each tag carries countMap, which holds the content rows for each count
	 * key.
	 */
	class TypeTagAdapter extends BaseAdapter
	{

		int selectedIndex = 0;
		LayoutInflater inflater = LayoutInflater.from(ActChangtiaoTJ.this);
		ArrayList<TypeTag> tags = new ArrayList<TypeTag>();

		@Override
		public Object getItem(int position)
		{
			return getEntry(position);
		}

		public TypeTagAdapter()
		{
		}

		public void setTags(ArrayList<TypeTag> list)
		{
			tags.clear();
			tags.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			if (tags == null)
			{
				return 0;
			}
			return tags.size();
		}

		public TypeTag getEntry(int position)
		{
			return tags.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View tagView = convertView;
			if (tagView == null)
			{
				tagView = inflater.inflate(R.layout.changtiaotj_typetag_item, parent, false);
			}

			TypeTag entry = tags.get(position);

			View verLine = tagView.findViewById(R.id.ver_tag);
			TextView descTV = (TextView) tagView.findViewById(R.id.desc);
			descTV.setText(entry.desc);

			if (selectedIndex == position)
			{
				verLine.setVisibility(View.GONE);
				descTV.setBackgroundColor(selectedTagBg);
				descTV.setTextColor(selectedTagColor);
			}
			else
			{
				verLine.setVisibility(View.VISIBLE);
				descTV.setBackgroundResource(R.drawable.bg_ct_tj_type_item_selector);
				if (textColorSelector != null)
				{
					descTV.setTextColor(textColorSelector);
				}
				else
				{
					descTV.setTextColor(greyTextColor);
				}
			}

			return tagView;
		}

		/**
		 * Unlike ZuheTagAdapter.selectTag, this re-applies even the same index and starts no load
		 * itself. Callers follow it with updateContentList, which loads rows when needed.
		 */
		private void selectTypeTag(int index)
		{
			selectedIndex = index;
			updateEmptyText(index);
			notifyDataSetChanged();
		}
		
		/**
		 * Needs jingxiEmptyView, which initViews creates, so this may run only after initViews. An
		 * index past the end of tags leaves the text unchanged.
		 */
		private void updateEmptyText(int index)
		{
			TextView emptyContent = (TextView) jingxiEmptyView.findViewById(R.id.content);
			if (tags == null)
			{
				return;
			}
			if(index < tags.size())
			{
				if (!UserSession.isLoggedIn())
				{
					emptyContent.setText(R.string.str_changtiaotj_footer_not_login);
				}
				else
				{
					emptyContent.setText(getString(R.string.format_empty_changtiao_tj_empty, tags.get(index).desc));
				}
			}
		}

		public TypeTag getSelectedTag()
		{
			if (selectedIndex >= 0 && selectedIndex < tags.size())
			{
				return tags.get(selectedIndex);
			}
			return null;
		}

		/**
		 * For each incoming tag, finds the current tag with the same typeTag and adds only count
		 * keys it does not have yet. Existing keys are never overwritten, and incoming tags with
		 * no match are dropped. Example: current tag "a" with keys {2, 4} merged with incoming "a"
		 * {37} becomes {2, 4, 37}.
		 */
		public void mergeTypeTags(ArrayList<TypeTag> list)
		{
			for (TypeTag list2 : list)
			{
				for (TypeTag tags2 : tags)
				{
					if (tags2.typeTag.equals(list2.typeTag))
					{
						for (String list3 : list2.countMap.keySet())
						{
							if (tags2.countMap.containsKey(list3) == false)
							{
								tags2.countMap.put(list3, list2.countMap.get(list3));
							}
						}
						break;
					}
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Backs the jingxi content list with the CountEntry rows of the selected tag for currentCount.
	 * The list also has jingxiEmptyView as a footer, which is why getEntry tolerates a position
	 * past the rows.
	 */
	class JingxiContentAdapter extends BaseAdapter
	{

		LayoutInflater inflater = LayoutInflater.from(ActChangtiaoTJ.this);
		ArrayList<CountEntry> items = new ArrayList<CountEntry>();

		public JingxiContentAdapter()
		{
		}

		public void setItems(ArrayList<CountEntry> list)
		{
			items.clear();
			items.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			if (items == null)
			{
				return 0;
			}
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return getEntry(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View itemView = convertView;
			if (itemView == null)
			{
				itemView = inflater.inflate(R.layout.changtiao_tj_content_item, parent, false);
			}

			CountEntry entry = items.get(position);
			// Each entry's type is looked up in itemInfoMap, which is filled from the local
			// copy, and may be missing there.
			ImageSet itemDesc = itemInfoMap.get(entry.type);

			TextView sortTV = (TextView) itemView.findViewById(R.id.sort);
			TextView logoDescTV = (TextView) itemView.findViewById(R.id.logo_desc);
			ImageView logoIV = (ImageView) itemView.findViewById(R.id.logo);
			TextView qishuTV = (TextView) itemView.findViewById(R.id.qishu);
			TextView maxQishuTV = (TextView) itemView.findViewById(R.id.maxqishu);
			TextView descTV = (TextView) itemView.findViewById(R.id.desc);
			View line2 = itemView.findViewById(R.id.line2);

			// Ranks are one-based, and the first three positions (0, 1 and 2) use the accent
			// color.
			sortTV.setText(String.valueOf(position + 1));

			if (position <= 2)
			{
				sortTV.setTextColor(getResources().getColor(R.color.main_base_v7));
			}
			else
			{
				sortTV.setTextColor(getResources().getColor(R.color.text_color_desc));
			}

			// Without an itemInfoMap entry the row falls back to showing the raw type as its label
			// and clears the icon, so a recycled row does not keep another row's icon.
			if (itemDesc != null)
			{
				logoDescTV.setText(itemDesc.key);
				imageLoader.display(itemDesc.first.url, logoIV, imageLoader.new DisplayOptions(ImageSet.iconResId, -1, -1,
						itemDesc.first.etag));
			}
			else
			{
				logoDescTV.setText(entry.type);
				logoIV.setImageDrawable(null);
			}
			qishuTV.setText(entry.result);
			maxQishuTV.setText(entry.maxDesc);
			descTV.setText(entry.desc);

			//显示模式为1时显示第二行
			if (displayMode.equals("1"))
			{
				line2.setVisibility(View.VISIBLE);
			}
			else
			{
				line2.setVisibility(View.GONE);
			}

			return itemView;
		}

		/**
		 * Returns null for any position at or beyond the rows. The footer row's position is one
		 * past the last item, so a footer tap reaches openItemHistory as null.
		 */
		public CountEntry getEntry(int position)
		{
			if (items == null || position >= items.size())
			{
				return null;
			}
			return items.get(position);
		}
	}

	/**
	 * Lengre panel, built on the first visit to the right tab. Its field initializers look up
	 * views in the content view, and its constructor adds lengreFooter, so it can be created only
	 * after setContentView and initViews.
	 */
	protected class LengrePanel
	{

		/**
		 * selectedPos stays "-1" until the first selectPos. selectedCount "0" matches the digit
		 * that initNumberPad highlights at start.
		 */
		String selectedPos = "-1";
		String selectedCount = "0";
		ListView lengreList = (ListView) ActChangtiaoTJ.this.findViewById(R.id.lvLengreContent);
		TextView posTips1 = (TextView) ActChangtiaoTJ.this.findViewById(R.id.lengre_pos_tips_1);
		TextView posTips2 = (TextView) ActChangtiaoTJ.this.findViewById(R.id.lengre_pos_tips_2);
		HashMap<String, LengreInfo> lengreCache = new HashMap<String, LengreInfo>();//键由四种位置数字构成,分别是0,1,2,3
		LengreAdapter lengreAdapter = new LengreAdapter();

		public LengrePanel()
		{
			lengreList.setAdapter(lengreAdapter);
			lengreList.addFooterView(lengreFooter);
		}

		/**
		 * Switches position but keeps the digit already chosen. A cache miss shows progress and
		 * starts a load, and message 81 later caches the parsed result and calls this again, which
		 * then takes the cached branch.
		 */
		public void selectPos(String pos)
		{
			selectedPos = pos;
			LengreInfo info = lengreCache.get(selectedPos);
			if (info == null)
			{
				ProgressDialogUtil.showProgressDialog(ActChangtiaoTJ.this, R.string.progress_title, R.string.progress_message_dealing);
				loadLengre(selectedPos);
			}
			else
			{
				showLengreDetail(selectedCount);
			}
		}

		/**
		 * Records the digit even on a cache miss, so the load's completion shows that digit. On a
		 * miss the heading lines are hidden and the footer is shown while loading.
		 */
		public void showLengreDetail(String count)
		{
			selectedCount = count;
			LengreInfo info = lengreCache.get(selectedPos);
			if (info == null)
			{
				ProgressDialogUtil.showProgressDialog(ActChangtiaoTJ.this, R.string.progress_title, R.string.progress_message_dealing);
				loadLengre(selectedPos);
				posTips1.setVisibility(View.INVISIBLE);
				posTips2.setVisibility(View.INVISIBLE);
				lengreFooter.setVisibility(View.VISIBLE);
			}
			else
			{
				// Maps the position keys "0" to "3" to their display strings; any other value
				// leaves the position text empty.
				String posDisplay = "";
				if (selectedPos.equals("0"))
				{
					posDisplay = getString(R.string.suoshui_num_pos_A);
				}
				else if (selectedPos.equals("1"))
				{
					posDisplay = getString(R.string.suoshui_num_pos_B);
				}
				else if (selectedPos.equals("2"))
				{
					posDisplay = getString(R.string.suoshui_num_pos_C);
				}
				else if (selectedPos.equals("3"))
				{
					posDisplay = getString(R.string.suoshui_num_pos_D);
				}
				posTips1.setText(getString(R.string.str_format_lengre_pos, info.issue, posDisplay, count));
				// posMap.get(count) is never null here, because readCachedLengre creates a bucket
				// for each of "0" to "9" and count always comes from the ten digit buttons or the
				// initial "0".
				posTips2.setText(info.posMap.get(count).desc);
				posTips1.setVisibility(View.VISIBLE);
				posTips2.setVisibility(View.VISIBLE);
				lengreAdapter.setItems(info.posMap.get(count).items);
				// The footer is hidden only when the stored data's tag is "2". Any other tag,
				// including the default "0", keeps it visible.
				if (!"2".equals(info.tag))
				{
					lengreFooter.setVisibility(View.VISIBLE);
				}
				else
				{
					lengreFooter.setVisibility(View.INVISIBLE);
				}
			}
		}

		/**
		 * Wires the four position buttons and the ten digit buttons, then starts the first load.
		 * Each position listener selects only itself and passes "0" to "3" to selectPos.
		 */
		public void initNumberPad()
		{
			final ArrayList<View> posViews = new ArrayList<View>();
			final View qian = findViewById(R.id.qian);
			final View bai = findViewById(R.id.bai);
			final View shi = findViewById(R.id.shi);
			final View ge = findViewById(R.id.ge);

			qian.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					qian.setSelected(true);
					bai.setSelected(false);
					shi.setSelected(false);
					ge.setSelected(false);
					selectPos("0");
				}
			});

			bai.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					qian.setSelected(false);
					bai.setSelected(true);
					shi.setSelected(false);
					ge.setSelected(false);
					selectPos("1");
				}
			});

			shi.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					qian.setSelected(false);
					bai.setSelected(false);
					shi.setSelected(true);
					ge.setSelected(false);
					selectPos("2");
				}
			});

			ge.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					qian.setSelected(false);
					bai.setSelected(false);
					shi.setSelected(false);
					ge.setSelected(true);
					selectPos("3");
				}
			});

			View num0View = findViewById(R.id.lengri_num0);
			View num1View = findViewById(R.id.lengri_num1);
			View num2View = findViewById(R.id.lengri_num2);
			View num3View = findViewById(R.id.lengri_num3);
			View num4View = findViewById(R.id.lengri_num4);
			View num5View = findViewById(R.id.lengri_num5);
			View num6View = findViewById(R.id.lengri_num6);
			View num7View = findViewById(R.id.lengri_num7);
			View num8View = findViewById(R.id.lengri_num8);
			View num9View = findViewById(R.id.lengri_num9);

			posViews.add(num0View);
			posViews.add(num1View);
			posViews.add(num2View);
			posViews.add(num3View);
			posViews.add(num4View);
			posViews.add(num5View);
			posViews.add(num6View);
			posViews.add(num7View);
			posViews.add(num8View);
			posViews.add(num9View);

			// Each digit view carries its own digit as a string plus the shared list of all ten
			// views, so one listener body can reset every view and then read which digit was
			// tapped.
			for (int i = 0; i <= 9; i++)
			{
				View v = posViews.get(i);
				v.setTag(R.id.tag_data_first, (i + ""));
				v.setTag(R.id.tag_data_second, posViews);

				v.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						//step1:更新视图
						ArrayList<View> vArray = (ArrayList<View>) view.getTag(R.id.tag_data_second);
						// Clears every digit's highlight before highlighting the tapped one, so
						// exactly one digit looks selected afterwards.
						for (View v : vArray)
						{
							v.setBackgroundColor(0);
							TextView tv = (TextView) v.findViewById(R.id.num);
							tv.setTextColor(getResources().getColor(R.color.text_color_level_2));
							tv.setBackgroundResource(0);
						}
						view.setBackgroundColor(getResources().getColor(R.color.white));
						TextView tv = (TextView) view.findViewById(R.id.num);
						tv.setTextColor(getResources().getColor(R.color.text_color_reverse));
						tv.setBackgroundResource(R.drawable.bg_num_selected_selector);

						//step2:更新当前数据
						String pos = (String) view.getTag(R.id.tag_data_first);
						showLengreDetail(pos);
					}
				});
			}

			// Highlights digit 0 by hand without a click, because the position click below already
			// shows data for selectedCount "0".
			num0View.setBackgroundColor(getResources().getColor(R.color.white));
			TextView numTextView = (TextView) num0View.findViewById(R.id.num);
			numTextView.setTextColor(getResources().getColor(R.color.text_color_reverse));
			numTextView.setBackgroundResource(R.drawable.bg_num_selected_selector);

			// Simulates a tap on the first position, so selectPos("0") runs and the first load
			// starts while the panel is being built.
			qian.performClick();
		}

		public void loadLengre(String pos)
		{
			loadItemAsync(pos);
		}

		/**
		 * A null result is not stored, so the next selectPos for that position finds no entry and
		 * loads again.
		 */
		public void cacheLengre(String pos, LengreInfo info)
		{
			if (info != null)
			{
				lengreCache.put(pos, info);
			}
		}
	}

	/**
	 * Backs the lengre list with the chosen digit's items. It has its own image loader and binds a
	 * click only for rows that have pictures.
	 */
	class LengreAdapter extends BaseAdapter
	{

		ArrayList<LengreItem> items = new ArrayList<LengreItem>();
		LayoutInflater inflater = LayoutInflater.from(ActChangtiaoTJ.this);
		ImageLoader imageLoader = new ImageLoader(ActChangtiaoTJ.this, AppConstants.CacheType.SYSTEM_CACHE);

		@Override
		public Object getItem(int position)
		{
			return getEntry(position);
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		public LengreItem getEntry(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View itemView = convertView;
			if (itemView == null)
			{
				// Inflated with a null parent, so the row layout's root layout parameters are not
				// applied from the list.
				itemView = inflater.inflate(R.layout.changtiao_tj_lengre_content_item, null, false);
			}

			TextView sort = (TextView) itemView.findViewById(R.id.sort);
			ImageView logo = (ImageView) itemView.findViewById(R.id.logo);
			TextView desc = (TextView) itemView.findViewById(R.id.desc);

			LengreItem item = getEntry(position);

			sort.setText((position + 1) + "");
			if (position <= 2)
			{
				sort.setTextColor(ActChangtiaoTJ.this.getResources().getColor(R.color.main_base_v7));
			}
			else
			{
				sort.setTextColor(ActChangtiaoTJ.this.getResources().getColor(R.color.text_color_desc));
			}
			// The logo loads only when a category with a non-empty first url exists. Otherwise the
			// ImageView is left as it was.
			if (item.category != null && item.category.first != null && !TextUtils.isEmpty(item.category.first.url))
			{
				imageLoader.display(item.category.first.url, logo, imageLoader.new DisplayOptions(ImageSet.iconResId, -1, -1,
						item.category.first.etag));
			}
			desc.setText(item.desc);

			itemView.setTag(R.id.tag_data_first, item);
			// Rows with pictures open the history screen through lengreItemClick, which reads the
			// item from the view tag set just above. Rows without pictures have their listener
			// cleared so a recycled row does not keep a stale click.
			if (item.pics.size() > 0)//里面有图片
			{
				itemView.setOnClickListener(lengreItemClick);
			}
			else if (item.pics.size() == 0)
			{
				itemView.setOnClickListener(null);
			}
			return itemView;
		}

		public void setItems(ArrayList<LengreItem> list)
		{
			items.clear();
			items.addAll(list);
			notifyDataSetChanged();
		}

	}

	/**
	 * Main-thread dispatcher for every result posted by the worker threads. It is static and holds
	 * the activity only weakly, so queued messages do not keep a finished activity in memory.
	 */
	static class ActivityMessageHandler extends Handler
	{

		WeakReference<ActChangtiaoTJ> activityRef = null;

		ActivityMessageHandler(ActChangtiaoTJ activity)
		{
			activityRef = new WeakReference<ActChangtiaoTJ>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			final ActChangtiaoTJ activity = activityRef.get();
			switch (msg.what)
			{
			// Re-reads the locally stored summary on a new thread, and that thread answers with
			// message 3.
			case 2:
				activity.loadLocalCache();
				break;
			// Applies locally loaded tags, or keeps the current ones when obj is null, then always
			// selects the first tag, shows its rows for currentCount, updates the footers and
			// closes any progress dialog.
			case 3:
				if (msg.obj != null)
				{
					activity.typeTagAdapter.setTags((ArrayList<TypeTag>) msg.obj);
				}
				activity.typeTagAdapter.selectTypeTag(0);
				activity.updateContentList();
				activity.updateFooterVisibility();
				ProgressDialogUtil.dismissProgressDialog();
				break;
			// Entry point for a full sync: shows progress and starts syncSummaryData, which ends
			// in 5, 6, 118 or 119.
			case 4:
				ProgressDialogUtil.showProgressDialog(activity, R.string.progress_title, R.string.progress_message_dealing);
				activity.loadRemoteConfig();
				break;
			// Sync succeeded: shows a toast and reloads from the local copy through message 2,
			// whether or not the stored data changed.
			case 5:
				ToastUtil.showToastResId(activity, R.string.refresh_success);
				sendEmptyMessage(2);
				break;
			// Generic failure: shows the server message or a fallback and then also reloads
			// through 2. A failure therefore resets the jingxi tags from the local copy and, via
			// 3, its selection to the first tag.
			case 6:
				if (msg.obj != null && !TextUtils.isEmpty((String) msg.obj))
				{
					ToastUtil.showToastText(activity, (String) msg.obj);
				}
				else
				{
					ToastUtil.showToastResId(activity, R.string.system_busy);
				}
				sendEmptyMessage(2);
				activity.pullList.onRefreshComplete();
				break;
			// Starts the request that fills itemsByType with type names and logos, which the zuhe
			// and lengre rows use for icons.
			case 72:
				activity.loadZuheRecords();
				break;
			// Loads zuhe page 0 for the current count and tag, and the result comes back as 75.
			case 74:
				activity.loadZuheData(0, 75);
				break;
			// Shows a fresh first page and re-enables row clicks. An empty list also shows a
			// toast, and the pull-to-refresh state and progress dialog are always ended.
			case 75:
				if (msg.obj != null)
				{
					activity.zuheList.setOnItemClickListener(activity.zuheItemClickListener);
					ArrayList<ZuheRecord> list = (ArrayList<ZuheRecord>) msg.obj;
					activity.zuheContentAdapter.setItems(list);
					if (list != null && list.size() == 0)
					{
						ToastUtil.showToastResId(activity, R.string.str_zhuhetj_empty_content);
					}
				}
				activity.pullList.onRefreshComplete();
				ProgressDialogUtil.dismissProgressDialog();
				break;
			// Loads the next zuhe page, using the current row count as the start offset, for
			// example 20 rows loaded gives start 20, and the result comes back as 77.
			case 76:
				activity.loadZuheData(activity.zuheContentAdapter.getCount(), 77);
				break;
			case 77:
				if (msg.obj != null)
				{
					activity.zuheContentAdapter.appendItems((ArrayList<ZuheRecord>) msg.obj);
				}
				activity.pullList.onRefreshComplete();
				ProgressDialogUtil.dismissProgressDialog();
				break;
			// obj is the Integer currentCount set by updateContentList, turned into a string here,
			// for example 37 becomes "37".
			case 78:
				activity.loadCountData(msg.obj + "");
				break;
			// Merges the fetched tags, then calls setCountMode with the requested count. That
			// reruns updateContentList, which now finds the merged key and shows the rows instead
			// of requesting again.
			case 79:
				if (msg.obj != null)
				{
					activity.typeTagAdapter.mergeTypeTags((ArrayList<TypeTag>) msg.obj);
					activity.setCountMode(msg.arg1);
				}
				ProgressDialogUtil.dismissProgressDialog();
				break;
			case 80:
				break;
			// A lengre load stored new data for the position in obj. This parses the stored copy
			// into lengreCache, then re-selects that position so the cached branch displays it;
			// arg1 other than 1 adds a failure toast.
			case 81:
				ProgressDialogUtil.dismissProgressDialog();
				activity.pullList.onRefreshComplete();
				activity.lengrePanel.cacheLengre((String) msg.obj, activity.readCachedLengre((String) msg.obj));
				activity.lengrePanel.selectPos((String) msg.obj);
				if (msg.arg1 != 1)
				{
					ToastUtil.showToastResId(activity, R.string.request_failed_2);
				}
				break;
			// VIP prompt. arg1 1 comes from a custom count request and only shows the dialog. arg1
			// 2 comes from a zuhe request and first shows the placeholder rows with clicks off.
			case 110:
				activity.pullList.onRefreshComplete();
				ProgressDialogUtil.dismissProgressDialog();
				if (msg.arg1 == 1)
				{
					DialogUtils.showResTwoButtonDialog(activity, R.string.dialog_tips,
							R.string.str_changtiaotj_custom_to_be_vip,
							R.string.dlg_btn_to_be_vip, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							//进入开通会员界面
							activity.openBeVipPage(ActChangtiaoTJ.REQUEST_BE_VIP);
						}
					}, R.string.str_cuoguo, null);
				}
				else if (msg.arg1 == 2)
				{
					if (msg.obj != null)
					{
						activity.zuheList.setOnItemClickListener(null);
						activity.zuheContentAdapter.setItems((ArrayList<ZuheRecord>) msg.obj);
					}
					DialogUtils.showResTwoButtonDialog(activity, R.string.dialog_tips,
							R.string.str_changtiaotj_zuhe_be_vip_tips,
							R.string.dlg_btn_to_be_vip_v2, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							//进入开通会员界面
							activity.openBeVipPage(ActChangtiaoTJ.REQUEST_BE_VIP);
						}
					}, R.string.str_cuoguo, null);
				}
				break;
			// Refreshes the stored user record on a thread, and fetchUserInfo answers with 5, 4,
			// 6, 118 or 119.
			case 112:
				activity.refreshUserInfo();
				break;
			// Failure that only ends loading and toasts obj, with no reload from the local copy,
			// unlike 6.
			case 118:
				ProgressDialogUtil.dismissProgressDialog();
				activity.pullList.onRefreshComplete();
				ToastUtil.showToastText(activity, (String) msg.obj);
				break;
			// Session rejected by the server: ends loading and hands the message to UserSession
			// for the logout dialog.
			case 119:
				ProgressDialogUtil.dismissProgressDialog();
				activity.pullList.onRefreshComplete();
				UserSession.logoutWithDialog(activity, msg);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Reads the locally stored summary on its own thread, fills itemInfoMap with type info and
	 * builds the jingxi tag list. It always posts message what with the list, which is empty on
	 * any error.
	 */
	private class LocalCacheLoader extends Thread
	{

		private int what = -1;

		LocalCacheLoader(int what)
		{
			this.what = what;
		}

		@Override
		public void run()
		{
			// The SQL text comes from a string resource, and only the first column of the result
			// is read as the JSON summary.
			String sql = ActChangtiaoTJ.this.getResources().getString(R.string.query_changtiao_tj_1);
			Cursor c = DbManager.getInstance().rawQuery(sql);
			ArrayList<TypeTag> tags = new ArrayList<TypeTag>();
			if (c != null)
			{
				try
				{
					if (c.getCount() > 0)
					{
						String data = c.getString(0);
						c.close();

						JSONObject dataJson = new JSONObject(data);
						// Each item entry maps its type to an ImageSet holding its name and logo,
						// and itemInfoMap keeps the last entry for a repeated type.
						if (!dataJson.isNull("item"))
						{
							JSONArray items = dataJson.getJSONArray("item");
							int count = items.length();
							for (int i = 0; i < count; i++)
							{
								JSONObject item = items.getJSONObject(i);
								String desc = item.getString("name");
								String pos = item.getString("type");
								String logoUrl = item.getString(AppConstants.OSS_LOGO_URL_KEY);
								String logoEtag = item.getString(AppConstants.OSS_LOGO_ETAG_KEY);

								ImageSet categoryItem = new ImageSet(desc,
										new ImageRef(logoUrl, logoEtag), null);
								categoryItem.tag = pos;

								itemInfoMap.put(pos, categoryItem);
							}

							// The list array is read only inside the item check, so a summary
							// without item yields no tags at all.
							if (!dataJson.isNull("list"))
							{
								JSONArray array = dataJson.getJSONArray("list");
								count = array.length();
								for (int i = 0; i < count; i++)
								{
									JSONObject typeTagObj = array.getJSONObject(i);
									String typeDesc = typeTagObj.getString("desc");
									String typeTag = typeTagObj.getString("typeTag");

									TypeTag tt = new TypeTag();
									tt.desc = typeDesc;
									tt.typeTag = typeTag;

									// Only the counts 2, 4 and 100 come from the local copy,
									// stored under keys "2", "4" and "100". Other counts are
									// fetched on demand by loadTypeTagsByCount.
									if (!typeTagObj.isNull("n2"))
									{
										ArrayList<CountEntry> data2 = new ArrayList<CountEntry>();
										tt.countMap.put("2", data2);

										JSONArray n2 = typeTagObj.getJSONArray("n2");
										int count2 = n2.length();
										for (int j = 0; j < count2; j++)
										{
											JSONObject n2Obj = n2.getJSONObject(j);
											CountEntry ce = new CountEntry();
											ce.type = JsonUtil.getStringOrDefault(n2Obj, "type", "");
											ce.result = JsonUtil.getStringOrDefault(n2Obj, "result", "");
											ce.trend = JsonUtil.getStringOrDefault(n2Obj, "trend", "");
											ce.desc = JsonUtil.getStringOrDefault(n2Obj, "desc", "");
											ce.maxDesc = JsonUtil.getStringOrDefault(n2Obj, "maxDesc", "");
											data2.add(ce);
										}
									}

									if (!typeTagObj.isNull("n4"))
									{
										ArrayList<CountEntry> data2 = new ArrayList<CountEntry>();
										tt.countMap.put("4", data2);

										JSONArray n2 = typeTagObj.getJSONArray("n4");
										int count2 = n2.length();
										for (int j = 0; j < count2; j++)
										{
											JSONObject n2Obj = n2.getJSONObject(j);
											CountEntry ce = new CountEntry();
											ce.type = JsonUtil.getStringOrDefault(n2Obj, "type", "");
											ce.result = JsonUtil.getStringOrDefault(n2Obj, "result", "");
											ce.trend = JsonUtil.getStringOrDefault(n2Obj, "trend", "");
											ce.desc = JsonUtil.getStringOrDefault(n2Obj, "desc", "");
											ce.maxDesc = JsonUtil.getStringOrDefault(n2Obj, "maxDesc", "");
											data2.add(ce);
										}
									}

									if (!typeTagObj.isNull("n100"))
									{
										ArrayList<CountEntry> data2 = new ArrayList<CountEntry>();
										tt.countMap.put("100", data2);

										JSONArray n2 = typeTagObj.getJSONArray("n100");
										int count2 = n2.length();
										for (int j = 0; j < count2; j++)
										{
											JSONObject n2Obj = n2.getJSONObject(j);
											CountEntry ce = new CountEntry();
											ce.type = JsonUtil.getStringOrDefault(n2Obj, "type", "");
											ce.result = JsonUtil.getStringOrDefault(n2Obj, "result", "");
											ce.trend = JsonUtil.getStringOrDefault(n2Obj, "trend", "");
											ce.desc = JsonUtil.getStringOrDefault(n2Obj, "desc", "");
											ce.maxDesc = JsonUtil.getStringOrDefault(n2Obj, "maxDesc", "");
											data2.add(ce);
										}
									}

									tags.add(tt);
								}
							}
						}
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// The cursor may already be closed by the early close after reading, so it is
					// closed again only if still open, including after an exception.
					if (!c.isClosed())
					{
						c.close();
					}
				}
			}

			// Sent even when nothing could be read. Message 3 then selects index 0 of an empty tag
			// list, and updateContentList finds no selected tag and returns.
			Message msg = Message.obtain();
			msg.what = what;
			msg.obj = tags;

			handler.sendMessage(msg);
		}
	}

	/**
	 * Builds the screen in a fixed order: caches and popup, header, tabs, adapters and colors, the
	 * image loader, then queued loads, initViews and the initial count mode. Messages sent here
	 * run only after onCreate returns, by which time initViews has wired the lists.
	 */
	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);

		setContentView(R.layout.changtiaotj);

		AnalyticsEvents.reportSlot113(this);
		// groupCache must exist before setZuheNumberSelection and before any zuhe load writes into
		// it.
		groupCache = new HashMap<String, ArrayList<ZuheRecord>>();
		// The keypad popup is anchored to the container view and built now, so showKeypad can be
		// called at any later tap.
		keypadPopup = new KeypadPopup(this, findViewById(R.id.container));

		findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		Button rightBtn = (Button) findViewById(R.id.menu_right3);
		rightBtn.setVisibility(View.VISIBLE);
		// Sets displayMode, which both content adapters dereference in getView, so it must run
		// before any list draws.
		setupRightMenuButton();

		setupTagTabs();

		itemInfoMap = new HashMap<String, ImageSet>();
		itemsByType = new HashMap<String, ImageSet>();
		typeTagAdapter = new TypeTagAdapter();
		contentAdapter = new JingxiContentAdapter();
		zuheTypeAdapter = new ZuheTagAdapter();
		zuheContentAdapter = new ZuheContentAdapter();
		selectedTagBg = ActChangtiaoTJ.this.getResources().getColor(
				R.color.white);
		titleBgColor = ActChangtiaoTJ.this.getResources().getColor(
				R.color.changtiao_grid_title_bg);
		redColor = ActChangtiaoTJ.this.getResources().getColor(
				R.color.changtiao_tj_red_color);
		greenColor = ActChangtiaoTJ.this.getResources().getColor(
				R.color.changtiao_tj_green_color);
		blueColor = ActChangtiaoTJ.this.getResources().getColor(
				R.color.changtiao_tj_blue_color);
		greyColor = ActChangtiaoTJ.this.getResources().getColor(
				R.color.changtiao_tj_grey_color);
		selectedTagColor = ActChangtiaoTJ.this.getResources().getColor(
				R.color.changtiao_tj_red_color);
		greyTextColor = getResources().getColor(R.color.grey_text_color);

		// On failure textColorSelector stays null and the tag adapters fall back to greyTextColor.
		try
		{
			textColorSelector = getResources().getColorStateList(
					R.color.item_changtiaotj_text_textcolor_grey2red_selector);
		}
		catch (Exception e1)
		{
		}

		imageLoader = new ImageLoader(this, AppConstants.CacheType.SYSTEM_CACHE);

		// Runs before initViews assigns zuheList. That works only because currentNums already
		// equals 4, so just the button styles change and the list branch is skipped.
		setZuheNumberSelection(currentNums);//初始化组合个数选中状态
		handler.sendEmptyMessage(72);//加载类型logo

		handler.sendEmptyMessage(4);
		// Remembers the user id so onResume can tell when a different user has logged in and the
		// caches must be cleared.
		lastUpk = UserSession.getUserId();

		initViews();
		// Highlights the count-2 button and calls updateContentList. No tag is selected yet at
		// this point, so nothing loads until message 3 arrives.
		setCountMode(currentCount);

		Intent intent = getIntent();
		// A launch extra can open the zuhe or lengre panel directly by simulating a tap on that
		// tab, which also builds the lengre panel or loads the default zuhe tags.
		if (intent != null && intent.hasExtra("type"))
		{
			String type = intent.getStringExtra("type");
			if ("lengre".equals(type))
			{
				findViewById(R.id.tag_right).performClick();
			}
			else if ("zhuhe".equals(type))
			{
				findViewById(R.id.tag_middle).performClick();
			}
		}
	}

	/**
	 * Request codes for activities started for result. onActivityResult maps each to the messages
	 * that reload data after that screen returns OK.
	 */
	private static final int REQUEST_LOGIN = 1;
	private static final int REQUEST_BE_VIP = 2;
	private static final int REQUEST_ITEM_HISTORY = 3;
	private static final int REQUEST_REFRESH = 4;

	/**
	 * Only OK results act. After a VIP change the user is refreshed (112) before the sync (4). The
	 * history code also reloads zuhe page 0, and REQUEST_REFRESH drops the parsed lengre data so
	 * the next selection reloads it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case REQUEST_LOGIN:
				handler.sendEmptyMessage(4);
				break;
			case REQUEST_BE_VIP:
				handler.sendEmptyMessage(112);
				handler.sendEmptyMessage(4);
				break;
			case REQUEST_ITEM_HISTORY:
				handler.sendEmptyMessage(112);
				handler.sendEmptyMessage(74);
				handler.sendEmptyMessage(4);
				break;
			case REQUEST_REFRESH:
				if (lengrePanel != null)
				{
					lengrePanel.lengreCache.clear();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Created with the field initializers, so it exists before onCreate posts its first messages.
	 */
	ActivityMessageHandler handler = new ActivityMessageHandler(this);
	KeypadPopup keypadPopup = null;
	GuideImageView guideImage;
	ImageLoader imageLoader = null;

	/**
	 * Written by LocalCacheLoader on its thread and read by the jingxi rows and openItemHistory,
	 * while itemsByType is filled by loadItemTypes and is the only map guarded by synchronized.
	 */
	HashMap<String, ImageSet> itemInfoMap = null;//本地缓存的类型信息，键为type
	HashMap<String, ImageSet> itemsByType = null;//远程加载的类型信息，键为type

	TypeTagAdapter typeTagAdapter = null;//精细统计的类型标签
	JingxiContentAdapter contentAdapter = null;//精细统计内容

	ZuheTagAdapter zuheTypeAdapter = null;//组合统计的类型标签
	ZuheContentAdapter zuheContentAdapter = null;//组合统计内容

	//保存上次登录的upk
	String lastUpk = "0";

	int tabIndex = 0;//0代表精细tab, 1代表组合tab, 2代表冷热分析
	/**
	 * typeTag of the selected zuhe tag. It is empty until the middle tab first selects one and
	 * forms part of both the groupCache key and the zuhe request.
	 */
	String currentItem = "";
	int currentNums = 4;//4或10个数组合
	int currentCount = 2;//2,4,100或自定义次数
	String displayMode;//0代显示懒人表格，1代表完全表格
	int selectedTagBg = 0;
	int titleBgColor = 0;
	int redColor = 0;
	int greenColor = 0;
	int blueColor = 0;
	int greyColor = 0;
	int selectedTagColor = 0;
	int greyTextColor = 0;
	private ColorStateList textColorSelector = null;

	//组合tab相关控件
	private HashMap<String, ArrayList<ZuheRecord>> groupCache = null;//键为 组合个数_类型标签
	private PullToRefreshListView pullList = null;
	private ListView zuheList = null;
	/**
	 * Pull-to-refresh always reloads zuhe page 0 through 74, and fetchTjList then clears the
	 * cached list for the key before refilling it.
	 */
	private PullRefreshListeners.OnRefreshListener pullListener = new PullRefreshListeners.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			//重新加载
			handler.sendEmptyMessage(74);
		}
	};
	/**
	 * Load-more goes through 76, which uses the current row count as the offset and appends the
	 * result through 77.
	 */
	private PullRefreshListeners.OnRefreshListener loadMoreListener = new PullRefreshListeners.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			//加载更多
			handler.sendEmptyMessage(76);
		}
	};

	//它相当于注册onclick事件，ListView中每次item被选中时都会执行该事件
	AdapterView.OnItemClickListener zuheItemClickListener = new AdapterView.OnItemClickListener()
	{

		// Passes the selected tag's index and the clicked row. It is attached only while real data
		// is shown and is removed for loading and placeholder rows.
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
		{
			openZuheHistory(zuheTypeAdapter.selectedIndex, i);
		}
	};

	boolean customCountSelected = false;//true代表百以内起始数，false代表二、四、百

	/**
	 * Labels the mode button from the stored view mode. A tap stores the other mode and calls
	 * refreshViews, which re-reads the stored value into displayMode.
	 */
	private void setupRightMenuButton()
	{
		final Button btn = (Button) findViewById(R.id.menu_right3);
		displayMode = AppPreferences.getChangtiaoTjViewMode();
		if ("0".equals(displayMode))
		{
			btn.setText(getResources().getString(R.string.switch_mode_changtiaotj_lazy));
		}
		else
		{
			btn.setText(getResources().getString(R.string.switch_mode_changtiaotj_normal));
		}

		btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				//切换显示模式
				AppPreferences.saveChangtiaoTjViewMode("0".equals(displayMode) ? "1" : "0");
				refreshViews();
			}
		});
	}

	/**
	 * Re-reads the mode so displayMode matches what was just stored, relabels the button and
	 * redraws both content lists so their second lines follow the new mode.
	 */
	protected void refreshViews()
	{
		displayMode = AppPreferences.getChangtiaoTjViewMode();
		Button btn = (Button) findViewById(R.id.menu_right3);
		if ("0".equals(displayMode))
		{
			btn.setText(getResources().getString(R.string.switch_mode_changtiaotj_lazy));
		}
		else
		{
			btn.setText(getResources().getString(R.string.switch_mode_changtiaotj_normal));
		}

		if (contentAdapter != null)
		{
			contentAdapter.notifyDataSetChanged();
		}

		if (zuheContentAdapter != null)
		{
			zuheContentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Applies the look and visibility for tabIndex and reports the analytics label, then
	 * re-registers the three tab listeners on every call. Each listener sets tabIndex and calls
	 * this method again.
	 */
	private void setupTagTabs()
	{
		TextView lefttag = (TextView) findViewById(R.id.tag_left);
		TextView middletag = (TextView) findViewById(R.id.tag_middle);
		TextView righttag = (TextView) findViewById(R.id.tag_right);

		if (tabIndex == 0)
		{
			lefttag.setBackgroundResource(R.drawable.bg_tag_selected);
			lefttag.setTextColor(getResources().getColor(R.color.white));

			middletag.setBackgroundResource(0);
			middletag.setTextColor(getResources().getColor(R.color.text_color_level_2));

			righttag.setBackgroundResource(0);
			righttag.setTextColor(getResources().getColor(R.color.text_color_level_2));

			findViewById(R.id.jingxitongji).setVisibility(View.VISIBLE);
			findViewById(R.id.zuhetongji).setVisibility(View.GONE);
			findViewById(R.id.lengrefenxi).setVisibility(View.GONE);

			AnalyticsEvents.reportLabel(ActChangtiaoTJ.this, "默认精细");
			AnalyticsEvents.reportSlot112(ActChangtiaoTJ.this);

		}
		else if (tabIndex == 1)
		{
			lefttag.setBackgroundResource(0);
			lefttag.setTextColor(getResources().getColor(R.color.text_color_level_2));

			middletag.setBackgroundResource(R.drawable.bg_tag_selected);
			middletag.setTextColor(getResources().getColor(R.color.white));

			righttag.setBackgroundResource(0);
			righttag.setTextColor(getResources().getColor(R.color.text_color_level_2));

			findViewById(R.id.jingxitongji).setVisibility(View.GONE);
			findViewById(R.id.zuhetongji).setVisibility(View.VISIBLE);
			findViewById(R.id.lengrefenxi).setVisibility(View.GONE);

			AnalyticsEvents.reportLabel(ActChangtiaoTJ.this, "默认组合");
			AnalyticsEvents.reportSlot111(ActChangtiaoTJ.this);
		}
		else if (tabIndex == 2)
		{
			lefttag.setBackgroundResource(0);
			lefttag.setTextColor(getResources().getColor(R.color.text_color_level_2));

			middletag.setBackgroundResource(0);
			middletag.setTextColor(getResources().getColor(R.color.text_color_level_2));

			righttag.setBackgroundResource(R.drawable.bg_tag_selected);
			righttag.setTextColor(getResources().getColor(R.color.white));

			findViewById(R.id.jingxitongji).setVisibility(View.GONE);
			findViewById(R.id.zuhetongji).setVisibility(View.GONE);
			findViewById(R.id.lengrefenxi).setVisibility(View.VISIBLE);

			AnalyticsEvents.reportLabel(ActChangtiaoTJ.this, "默认冷热");
			AnalyticsEvents.reportSlot111(ActChangtiaoTJ.this);
		}

		// The left tab only switches panels, because the jingxi data is loaded by the sync at
		// start.
		lefttag.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tabIndex = 0;
				setupTagTabs();
			}
		});

		middletag.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tabIndex = 1;
				setupTagTabs();

				//首次进入时加载默认组合标签
				if (zuheTypeAdapter.getCount() == 0)
				{
					zuheTypeAdapter.setTags(defaultZuheTags());
					zuheTypeAdapter.selectTag(0);
				}
			}
		});

		righttag.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tabIndex = 2;
				setupTagTabs();

				// The lengre panel is built once on the first visit, which starts its first load.
				// Later visits re-show the digit already chosen, loading again if its position was
				// dropped from the cache.
				if (lengrePanel == null)
				{
					lengrePanel = new LengrePanel();
					lengrePanel.initNumberPad();
				}
				else
				{
					lengrePanel.showLengreDetail(lengrePanel.selectedCount);
				}
			}
		});
	}

	LengrePanel lengrePanel = null;

	/**
	 * Spawns a loader thread whose result arrives as message 3.
	 */
	protected void loadLocalCache()
	{
		new LocalCacheLoader(3).start();
	}

	boolean isSyncing = false;
	private boolean guideDismissPending = false;

	/**
	 * A call while a sync is still running is dropped. The flag is set before the thread starts so
	 * that a second call right after this one is also dropped.
	 */
	protected void loadRemoteConfig()
	{
		if (!isSyncing)
		{
			isSyncing = true;
			new Thread()
			{

				@Override
				public void run()
				{
					isSyncing = true;
					syncSummaryData();
					isSyncing = false;
				}
			}.start();
		}
	}

	/**
	 * Sends the stored time and tag, each defaulting to "0", so the server can report whether the
	 * summary changed. On state 1 with a changed time or tag, the stored summary row and its time
	 * and tag rows are replaced.
	 */
	protected void syncSummaryData()
	{
		try
		{
			DbManager db = DbManager.getInstance();
			String dbTime = db.queryString("table_summary_tag", "data", "where [tag] = \""
					+ "changtiao_tj_v2_time" + "\"");
			String dbTag = db.queryString("table_summary_tag", "data", "where [tag] = \""
					+ "changtiao_tj_v2_tag" + "\"");

			if (TextUtils.isEmpty(dbTime))
			{
				dbTime = "0";
			}
			if (TextUtils.isEmpty(dbTag))
			{
				dbTag = "0";
			}

			JSONObject params = new JSONObject();
			params.put("upk", UserSession.getUserId());
			params.put("deviceType", "1");
			params.put("deviceId", DeviceUtils.getDeviceId(this));
			params.put("token", UserSession.getToken());
			params.put("time", dbTime);
			params.put("tag", dbTag);

			JSONObject rspJson = HttpClient.request(ApiEndpoints.staticsBasicUrl(), "POST", params);

			String code = JsonUtil.getStringOrDefault(rspJson, "code", "-1");
			if ("200".equals(code))
			{
				String ret = JsonUtil.getStringOrDefault(rspJson, "ret", "{}");
				JSONObject retJson = new JSONObject(ret);
				String state = JsonUtil.getStringOrDefault(retJson, "state", "0");

				// state "-1" means the session is rejected (119), "1" means success, and any other
				// state is reported through 6 with the server message.
				if ("-1".equals(state))
				{
					Message msg = Message.obtain();
					msg.what = 119;
					msg.obj = JsonUtil.getStringOrDefault(retJson, "rspMsg", getString(R.string.login_code_error));
					handler.sendMessage(msg);
					return;
				}
				else if ("1".equals(state))
				{
					String local_time = dbTime;
					String local_tag = dbTag;
					String remote_time = JsonUtil.getStringOrDefault(retJson, "time", dbTime);
					String remote_tag = JsonUtil.getStringOrDefault(retJson, "tag", dbTag);

					// Example: stored time "0" and tag "0" against a remote time "171" makes the
					// pair differ, so the summary row is rewritten. An identical pair leaves the
					// database untouched.
					if (!local_time.equals(remote_time) || !local_tag.equals(remote_tag))//数据有更新
					{
						// The whole ret body is stored under changtiao_tj_v2. The time and tag
						// rows are deleted and then rewritten only when the response carries those
						// fields.
						db.delete("table_summary_tag", "[tag] = \"" + "changtiao_tj_v2" + "\"", null);
						ContentValues values = new ContentValues();
						values.put("tag", "changtiao_tj_v2");
						values.put("data", ret);
						db.insert("table_summary_tag", values);

						db.delete("table_summary_tag", "[tag] = \"" + "changtiao_tj_v2_time" + "\"", null);
						db.delete("table_summary_tag", "[tag] = \"" + "changtiao_tj_v2_tag" + "\"", null);

						if (!retJson.isNull("time"))
						{
							String time = retJson.getString("time");
							ContentValues timeV = new ContentValues();
							timeV.put("tag", "changtiao_tj_v2_time");
							timeV.put("data", time);
							db.insert("table_summary_tag", timeV);
						}

						if (!retJson.isNull("tag"))
						{
							String tag = retJson.getString("tag");
							ContentValues tagV = new ContentValues();
							tagV.put("tag", "changtiao_tj_v2_tag");
							tagV.put("data", tag);
							db.insert("table_summary_tag", tagV);
						}
					}

					// Success is reported even when nothing changed, so message 5 always reloads
					// the local copy.
					handler.sendEmptyMessage(5);
				}
				else
				{
					Message msg = Message.obtain();
					msg.what = 6;
					msg.obj = JsonUtil.getStringOrDefault(retJson, "rspMsg", getString(R.string.request_failed_2));
					handler.sendMessage(msg);
				}
			}
			else
			{
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
			}
		}
		catch (Exception e)
		{

			// Any exception, including a malformed body, ends in message 6 with no text, which
			// shows the generic busy toast and reloads the local copy.
			handler.sendEmptyMessage(6);
		}
	}

	/**
	 * Wires the jingxi and zuhe lists and the count buttons and creates the footer views. It must
	 * run after the adapters are created in onCreate and before LengrePanel is built, since the
	 * panel adds lengreFooter.
	 */
	private void initViews()
	{
		final TextView itemNTV = (TextView) findViewById(R.id.itemN_tv);
		itemNTV.setText(AppPreferences.getChangtiaoTjCustomCount());
		itemNTV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only VIP users can open the custom-count keypad; others get the VIP dialog from
				// checkVipAccess.
				if (checkVipAccess(R.string.str_changtiaotj_custom_to_be_vip))
				{
					keypadPopup.showKeypad();
				}
			}
		});

		findViewById(R.id.item2).setOnClickListener(item2Click);
		findViewById(R.id.item4).setOnClickListener(item4Click);
		findViewById(R.id.item100).setOnClickListener(item100Click);

		ListView typeList = (ListView) findViewById(R.id.lvTypeTag);
		final ListView contentList = (ListView) findViewById(R.id.lvContent);
		typeList.setAdapter(typeTagAdapter);
		// jingxiEmptyView doubles as the jingxi list footer, and TypeTagAdapter.updateEmptyText
		// and the footer logic in onResume write into it.
		jingxiEmptyView = LayoutInflater.from(ActChangtiaoTJ.this).inflate(R.layout.empty_changtiao_tj_jingxi, contentList, false);
		lengreFooter = LayoutInflater.from(ActChangtiaoTJ.this).inflate(R.layout.lengre_footer, null, false);

		// The footer is added before setAdapter, which older platform versions require for list
		// headers and footers.
		contentList.addFooterView(jingxiEmptyView);

		contentList.setAdapter(contentAdapter);
		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				//点击项高亮显示
				typeTagAdapter.selectTypeTag(i);

				//右侧内容需要数据加载
				updateContentList();
			}
		});

		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				openItemHistory(typeTagAdapter.selectedIndex, i);
			}
		});

		//初始化组合tab内容
		ListView zuheTypeList = (ListView) findViewById(R.id.lvZuHeTypeTag);
		pullList = (PullToRefreshListView) findViewById(R.id.lvZuHeContent);
		pullList.setOnRefreshListener(pullListener);
		pullList.setOnLoadMoreListener(loadMoreListener);
		// Zuhe rows live in the pull list's inner ListView, and selection and click handling go
		// through that view.
		zuheList = pullList.getRefreshableView();
		zuheTypeList.setAdapter(zuheTypeAdapter);
		zuheList.setAdapter(zuheContentAdapter);

		findViewById(R.id.item_zuhe_4).setOnClickListener(zuheFourClick);
		findViewById(R.id.item_zuhe_10).setOnClickListener(zuheTenClick);

		zuheTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				//点击项高亮显示
				zuheTypeAdapter.selectTag(i);
			}
		});

		// Zuhe row clicks stay off until real data arrives through 75 or a cache hit.
		zuheList.setOnItemClickListener(null);
	}


	/**
	 * Opens the zuhe history screen for one row. entryIndex must be a valid tag index, since
	 * getEntry has no bounds check. Each of the four slot extras is a type from the row or an
	 * empty string.
	 */
	protected void openZuheHistory(int entryIndex, int itemIndex)
	{
		TypeTag item1 = zuheTypeAdapter.getEntry(entryIndex);
		ZuheRecord item2 = zuheContentAdapter.getEntry(itemIndex);

		Intent intent = new Intent();
		intent.putExtra("title", item1.desc);
		intent.putExtra("item", item1.typeTag);//类型

		ArrayList<String> buySortList = new ArrayList<String>();
		int buySort = 0;
		// Walks all four slots. Each kind "0" slot, or slot of an unknown type, takes the next types
		// entry and every other slot gets "". Example: types [t1, t2] with categories [t1, X, X, t2]
		// gives qian t1, bai "", shi "" and ge t2.
		for (int i = 0; i < 4; i++)
		{
			if (item2.categories.get(i) == null || "0".equals(item2.categories.get(i).total))
			{
				String buySortTag = item2.types.get(buySort);
				buySortList.add(buySortTag);
				buySort++;
			}
			else
			{
				buySortList.add("");
			}
		}

		intent.putExtra("qian", buySortList.get(0));
		intent.putExtra("bai", buySortList.get(1));
		intent.putExtra("shi", buySortList.get(2));
		intent.putExtra("ge", buySortList.get(3));

		// Passes the combination count 4 or 10 with the slots, so the history screen reads the
		// same grouping.
		intent.putExtra("count", currentNums);
		intent.setClass(this, ActChangtiaoZuheTJItemHistory.class);
		startActivity(intent);
	}

	/**
	 * Opens the item history screen for a jingxi row. It passes the tag, the type and
	 * currentCount, and reports the tap with the row index.
	 */
	protected void openItemHistory(int entryIndex, int itemIndex)
	{
		TypeTag item1 = typeTagAdapter.getEntry(entryIndex);
		CountEntry item2 = contentAdapter.getEntry(itemIndex);
		if (item2 == null)
		{//点击了列表脚部，不进行跳转
			return;
		}

		AnalyticsEvents.reportDetail(this, item1.desc, item2.type, currentCount + "", itemIndex);

		Intent intent = new Intent();
		//类型标签描述
		intent.putExtra("typeTagDesc", item1.desc);
		intent.putExtra("typeTag", item1.typeTag);
		//类型描述
		intent.putExtra("type", item2.type);
		// The title prefers the type's display name from itemInfoMap and falls back to the raw
		// type when the local copy has no entry for it.
		ImageSet itemDesc = itemInfoMap.get(item2.type);
		String typeName = itemDesc != null ? itemDesc.key : item2.type;
		intent.putExtra("title", typeName + "-" + item1.desc);

		intent.putExtra("typeName", typeName);

		intent.putExtra("count", currentCount);
		intent.setClass(this, ActChangtiaoTJItemHistory.class);
		startActivity(intent);
	}

	/**
	 * Shows the selected tag's rows for currentCount. When the tag lacks that count key, it shows
	 * progress and posts 78, which fetches rows by count and comes back through 79 to call this
	 * again.
	 */
	public void updateContentList()
	{
		TypeTag tag = typeTagAdapter.getSelectedTag();
		if (tag == null)
		{
			return;
		}
		ArrayList<CountEntry> datas = tag.countMap.get(currentCount + "");
		if (datas == null)
		{
			//根据次数进行网络加载次数据
			ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);

			Message msg = Message.obtain();
			msg.obj = currentCount;
			msg.what = 78;

			handler.sendMessage(msg);
		}
		else
		{
			contentAdapter.setItems(datas);
		}
	}

	/**
	 * Shows whatever the selected tag holds for currentCount and never fetches, unlike
	 * updateContentList.
	 */
	public void refreshContentList()
	{
		TypeTag tag = typeTagAdapter.getSelectedTag();
		if (tag == null)
		{
			return;
		}
		ArrayList<CountEntry> datas = tag.countMap.get(currentCount + "");
		contentAdapter.setItems(datas);
	}

	/**
	 * Re-applies login and VIP state to both footers on each resume, since login or purchase
	 * screens may have changed it. A footer leads to login when logged out and to the VIP page
	 * otherwise.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		WebUtils.markLoad(this, "TJchangtiao-ActChangtiaoTJ");

		//对于login或者用户信息改变的情况
		if (jingxiEmptyView != null)
		{
			TextView desc = (TextView) jingxiEmptyView.findViewById(R.id.content);
			if (!UserSession.isLoggedIn())
			{
				desc.setText(R.string.str_changtiaotj_footer_not_login);
				jingxiEmptyView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						openLogin();
					}
				});
			}
			else
			{
				jingxiEmptyView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						openBeVipPage(REQUEST_BE_VIP);
					}
				});
				if (!UserSession.isVipUser())//会员未开通
				{
					jingxiEmptyView.setVisibility(View.VISIBLE);
				}
				else
				{
					jingxiEmptyView.setVisibility(View.GONE);
				}
			}
		}

		if (lengreFooter != null)
		{
			if (!UserSession.isLoggedIn())
			{
				TextView desc = (TextView) lengreFooter.findViewById(R.id.desc);
				desc.setText(R.string.str_changtiaotj_footer_not_login);
				lengreFooter.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						openLogin();
					}
				});
			}
			else
			{
				TextView desc = (TextView) lengreFooter.findViewById(R.id.desc);
				desc.setText(R.string.str_more_lengre_footer);
				lengreFooter.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						openBeVipPage(REQUEST_BE_VIP);
					}
				});

				if (!UserSession.isVipUser())//会员未开通
				{
					lengreFooter.setVisibility(View.VISIBLE);
				}
				else
				{
					lengreFooter.setVisibility(View.GONE);
				}
			}
		}

		//判断用户信息是否发生变化，如果有变化，需要重新加载数据
		if (!UserSession.getUserId().equals(lastUpk))
		{
			lastUpk = UserSession.getUserId();
			//重新加载数据
			handler.sendEmptyMessage(4);
			groupCache.clear();
			if (lengrePanel != null)
			{
				lengrePanel.lengreCache.clear();
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		WebUtils.markClick(this, "TJchangtiao-ActChangtiaoTJ");
	}

	/**
	 * The key goes to the guide first when its dismissal is pending, then to an open keypad, and
	 * only then to the superclass. In the first two cases the superclass handling for that key is
	 * skipped.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (guideDismissPending)
		{
			if (guideImage != null)
			{
				guideImage.performClick();
			}
			guideDismissPending = false;
			return false;
		}
		
		if (keypadPopup != null && keypadPopup.isKeypadShowing())
		{
			keypadPopup.hideKeypad();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Full-screen number pad in a popup for typing a custom count from 1 to 100 into itemN_tv.
	 * Tapping the backdrop hides it, and confirm applies the count before hiding it.
	 */
	class KeypadPopup
	{

		boolean showing = true;
		protected View parentView;
		protected LayoutInflater inflater;
		protected Activity activity;
		protected View keypadView;
		protected PopupWindow popup;

		public KeypadPopup(Activity activity, View parentView)
		{
			this.parentView = parentView;
			inflater = LayoutInflater.from(activity);
			this.activity = activity;
			buildKeypad();
		}

		/**
		 * Scales key sizes from the screen width against a 319-unit design width. For a width of
		 * 1080, digit keys become 1080 * 68 / 319 = 230 px square and the delete key 1080 * 90 /
		 * 319 = 304 px wide.
		 */
		public void buildKeypad()
		{
			keypadView = inflater.inflate(R.layout.changtiaotj_input, (ViewGroup) parentView, false);
			int[] screenWH = DeviceUtils.getScreenSize(activity);
			int numWidthHeight = (int) (screenWH[0] * 68f / 319f);
			int numDelWidth = (int) (screenWH[0] * 90f / 319f);

			View v = keypadView.findViewById(R.id.num1);
			ViewGroup.LayoutParams vLP = v.getLayoutParams();
			vLP.width = numWidthHeight;
			vLP.height = numWidthHeight;
			v.setLayoutParams(vLP);

			v = keypadView.findViewById(R.id.num2);
			vLP = v.getLayoutParams();
			vLP.width = numWidthHeight;
			vLP.height = numWidthHeight;
			v.setLayoutParams(vLP);

			v = keypadView.findViewById(R.id.num3);
			vLP = v.getLayoutParams();
			vLP.width = numWidthHeight;
			vLP.height = numWidthHeight;
			v.setLayoutParams(vLP);

			v = keypadView.findViewById(R.id.num4);
			vLP = v.getLayoutParams();
			vLP.width = numWidthHeight;
			vLP.height = numWidthHeight;
			v.setLayoutParams(vLP);

			v = keypadView.findViewById(R.id.num5);
			vLP = v.getLayoutParams();
			vLP.width = numWidthHeight;
			vLP.height = numWidthHeight;
			v.setLayoutParams(vLP);

			v = keypadView.findViewById(R.id.num6);
			vLP = v.getLayoutParams();
			vLP.width = numWidthHeight;
			vLP.height = numWidthHeight;
			v.setLayoutParams(vLP);

			v = keypadView.findViewById(R.id.num7);
			vLP = v.getLayoutParams();
			vLP.width = numWidthHeight;
			vLP.height = numWidthHeight;
			v.setLayoutParams(vLP);

			v = keypadView.findViewById(R.id.num8);
			vLP = v.getLayoutParams();
			vLP.width = numWidthHeight;
			vLP.height = numWidthHeight;
			v.setLayoutParams(vLP);

			v = keypadView.findViewById(R.id.num9);
			vLP = v.getLayoutParams();
			vLP.width = numWidthHeight;
			vLP.height = numWidthHeight;
			v.setLayoutParams(vLP);

			// The zero key gets only the height and the delete key only the width, so their other
			// dimension follows the layout.
			v = keypadView.findViewById(R.id.num0);
			vLP = v.getLayoutParams();
			vLP.height = numWidthHeight;
			v.setLayoutParams(vLP);

			v = keypadView.findViewById(R.id.del);
			vLP = v.getLayoutParams();
			vLP.width = numDelWidth;
			v.setLayoutParams(vLP);

			// Fills the whole window so that taps outside the keys land on keypadView, whose click
			// listener hides the popup.
			popup = new PopupWindow(keypadView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT,
					true);
			popup.setAnimationStyle(android.R.style.Animation_Dialog);
			popup.setOutsideTouchable(true);
			popup.setFocusable(false);
			popup.setBackgroundDrawable(new BitmapDrawable());

			keypadView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					hideKeypad();
				}
			});

			// Each digit key appends through appendKeypadInput. Only when the digit is accepted
			// and the field is non-empty are the fixed count buttons shown unselected and the
			// custom box highlighted, which marks a typed value as the pending choice.
			keypadView.findViewById(R.id.num1).setOnClickListener(
					new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (appendKeypadInput("1", false))
					{
						TextView wageTV = (TextView) ActChangtiaoTJ.this
								.findViewById(R.id.itemN_tv);
						if (!TextUtils.isEmpty(wageTV.getText()))
						{
							findViewById(R.id.item2)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item2_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.item4)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item4_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.item100)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item100_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.itemN)
									.setBackgroundResource(
											R.drawable.bg_btn_rec_round_corner_main_color);
							((TextView) findViewById(R.id.itemN_tv))
									.setTextColor(getResources().getColor(
											R.color.white));
						}
					}
				}
			});

			keypadView.findViewById(R.id.num2).setOnClickListener(
					new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (appendKeypadInput("2", false))
					{
						TextView wageTV = (TextView) ActChangtiaoTJ.this
								.findViewById(R.id.itemN_tv);
						if (!TextUtils.isEmpty(wageTV.getText()))
						{
							findViewById(R.id.item2)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item2_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.item4)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item4_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.item100)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item100_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.itemN)
									.setBackgroundResource(
											R.drawable.bg_btn_rec_round_corner_main_color);
							((TextView) findViewById(R.id.itemN_tv))
									.setTextColor(getResources().getColor(
											R.color.white));
						}
					}
				}
			});

			keypadView.findViewById(R.id.num3).setOnClickListener(
					new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (appendKeypadInput("3", false))
					{
						TextView wageTV = (TextView) ActChangtiaoTJ.this
								.findViewById(R.id.itemN_tv);
						if (!TextUtils.isEmpty(wageTV.getText()))
						{
							findViewById(R.id.item2)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item2_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.item4)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item4_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.item100)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item100_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.itemN)
									.setBackgroundResource(
											R.drawable.bg_btn_rec_round_corner_main_color);
							((TextView) findViewById(R.id.itemN_tv))
									.setTextColor(getResources().getColor(
											R.color.white));
						}
					}
				}
			});

			keypadView.findViewById(R.id.num4).setOnClickListener(
					new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (appendKeypadInput("4", false))
					{
						TextView wageTV = (TextView) ActChangtiaoTJ.this
								.findViewById(R.id.itemN_tv);
						if (!TextUtils.isEmpty(wageTV.getText()))
						{
							findViewById(R.id.item2)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item2_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.item4)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item4_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.item100)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item100_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.itemN)
									.setBackgroundResource(
											R.drawable.bg_btn_rec_round_corner_main_color);
							((TextView) findViewById(R.id.itemN_tv))
									.setTextColor(getResources().getColor(
											R.color.white));
						}
					}
				}
			});

			keypadView.findViewById(R.id.num5).setOnClickListener(
					new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (appendKeypadInput("5", false))
					{
						TextView wageTV = (TextView) ActChangtiaoTJ.this
								.findViewById(R.id.itemN_tv);
						if (!TextUtils.isEmpty(wageTV.getText()))
						{
							findViewById(R.id.item2)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item2_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.item4)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item4_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.item100)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item100_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.itemN)
									.setBackgroundResource(
											R.drawable.bg_btn_rec_round_corner_main_color);
							((TextView) findViewById(R.id.itemN_tv))
									.setTextColor(getResources().getColor(
											R.color.white));
						}
					}
				}
			});

			keypadView.findViewById(R.id.num6).setOnClickListener(
					new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (appendKeypadInput("6", false))
					{
						TextView wageTV = (TextView) ActChangtiaoTJ.this
								.findViewById(R.id.itemN_tv);
						if (!TextUtils.isEmpty(wageTV.getText()))
						{
							findViewById(R.id.item2)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item2_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.item4)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item4_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.item100)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item100_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.itemN)
									.setBackgroundResource(
											R.drawable.bg_btn_rec_round_corner_main_color);
							((TextView) findViewById(R.id.itemN_tv))
									.setTextColor(getResources().getColor(
											R.color.white));
						}
					}
				}
			});

			keypadView.findViewById(R.id.num7).setOnClickListener(
					new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (appendKeypadInput("7", false))
					{
						TextView wageTV = (TextView) ActChangtiaoTJ.this
								.findViewById(R.id.itemN_tv);
						if (!TextUtils.isEmpty(wageTV.getText()))
						{
							findViewById(R.id.item2)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item2_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.item4)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item4_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.item100)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item100_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.itemN)
									.setBackgroundResource(
											R.drawable.bg_btn_rec_round_corner_main_color);
							((TextView) findViewById(R.id.itemN_tv))
									.setTextColor(getResources().getColor(
											R.color.white));
						}
					}
				}
			});

			keypadView.findViewById(R.id.num8).setOnClickListener(
					new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (appendKeypadInput("8", false))
					{
						TextView wageTV = (TextView) ActChangtiaoTJ.this
								.findViewById(R.id.itemN_tv);
						if (!TextUtils.isEmpty(wageTV.getText()))
						{
							findViewById(R.id.item2)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item2_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.item4)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item4_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.item100)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item100_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.itemN)
									.setBackgroundResource(
											R.drawable.bg_btn_rec_round_corner_main_color);
							((TextView) findViewById(R.id.itemN_tv))
									.setTextColor(getResources().getColor(
											R.color.white));
						}
					}
				}
			});

			keypadView.findViewById(R.id.num9).setOnClickListener(
					new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (appendKeypadInput("9", false))
					{
						TextView wageTV = (TextView) ActChangtiaoTJ.this
								.findViewById(R.id.itemN_tv);
						if (!TextUtils.isEmpty(wageTV.getText()))
						{
							findViewById(R.id.item2)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item2_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.item4)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item4_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.item100)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item100_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.itemN)
									.setBackgroundResource(
											R.drawable.bg_btn_rec_round_corner_main_color);
							((TextView) findViewById(R.id.itemN_tv))
									.setTextColor(getResources().getColor(
											R.color.white));
						}
					}
				}
			});

			keypadView.findViewById(R.id.num0).setOnClickListener(
					new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (appendKeypadInput("0", false))
					{
						TextView wageTV = (TextView) ActChangtiaoTJ.this
								.findViewById(R.id.itemN_tv);
						if (!TextUtils.isEmpty(wageTV.getText()))
						{
							findViewById(R.id.item2)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item2_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.item4)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item4_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.item100)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item100_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.itemN)
									.setBackgroundResource(
											R.drawable.bg_btn_rec_round_corner_main_color);
							((TextView) findViewById(R.id.itemN_tv))
									.setTextColor(getResources().getColor(
											R.color.white));
						}
					}
				}
			});

			keypadView.findViewById(R.id.del).setOnClickListener(
					new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					TextView countTV = (TextView) ActChangtiaoTJ.this
							.findViewById(R.id.itemN_tv);
					// Removes the last character. When the field becomes empty, the fixed buttons
					// get back their selector text colors; otherwise they keep the plain
					// unselected color.
					if (!TextUtils.isEmpty(countTV.getText()))
					{
						String oldText = countTV.getText().toString();
						countTV.setText(oldText.substring(0,
								oldText.length() - 1));

						if (TextUtils.isEmpty(countTV.getText()))
						{
							findViewById(R.id.item2)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item2_tv))
									.setTextColor(getResources().getColorStateList(
											R.color.text_color_level_2_or_reverse_selector));

							findViewById(R.id.item4)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item4_tv))
									.setTextColor(getResources().getColorStateList(
											R.color.text_color_level_2_or_reverse_selector));

							findViewById(R.id.item100)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item100_tv))
									.setTextColor(getResources().getColorStateList(
											R.color.text_color_level_2_or_reverse_selector));

							findViewById(R.id.itemN)
									.setBackgroundResource(
											R.drawable.bg_btn_rec_round_corner_main_color);
							((TextView) findViewById(R.id.itemN_tv))
									.setTextColor(getResources().getColor(
											R.color.white));
						}
						else
						{
							findViewById(R.id.item2)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item2_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.item4)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item4_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.item100)
									.setBackgroundResource(
											R.drawable.bg_tj_num_selector);
							((TextView) findViewById(R.id.item100_tv))
									.setTextColor(getResources().getColor(
											R.color.line_item_name_color));

							findViewById(R.id.itemN)
									.setBackgroundResource(
											R.drawable.bg_btn_rec_round_corner_main_color);
							((TextView) findViewById(R.id.itemN_tv))
									.setTextColor(getResources().getColor(
											R.color.white));
						}
					}
				}
			});

			// Applies the typed count first, then hides the pad. That order matters because
			// hideKeypad writes the placeholder into an empty field, which would otherwise be what
			// gets parsed.
			keypadView.findViewById(R.id.numconfirm).setOnClickListener(
					new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					applyTypedCount();
					hideKeypad();
				}
			});
		}

		/**
		 * Shows the popup only if it is not already visible, anchored at the top-left of the
		 * container view.
		 */
		public void showKeypad()
		{
			if (popup.isShowing() == false)
			{
				showing = true;
				popup.showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
				popup.update();
			}
		}

		public boolean isKeypadShowing()
		{
			return popup.isShowing();
		}

		/**
		 * An empty field gets the placeholder text back, so the box is never left blank after the
		 * pad closes.
		 */
		public void hideKeypad()
		{
			TextView countTV = (TextView) findViewById(R.id.itemN_tv);
			if (TextUtils.isEmpty(countTV.getText().toString()))
			{
				countTV.setText(R.string.num1_100);
			}

			if (popup != null && popup.isShowing())
			{
				popup.dismiss();
			}
		}
	}

	/**
	 * A logged-in user without VIP is sent to the VIP page instead. A logged-out user can still
	 * pick this count, and the jingxi footer then offers login.
	 */
	private View.OnClickListener item2Click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (UserSession.isLoggedIn())
			{
				if (!UserSession.isVipUser())//还未成为VIP
				{
					openBeVipPage(REQUEST_BE_VIP);
					return;
				}
			}
			setCountMode(2);
		}
	};

	private View jingxiEmptyView;
	private View lengreFooter;
	private View.OnClickListener item4Click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (UserSession.isLoggedIn())
			{
				if (!UserSession.isVipUser())//还未成为VIP
				{
					openBeVipPage(REQUEST_BE_VIP);
					return;
				}
			}
			setCountMode(4);
		}
	};

	private View.OnClickListener item100Click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (UserSession.isLoggedIn())
			{
				if (!UserSession.isVipUser())//还未成为VIP
				{
					openBeVipPage(REQUEST_BE_VIP);
					return;
				}
			}
			setCountMode(100);
		}
	};

	/**
	 * Used only for a typed count already checked to be 1 to 100. It highlights the custom box,
	 * shows the footer to non-VIP users, saves the count as the stored default and loads its rows.
	 */
	protected void selectCustomCount(int count)
	{
		customCountSelected = true;
		currentCount = count;

		findViewById(R.id.item2).setBackgroundResource(
				R.drawable.bg_tj_num_selector);
		((TextView) findViewById(R.id.item2_tv)).setTextColor(getResources()
				.getColor(R.color.line_item_name_color));

		findViewById(R.id.item4).setBackgroundResource(
				R.drawable.bg_tj_num_selector);
		((TextView) findViewById(R.id.item4_tv)).setTextColor(getResources()
				.getColor(R.color.line_item_name_color));

		findViewById(R.id.item100).setBackgroundResource(
				R.drawable.bg_tj_num_selector);
		((TextView) findViewById(R.id.item100_tv)).setTextColor(getResources()
				.getColor(R.color.line_item_name_color));

		findViewById(R.id.itemN).setBackgroundResource(
				R.drawable.bg_btn_rec_round_corner_main_color);
		((TextView) findViewById(R.id.itemN_tv)).setTextColor(getResources()
				.getColor(R.color.white));

		//检查是否需要限制VIP享有
		if (jingxiEmptyView != null)
		{
			if (!UserSession.isVipUser())//会员未开通
			{
				jingxiEmptyView.setVisibility(View.VISIBLE);
			}
			else
			{
				jingxiEmptyView.setVisibility(View.GONE);
			}
		}

		AppPreferences.saveChangtiaoTjCustomCount(currentCount + "");
		updateContentList();
	}

	/**
	 * Highlights the button for 2, 4 or 100; any other count is treated as custom and saved as the
	 * stored default. It always ends with updateContentList, so message 79's call here also
	 * displays the freshly merged rows.
	 */
	protected void setCountMode(int count)
	{
		customCountSelected = false;
		currentCount = count;
		if (currentCount == 2)
		{
			findViewById(R.id.item2).setBackgroundResource(
					R.drawable.bg_btn_rec_round_corner_main_color);
			((TextView) findViewById(R.id.item2_tv)).setTextColor(getResources()
					.getColor(R.color.white));

			findViewById(R.id.item4).setBackgroundResource(
					R.drawable.bg_tj_num_selector);
			((TextView) findViewById(R.id.item4_tv)).setTextColor(getResources()
					.getColorStateList(R.color.text_color_level_2_or_reverse_selector));

			findViewById(R.id.item100).setBackgroundResource(
					R.drawable.bg_tj_num_selector);
			((TextView) findViewById(R.id.item100_tv)).setTextColor(getResources()
					.getColorStateList(R.color.text_color_level_2_or_reverse_selector));

			findViewById(R.id.itemN).setBackgroundResource(
					R.drawable.bg_tj_num_selector);
			TextView itemNTV = (TextView) findViewById(R.id.itemN_tv);
			// When the custom box still shows the placeholder it is drawn in the muted color; a
			// typed number keeps the selector color.
			String countText = getString(R.string.num1_100);
			//当输入框显示为1-100时，在选择两次及四次后输入框仍显示为1-100，字体淡黑色
			if (countText.equals(itemNTV.getText().toString()))
			{
				itemNTV.setTextColor(getResources().getColor(R.color.text_color_desc));
			}
			else
			{
				itemNTV.setTextColor(getResources().getColorStateList(R.color.text_color_level_2_or_reverse_selector));
			}
			//检查是否需要限制VIP享有
			if (jingxiEmptyView != null)
			{
				if (!UserSession.isVipUser())//会员未开通
				{
					jingxiEmptyView.setVisibility(View.VISIBLE);
				}
				else
				{
					jingxiEmptyView.setVisibility(View.GONE);
				}
			}
		}
		else if (currentCount == 4)
		{
			findViewById(R.id.item2).setBackgroundResource(
					R.drawable.bg_tj_num_selector);
			((TextView) findViewById(R.id.item2_tv)).setTextColor(getResources()
					.getColorStateList(R.color.text_color_level_2_or_reverse_selector));

			findViewById(R.id.item4).setBackgroundResource(
					R.drawable.bg_btn_rec_round_corner_main_color);
			((TextView) findViewById(R.id.item4_tv)).setTextColor(getResources()
					.getColor(R.color.white));

			findViewById(R.id.item100).setBackgroundResource(
					R.drawable.bg_tj_num_selector);
			((TextView) findViewById(R.id.item100_tv)).setTextColor(getResources()
					.getColorStateList(R.color.text_color_level_2_or_reverse_selector));

			findViewById(R.id.itemN).setBackgroundResource(
					R.drawable.bg_tj_num_selector);
			TextView itemNTV = (TextView) findViewById(R.id.itemN_tv);
			String countText = getString(R.string.num1_100);
			//当输入框显示为1-100时，在选择两次及四次后输入框仍显示为1-100，字体淡黑色
			if (countText.equals(itemNTV.getText().toString()))
			{
				itemNTV.setTextColor(getResources().getColor(R.color.text_color_desc));
			}
			else
			{
				itemNTV.setTextColor(getResources().getColorStateList(R.color.text_color_level_2_or_reverse_selector));
			}
			//检查是否需要限制VIP享有
			if (jingxiEmptyView != null)
			{
				if (!UserSession.isVipUser())//会员未开通
				{
					jingxiEmptyView.setVisibility(View.VISIBLE);
				}
				else
				{
					jingxiEmptyView.setVisibility(View.GONE);
				}
			}
		}
		else if (currentCount == 100)
		{

			findViewById(R.id.item2).setBackgroundResource(
					R.drawable.bg_tj_num_selector);
			((TextView) findViewById(R.id.item2_tv)).setTextColor(getResources()
					.getColor(R.color.line_item_name_color));

			findViewById(R.id.item4).setBackgroundResource(
					R.drawable.bg_tj_num_selector);
			((TextView) findViewById(R.id.item4_tv)).setTextColor(getResources()
					.getColor(R.color.line_item_name_color));

			findViewById(R.id.item100).setBackgroundResource(
					R.drawable.bg_btn_rec_round_corner_main_color);
			((TextView) findViewById(R.id.item100_tv)).setTextColor(getResources()
					.getColor(R.color.white));

			findViewById(R.id.itemN).setBackgroundResource(
					R.drawable.bg_tj_num_selector);
			TextView itemNTV = (TextView) findViewById(R.id.itemN_tv);
			String countText = getString(R.string.num1_100);
			//当输入框显示为1-100时，在选择两次及四次后输入框仍显示为1-100，字体淡黑色
			if (countText.equals(itemNTV.getText().toString()))
			{
				itemNTV.setTextColor(getResources().getColor(R.color.text_color_desc));
			}
			else
			{
				itemNTV.setTextColor(getResources().getColorStateList(R.color.text_color_level_2_or_reverse_selector));
			}

			//检查是否需要限制VIP享有
			if (jingxiEmptyView != null)
			{
				if (!UserSession.isVipUser())//会员未开通
				{
					jingxiEmptyView.setVisibility(View.VISIBLE);
				}
				else
				{
					jingxiEmptyView.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			customCountSelected = true;

			findViewById(R.id.item2).setBackgroundResource(
					R.drawable.bg_tj_num_selector);
			((TextView) findViewById(R.id.item2_tv)).setTextColor(getResources()
					.getColor(R.color.line_item_name_color));

			findViewById(R.id.item4).setBackgroundResource(
					R.drawable.bg_tj_num_selector);
			((TextView) findViewById(R.id.item4_tv)).setTextColor(getResources()
					.getColor(R.color.line_item_name_color));

			findViewById(R.id.item100).setBackgroundResource(
					R.drawable.bg_tj_num_selector);
			((TextView) findViewById(R.id.item100_tv)).setTextColor(getResources()
					.getColor(R.color.line_item_name_color));

			findViewById(R.id.itemN).setBackgroundResource(
					R.drawable.bg_btn_rec_round_corner_main_color);
			((TextView) findViewById(R.id.itemN_tv)).setTextColor(getResources()
					.getColor(R.color.white));

			//检查是否需要限制VIP享有
			if (jingxiEmptyView != null)
			{
				if (!UserSession.isVipUser())//会员未开通
				{
					jingxiEmptyView.setVisibility(View.VISIBLE);
				}
				else
				{
					jingxiEmptyView.setVisibility(View.GONE);
				}
			}

			AppPreferences.saveChangtiaoTjCustomCount(currentCount + "");
		}

		updateContentList();
	}

	/**
	 * Restyles the 4 and 10 buttons, then reloads only when the count actually changes. It shows
	 * cached rows for the new count and current tag, or disables clicks and loads page 0 through
	 * 74.
	 */
	protected void setZuheNumberSelection(int n)
	{

		//UI修改
		if (n == 4)
		{
			findViewById(R.id.item_zuhe_4).setBackgroundResource(
					R.drawable.bg_btn_rec_round_corner_main_color);
			((TextView) findViewById(R.id.item_zuhe_4_tv)).setTextColor(getResources()
					.getColor(R.color.white));

			findViewById(R.id.item_zuhe_10).setBackgroundResource(
					R.drawable.bg_tj_num_selector);
			((TextView) findViewById(R.id.item_zuhe_10_tv)).setTextColor(getResources()
					.getColor(R.color.line_item_name_color));

		}
		else if (n == 10)
		{
			findViewById(R.id.item_zuhe_4).setBackgroundResource(
					R.drawable.bg_tj_num_selector);
			((TextView) findViewById(R.id.item_zuhe_4_tv)).setTextColor(getResources()
					.getColor(R.color.line_item_name_color));

			findViewById(R.id.item_zuhe_10).setBackgroundResource(
					R.drawable.bg_btn_rec_round_corner_main_color);
			((TextView) findViewById(R.id.item_zuhe_10_tv)).setTextColor(getResources()
					.getColor(R.color.white));

		}

		//获取缓存
		if (currentNums != n)
		{
			currentNums = n;//组合个数
			// For example, switching from 4 to 10 with currentItem "11" looks up "10_11" in
			// groupCache.
			ArrayList<ZuheRecord> list = groupCache.get(currentNums + "_" + currentItem);
			if (list != null && list.size() > 0)
			{
				zuheList.setOnItemClickListener(zuheItemClickListener);
				zuheContentAdapter.setItems(list);
			}
			else
			{
				zuheList.setOnItemClickListener(null);
				handler.sendEmptyMessage(74);
			}
			zuheList.setSelection(0);
			zuheList.smoothScrollToPosition(0, 0);
		}
	}

	/**
	 * Same gate as the count buttons: a logged-in user without VIP is sent to the VIP page, while
	 * a logged-out user may switch.
	 */
	private View.OnClickListener zuheFourClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (UserSession.isLoggedIn())
			{
				if (!UserSession.isVipUser())//还未成为VIP
				{
					openBeVipPage(REQUEST_BE_VIP);
					return;
				}
			}
			setZuheNumberSelection(4);
		}
	};

	private View.OnClickListener zuheTenClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (UserSession.isLoggedIn())
			{
				if (!UserSession.isVipUser())//还未成为VIP
				{
					openBeVipPage(REQUEST_BE_VIP);
					return;
				}
			}
			setZuheNumberSelection(10);
		}
	};

	/**
	 * Closes any progress dialog still open, since worker threads may be waiting on results that
	 * would normally close it.
	 */
	@Override
	protected void onDestroy()
	{
		//取消全部通讯进度条
		ProgressDialogUtil.dismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * Shows a dialog leading to login and returns false when no user is logged in; otherwise
	 * returns true without side effects.
	 */
	protected boolean checkLoginOrPrompt()
	{
		if (!UserSession.isLoggedIn())
		{
			DialogUtils.showResTwoButtonDialog(ActChangtiaoTJ.this, R.string.dialog_tips,
					R.string.str_not_login_tips_tj,
					R.string.dlg_btn_sure_free_registry_and_login, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					//进入登录界面
					openLogin();
				}
			}, R.string.cancel, null);
			return false;
		}
		return true;
	}

	/**
	 * msg is the string resource shown in the dialog body. The dialog also records an analytics
	 * event and leads to the VIP page.
	 */
	private boolean checkVipAccess(int msg)
	{
		//判断是否为会员
		if (!UserSession.isVipUser())
		{
			AnalyticsEvents.reportSlot110(ActChangtiaoTJ.this);
			DialogUtils.showResTwoButtonDialog(ActChangtiaoTJ.this, R.string.dialog_tips,
					msg,
					R.string.dlg_btn_to_be_vip, new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					openBeVipPage(REQUEST_BE_VIP);
				}
			}, R.string.str_cuoguo, null);
			return false;
		}
		return true;
	}

	/**
	 * Started for result so that onActivityResult with REQUEST_BE_VIP can refresh the user and
	 * sync again when it returns OK.
	 */
	private void openBeVipPage(int requestCode)
	{
		Intent intent = new Intent();
		intent.setClass(ActChangtiaoTJ.this, ActBeVip.class);
		intent.putExtra("targetLevel", "1");
		startActivityForResult(intent, requestCode);
	}

	final void openLogin()
	{
		Intent intent = new Intent();
		intent.setClass(this, ActLogin.class);
		startActivityForResult(intent, REQUEST_LOGIN);
	}

	boolean isRefreshingUser = false;

	/**
	 * A call while a refresh is running is dropped, and the flag is cleared when the worker thread
	 * finishes.
	 */
	private void refreshUserInfo()
	{
		if (!isRefreshingUser)
		{
			isRefreshingUser = true;
			new Thread()
			{
				@Override
				public void run()
				{
					fetchUserInfo();
					isRefreshingUser = false;
				}
			}.start();
		}
	}

	/**
	 * Runs on a worker thread and only when logged in. It rebuilds the stored user from the
	 * response, keeps the local login fields and saves message counts, then answers with 5 so the
	 * lists reload.
	 */
	final void fetchUserInfo()
	{
		if (UserSession.isLoggedIn())
		{
			try
			{
				JSONObject params = new JSONObject();
				params.put("upk", UserSession.getUserId());
				params.put("deviceType", "1");
				params.put("deviceId", DeviceUtils.getDeviceId(this));
				params.put("token", UserSession.getToken());

				JSONObject rspJson = HttpClient.request(ApiEndpoints.getUserInfoUrl(), "POST", params);

				String code = JsonUtil.getStringOrDefault(rspJson, "code", "-1");
				if ("200".equals(code))
				{
					String ret = JsonUtil.getStringOrDefault(rspJson, "ret", "{}");
					JSONObject retJson = new JSONObject(ret);
					String state = retJson.getString("state");
					if ("-1".equals(state))
					{
						Message msg = Message.obtain();
						msg.what = 119;
						msg.obj = getString(R.string.login_code_error);
						handler.sendMessage(msg);
					}
					else if ("1".equals(state))
					{
						JSONObject resultJson = retJson.getJSONObject("result");
						UserInfo2 userInfo = new UserInfo2(resultJson);
						// loginType and versionLoginByPhone are kept from the stored session.
						userInfo.loginType = UserSession.getCurrentUser().loginType;
						userInfo.versionLoginByPhone = UserSession.getCurrentUser().versionLoginByPhone;
						if (!resultJson.isNull("msgTips"))
						{
							JSONObject tipsJson = resultJson.getJSONObject("msgTips");
							UnreadCount tips = new UnreadCount();
							if (!tipsJson.isNull("systemCount"))
							{
								tips.systemCount = tipsJson.get("systemCount").toString();
							}
							if (!tipsJson.isNull("atMeCount"))
							{
								tips.atMeCount = tipsJson.get("atMeCount").toString();
							}
							UserSession.setUserMsgTips(tips.toJson());
						}
						UserSession.saveCurrentUser(userInfo);
						handler.sendEmptyMessage(5);
					}
					else if ("2".equals(state))
					{
						UserSession.logout();
						handler.sendEmptyMessage(4);
					}
					else
					{
						Message msg = Message.obtain();
						msg.what = 6;
						msg.obj = JsonUtil.getStringOrDefault(retJson, "rspMsg",
								getString(R.string.request_failed_2));
						handler.sendMessage(msg);
					}
				}
				else
				{
					Message msg = Message.obtain();
					msg.what = 118;
					msg.obj = getString(R.string.msg_invalid_request);
					handler.sendMessage(msg);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	boolean isLoadingCount = false;

	/**
	 * Only one zuhe request runs at a time, and a later call, such as a load-more during a
	 * refresh, is dropped. The flag is cleared when the thread ends.
	 */
	public void loadZuheData(final int start, final int msgCode)
	{
		if (isLoadingCount)
		{
			return;
		}
		isLoadingCount = true;
		new Thread()
		{
			@Override
			public void run()
			{
				fetchTjList(start, msgCode);
				isLoadingCount = false;
			}
		}.start();
	}

	/**
	 * Requests zuhe rows for currentNums and currentItem starting at offset start. state 1 caches
	 * them and posts msgCode, state 2 posts a placeholder row under 110, and other outcomes go to
	 * 6, 118 or 119.
	 */
	protected void fetchTjList(int start, int msgCode)
	{
		try
		{
			JSONObject params = new JSONObject();
			params.put("upk", UserSession.getUserId());
			params.put("deviceType", "1");
			params.put("deviceId", DeviceUtils.getDeviceId(this));
			params.put("token", UserSession.getToken());
			// The cache key is taken before the request, so the rows are stored under the count
			// and tag they were fetched for even if the selection changes meanwhile.
			String cacheKey = currentNums + "_" + currentItem;
			params.put("item", currentItem);
			params.put("nums", currentNums + "");
			params.put("count", start + "");

			JSONObject rspJson = HttpClient.request(ApiEndpoints.staticsCombineUrl(), "POST", params);

			String code = JsonUtil.getStringOrDefault(rspJson, "code", "-1");
			if ("200".equals(code))
			{
				ArrayList<ZuheRecord> list = new ArrayList<ZuheRecord>();
				String ret = JsonUtil.getStringOrDefault(rspJson, "ret", "{}");
				JSONObject retJson = new JSONObject(ret);
				String state = JsonUtil.getStringOrDefault(retJson, "state", "0");
				if ("-1".equals(state))
				{
					Message msg = Message.obtain();
					msg.what = 119;
					msg.obj = JsonUtil.getStringOrDefault(retJson, "rspMsg",
							getString(R.string.login_code_error));
					handler.sendMessage(msg);
					return;
				}
				else if ("0".equals(state))
				{
					String tips = JsonUtil.getStringOrDefault(retJson, "rspMsg",
							getString(R.string.request_failed));
					Message msg = Message.obtain();
					msg.what = 6;
					msg.obj = tips;
					handler.sendMessage(msg);
				}
				else if ("2".equals(state))//非会员，提示开通VIP
				{
					ImageSet x = new ImageSet();
					x.key = "X";
					x.total = "2";

					ImageSet wz = new ImageSet();
					wz.key = "未知";
					wz.total = "3";

					ZuheRecord item = new ZuheRecord();
					String data1 = currentItem;
					// The result text repeats the count, for example currentNums 4 gives "近4中4".
					String data2 = "近" + currentNums + "中" + currentNums;
					String descTextWithNewline = "".replace("\\n",
							"\n");
					item.item = data1;
					item.dangerTag = "0";
					item.desc = descTextWithNewline;
					item.result = data2;

					item.types = new ArrayList<String>();
					item.categories = new ArrayList<ImageSet>();

					// Each code lists four slots by letter, with X marking a padding slot. Code
					// "1", for example, gives unknown, X, X, unknown. A code outside "1" to "11"
					// adds no categories, so the row draws none.
					if ("1".equals(data1))//axxd
					{
						item.categories.add(0, wz);
						item.categories.add(1, x);
						item.categories.add(2, x);
						item.categories.add(3, wz);
					}
					if ("2".equals(data1))//xbcx
					{
						item.categories.add(0, x);
						item.categories.add(1, wz);
						item.categories.add(2, wz);
						item.categories.add(3, x);
					}
					if ("3".equals(data1))//abxx
					{
						item.categories.add(0, wz);
						item.categories.add(1, wz);
						item.categories.add(2, x);
						item.categories.add(3, x);
					}
					if ("4".equals(data1))//axcx
					{
						item.categories.add(0, wz);
						item.categories.add(1, x);
						item.categories.add(2, wz);
						item.categories.add(3, x);
					}
					if ("5".equals(data1))//xbxd
					{
						item.categories.add(0, x);
						item.categories.add(1, wz);
						item.categories.add(2, x);
						item.categories.add(3, wz);
					}
					if ("6".equals(data1))//xxcd
					{
						item.categories.add(0, x);
						item.categories.add(1, x);
						item.categories.add(2, wz);
						item.categories.add(3, wz);
					}
					if ("7".equals(data1))//abcx
					{
						item.categories.add(0, wz);
						item.categories.add(1, wz);
						item.categories.add(2, wz);
						item.categories.add(3, x);
					}
					if ("8".equals(data1))//abxd
					{
						item.categories.add(0, wz);
						item.categories.add(1, wz);
						item.categories.add(2, x);
						item.categories.add(3, wz);
					}
					if ("9".equals(data1))//axcd
					{
						item.categories.add(0, wz);
						item.categories.add(1, x);
						item.categories.add(2, wz);
						item.categories.add(3, wz);
					}
					if ("10".equals(data1))//xbcd
					{
						item.categories.add(0, x);
						item.categories.add(1, wz);
						item.categories.add(2, wz);
						item.categories.add(3, wz);
					}
					if ("11".equals(data1))//abcd
					{
						item.categories.add(0, wz);
						item.categories.add(1, wz);
						item.categories.add(2, wz);
						item.categories.add(3, wz);
					}

					list.add(item);

					Message msg = Message.obtain();
					msg.what = 110;
					msg.obj = list;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				}
				else if ("1".equals(state))
				{
					JSONArray items = retJson.getJSONArray("list");
					synchronized (itemsByType)
					{
						int count = items.length();
						for (int j = 0; j < count; j++)
						{
							JSONObject datas = items.getJSONObject(j);
							String data1 = JsonUtil.getStringOrDefault(datas, "item", "");
							String data2 = JsonUtil.getStringOrDefault(datas, "types", "");
							String data3 = JsonUtil.getStringOrDefault(datas, "result", "");
							String data4 = JsonUtil.getStringOrDefault(datas, "desc", "");
							String data5 = JsonUtil.getStringOrDefault(datas, "dagerTag", "0");
							String descTextWithNewline = data4.replace("\\n",
									"\n");

							ZuheRecord item = new ZuheRecord();
							item.item = data1;
							item.dangerTag = data5;
							item.desc = descTextWithNewline;
							item.result = data3;

							// types is a semicolon list such as "a;d", and each type becomes a
							// category via itemsByType, null when unknown.
							String[] splitString = data2.split(";");
							item.types = new ArrayList<String>();
							item.categories = new ArrayList<ImageSet>();

							for (String g : splitString)
							{
								item.types.add(g);
								item.categories.add(itemsByType.get(g));
							}

							//在空位插入X项
							ImageSet x = new ImageSet();
							x.key = "X";
							x.total = "2";

							// X entries are inserted at the padding slots in ascending order, so
							// the indexes stay right. For code "1" with types "a;d", [A, D]
							// becomes [A, X, D] and then [A, X, X, D]; for code "2", [B, C]
							// becomes [X, B, C, X].
							if ("1".equals(data1))//axxd
							{
								item.categories.add(1, x);
								item.categories.add(2, x);
							}
							if ("2".equals(data1))//xbcx
							{
								item.categories.add(0, x);
								item.categories.add(3, x);
							}
							if ("3".equals(data1))//abxx
							{
								item.categories.add(2, x);
								item.categories.add(3, x);
							}
							if ("4".equals(data1))//axcx
							{
								item.categories.add(1, x);
								item.categories.add(3, x);
							}
							if ("5".equals(data1))//xbxd
							{
								item.categories.add(0, x);
								item.categories.add(2, x);
							}
							if ("6".equals(data1))//xxcd
							{
								item.categories.add(0, x);
								item.categories.add(1, x);
							}
							if ("7".equals(data1))//abcx
							{
								item.categories.add(3, x);
							}
							if ("8".equals(data1))//abxd
							{
								item.categories.add(2, x);
							}
							if ("9".equals(data1))//axcd
							{
								item.categories.add(1, x);
							}
							if ("10".equals(data1))//xbcd
							{
								item.categories.add(0, x);
							}

							list.add(item);
						}
					}

					Message msg = Message.obtain();
					msg.what = msgCode;
					msg.obj = list;

					// The list for this key is created on first use. Page 0 replaces its contents
					// and later pages append, so a cache hit in selectTag shows everything loaded
					// so far.
					ArrayList<ZuheRecord> cacheList = groupCache
							.get(cacheKey);
					if (cacheList == null)
					{
						cacheList = new ArrayList<ZuheRecord>();
						groupCache.put(cacheKey, cacheList);
					}
					if (start == 0)
					{
						cacheList.clear();
					}
					cacheList.addAll(list);

					handler.sendMessage(msg);
				}
			}
			else
			{
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			handler.sendEmptyMessage(6);
		}
	}

	/**
	 * Only one types request runs at a time, and the flag is cleared when the thread ends.
	 */
	protected void loadZuheRecords()
	{
		if (isLoadingZuhe)
		{
			return;
		}
		isLoadingZuhe = true;
		new Thread()
		{
			@Override
			public void run()
			{
				loadItemTypes();
				isLoadingZuhe = false;
			}
		}.start();

	}

	boolean isLoadingZuhe = false;

	/**
	 * Fetches type names and logos and stores them in itemsByType keyed by type. Nothing is posted
	 * on success, so rows built earlier keep their null categories until they are rebuilt.
	 */
	protected void loadItemTypes()
	{
		try
		{
			JSONObject params = new JSONObject();
			params.put("upk", UserSession.getUserId());
			params.put("deviceType", "1");
			params.put("deviceId", DeviceUtils.getDeviceId(this));
			params.put("token", UserSession.getToken());

			JSONObject rspJson = HttpClient.request(ApiEndpoints.getInfosUrl(), "POST", params);

			String code = JsonUtil.getStringOrDefault(rspJson, "code", "-1");
			if ("200".equals(code))
			{
				String ret = JsonUtil.getStringOrDefault(rspJson, "ret", "{}");
				JSONObject retJson = new JSONObject(ret);
				String state = JsonUtil.getStringOrDefault(retJson, "state", "0");
				if ("-1".equals(state))
				{
					Message msg = Message.obtain();
					msg.what = 119;
					msg.obj = JsonUtil.getStringOrDefault(retJson, "rspMsg",
							getString(R.string.login_code_error));
					handler.sendMessage(msg);
				}
				else if ("1".equals(state))
				{
					JSONArray data = retJson.getJSONArray("data");
					ArrayList<ImageSet> items = new ArrayList<ImageSet>();
					ImageSet item = null;
					int count = data.length();
					for (int i = 0; i < count; i++)
					{
						JSONObject desc = data.getJSONObject(i);
						item = new ImageSet(JsonUtil.getStringOrDefault(desc, "name", ""),
								new ImageRef(JsonUtil.getStringOrDefault(desc, "ossLogoUrl", ""),
										JsonUtil.getStringOrDefault(desc, "ossLogoEtag", "")), null);
						item.tag = JsonUtil.getStringOrDefault(desc, "type", "");
						items.add(item);
					}

					cacheItemInfos(items);

				}
				else
				{
					Message msg = Message.obtain();
					msg.what = 6;
					msg.obj = JsonUtil.getStringOrDefault(retJson, "rspMsg",
							getString(R.string.request_failed_2));
					handler.sendMessage(msg);
				}
			}
			else
			{
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			handler.sendEmptyMessage(6);
		}
	}

	/**
	 * Adds or replaces entries by tag under the same lock that fetchTjList and readCachedLengre
	 * hold while reading.
	 */
	public void cacheItemInfos(ArrayList<ImageSet> items)
	{
		synchronized (itemsByType)
		{
			for (ImageSet item : items)
			{
				itemsByType.put(item.tag, item);
			}
		}
	}

	/**
	 * Both footers show only for non-VIP users; login state is not checked here.
	 */
	public void updateFooterVisibility()
	{
		if (jingxiEmptyView != null)
		{
			if (!UserSession.isVipUser())//会员未开通
			{
				jingxiEmptyView.setVisibility(View.VISIBLE);
			}
			else
			{
				jingxiEmptyView.setVisibility(View.GONE);
			}
		}
		if (lengreFooter != null)
		{
			if (!UserSession.isVipUser())//会员未开通
			{
				lengreFooter.setVisibility(View.VISIBLE);
			}
			else
			{
				lengreFooter.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The fixed zuhe tag list used on the first visit to the middle tab. "11" comes first, so the
	 * initial selection loads the four-slot pattern, and codes "1" to "10" follow in order.
	 */
	final ArrayList<TypeTag> defaultZuheTags()
	{
		ArrayList<TypeTag> list = new ArrayList<TypeTag>();

		TypeTag tempTag = new TypeTag();
		tempTag.desc = "ABCD";
		tempTag.typeTag = "11";
		list.add(tempTag);

		TypeTag tempTag2 = new TypeTag();
		tempTag2.desc = "AXXD";
		tempTag2.typeTag = "1";
		list.add(tempTag2);

		TypeTag tempTag3 = new TypeTag();
		tempTag3.desc = "XBCX";
		tempTag3.typeTag = "2";
		list.add(tempTag3);

		TypeTag tempTag4 = new TypeTag();
		tempTag4.desc = "ABXX";
		tempTag4.typeTag = "3";
		list.add(tempTag4);

		TypeTag tempTag5 = new TypeTag();
		tempTag5.desc = "AXCX";
		tempTag5.typeTag = "4";
		list.add(tempTag5);

		TypeTag tempTag6 = new TypeTag();
		tempTag6.desc = "XBXD";
		tempTag6.typeTag = "5";
		list.add(tempTag6);

		TypeTag tempTag7 = new TypeTag();
		tempTag7.desc = "XXCD";
		tempTag7.typeTag = "6";
		list.add(tempTag7);

		TypeTag tempTag8 = new TypeTag();
		tempTag8.desc = "ABCX";
		tempTag8.typeTag = "7";
		list.add(tempTag8);

		TypeTag tempTag9 = new TypeTag();
		tempTag9.desc = "ABXD";
		tempTag9.typeTag = "8";
		list.add(tempTag9);

		TypeTag tempTag10 = new TypeTag();
		tempTag10.desc = "AXCD";
		tempTag10.typeTag = "9";
		list.add(tempTag10);

		TypeTag tempTag11 = new TypeTag();
		tempTag11.desc = "XBCD";
		tempTag11.typeTag = "10";
		list.add(tempTag11);

		return list;
	}

	/**
	 * Requests jingxi rows for one count for every tag and posts them as 79 with the count in
	 * arg1, or 110 with arg1 1 for non-VIP users. Text that is not all digits is rejected through
	 * 6 without a request.
	 */
	private void loadTypeTagsByCount(String count)
	{
		try
		{
			//检测字符串是不是纯数字串
			if (!TextUtils.isDigitsOnly(count))
			{
				Message msg = Message.obtain();
				msg.what = 6;
				handler.sendMessage(msg);
				return;
			}

			JSONObject params = new JSONObject();
			params.put("upk", UserSession.getUserId());
			params.put("deviceType", "1");
			params.put("deviceId", DeviceUtils.getDeviceId(this));
			params.put("token", UserSession.getToken());
			params.put("count", count);

			JSONObject rspJson = HttpClient.request(ApiEndpoints.staticsCustomUrl(), "POST", params);

			String code = JsonUtil.getStringOrDefault(rspJson, "code", "-1");
			if ("200".equals(code))
			{
				String ret = JsonUtil.getStringOrDefault(rspJson, "ret", "{}");
				JSONObject retJson = new JSONObject(ret);

				String state = JsonUtil.getStringOrDefault(retJson, "state", "0");
				if ("-1".equals(state))
				{
					Message msg = Message.obtain();
					msg.what = 119;
					msg.obj = JsonUtil.getStringOrDefault(retJson, "rspMsg",
							getString(R.string.login_code_error));

					handler.sendMessage(msg);
				}
				else if ("0".equals(state))
				{
					String tips = JsonUtil.getStringOrDefault(retJson, "rspMsg", "");
					Message msg = Message.obtain();
					msg.what = 6;
					msg.obj = tips;
					handler.sendMessage(msg);
				}
				else if ("1".equals(state))
				{
					ArrayList<TypeTag> tags = new ArrayList<TypeTag>();

					JSONArray list = retJson.getJSONArray("list");
					for (int j = 0; j < list.length(); j++)
					{
						JSONObject typeTagObj = list.getJSONObject(j);
						TypeTag tt;
						tt = new TypeTag();
						tt.typeTag = JsonUtil.getStringOrDefault(typeTagObj, "typeTag", "");
						tt.desc = JsonUtil.getStringOrDefault(typeTagObj, "desc", "");

						// Each returned tag gets a fresh countMap holding only the requested
						// count, and mergeTypeTags copies that key into the matching current tag.
						tt.countMap = new HashMap<String, ArrayList<CountEntry>>();

						ArrayList<CountEntry> data2 = new ArrayList<CountEntry>();

						JSONArray n2 = typeTagObj.getJSONArray("data");
						for (int k = 0; k < n2.length(); k++)
						{
							CountEntry ce = new CountEntry();
							JSONObject n2Obj = n2.getJSONObject(k);
							ce.type = JsonUtil.getStringOrDefault(n2Obj, "type", "");
							ce.result = JsonUtil.getStringOrDefault(n2Obj, "result", "");
							ce.maxDesc = JsonUtil.getStringOrDefault(n2Obj, "maxDesc", "");
							ce.desc = JsonUtil.getStringOrDefault(n2Obj, "desc", "");
							data2.add(ce);
						}
						tt.countMap.put("" + count, data2);
						tags.add(tt);
					}

					Message msg = Message.obtain();
					msg.what = 79;
					msg.obj = tags;
					// count has passed the digits check, so parsing succeeds for values within int
					// range, and setCountMode receives it as the count to select.
					msg.arg1 = Integer.parseInt(count);
					handler.sendMessage(msg);

				}
				else if ("2".equals(state))
				{
					Message msg = Message.obtain();
					msg.what = 110;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				}
				else
				{
					String tips = JsonUtil.getStringOrDefault(retJson, "rspMsg", "");
					Message msg = Message.obtain();
					msg.what = 6;
					msg.obj = tips;
					handler.sendMessage(msg);
				}
			}
			else
			{
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			handler.sendEmptyMessage(6);
		}
	}

	boolean isLoadingCountData = false;

	//按次数加载精细统计数据
	private void loadCountData(final String count)
	{
		// A request while one is running is dropped, and the flag is cleared when the thread ends.
		if (!isLoadingCountData)
		{
			isLoadingCountData = true;
			new Thread()
			{
				@Override
				public void run()
				{
					loadTypeTagsByCount(count);
					isLoadingCountData = false;
				}
			}.start();
		}
	}

	/**
	 * Asks the server whether the lengre data for one position changed, sending the stored time
	 * and tag (default "0"). On state 1 it rewrites the stored data when needed and posts 81 with
	 * the position; failures post 118 or 119.
	 */
	public void fetchLengreDetail(String pos)
	{
		try
		{
			DbManager db = DbManager.getInstance();
			String dbTime = db.queryString("table_summary_tag", "data", "where [tag] = \""
					+ "changtiao_tj_v7_lengre_" + pos + "_time" + "\"");
			String dbTag = db.queryString("table_summary_tag", "data", "where [tag] = \""
					+ "changtiao_tj_v7_lengre_" + pos + "_tag" + "\"");

			if (TextUtils.isEmpty(dbTime))
			{
				dbTime = "0";
			}
			if (TextUtils.isEmpty(dbTag))
			{
				dbTag = "0";
			}

			JSONObject params = new JSONObject();
			params.put("upk", UserSession.getUserId());
			params.put("deviceType", "1");
			params.put("deviceId", DeviceUtils.getDeviceId(this));
			params.put("token", UserSession.getToken());
			params.put("pos", pos);
			params.put("tag", dbTag);
			params.put("time", dbTime);

			JSONObject rspJson = HttpClient.request(ApiEndpoints.staticsHotcoldGetUrl(), "POST", params);

			String code = JsonUtil.getStringOrDefault(rspJson, "code", "-1");
			if ("200".equals(code))
			{
				String ret = JsonUtil.getStringOrDefault(rspJson, "ret", "{}");
				JSONObject retJson = new JSONObject(ret);
				String state = JsonUtil.getStringOrDefault(retJson, "state", "0");
				if ("-1".equals(state))
				{
					Message msg = Message.obtain();
					msg.what = 119;
					msg.obj = JsonUtil.getStringOrDefault(retJson, "rspMsg",
							getString(R.string.login_code_error));
					handler.sendMessage(msg);
				}
				else if ("0".equals(state))
				{
					Message msg = Message.obtain();
					msg.what = 118;
					msg.arg1 = 0;
					msg.obj = JsonUtil.getStringOrDefault(retJson, "rspMsg",
							getString(R.string.request_failed_2));
					handler.sendMessage(msg);
				}
				else if ("1".equals(state))
				{
					//确认存在result节点
					retJson.getJSONObject("result");
					// The lookup above throws when result is missing, which ends in the catch with
					// a 118 failure and nothing stored.
					String local_time = dbTime;
					String local_tag = dbTag;
					String remote_time = JsonUtil.getStringOrDefault(retJson, "time", "0");
					String remote_tag = JsonUtil.getStringOrDefault(retJson, "tag", "0");

					// Example: stored time "0" and tag "0" against a remote time "5" and tag "2"
					// differ, so the data row and both marker rows are replaced. The tag "2" then
					// hides the footer in showLengreDetail.
					if (!local_time.equals(remote_time) || !local_tag.equals(remote_tag))//数据有更新
					{
						ContentValues values = new ContentValues();
						values.put("tag", "changtiao_tj_v7_lengre_" + pos);//key
						values.put("data", ret);//value

						db.delete("table_summary_tag", "[tag]=?",
								new String[]
						{"changtiao_tj_v7_lengre_" + pos});
						db.insert("table_summary_tag", values);

						db.delete("table_summary_tag", "[tag]=?",
								new String[]
						{"changtiao_tj_v7_lengre_" + pos + "_time"});
						db.delete("table_summary_tag", "[tag]=?",
								new String[]
						{"changtiao_tj_v7_lengre_" + pos + "_tag"});

						ContentValues updateTime = new ContentValues();
						updateTime.put("tag", "changtiao_tj_v7_lengre_" + pos + "_time");
						updateTime.put("data", remote_time);
						db.insert("table_summary_tag", updateTime);

						ContentValues updateTag = new ContentValues();
						updateTag.put("tag", "changtiao_tj_v7_lengre_" + pos + "_tag");
						updateTag.put("data", remote_tag);
						db.insert("table_summary_tag", updateTag);
					}

					// Posted whether or not the data changed, because message 81 always re-reads
					// the stored copy for this position.
					Message msg = Message.obtain();
					msg.what = 81;
					msg.arg1 = 1;
					msg.obj = pos;
					handler.sendMessage(msg);
				}
			}
			else
			{
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 118;
			msg.obj = getString(R.string.request_failed_2);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Parses the stored lengre data for one position into a LengreInfo, or returns null when no
	 * data is stored. On a parse error it returns whatever was built before the failure.
	 */
	private LengreInfo readCachedLengre(String pos)
	{
		LengreInfo info = null;
		try
		{
			DbManager db = DbManager.getInstance();
			String data = db.queryString("table_summary_tag", "data", "where [tag] = \""
					+ "changtiao_tj_v7_lengre_" + pos + "\"");
			if (TextUtils.isEmpty(data))
			{
				return null;
			}

			info = new LengreInfo();
			JSONObject dataJSON = new JSONObject(data);
			String tag = JsonUtil.getStringOrDefault(dataJSON, "tag", "0");
			JSONObject resultJSON = dataJSON.getJSONObject("result");

			String issue = JsonUtil.getStringOrDefault(resultJSON, "issue", "");
			info.issue = issue;
			info.posMap = new HashMap<String, LengrePos>();
			info.tag = tag;

			// Buckets are created before checking for n0 to n9, so every digit key exists even
			// when the server sent no data for it.
			for (int i = 0; i <= 9; i++)
			{
				LengrePos subInfo = new LengrePos();
				subInfo.items = new ArrayList<LengreItem>();
				info.posMap.put("" + i, subInfo);

				if (resultJSON.isNull("n" + i))
				{
					continue;
				}
				JSONObject subJSON = resultJSON.getJSONObject("n" + i);
				String desc = JsonUtil.getStringOrDefault(subJSON, "desc", "");
				JSONArray itemsArray = subJSON.getJSONArray("data");

				subInfo.desc = desc;
				synchronized (itemsByType)
				{
					for (int j = 0; j < itemsArray.length(); j++)
					{
						JSONObject itemJSON = itemsArray.getJSONObject(j);
						String itemTag = JsonUtil.getStringOrDefault(itemJSON, "type", "");
						String itemDesc = JsonUtil.getStringOrDefault(itemJSON, "desc", "");
						JSONArray pics = itemJSON.getJSONArray("pics");
						ArrayList<ImageRef> picList = new ArrayList<ImageRef>();
						for (int k = 0; k < pics.length(); k++)
						{
							JSONObject pic = pics.getJSONObject(k);
							// Each picture becomes an ImageRef built from the values under the url
							// and etag key names defined in AppConstants.
							String logo = JsonUtil.getStringOrDefault(pic, AppConstants.OSS_MD5_URL_KEY, "");
							String logoEtag = AppConstants.OSS_MD5_ETAG_KEY;
							String logoMd5 = JsonUtil.getStringOrDefault(pic, logoEtag, "");
							picList.add(new ImageRef(logo, logoMd5));
						}

						LengreItem ii = new LengreItem();
						ii.type = itemTag;
						ii.desc = itemDesc;
						ii.pics = picList;//图片列表
						ii.category = itemsByType.get(itemTag);
						subInfo.items.add(ii);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * Opens the item history for a lengre row. Rows whose type is missing from itemsByType do
	 * nothing, since the title needs the category name. The jingxi currentCount is passed as the
	 * count.
	 */
	private View.OnClickListener lengreItemClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			LengreItem item = (LengreItem) view.getTag(R.id.tag_data_first);
			if (item == null || item.category == null)
			{
				return;
			}

			Intent intent = new Intent();
			intent.putExtra("type", item.type);
			intent.putExtra("title", item.category.key);
			intent.putExtra("typeName", item.category.key);
			intent.putExtra("count", currentCount);
			intent.setClass(ActChangtiaoTJ.this, ActChangtiaoTJItemHistory.class);
			startActivity(intent);
		}
	};

	/**
	 * Returns false for empty text, non-numbers or values outside 1 to 100, leaving the selection
	 * unchanged. Otherwise it reports the count and selects it as the custom count.
	 */
	final boolean applyTypedCount()
	{
		//检测输入信息
		TextView countTV = (TextView) findViewById(R.id.itemN_tv);
		String count = countTV.getText().toString();
		if (TextUtils.isEmpty(count))
		{
			return false;
		}

		int countNum = 0;
		try
		{
			countNum = Integer.parseInt(count);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		if (countNum > 100 || countNum < 1)
		{
			return false;
		}

		AnalyticsEvents.reportTypeC(this, count);
		AnalyticsEvents.reportTypeD(this, count);

		selectCustomCount(Integer.parseInt(count));

		return true;
	}
	
	
	/**
	 * Returns whether the key was accepted. Text that is empty or longer than three characters is
	 * replaced by the key, except that a leading zero is refused. Otherwise the key is appended
	 * unless the result exceeds 100: "10" then "0" gives "100", but "10" then "5" gives "105" and
	 * is refused.
	 */
	private boolean appendKeypadInput(String val, boolean isFinish)
	{
		TextView countTV = (TextView) findViewById(R.id.itemN_tv);
		String oldText = countTV.getText().toString();
		if (TextUtils.isEmpty(oldText) || oldText.length() > 3)
		{
			if ("0".equals(val))
			{
				return false;
			}
			countTV.setText(val);
		}
		else if (isFinish == false)
		{
			oldText = oldText + val;
			if(Integer.parseInt(oldText) > 100)
			{
				return false;
			}
			countTV.setText(oldText);
		}
		else//直接替换输入
		{
			countTV.setText(val);
		}
		return true;
	}

	/**
	 * Starts at most one load per position at a time. The flag is set before the thread starts and
	 * reset when fetchLengreDetail returns, whatever the outcome.
	 */
	public void loadItemAsync(final String pos)
	{
		Boolean lengv5 = pendingLoads.get(pos);
		if (lengv5 == null || true != lengv5)
		{
			pendingLoads.put(pos, true);
			ProgressDialogUtil.showProgressDialog(ActChangtiaoTJ.this, R.string.progress_title, R.string.progress_message_dealing);
			new Thread()
			{
				@Override
				public void run()
				{
					fetchLengreDetail(pos);
					pendingLoads.put(pos, false);
				}
			}.start();
		}
	}

	/**
	 * Maps a position to whether its lengre load is running, with true while its worker thread
	 * runs.
	 */
	HashMap<String, Boolean> pendingLoads = new HashMap<String, Boolean> ();

}
