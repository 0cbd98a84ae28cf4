/*
 * Shows a drawing surface laid over a list of draw records from a local table, with pickers for
 * pen colour, pen width and stroke shape, and exports the drawing as an image. All background work
 * reports back through MainHandler, so a run goes: message 4 shows a progress dialog and starts a
 * worker that posts to a remote endpoint and upserts the returned rows into table_numberdomain_v2;
 * that worker sends message 0, which starts RecordLoaderThread; the loader reads rows, appends
 * four placeholder issues and sends message 1, which hands the list to the DrawingView. The
 * current ThemeStyle lives in the settings field: it is rebuilt from AppPreferences on each resume
 * and changed in place by the pickers and shape buttons. Two PanelMode implementations drive the
 * bottom menus, and currentPanel records which one is open so the same button can open or close
 * it. Preview circle bitmaps are rebuilt in onResume and recycled in onPause.
 */
package com.talvator.dgjqxc.act;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.talvator.common.components.DrawingView;
import com.talvator.common.components.GuideImageView;
import com.talvator.common.components.DirectTask;
import com.talvator.common.components.ViewAction;
import com.talvator.common.components.ViewJob;
import com.talvator.common.components.ViewTask;
import com.talvator.common.components.draw.DirectController;
import com.talvator.common.components.draw.TextController;
import com.talvator.common.components.draw.TextSprit;
import com.talvator.common.utils.DbManager;
import com.talvator.common.utils.DateUtils;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.SystemPrefs;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.ContentRow;
import com.talvator.lottery.bean.ThemeStyle;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.UserSession;

