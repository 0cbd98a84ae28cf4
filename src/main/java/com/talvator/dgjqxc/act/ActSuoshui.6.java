package com.talvator.dgjqxc.act;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.NumberFilterStrategy;
import java.util.ArrayList;

public class ActSuoshui extends BaseActvity {
	private AlertDialog dialogFive;
	private AlertDialog bigSmallDialog;
	private AlertDialog jiouDialog;
	private AlertDialog brotherDialog;
	private AlertDialog chongDialog;

	private DaoTab chongState;
	private ModePopup daxiaoState;

	private ComboPopup comboPopup;
	private DingOptionPopup dingPanel;

	/**
	 * Every popup's initView() and BetAdapter.getView() read currentBet.type without a null check,
	 * so it must be set before any popup is built or any list row is shown.
	 */
	public NumberFilterStrategy currentBet;

	// Background colours of the unselected and selected tabs
	int bgUnselected;
	int bgSelected;
	// Text colours of unselected and selected entries
	int colorDefault;
	int colIndex;

	private int mode = 0;

	/**
	 * This popup picks one of three "HE" bets, with subtype1 2, 3 or 4 and subtype2 0.
	 */
	class ComboPopup extends ActionPopup {

		/**
		 * initView() is called last so that it runs after context, layoutRes and anchor are
		 * assigned.
		 */
		public ComboPopup(Context ctx, int layout, View anchor) {
			context = ctx;
			layoutRes = layout;
			this.anchor = anchor;
			initView();
		}

		@Override
		public void initView() {
			super.initView();
			// These ids are looked up in contentView, so the inflated layout must contain views
			// with exactly these ids, or findViewById returns null and the casts and listener
			// calls fail.
			int twoHE = 2131362534;
			int threeHE = 2131362550;
			int fourHE = 2131362551;
			contentView.findViewById(twoHE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each handler recolours all three entries, so exactly one stays highlighted
					// whichever was picked before.
					TextView twoTv = (TextView) contentView.findViewById(twoHE);
					TextView threeTv = (TextView) contentView.findViewById(threeHE);
					TextView fourTv = (TextView) contentView.findViewById(fourHE);
					twoTv.setTextColor(colIndex);
					threeTv.setTextColor(colorDefault);
					fourTv.setTextColor(colorDefault);
					currentBet = getOrCreateBean("HE", 2, 0, "二数合");
					// The popup is dismissed before message 2 is posted, and every selection path
					// in this file ends with the same pair.
					dismissPopup();
					handler.sendEmptyMessage(2);
				}
			});
			contentView.findViewById(threeHE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView twoTv = (TextView) contentView.findViewById(twoHE);
					TextView threeTv = (TextView) contentView.findViewById(threeHE);
					TextView fourTv = (TextView) contentView.findViewById(fourHE);
					threeTv.setTextColor(colIndex);
					twoTv.setTextColor(colorDefault);
					fourTv.setTextColor(colorDefault);
					currentBet = getOrCreateBean("HE", 3, 0, "三数合");
					dismissPopup();
					handler.sendEmptyMessage(2);
				}
			});
			contentView.findViewById(fourHE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView twoTv = (TextView) contentView.findViewById(twoHE);
					TextView threeTv = (TextView) contentView.findViewById(threeHE);
					TextView fourTv = (TextView) contentView.findViewById(fourHE);
					fourTv.setTextColor(colIndex);
					twoTv.setTextColor(colorDefault);
					threeTv.setTextColor(colorDefault);
					currentBet = getOrCreateBean("HE", 4, 0, "四数合");
					dismissPopup();
					handler.sendEmptyMessage(2);
				}
			});
			// This marks the entry that matches the current bet when the popup is built. A bet of
			// another type, or a subtype1 other than 2 to 4, leaves all three in their layout
			// colour.
			if ("HE".equals(currentBet.type)) {
				int d = currentBet.subtype1;
				if (2 == d) {
					TextView rightTv = (TextView) contentView.findViewById(twoHE);
					rightTv.setTextColor(colIndex);
				} else if (3 == d) {
					TextView rightTv = (TextView) contentView.findViewById(threeHE);
					rightTv.setTextColor(colIndex);
				} else if (4 == d) {
					TextView rightTv = (TextView) contentView.findViewById(fourHE);
					rightTv.setTextColor(colIndex);
				}
			}
		}
	}

	/**
	 * A struct for a bet
	 * 
	 */
	class Bet {

		/**
		 * A Bet built here has digits and index of 0 until the builder sets them. No built entry
		 * keeps 0 for either.
		 */
		Bet() {
			digits = 0;
			index = 0;
		}

		// Game type
		String gameType;
		String label;
		/**
		 * gameType must be non-null, because getView() calls equals on it directly.
		 */
		String pattern; // For example, A X X D
		int digits;
		int index;
	}

	/**
	 * This popup has two-, three- and four-digit tabs for "DAO" bets. The first two tabs fill a
	 * shared ListView from fixed lists, and the four-digit tab selects its bet directly.
	 */
	class DaoTab extends ActionPopup {
		private ListView betList;
		
		private ArrayList<Bet> twoDigitBets;
		private ArrayList<Bet> threeDigitBets;
		
		/**
		 * This adapter lists a fixed set of Bet entries and highlights the one matching
		 * currentBet.
		 */
		class BetAdapter extends BaseAdapter {
			private ArrayList<Bet> items;
			BetAdapter(ArrayList<Bet> i) { this.items = i; }
			@Override
			public int getCount() { return items == null ? 0 : items.size(); }

			@Override
			public Bet getItem(int position) {
				// A position past the end yields null rather than an exception.
				return (items != null && position < items.size()) ? items
						.get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_2, parent,
							false);
				}
				// getCount() returns 0 when items is null, so getView() is never asked for a row
				// in that case and items can be read here without a guard.
				Bet item = items.get(position);
				TextView tv = (TextView) convertView.findViewById(R.id.text1);
				tv.setText(item.pattern);
				// A row is highlighted only when type, digits (subtype1) and index (subtype2) all
				// match currentBet. Two bets with the same type and digits but different index
				// therefore stay distinct.
				if (item.gameType.equals(currentBet.type) && item.digits == currentBet.subtype1 && item.index == currentBet.subtype2) {
					tv.setTextColor(colIndex);
				} else {
					tv.setTextColor(colorDefault);
				}
				// Rows are recycled, so the tag, the colour (set in both branches above) and the
				// listener are all reset on every bind. The listener reads the Bet from the tag,
				// so a click acts on the row as it is currently bound.
				convertView.setTag(item);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bet item = (Bet) v.getTag();
						currentBet = getOrCreateBean(item.gameType,
								item.digits, item.index, item.label);
						dismissPopup();
						handler.sendEmptyMessage(2);
					}
				});
				return convertView;
			}
		}
		
		private BetAdapter twoDigitAdapter;
		private BetAdapter threeDigitAdapter;
		
		/**
		 * In every entry here and in buildThreeDigitBets(), index is the pattern read as four
		 * bits, with A=8, B=4, C=2, D=1 and X as 0. For example, "A X X D" gives 8+1=9 and "X B C
		 * X" gives 4+2=6. The four-digit choice uses 15 for all four positions, and digits is the
		 * count of positions that are not X.
		 */
		private ArrayList<Bet> buildTwoDigitBets() {
			ArrayList<Bet> al = new ArrayList<Bet>();
			Bet a = new Bet();
			a.gameType =  "DAO";
			a.digits = 2;
			a.index = 9;
			a.label = "全倒 二定 头尾";
			a.pattern = "A X X D";
			al.add(a);
			
			Bet b = new Bet();
			b.gameType =  "DAO";
			b.digits = 2;
			b.index = 6;
			b.label = "全倒 二定 中肚";
			b.pattern = "X B C X";
			al.add(b);
			
			Bet c = new Bet();
			c.gameType =  "DAO";
			c.digits = 2;
			c.index = 12;
			c.label = "全倒 二定 ABXX";
			c.pattern = "A B X X";
			al.add(c);
			
			Bet d = new Bet();
			d.gameType =  "DAO";
			d.digits = 2;
			d.index = 10;
			d.label = "全倒 二定 AXCX";
			d.pattern = "A X C X";
			al.add(d);
			
			Bet e = new Bet();
			e.gameType =  "DAO";
			e.digits = 2;
			e.index = 5;
			e.label = "全倒 二定 XBXD";
			e.pattern = "X B X D";
			al.add(e);
			
			Bet f = new Bet();
			f.gameType =  "DAO";
			f.digits = 2;
			f.index = 3;
			f.label = "全倒 二定 XXCD";
			f.pattern = "X X C D";
			al.add(f);
			
			return al;
		}
		private ArrayList<Bet> buildThreeDigitBets() {
			ArrayList<Bet> al = new ArrayList<Bet>();
			Bet g = new Bet();
			g.gameType =  "DAO";
			g.digits = 3;
			g.index = 14;
			g.label = "全倒 三定 ABCX";
			g.pattern = "A B C X";
			al.add(g);
			
			Bet h = new Bet();
			h.gameType =  "DAO";
			h.digits = 3;
			h.index = 13;
			h.label = "全倒 三定 ABXD";
			h.pattern = "A B X D";
			al.add(h);
			
			Bet j = new Bet();
			j.gameType =  "DAO";
			j.digits = 3;
			j.index = 11;
			j.label = "全倒 三定 AXCD";
			j.pattern = "A X C D";
			al.add(j);
			
			Bet k = new Bet();
			k.gameType =  "DAO";
			k.digits = 3;
			k.index = 7;
			k.label = "全倒 三定 XBCD";
			k.pattern = "X B C D";
			al.add(k);
			return al;
		}
		
		public DaoTab(Context ctx, int layout, View anchor) {
			context = ctx;
			layoutRes = layout;
			this.anchor = anchor;
			initView();
		}

		@Override
		public void initView() {
			super.initView();
			betList = (ListView) contentView.findViewById(R.id.halfCents);
			
			twoDigitBets = buildTwoDigitBets();
			threeDigitBets = buildThreeDigitBets();
			
			twoDigitAdapter = new BetAdapter(twoDigitBets);
			threeDigitAdapter = new BetAdapter(threeDigitBets);
			
			contentView.findViewById(R.id.two).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TextView twoTv = (TextView) contentView
									.findViewById(R.id.twoTv);
							TextView threeTv = (TextView) contentView
									.findViewById(R.id.threeTv);
							TextView fourTv = (TextView) contentView
									.findViewById(R.id.fourTv);

							twoTv.setTextColor(colIndex);
							// The top arrow marks the tab whose list is showing, and the other
							// tabs get the bottom arrow.
							twoTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									R.drawable.top_arrow_selector, 0);
							threeTv.setCompoundDrawablesWithIntrinsicBounds(0,
									0, R.drawable.bottom_arrow_selector, 0);
							threeTv.setTextColor(colorDefault);
							fourTv.setTextColor(colorDefault);
							View two_half = contentView
									.findViewById(R.id.two_half);
							
							View three_half = contentView
									.findViewById(R.id.three_half);
							View four_half = contentView
									.findViewById(R.id.four_half);

							// The strip under the selected tab is hidden and the other two are
							// shown, so exactly one tab looks open.
							two_half.setVisibility(View.INVISIBLE);

							three_half.setVisibility(View.VISIBLE);
							four_half.setVisibility(View.VISIBLE);
							v.setBackgroundColor(bgSelected);
							contentView.findViewById(R.id.three).setBackgroundColor(bgUnselected);
							contentView.findViewById(R.id.four).setBackgroundColor(bgUnselected);
							
							betList.setAdapter(twoDigitAdapter);
						}
					});
			contentView.findViewById(R.id.three).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TextView twoTv = (TextView) contentView
									.findViewById(R.id.twoTv);
							TextView threeTv = (TextView) contentView
									.findViewById(R.id.threeTv);
							TextView fourTv = (TextView) contentView
									.findViewById(R.id.fourTv);

							threeTv.setCompoundDrawablesWithIntrinsicBounds(0,
									0, R.drawable.top_arrow_selector, 0);
							twoTv.setCompoundDrawablesWithIntrinsicBounds(0,
									0, R.drawable.bottom_arrow_selector, 0);
							threeTv.setTextColor(colIndex);
							twoTv.setTextColor(colorDefault);
							fourTv.setTextColor(colorDefault);

							View two_half = contentView
									.findViewById(R.id.two_half);
							View three_half = contentView
									.findViewById(R.id.three_half);
							View four_half = contentView
									.findViewById(R.id.four_half);

							two_half.setVisibility(View.VISIBLE);
							three_half.setVisibility(View.INVISIBLE);
							four_half.setVisibility(View.VISIBLE);

							v.setBackgroundColor(bgSelected);
							contentView.findViewById(R.id.two).setBackgroundColor(bgUnselected);
							contentView.findViewById(R.id.four).setBackgroundColor(bgUnselected);
							betList.setAdapter(threeDigitAdapter);
						}
					});
			contentView.findViewById(R.id.four).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TextView twoTv = (TextView) contentView
									.findViewById(R.id.twoTv);
							TextView threeTv = (TextView) contentView
									.findViewById(R.id.threeTv);
							TextView fourTv = (TextView) contentView
									.findViewById(R.id.fourTv);

							twoTv.setCompoundDrawablesWithIntrinsicBounds(0,
									0, R.drawable.bottom_arrow_selector, 0);
							threeTv.setCompoundDrawablesWithIntrinsicBounds(0,
									0, R.drawable.bottom_arrow_selector, 0);
							fourTv.setTextColor(colIndex);
							twoTv.setTextColor(colorDefault);
							threeTv.setTextColor(colorDefault);

							View two_half = contentView
									.findViewById(R.id.two_half);

							View three_half = contentView
									.findViewById(R.id.three_half);
							View four_half = contentView
									.findViewById(R.id.four_half);

							two_half.setVisibility(View.VISIBLE);
							three_half.setVisibility(View.VISIBLE);
							four_half.setVisibility(View.INVISIBLE);
							v.setBackgroundColor(bgSelected);
							contentView.findViewById(R.id.two).setBackgroundColor(bgUnselected);
							contentView.findViewById(R.id.three).setBackgroundColor(bgUnselected);
							
							// Unlike the two- and three-digit tabs, this tab has no sub-list. It
							// clears the list, picks the single four-digit bet at once and closes
							// the popup. The other two tabs only switch the list and leave
							// currentBet unchanged until a row is clicked.
							betList.setAdapter(null);
							currentBet = getOrCreateBean("DAO",
									4, 15, "全倒 四定");
							dismissPopup();
							handler.sendEmptyMessage(2);
						}
					});
			// This restores the tab state from currentBet when the popup is built. The subtype1
			// value picks the tab to mark. The 4 branch sets no adapter, matching the four-digit
			// tab's click handler.
			if("DING".equals(currentBet.type)){
				int d = currentBet.subtype1;
				if(2 == d){
					TextView twoTv = (TextView) contentView
							.findViewById(R.id.twoTv);
					twoTv.setTextColor(colIndex);
					View two_half = contentView
							.findViewById(R.id.two_half);
					two_half.setVisibility(View.INVISIBLE);
					contentView.findViewById(R.id.two).setBackgroundColor(
							bgSelected);
					betList.setAdapter(twoDigitAdapter);
				} else if(3 == d) {
					TextView threeTv = (TextView) contentView
							.findViewById(R.id.threeTv);
					threeTv.setTextColor(colIndex);
					View three_half = contentView
							.findViewById(R.id.three_half);
					three_half.setVisibility(View.INVISIBLE);
					contentView.findViewById(R.id.three).setBackgroundColor(
							bgSelected);
					betList.setAdapter(threeDigitAdapter);
				} else if(4 == d){
					TextView fourTv = (TextView) contentView
							.findViewById(R.id.fourTv);
					fourTv.setTextColor(colIndex);
					View four_half = contentView
							.findViewById(R.id.four_half);
					four_half.setVisibility(View.INVISIBLE);
					contentView.findViewById(R.id.four).setBackgroundColor(
							bgSelected);
				}
			} 
			
		}
	}
	/**
	 * This popup picks one of three "XIAN" bets, with subtype1 2, 3 or 4 and subtype2 0.
	 */
	class ModePopup extends ActionPopup {
		public ModePopup(Context ctx, int layout, View anchor) {
			context = ctx;
			layoutRes = layout;
			this.anchor = anchor;
			initView();
		}

		@Override
		public void initView() {
			super.initView();

			// As in ComboPopup, these ids must exist in the inflated layout.
			int twoXIAN = 2131364003;
			int threeXIAN = 2131364004;
			int fourXIAN = 2131364005;
			
			contentView.findViewById(twoXIAN).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView twoTv = (TextView) contentView.findViewById(twoXIAN);
					TextView threeTv = (TextView) contentView.findViewById(threeXIAN);
					TextView fourTv = (TextView) contentView.findViewById(fourXIAN);
					twoTv.setTextColor(colIndex);
					threeTv.setTextColor(colorDefault);
					fourTv.setTextColor(colorDefault);
					currentBet = getOrCreateBean("XIAN", 2, 0, "二字现");
					dismissPopup();
					handler.sendEmptyMessage(2);
				}
			});
			
			contentView.findViewById(threeXIAN).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView twoTv = (TextView) contentView.findViewById(twoXIAN);
					TextView threeTv = (TextView) contentView.findViewById(threeXIAN);
					TextView fourTv = (TextView) contentView.findViewById(fourXIAN);
					
					threeTv.setTextColor(colIndex);
					twoTv.setTextColor(colorDefault);
					fourTv.setTextColor(colorDefault);
					currentBet = getOrCreateBean("XIAN", 3, 0, "三字现");
					dismissPopup();
					handler.sendEmptyMessage(2);
				}
			});
			
			contentView.findViewById(fourXIAN).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView twoTv = (TextView) contentView.findViewById(twoXIAN);
					TextView threeTv = (TextView) contentView.findViewById(threeXIAN);
					TextView fourTv = (TextView) contentView.findViewById(fourXIAN);
					
					fourTv.setTextColor(colIndex);
					twoTv.setTextColor(colorDefault);
					threeTv.setTextColor(colorDefault);
					
					currentBet = getOrCreateBean("XIAN", 4, 0, "四字现");
					dismissPopup();
					handler.sendEmptyMessage(2);
				}
			});
			// This marks the entry matching the current "XIAN" bet when the popup is built.
			if ("XIAN".equals(currentBet.type)) {
				int d = currentBet.subtype1;
				if (2 == d) {
					TextView rightTv = (TextView) contentView.findViewById(twoXIAN);
					rightTv.setTextColor(colIndex);
				} else if (3 == d) {
					TextView rightTv = (TextView) contentView.findViewById(threeXIAN);
					rightTv.setTextColor(colIndex);

				} else if (4 == d) {
					TextView rightTv = (TextView) contentView.findViewById(fourXIAN);
					rightTv.setTextColor(colIndex);
				}
			}
		}

	}
}