import com.talvator.common.net.HttpClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActHuagui extends BaseActvity {
	/**
	 * Built lazily in showGuideIfNeeded and removed from its parent by its own click listener.
	 */
	private GuideImageView guideView;
	/**
	 * Current style: replaced in onResume, changed in place by the pickers and shape listeners,
	 * and read by RecordLoaderThread on a worker thread for its height.
	 */
	private ThemeStyle settings;

	DrawingView drawingView;

	/**
	 * Panel that is currently open, or null; each collapse sets it back to null, and the open
	 * buttons compare against it to decide between expanding and collapsing.
	 */
	PanelMode currentPanel;
	/**
	 * Incremented by every onTitleTap and never reset, so only the fifth tap reaches the clipboard
	 * import.
	 */
	int clickCount = 0;
	AnimatedPanelMode animatedPanel = new AnimatedPanelMode();
	PlainPanelMode plainPanel = new PlainPanelMode();
	/**
	 * Indexed by style.styleIndex in createPopupMenu, so that index has to stay within 0..3.
	 */
	private int[] paletteIds = new int[] { R.layout.all_popuplayout_blue,
			R.layout.all_popuplayout_orange, R.layout.all_popuplayout_purple, R.layout.all_popuplayout_ying };
	private MenuPopup popupMenu;
	/**
	 * Lets only one export run at a time; the export worker clears it when it finishes.
	 */
	private boolean busy = false;
	/**
	 * Slot 0 is the current pen preview shown in back_circle_show; slots 1 to 4 are the four fixed
	 * size previews bound by bindShapeViews. All are recycled in onPause and redrawn in
	 * drawPreviewCircles.
	 */
	private Bitmap[] circleBitmaps = new Bitmap[5];
	private DisplayMetrics metrics;
	/**
	 * CLEAR wipes a reused bitmap to transparent before it is redrawn; SRC makes each circle
	 * replace the pixels under it instead of blending with them.
	 */
	private PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	private PorterDuffXfermode srcMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
	/**
	 * Field initialiser, so the handler is created on the thread constructing the activity and its
	 * messages are handled there, after the code that sent them has returned.
	 */
	private MainHandler handler = new MainHandler(this);

	/**
	 * Replaced by each message 1. The loader appends four placeholder rows, so index size()-4 is
	 * the first placeholder, whose issue is the last real issue plus one.
	 */
	ArrayList<ContentRow> records = new ArrayList<ContentRow>();

	/**
	 * Set and cleared by the sync worker itself; startSync checks it before starting another.
	 */
	private boolean loading = false;
	
	/**
	 * Request code for the settings screen; new values from that screen are read back through
	 * loadSettings in onResume.
	 */
	private static final int REQUEST_SETTINGS = 1;
	
	/**
	 * Builds a new popup each call, so the menu picks up the palette layout of the style it is
	 * given.
	 */
	private void createPopupMenu(ThemeStyle style) {
		popupMenu = new MenuPopup(this, paletteIds[style.styleIndex], findViewById(R.id.title_right_tip));
	}

	/**
	 * Runs from onCreate and onResume. Besides restyling, it rebinds the three panel buttons each
	 * time, so their open handlers expand with the style passed to the most recent call.
	 */
	private void applySettings(ThemeStyle style) {
		if (style == null)
			return;

		findViewById(R.id.toolbar_container).setBackgroundColor(style.primaryColor);
		createPopupMenu(style);

		// 更新大打底图形::::::::::
		if (drawingView != null) {
			drawingView.applyStyle(style);
			drawingView.invalidate();
		}

		final ThemeStyle fStyle = style;
		// Collapses whichever panel is open, then refreshes the shape icon from the settings field
		// as it stands at click time.
		findViewById(R.id.animate_close_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (currentPanel != null) {
					currentPanel.collapse();
					updateStyleIcon(settings);
				}
			}
		});

		// Toggle: while the animated panel is current, its collapse runs and sets currentPanel to
		// null, so the next tap expands it again.
		findViewById(R.id.animate_open_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (animatedPanel != currentPanel) {
					currentPanel = animatedPanel;
					animatedPanel.expand(fStyle);
				} else {
					currentPanel.collapse();
				}
			}
		});
		// Same toggle for the plain panel; after closing, the shape icon is restored because the
		// plain panel's expand had replaced it.
		findViewById(R.id.back_btn_chuizhi).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (plainPanel != currentPanel) {
					currentPanel = plainPanel;
					plainPanel.expand(fStyle);
				} else {
					currentPanel.collapse();
					updateStyleIcon(fStyle);
				}
			}
		});
	}

	/**
	 * The four views are tagged 0 to 3 and share pickerListener, which reads the tag back as the
	 * stroke width value.
	 */
	private void bindNumberTags() {
		View tab0 = findViewById(R.id.number_a_aka_color_tip);
		View tab1 = findViewById(R.id.number_a_aoi_color_tip);
		View tab2 = findViewById(R.id.number_a_kiiro_color_tip);
		View tab3 = findViewById(R.id.number_a_kuro_color_tip);

		tab0.setTag(0);
		tab0.setOnClickListener(pickerListener);

		tab1.setTag(1);
		tab1.setOnClickListener(pickerListener);

		tab2.setTag(2);
		tab2.setOnClickListener(pickerListener);

		tab3.setTag(3);
		tab3.setOnClickListener(pickerListener);
	}

	/**
	 * The tag set in bindNumberTags becomes the width passed to setNumberB; the open panel is then
	 * closed.
	 */
	OnClickListener pickerListener = new OnClickListener() {
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			setNumberB(index);

			PanelMode panel = currentPanel;
			if (panel != null) {
				panel.collapse();
			}
		}
	};

	/**
	 * Builds a new ThemeStyle from seven stored values on each call, so any in-memory change not
	 * saved to preferences is lost when onResume replaces settings.
	 */
	private ThemeStyle loadSettings() {
		return ThemeStyle.create(AppPreferences.getHuaguiSkin(),
				AppPreferences.getHuaguiClickType(), AppPreferences.getHuaguiIssueCount(),
				AppPreferences.getHuaguiSize(), AppPreferences.getHuaguiColor(),
				AppPreferences.getHuaguiKinkedLine(), AppPreferences.getHuaguiDefaultDrawType());
	}

	/**
	 * Mirrors whether the tool buttons are hidden; showControls and hideControls assign it
	 * directly.
	 */
	private boolean hidden = false;

	/**
	 * Takes the drawing view out of scroll mode, shows the hint on how to hide the tools, switches
	 * the toggle icon and shows both panel buttons.
	 */
	private void showControls() {
		hidden = false;
		if (drawingView != null) {
			drawingView.setScrollMode(false);
			ToastUtil.showToastResId(ActHuagui.this, R.string.tip_support_hidetool);
		}
		((ImageView)this.findViewById(R.id.doUpDownTip)).setImageResource(R.drawable.switch_00);
		findViewById(R.id.back_btn_chuizhi).setVisibility(View.VISIBLE);
		findViewById(R.id.animate_open_btn).setVisibility(View.VISIBLE);
	}

	/**
	 * Reverse of showControls: scroll mode on, the other hint, the other toggle icon, and both
	 * panel buttons removed from layout with GONE.
	 */
	private void hideControls() {
		hidden = true;

		if (drawingView != null) {
			drawingView.setScrollMode(true);
			ToastUtil.showToastResId(ActHuagui.this, R.string.tip_support_showtool);
		}
		((ImageView)this.findViewById(R.id.doUpDownTip)).setImageResource(R.drawable.switch_01);
		findViewById(R.id.back_btn_chuizhi).setVisibility(View.GONE);
		findViewById(R.id.animate_open_btn).setVisibility(View.GONE);
	}

	/**
	 * The colour index is saved before the null check, so it persists even if settings is not yet
	 * loaded and is picked up by the next loadSettings.
	 */
	private void setNumberA(int number) {
		AppPreferences.saveHuaguiColor(number);
		if (settings == null)
			return;
		settings.setStrokeColor(number);

		if (drawingView != null) {
			drawingView.applyPenStyle(settings);
		}
	}

	/**
	 * Flips the flag and then calls hideControls or showControls, which assign the same value
	 * again, so the flag matches the visible state either way.
	 */
	private void toggleControls() {
		hidden = !hidden;

		if (hidden) {
			hideControls();
		} else {
			showControls();
		}
	}

	/**
	 * Same pattern as setNumberA, for the stroke width.
	 */
	private void setNumberB(int number) {
		AppPreferences.saveHuaguiSize(number);
		if (settings == null)
			return;
		settings.setStrokeWidth(number);

		if (drawingView != null) {
			drawingView.applyPenStyle(settings);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view must be set before any findViewById below, and settings must be loaded
		// before the toolbar colour and drawing style are applied.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huagui);
		
		AnalyticsEvents.reportSlot118(this);

		settings = loadSettings();

		findViewById(R.id.toolbar_container).setBackgroundColor(settings.primaryColor);

		findViewById(R.id.title_left_tip).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveAndExit();
			}
		});
		
		findViewById(R.id.title_right_tip).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// the last tap time is kept on the view to ignore taps within one second
				Long t = (Long)v.getTag(2131363627);
				// The first tap passes because no time is stored yet. Example: a tap at 5000 ms is
				// stored, one at 5800 ms is ignored (800 is not above 1000), one at 6100 ms passes
				// (1100).
				if(t == null || System.currentTimeMillis() - t > 1000){
					v.setTag(2131363627, System.currentTimeMillis());
					onTitleTap();
				}
			}
		});

		// The drawing view is styled here once; applySettings further down styles and invalidates
		// it again.
		drawingView = (DrawingView) findViewById(R.id.drawing);
		drawingView.applyStyle(settings);

		findViewById(R.id.regret_tip).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				drawingView.undo();
			}
		});

		findViewById(R.id.clear_tip).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing only happens from the agree button; cancel is given a null listener and
				// simply closes the dialog.
				DialogUtils.showResTwoButtonDialog(ActHuagui.this, 2131755175, R.string.action_clear_draw,
						R.string.app_agree, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								drawingView.clearAll();
							}
						}, R.string.app_cancel, null);
			}
		});

		findViewById(R.id.save_tip).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Goes through the handler instead of calling saveScreenshot directly; message 9
				// calls saveScreenshot from handleMessage.
				handler.sendEmptyMessage(9);
			}
		});

		//初始化controller的事件
		bindControls();
		// 初始化4个PICKER的点击事件
		bindNumberTags();
		// Shows and wires all style buttons before applySettings binds the panel buttons that open
		// them.
		showStyleButtons();
		applySettings(settings);

		// Starts the chain 4 → sync → 0 → load → 1 that fills the drawing view with records.
		handler.sendEmptyMessage(4);

		// Stored mode 1 starts with tools hidden; any other value starts with them shown.
		if (1 == AppPreferences.getHuaguiDefaultMode()) {
			hideControls();
		} else {
			showControls();
		}
	}

	@Override
	protected void onDestroy() {
		// A progress dialog shown for sync or export would otherwise still be open when the
		// activity goes away.
		ProgressDialogUtil.dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through saveAndExit so the drawing operations are stored before
		// finishing; returning false skips the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveAndExit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick(ActHuagui.this, "huagui-ActHuagui");
		
		// 手工释放 内存
		((ImageView) findViewById(R.id.back_circle_show)).setImageBitmap(null);
		bindShapeViews(false);
		// Covers all five slots; a null slot is skipped, and a slot is nulled only if it was not
		// already recycled.
		for (int i = 0; i < circleBitmaps.length; i++) {
			if (circleBitmaps[i] == null)
				continue;
			if (!circleBitmaps[i].isRecycled()) {
				circleBitmaps[i].recycle();
				circleBitmaps[i] = null;
			}
		}

		// 释放值：
		TextSprit.recycleBgBitmaps();
	}

	/**
	 * The four ids map to slots 1 to 4 through i + 1; slot 0 is bound separately to
	 * back_circle_show. With attach false the views are cleared.
	 */
	private void bindShapeViews(boolean attach) {
		int[] ids = new int[] { 2131362102, 2131362104, 2131362106, 2131362108 };
		for (int i = 0; i < ids.length; i++) {
			((ImageView) findViewById(ids[i])).setImageBitmap(attach ? circleBitmaps[i + 1] : null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// TextSprit.loadBgBitmaps below pairs with recycleBgBitmaps in onPause, and the preview
		// circles recycled there are redrawn further down.
		WebUtils.markLoad(ActHuagui.this, "huagui-ActHuagui");
		
		showGuideIfNeeded();


		// 初始化值：
		TextSprit.loadBgBitmaps(this);

		final ThemeStyle newSettings = loadSettings();
		// A changed row count needs a reload. Message 0 is handled on this thread after onResume
		// returns, so the loader reads the new settings assigned below. Example: height 30 → 50
		// loads rows for 50.
		if (newSettings.height != settings.height) {
			handler.sendEmptyMessage(0);
		}
		if (settings != null) {
			// The stroke shape chosen with the shape buttons is kept across a resume instead of
			// being taken from the freshly built style.
			newSettings.radius = settings.radius;
		}
		settings = newSettings;
		// Runs after settings are reloaded, so the previews use the current colour and width.
		drawPreviewCircles(settings);
		// applySettings rebuilds the popup and panel handlers with the new style, then the shape
		// icon is set from its radius.
		applySettings(newSettings);
		updateStyleIcon(settings);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private boolean guideShown = false;
	/**
	 * Shown once until the stored guide key equals talvator_1_7. guideShown stops repeat scheduling
	 * on later resumes, and the 1000 ms delay lets the decor view report its size.
	 */
	private void showGuideIfNeeded() {
		// 引导图有可能显示：
		String guiide = SystemPrefs.getSystemString(getResources().getString(R.string.guide_key), "");
		// Both conditions must hold: the stored key differs from the expected value, and no
		// overlay is already pending or shown.
		if (!getResources().getString(R.string.talvator_1_7).equals(guiide) && !guideShown) {
			guideShown = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The decor view serves as inflate parent so the layout params resolve, and
					// its current size is copied onto the overlay.
					View content = getWindow().getDecorView();
					guideView = (GuideImageView) LayoutInflater.from(ActHuagui.this).inflate(
							R.layout.view_guide_image, (ViewGroup) content, false);
					guideView.setLayoutParams(new LayoutParams(content.getWidth(), content.getHeight()));
					guideView.setHighlightArea(0, 0, 0, 0);
					guideView.setImageResource(R.drawable.bg_yindao_talvator_all_v7);
					guideView.setClickable(true);
					// A tap removes the overlay, stores the key so the guide does not come back,
					// and clears guideShown.
					guideView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((ViewGroup) v.getParent()).removeView(v);
							SystemPrefs.putSystemString(getResources().getString(R.string.guide_key),
									getResources().getString(R.string.talvator_1_7));
							guideShown = false;
						}
					});
					getWindow().addContentView(guideView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}
			}, 1000);
		}
	}
	
	protected void saveAndExit() {
		// With at least four rows, operations are stored under the issue at size()-4, the first
		// placeholder. Example: last real issue 150 gives placeholders 151 to 154, so the key is
		// "151". With fewer rows nothing is stored, but the activity still finishes.
		if(records.size() >= 4){
			drawingView.saveOperations(records.get(records.size()-4).issue);
		} 
		finish();
	}
	
    // 从剪贴板导入
	public void importFromClipboard(){
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		if (!clipboard.hasText())
			return;
		try {
			String text = clipboard.getText().toString();
			// 里面有没有 目标字符串；
			if (text.startsWith("阿福要合数规 ")) {
				text = text.substring(7).trim();
				int a = Integer.parseInt(text);
				int[] arrays = drawingView.findFourIndices(a);
				ToastUtil.showToastText(this, arrays[0] + "__" + arrays[1] + "__" + arrays[2] + "__" + arrays[3]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Wraps a PopupWindow inflated from one palette layout and anchored below the title's right
	 * view, with an export entry and a settings entry.
	 */
	class MenuPopup {
		private Context context;
		private int layoutRes;
		private View anchorView;
		private View contentView;
		private LayoutInflater inflater;
		private PopupWindow popupWindow;

		public MenuPopup(Context context, int layoutRes, View anchor) {
			this.context = context;
			this.layoutRes = layoutRes;
			this.anchorView = anchor;
			// The view is built in the constructor, so showPopup can be called right after
			// construction.
			createPopupView();
		}

		public void dismissPopup() {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}

		public void createPopupView() {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(layoutRes, null);

			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);

			// PopupWindow only handles outside touches and dismissal when it has a background,
			// hence the empty BitmapDrawable.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());

			contentView.findViewById(R.id.popup_exportImg_tip).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Goes through onTitleTap, so this entry also counts toward the five-tap
					// clipboard import.
					onTitleTap();
					dismissPopup();
				}
			});

			contentView.findViewById(R.id.popup_setting_tip).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 重设大小及着色等全部在此处改
					openSettings();
					dismissPopup();
				}
			});
		}

		public void showPopup() {
			// Does nothing while the popup is showing; otherwise it drops below the anchor, 10
			// pixels higher than flush.
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(anchorView, 0, -10);
				popupWindow.update();
			}
		}
	}

	/**
	 * expand gets the style to show; collapse must set currentPanel back to null, as both
	 * implementations do.
	 */
	interface PanelMode {
		public void expand(ThemeStyle settings);

		public void collapse();
	}

	class AnimatedPanelMode implements PanelMode {
		/**
		 * The wrapper and cover are set GONE only in their onAnimationEnd callbacks so the out
		 * animations stay visible; the preview circles are redrawn once the cover has gone. The
		 * button swaps and currentPanel reset happen at once.
		 */
		public void collapse() {
			Animation collapse = AnimationUtils.loadAnimation(ActHuagui.this, R.anim.animate_bottom_out);
			Animation collapse4Cover = AnimationUtils.loadAnimation(ActHuagui.this,
					R.anim.deco_style_shape_shape_out);
			collapse4Cover.setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					findViewById(R.id.style_shape_cover).setVisibility(View.GONE);
					drawPreviewCircles(settings);
				}

				public void onAnimationRepeat(Animation animation) {
				}
			});
			collapse.setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					findViewById(R.id.animate_menu_wrapper).setVisibility(View.GONE);
				}

				public void onAnimationRepeat(Animation animation) {
				}
			});
			findViewById(R.id.style_shape_cover).startAnimation(collapse4Cover);
			findViewById(R.id.animate_menu_wrapper).startAnimation(collapse);

			findViewById(R.id.animate_close_btn).setVisibility(View.GONE);
			findViewById(R.id.indicator_area).setVisibility(View.VISIBLE);
			findViewById(R.id.back_btn_chuizhi).setVisibility(View.VISIBLE);

			currentPanel = null;
		}

		/**
		 * Hides the plain panel's menu, shows the wrapper and cover, binds preview slots 1 to 4,
		 * then plays the in animations. currentPanel is set by the caller, not here.
		 */
		public void expand(ThemeStyle styleSettings) {
			findViewById(R.id.animate_close_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.indicator_area).setVisibility(View.GONE);
			findViewById(R.id.back_btn_chuizhi).setVisibility(View.GONE);

			findViewById(R.id.animate_menu_second).setVisibility(View.GONE);

			findViewById(R.id.animate_menu_wrapper).setVisibility(View.VISIBLE);
			findViewById(R.id.style_shape_cover).setVisibility(View.VISIBLE);

			ImageView shape10View = (ImageView) findViewById(2131362102);
			ImageView shape20View = (ImageView) findViewById(2131362104);
			ImageView shape25View = (ImageView) findViewById(2131362106);
			ImageView shape30View = (ImageView) findViewById(2131362108);

			shape10View.setImageBitmap(circleBitmaps[1]);
			shape20View.setImageBitmap(circleBitmaps[2]);
			shape25View.setImageBitmap(circleBitmaps[3]);
			shape30View.setImageBitmap(circleBitmaps[4]);

			Animation expand = AnimationUtils.loadAnimation(ActHuagui.this, R.anim.animate_bottom_in);
			Animation expand4Cover = AnimationUtils
					.loadAnimation(ActHuagui.this, R.anim.deco_style_shape_shape_in);
			findViewById(R.id.style_shape_cover).startAnimation(expand4Cover);
			findViewById(R.id.animate_menu_wrapper).startAnimation(expand);
		}
	}

	class PlainPanelMode implements PanelMode {
		public void collapse() {
			// The out animation only plays when the menu is visible; the button and indicator
			// changes below happen either way.
			if (findViewById(R.id.animate_menu_second).getVisibility() == View.VISIBLE) {
				Animation collapse = AnimationUtils.loadAnimation(ActHuagui.this, R.anim.animate_bottom_out);
				collapse.setAnimationListener(new AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						findViewById(R.id.animate_menu_second).setVisibility(View.GONE);
					}

					public void onAnimationRepeat(Animation animation) {
					}
				});
				findViewById(R.id.animate_menu_second).startAnimation(collapse);
			}
			findViewById(R.id.animate_close_btn).setVisibility(View.GONE);
			findViewById(R.id.animate_open_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.indicator_area).setVisibility(View.VISIBLE);
			currentPanel = null;
		}

		/**
		 * Same animated hide as collapse, without touching the buttons or currentPanel.
		 */
		public void hideSubPanel() {
			if (findViewById(R.id.animate_menu_second).getVisibility() == View.VISIBLE) {
				Animation collapse = AnimationUtils.loadAnimation(ActHuagui.this, R.anim.animate_bottom_out);
				collapse.setAnimationListener(new AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						findViewById(R.id.animate_menu_second).setVisibility(View.GONE);
					}

					public void onAnimationRepeat(Animation animation) {
					}
				});
				findViewById(R.id.animate_menu_second).startAnimation(collapse);
			}
		}

		public void expand(ThemeStyle styleSettings) {
			findViewById(R.id.animate_close_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.animate_open_btn).setVisibility(View.GONE);
			findViewById(R.id.indicator_area).setVisibility(View.GONE);
			Animation expand = AnimationUtils.loadAnimation(ActHuagui.this, R.anim.animate_bottom_in);
			int initToolIcon = 0;
			// All style buttons are made visible first, then the switch hides the one for the
			// current radius. Example: radius 20 hides bitmap_radius_20 and puts its icon on the
			// tool. A radius not listed leaves every button visible and initToolIcon at 0.
			showStyleButtons();
			switch (styleSettings.radius) {
			case 0:
				findViewById(R.id.bitmap_radius_0).setVisibility(View.GONE);
				initToolIcon = 2131231581;
				break;
			case 1:
				findViewById(R.id.bitmap_radius_1).setVisibility(View.GONE);
				initToolIcon = 2131231587;
				break;
			case 2:
				findViewById(R.id.bitmap_radius_2).setVisibility(View.GONE);
				initToolIcon = 2131231589;
				break;

			case 3:
				findViewById(R.id.bitmap_radius_3).setVisibility(View.GONE);
				initToolIcon = 2131231583;
				break;
			case 4:
				findViewById(R.id.bitmap_radius_4).setVisibility(View.GONE);
				initToolIcon = 2131231585;
				break;
			case 10:
				findViewById(R.id.bitmap_radius_10).setVisibility(View.GONE);
				initToolIcon = 2131231529;
				break;
			case 20:
				findViewById(R.id.bitmap_radius_20).setVisibility(View.GONE);
				initToolIcon = 2131231531;
				break;
			case 30:
				findViewById(R.id.bitmap_radius_30).setVisibility(View.GONE);
				initToolIcon = 2131231547;
				break;
			}
			((ImageView) findViewById(R.id.publish_number_setting_tip)).setImageResource(initToolIcon);
			findViewById(R.id.animate_menu_second).setVisibility(View.VISIBLE);
			findViewById(R.id.animate_menu_second).startAnimation(expand);
		}
	}

	/**
	 * Resets all nine buttons to visible and rewires them; radius_30 uses resetClickListener and
	 * open_set opens the settings screen.
	 */
	private void showStyleButtons() {
		findViewById(R.id.bitmap_radius_10).setVisibility(View.VISIBLE);
		findViewById(R.id.bitmap_radius_0).setVisibility(View.VISIBLE);
		findViewById(R.id.bitmap_radius_20).setVisibility(View.VISIBLE);
		findViewById(R.id.bitmap_radius_1).setVisibility(View.VISIBLE);
		findViewById(R.id.bitmap_radius_2).setVisibility(View.VISIBLE);
		findViewById(R.id.bitmap_radius_3).setVisibility(View.VISIBLE);
		findViewById(R.id.bitmap_radius_4).setVisibility(View.VISIBLE);
		findViewById(R.id.bitmap_radius_30).setVisibility(View.VISIBLE);
		findViewById(R.id.bitmap_open_set).setVisibility(View.VISIBLE);
		findViewById(R.id.bitmap_radius_10).setOnClickListener(shape10Listener);
		findViewById(R.id.bitmap_radius_0).setOnClickListener(shape0Listener);
		findViewById(R.id.bitmap_radius_20).setOnClickListener(shape20Listener);
		findViewById(R.id.bitmap_radius_1).setOnClickListener(shape1Listener);
		findViewById(R.id.bitmap_radius_2).setOnClickListener(shape2Listener);
		findViewById(R.id.bitmap_radius_3).setOnClickListener(shape3Listener);
		findViewById(R.id.bitmap_radius_4).setOnClickListener(shape4Listener);
		
		// 设置更多事件
		findViewById(R.id.bitmap_open_set).setOnClickListener(settingsClickListener);
		findViewById(R.id.bitmap_radius_30).setOnClickListener(resetClickListener);
	}
	
	/**
	 * Collapses any open panel before opening the settings screen for a result.
	 */
	private OnClickListener settingsClickListener = new OnClickListener() {
		public void onClick(View v) {
			// 重设大小及着色等全部在此处改
			if (currentPanel != null) {
				currentPanel.collapse();
			}
			openSettings();
		}
	};

	// 重置的事件
	private OnClickListener resetClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (currentPanel != null) {
				currentPanel.collapse();
			}
			if (settings != null) {
				settings.radius = 30;
			}
			((ImageView) findViewById(R.id.publish_number_setting_tip)).setImageResource(R.drawable.linear_style_0);
			if (drawingView != null) {
				drawingView.applyMenuAction(settings);
			}
		}
	};

	/**
	 * Each shape listener follows the same steps: close the panel, set the radius, set the
	 * matching icon, and push the style to the drawing view. The radius-to-icon pairings must stay
	 * in step with updateStyleIcon.
	 */
	OnClickListener shape20Listener = new OnClickListener() {
		public void onClick(View v) {
			if (currentPanel != null) {
				currentPanel.collapse();
			}
			if (settings != null) {
				settings.radius = 20;
			}
			((ImageView) findViewById(R.id.publish_number_setting_tip)).setImageResource(R.drawable.linear_style_20);
			if (drawingView != null) {
				drawingView.applyMenuAction(settings);
			}
		}
	};
	/**
	 * Radius 10 pairs with linear_style_21.
	 */
	OnClickListener shape10Listener = new OnClickListener() {
		public void onClick(View v) {
			if (currentPanel != null) {
				currentPanel.collapse();
			}
			if (settings != null) {
				settings.radius = 10;
			}
			((ImageView) findViewById(R.id.publish_number_setting_tip)).setImageResource(R.drawable.linear_style_21);
			if (drawingView != null) {
				drawingView.applyMenuAction(settings);
			}
		}
	};
	/**
	 * Radius 0 pairs with linear_style_2.
	 */
	OnClickListener shape0Listener = new OnClickListener() {
		public void onClick(View v) {
			if (currentPanel != null) {
				currentPanel.collapse();
			}
			if (settings != null) {
				settings.radius = 0;
			}
			((ImageView) findViewById(R.id.publish_number_setting_tip)).setImageResource(R.drawable.linear_style_2);
			if (drawingView != null) {
				drawingView.applyMenuAction(settings);
			}
		}
	};
	/**
	 * Radius 4 pairs with linear_style_5.
	 */
	OnClickListener shape4Listener = new OnClickListener() {
		public void onClick(View v) {
			if (currentPanel != null) {
				currentPanel.collapse();
			}
			if (settings != null) {
				settings.radius = 4;
			}
			((ImageView) findViewById(R.id.publish_number_setting_tip)).setImageResource(R.drawable.linear_style_5);
			if (drawingView != null) {
				drawingView.applyMenuAction(settings);
			}

		}
	};
	/**
	 * Radius 3 pairs with linear_style_3.
	 */
	OnClickListener shape3Listener = new OnClickListener() {
		public void onClick(View v) {
			if (currentPanel != null) {
				currentPanel.collapse();
			}
			if (settings != null) {
				settings.radius = 3;
			}
			((ImageView) findViewById(R.id.publish_number_setting_tip)).setImageResource(R.drawable.linear_style_3);
			if (drawingView != null) {
				drawingView.applyMenuAction(settings);
			}
		}
	};

	/**
	 * Radius 2 pairs with linear_style_4.
	 */
	OnClickListener shape2Listener = new OnClickListener() {
		public void onClick(View v) {
			if (currentPanel != null) {
				currentPanel.collapse();
			}
			if (settings != null) {
				settings.radius = 2;
			}
			((ImageView) findViewById(R.id.publish_number_setting_tip)).setImageResource(R.drawable.linear_style_4);
			if (drawingView != null) {
				drawingView.applyMenuAction(settings);
			}
		}
	};

	/**
	 * Radius 1 pairs with linear_style_1.
	 */
	OnClickListener shape1Listener = new OnClickListener() {
		public void onClick(View v) {
			if (currentPanel != null) {
				currentPanel.collapse();
			}
			if (settings != null) {
				settings.radius = 1;
			}
			((ImageView) findViewById(R.id.publish_number_setting_tip)).setImageResource(R.drawable.linear_style_1);
			if (drawingView != null) {
				drawingView.applyMenuAction(settings);
			}
		}
	};

	/**
	 * Skipped while the plain panel is open, because its expand has already set this icon. A
	 * radius outside the listed cases leaves drawId at 0.
	 */
	private void updateStyleIcon(ThemeStyle styleSettings) {
		if (styleSettings == null) {
			return;
		}
		if (plainPanel == null || plainPanel != currentPanel) {
			int drawId = 0;

			switch (styleSettings.radius) {
			case 0:
				drawId = R.drawable.linear_style_2;
				break;
			case 1:
				drawId = R.drawable.linear_style_1;
				break;
			case 2:
				drawId = R.drawable.linear_style_4;
				break;

			case 3:
				drawId = R.drawable.linear_style_3;
				break;
			case 4:
				drawId = R.drawable.linear_style_5;
				break;
			case 10:
				drawId = R.drawable.linear_style_21;
				break;
			case 20:
				drawId = R.drawable.linear_style_20;
				break;
			case 30:
				drawId = R.drawable.linear_style_0;
				break;
			}
			((ImageView) findViewById(R.id.publish_number_setting_tip)).setImageResource(drawId);
		}
	}

	private void drawPreviewCircles(ThemeStyle style) {
		ImageView back_circle_show = ((ImageView) findViewById(R.id.back_circle_show));
		// Detached first because slot 0 is recycled and replaced further down.
		back_circle_show.setImageBitmap(null);

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Preview radii in dp converted to pixels; slot i uses circleSizes[i - 1]. Example at
		// density 2: the bitmap is 72 px square, the backdrop radius is 36 px, and slot 3 gets a
		// 15 px circle.
		float[] circleSizes = new float[] { 2.5f * metrics.density, 5f * metrics.density,
				7.5f * metrics.density, 11f * metrics.density };
		float bgSize = 18f * metrics.density;

		int bitmapWidth = (int) (36f * metrics.density);
		Canvas drawCanvas = new Canvas();
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Style.FILL);

		for (int i = 1; i < circleBitmaps.length; i++) {
			// Live bitmaps are reused and redrawn; only missing or recycled slots are allocated.
			if (circleBitmaps[i] == null || circleBitmaps[i].isRecycled()) {
				circleBitmaps[i] = Bitmap.createBitmap(bitmapWidth, bitmapWidth, Bitmap.Config.ARGB_8888);
			}

			drawCanvas.setBitmap(circleBitmaps[i]);
			
			// Each reused bitmap is wiped to transparent before the backdrop and the colour circle
			// are drawn over it.
			paint.setXfermode(clearMode);
			drawCanvas.drawPaint(paint);
			paint.setXfermode(srcMode);
			
			paint.setColor(0xCC4C4A4A);
			drawCanvas.drawCircle(circleBitmaps[i].getWidth() * 1f / 2, circleBitmaps[i].getHeight() * 1f / 2,
					bgSize, paint);

			paint.setColor(style.strokeColor);
			drawCanvas.drawCircle(circleBitmaps[i].getWidth() * 1f / 2, circleBitmaps[i].getHeight() * 1f / 2,
					circleSizes[i - 1], paint);

		}

		// Slots 1 to 4 are complete here, so they can be bound to their views.
		bindShapeViews(true);

		if (circleBitmaps[0] != null && !circleBitmaps[0].isRecycled()) {
			circleBitmaps[0].recycle();
			circleBitmaps[0] = null;
		}
		// Slot 0 is rebuilt every call. Its colour comes from style, and its radius from
		// settings.strokeWidth scaled by density: width 6 at density 2 gives 12 px.
		circleBitmaps[0] = Bitmap.createBitmap(bitmapWidth, bitmapWidth, Bitmap.Config.ARGB_8888);
		drawCanvas.setBitmap(circleBitmaps[0]);
		
		paint.setXfermode(clearMode);
		drawCanvas.drawPaint(paint);
		paint.setXfermode(srcMode);
		
		paint.setColor(0xCC4C4A4A);
		drawCanvas.drawCircle(circleBitmaps[0].getWidth() * 1f / 2, circleBitmaps[0].getHeight() * 1f / 2,
				bgSize, paint);
		paint.setColor(style.strokeColor);
		drawCanvas.drawCircle(circleBitmaps[0].getWidth() * 1f / 2, circleBitmaps[0].getHeight() * 1f / 2,
				settings.strokeWidth * metrics.density, paint);

		back_circle_show.setImageBitmap(circleBitmaps[0]);
	}

	/**
	 * Sixteen views tagged 0 to 15 share valueListener, which saves the tag as the colour index.
	 */
	private void bindControls() {
		View controller1 = findViewById(R.id.color_0);
		View controller2 = findViewById(R.id.color_1);
		View controller3 = findViewById(R.id.color_2);
		View controller4 = findViewById(R.id.color_3);
		View controller5 = findViewById(R.id.color_4);
		View controller6 = findViewById(R.id.color_5);
		View controller7 = findViewById(R.id.color_6);
		View controller8 = findViewById(R.id.color_7);
		View controller9 = findViewById(R.id.color_8);
		View controller10 = findViewById(R.id.number_0);
		View controller11 = findViewById(R.id.number_1);
		View controller12 = findViewById(R.id.number_2);
		View controller13 = findViewById(R.id.number_3);
		View controller14 = findViewById(R.id.number_4);
		View controller15 = findViewById(R.id.number_5);
		View controller16 = findViewById(R.id.number_6);

		controller1.setTag(0);
		controller2.setTag(1);
		controller3.setTag(2);
		controller4.setTag(3);
		controller5.setTag(4);
		controller6.setTag(5);
		controller7.setTag(6);
		controller8.setTag(7);
		controller9.setTag(8);
		controller10.setTag(9);
		controller11.setTag(10);
		controller12.setTag(11);
		controller13.setTag(12);
		controller14.setTag(13);
		controller15.setTag(14);
		controller16.setTag(15);

		controller1.setOnClickListener(valueListener);
		controller2.setOnClickListener(valueListener);
		controller3.setOnClickListener(valueListener);
		controller4.setOnClickListener(valueListener);
		controller5.setOnClickListener(valueListener);
		controller6.setOnClickListener(valueListener);
		controller7.setOnClickListener(valueListener);
		controller8.setOnClickListener(valueListener);
		controller9.setOnClickListener(valueListener);
		controller10.setOnClickListener(valueListener);
		controller11.setOnClickListener(valueListener);
		controller12.setOnClickListener(valueListener);
		controller13.setOnClickListener(valueListener);
		controller14.setOnClickListener(valueListener);
		controller15.setOnClickListener(valueListener);
		controller16.setOnClickListener(valueListener);

		final ScrollView s = ((ScrollView) findViewById(R.id.controllers));
		// ScrollView clamps the target, so Integer.MAX_VALUE means scroll to the end; the two
		// buttons below use the same trick for top and bottom.
		s.scrollTo(0, Integer.MAX_VALUE);

		View top = findViewById(R.id.account_grid_tip);
		View bottom = findViewById(R.id.account_other_tip);

		top.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				s.smoothScrollTo(0, 0);
			}
		});

		bottom.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				s.smoothScrollTo(0, Integer.MAX_VALUE);
			}
		});
	}

	/**
	 * Flips tool visibility when its view task runs.
	 */
	class ToggleActionHandler extends ViewTask {
		protected ToggleActionHandler(View view) {
			super(view);
		}

		@Override
		public void execute() {
			toggleControls();
		}
	}

	/**
	 * Its execute also flips tool visibility; showRecords installs it as the indicator's release
	 * action.
	 */
	class UndoActionHandler extends ViewJob {
		protected UndoActionHandler(View v) {
			super(v);
		}

		@Override
		public void execute() {
			toggleControls();
		}
	}

	/**
	 * Installed as the indicator's tap action; it resets the drawing view's zoom through
	 * refreshDrawing.
	 */
	class ClearActionHandler extends ViewAction {
		protected ClearActionHandler(View view) {
			super(view);
		}

		@Override
		public void execute() {
			refreshDrawing();
		}
	}

	/**
	 * Installed as the indicator's scroll listener; each value is passed on as a relative scroll.
	 */
	class ValueChangeHandler extends DirectTask {
		ValueChangeHandler(DirectController controller) {
			super(controller);
		}

		@Override
		public void execute(int value) {
			if (drawingView != null) {
				drawingView.scrollRelative(value);
			}
		}
	}

	public void refreshDrawing() {
		if (drawingView != null) {
			drawingView.resetZoom();
		}
	}

	protected void onTitleTap() {
		// 在此累计是不是点击了5下
		clickCount++;
		
		if(clickCount == 5){
			importFromClipboard();
		} else {
			Intent intentService = new Intent();
			intentService.setClass(this, ActHuaguiJiaocheng.class);
			startActivity(intentService);
		}
	}
	
	protected void openSettings(){
		Intent intent = new Intent();
		intent.setClass(this, ActHuaguiSetting.class);
		// Started for a result; the returned values are read from preferences in onResume.
		startActivityForResult(intent, REQUEST_SETTINGS);
		
	}

	// 同步开奖数据：
	protected void syncRemoteData() {
		DbManager manager = DbManager.getInstance();

		try {
			// The newest row's time, ordering issue numerically; an empty table gives "0" as the
			// time sent in the request.
			String time = manager.queryString("table_numberdomain_v2", "time", "order by CAST(issue AS DECIMAL) desc");
			if (time == null || time.equals("")) {
				time = "0";
			}

			JSONObject obj = new JSONObject();
			obj.put("upk", UserSession.getUserId());
			obj.put("deviceType", "1");
			obj.put("deviceId", DeviceUtils.getDeviceId(ActHuagui.this));
			obj.put("token", UserSession.getToken());
			obj.put("time", time);

			String url = ApiEndpoints.getNumUrl();
			JSONObject jsonObject = HttpClient.request(url, "POST", obj);
			String code = JsonUtil.getStringOrDefault(jsonObject,"code", "-1");
			// Rows are written only when code is "200" and the inner ret JSON has state "1".
			if ("200".equals(code)) {
				String returnStr = JsonUtil.getStringOrDefault(jsonObject, "ret", "{}");
				JSONObject retJson = new JSONObject(returnStr);
				if ("1".equals(JsonUtil.getStringOrDefault(retJson, "state", "0"))) {
					JSONArray array = retJson.getJSONArray("data");
					if (array != null) {
						int count = array.length();
						for (int i = 0; i < count; i++) {
							JSONObject tempObj = array.getJSONObject(i);
							String cissue = tempObj.getString("countryIssue");
							String issue = tempObj.getString("issue");
							String sum = tempObj.getString("sum");
							String num = tempObj.getString("num");
							long pubtime = tempObj.getLong("pubtime");
							String time1 = tempObj.getLong("time") + "";
							String state1 = tempObj.get("state") + "";

							// Doubled quotes keep cissue inside the quoted literal: a"b becomes
							// "a""b". A count above zero updates that row; otherwise a new row is
							// inserted.
							String whereClause = "cissue=\"" + cissue.replace("\"", "\"\"") + "\"";
							int num1 = manager.queryCount("table_numberdomain_v2", "where " + whereClause);
							if (num1 > 0) {
								ContentValues cValue1 = new ContentValues();
								cValue1.put("issue", issue);
								cValue1.put("sum", sum);
								// num must have at least seven characters, one digit per column:
								// "1234567" gives one "1" through seven "7".
								cValue1.put("one", num.substring(0, 1));
								cValue1.put("two", num.substring(1, 2));
								cValue1.put("three", num.substring(2, 3));
								cValue1.put("four", num.substring(3, 4));
								cValue1.put("five", num.substring(4, 5));
								cValue1.put("six", num.substring(5, 6));
								cValue1.put("seven", num.substring(6, 7));
								cValue1.put("pubtime", DateUtils.formatTime(pubtime, "yyyy-MM-dd"));
								cValue1.put("time", time1);
								cValue1.put("state", state1);
								// Only the update path leaves cissue unchanged; the insert below
								// also writes it.
								manager.update("table_numberdomain_v2", cValue1, "cissue=?",
										new String[] { String.valueOf(cissue) });
							} else {
								ContentValues cValue1 = new ContentValues();
								cValue1.put("cissue", cissue);
								cValue1.put("issue", issue);
								cValue1.put("sum", sum);
								cValue1.put("one", num.substring(0, 1));
								cValue1.put("two", num.substring(1, 2));
								cValue1.put("three", num.substring(2, 3));
								cValue1.put("four", num.substring(3, 4));
								cValue1.put("five", num.substring(4, 5));
								cValue1.put("six", num.substring(5, 6));
								cValue1.put("seven", num.substring(6, 7));
								cValue1.put("pubtime", DateUtils.formatTime(pubtime, "yyyy-MM-dd"));
								cValue1.put("time", time1);
								cValue1.put("state", state1);
								manager.insert("table_numberdomain_v2", cValue1);
							}
						}

						handler.sendEmptyMessage(0);
					}
				} else {
					handler.sendEmptyMessage(0);
				}

			} else {
				handler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
	}

	private class RecordLoaderThread extends Thread {
		private int initialValue;
		private int messageWhat;

		RecordLoaderThread(int initial, int whatHandler) {
			initialValue = initial;
			messageWhat = whatHandler;
		}

		public void run() {
			// The SQL text comes from a string resource formatted with the row count, and the same
			// count is also passed as a bind argument.
			String sql = String.format(getResources().getString(R.string.sd_table_number_new_v5_sql_4),
					settings.height);
			ArrayList<ContentRow> list = new ArrayList<ContentRow>();
			Cursor cursor = DbManager.getInstance().rawQuery(sql, new String[] { String.valueOf(settings.height) });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						String cissue = cursor.getString(cursor.getColumnIndex("cissue"));
						String issue = cursor.getString(cursor.getColumnIndex("issue"));
						String one = cursor.getString(cursor.getColumnIndex("one"));
						String two = cursor.getString(cursor.getColumnIndex("two"));
						String three = cursor.getString(cursor.getColumnIndex("three"));
						String four = cursor.getString(cursor.getColumnIndex("four"));
						String five = cursor.getString(cursor.getColumnIndex("five"));
						String six = cursor.getString(cursor.getColumnIndex("six"));
						String seven = cursor.getString(cursor.getColumnIndex("seven"));
						String sum = cursor.getString(cursor.getColumnIndex("sum"));
						// Inserting at index 0 reverses the cursor's order, so the last cursor row
						// ends up first.
						list.add(0, new ContentRow(cissue, issue, sum, one, two, three, four, five, six, seven));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			
			// 向下填充4期：
			if(list.size() > 0){
				int last = Integer.parseInt(list.get(list.size()-1).issue);
				for(int i=1; i < 5; i++){
					last = last+1;
					list.add(new ContentRow("",""+last,"","","","","","","",""));
				}
			}
			

			// Delivered as message 1 so setRecords runs on the handler's thread.
			Message msg = Message.obtain();
			msg.what = messageWhat;
			msg.obj = list;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Keeps the list for saveAndExit and saveScreenshot, then shows it.
	 */
	protected void setRecords(ArrayList<ContentRow> list) {
		records = list;
		showRecords(list);
	}

	private void showRecords(ArrayList<ContentRow> list) {
		TextController out = (TextController) findViewById(R.id.number_text_tip);
		// With no draws the list is empty; the drawing view needs at least one row, so it is left
		// without items.
		if (list.size() >= 4) {
			// loadOperations uses the same size()-4 key that saveAndExit stores under, so saved
			// operations come back for the same record set.
			drawingView.setItems(list, settings);
			drawingView.loadOperations(list.get(list.size()-4).issue);
		}

		DirectController cc = (DirectController) findViewById(R.id.indicator_area);

		// The three indicator handlers are rebound on every call, replacing the previous ones.
		cc.setScrollListener(new ValueChangeHandler(cc));
		cc.setTapAction(new ClearActionHandler(cc));
		cc.setReleaseAction(new UndoActionHandler(cc));

		drawingView.setTextController(out);
	}

	protected void startSync() {
		// Only the worker changes loading, setting it before syncRemoteData and clearing it after.
		if (!loading) {
			new Thread() {
				public void run() {
					loading = true;
					syncRemoteData();
					loading = false;
				}
			}.start();
		}
	}

	protected void startLoadRecords() {
		// Message code 1 routes the loaded list to setRecords; the first argument is only stored.
		RecordLoaderThread recordLoadThread = new RecordLoaderThread(0, 1);
		recordLoadThread.start();
	}

	public void saveScreenshot() {
		// busy is cleared by the worker after it has sent its result message.
		if (!busy) {
			busy = true;
			ProgressDialogUtil.showProgressDialog(this, R.string.app_notify, R.string.tip_support_loading);
			Thread screenshotThread = new Thread() {
				public void run() {
					if (records.size() > 0) {
						// The file name is the issue at size()-4 plus an underscore, the current
						// millis and ".jpg". A return of 0 sends message 10 (success toast); any
						// other value or an empty list sends 11 (failure toast).
						int rv = drawingView.exportToGallery(records.get(records.size() - 4).issue + "_"
								+ DateUtils.currentTimeMillisString() + ".jpg");
						if (rv == 0) {
							handler.sendEmptyMessage(10);
						} else {
							handler.sendEmptyMessage(11);
						}
					} else {
						handler.sendEmptyMessage(11);
					}
					busy = false;
				}
			};
			screenshotThread.start();
		}
	}

	/**
	 * Static and weakly referenced, so queued messages do not keep the activity alive; messages
	 * arriving after it is collected are dropped. Codes: 0 load, 1 show records, 4 sync, 9 export,
	 * 10 and 11 export result.
	 */
	private static class MainHandler extends Handler {
		WeakReference<ActHuagui> activityRef;

		MainHandler(ActHuagui activity) {
			activityRef = new WeakReference<ActHuagui>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActHuagui activity = activityRef.get();
			if (activity == null)
				return;

			switch (msg.what) {
			case 0:
				ProgressDialogUtil.dismissProgressDialog();
				activity.startLoadRecords();
				break;
			case 1:
				// 更新本期：
				activity.setRecords((ArrayList<ContentRow>) msg.obj);
				break;
			case 4:
				ProgressDialogUtil.showProgressDialog(activity, R.string.app_notify, R.string.tip_support_loading);
				activity.startSync();
				break;

			case 9:
				activity.saveScreenshot();
				break;
			case 10:
				ProgressDialogUtil.dismissProgressDialog();
				ToastUtil.showToastText(activity, activity.getResources().getString(R.string.app_save_success));
				break;
			case 11:
				ProgressDialogUtil.dismissProgressDialog();
				ToastUtil.showToastText(activity, activity.getResources().getString(R.string.app_save_fail));
				break;
			}
		}
	}

	/**
	 * The tag set in bindControls (0 to 15) becomes the colour index saved by setNumberA; the open
	 * panel is then closed.
	 */
	OnClickListener valueListener = new OnClickListener() {
		public void onClick(View v) {
			int index = (Integer) v.getTag();

			setNumberA(index);

			PanelMode panel = currentPanel;
			if (panel != null) {
				panel.collapse();
			}
		}
	};
}
