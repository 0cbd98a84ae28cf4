/*
 * Shows one user's posts for a given weekMonthListId as a pinned-section list: a header row for
 * the user, then one pinned row per issue followed by that issue's posts. onCreate reads the
 * intent extras, builds the header user, and may ask for the user summary (message 112); 500 ms
 * later it asks for the post list (message 4). Each network call runs on a new Thread and reports
 * back only by sending Messages to RankHandler, which updates the RankAdapter, dismisses the
 * progress dialog and shows toasts or dialogs on the main thread. Likes, reports (through the
 * shared ReportPopup) and purchases follow the same pattern: a guard flag or login check, a worker
 * thread with a JSON POST, then a handler message.
 */
package com.talvator.dgjqxc.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import app.ui.theme.TextTriple;
import com.talvator.common.components.PinnedSectionListView;
import com.talvator.common.components.stay.pull.lib.PullToRefreshPinnedListView;
import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;
import com.talvator.common.utils.DateUtils;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.MoreClickListener;
import com.talvator.lottery.bean.NumberTag;
import com.talvator.lottery.bean.Post;
import com.talvator.lottery.bean.ImageRef;
import com.talvator.lottery.bean.IssueDetail;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.bean.VipClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActViewUserZhouYueBang extends BaseActvity{
	/**
	 * Taken from the "weekMonthListId" extra and sent unchanged with both the post-list request
	 * and the user-summary request.
	 */
	String weekMonthId;
	PullToRefreshPinnedListView listView;
	PinnedSectionListView pinnedListView;
	RankAdapter adapter;
	ImageLoader imageLoader;
	/**
	 * A single popup shared by every post row. Tapping a row's action or report icon rewrites the
	 * tags on the popup's five type views, so the type the user picks is reported against the post
	 * that opened the popup.
	 */
	ReportPopup popup;
	private HashMap<String, Boolean> flagMap;
	private HashSet<String> idSet;
	/**
	 * Must be created before the user-info branch in onCreate, because that branch may send
	 * message 112 while onCreate is still running; the message is handled only after onCreate
	 * returns.
	 */
	RankHandler handler;
	IssueDetail postItem;
	/**
	 * The user whose posts are listed. Its userPk2 is read by worker threads as the target user,
	 * and message 113 replaces it with the server's summary.
	 */
	UserInfo2 userInfo = null;
	/**
	 * onActivityResult acts only on this request code, and only when the result is RESULT_OK.
	 */
	int postRequestCode = 1;
	/**
	 * Passed to startActivityForResult by openUserProfile; onActivityResult has no branch for it.
	 */
	private int viewUserRequestCode = 2;
	/**
	 * Set to true by loadRankList on its first call; while it is true, further calls start no
	 * request.
	 */
	boolean isLoading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actviewuserzhouyuebang);
		// The handler is bound to the thread running onCreate, so every message that worker
		// threads send is handled on the UI thread.
		handler = new RankHandler(this);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String userJson = intent.getStringExtra("userinfo");
		weekMonthId = intent.getStringExtra("weekMonthListId");
		String upk = intent.getStringExtra("upk");
		// The adapter exists before the user extras are parsed, because the userinfo branch hands
		// the parsed user to it straight away.
		adapter = new RankAdapter();
		((TextView) findViewById(R.id.menu_title)).setText(title);
		findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// With a non-empty "userinfo" JSON, that user becomes the header at once. Otherwise
		// userInfo starts as an empty UserInfo2; when an "upk" extra is present, its value becomes
		// userPk2 and message 112 fetches the summary. With neither extra, no summary request is
		// made.
		try {
			if (!TextUtils.isEmpty(userJson)) {
				userInfo = new UserInfo2(userJson);
				adapter.setHeaderUser(userInfo);
			} else {
				userInfo = new UserInfo2();
				if (!TextUtils.isEmpty(upk)) {
					userInfo.userPk2 = upk;
					handler.sendEmptyMessage(112);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		flagMap = new HashMap<String, Boolean>();
		idSet = new HashSet<String>();
		imageLoader = new ImageLoader(this, AppConstants.CacheType.HEAD_CACHE);
		listView = (PullToRefreshPinnedListView)findViewById(R.id.lv);
		// The popup is anchored on the container view, so it can only be built after
		// setContentView has inflated the layout.
		popup = new ReportPopup(findViewById(R.id.container));
		// The pull-to-refresh wrapper holds the real PinnedSectionListView; the adapter goes on
		// that inner list so issue rows can be pinned.
		pinnedListView = listView.getRefreshableView();
		pinnedListView.setAdapter(adapter);
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	openAssetPage();
            }
        });
		// Message 4 reaches loadRankList on the UI thread 500 ms later, after onCreate and any
		// message 112 have already been handled.
		handler.sendEmptyMessageDelayed(4, 500L);
	}
	
	/*
	 * 打开我的资产页面
	 */
	protected void openAssetPage() {
		AnalyticsEvents.reportSlot102(this);
		Intent intent = new Intent();
		intent.setClass(ActViewUserZhouYueBang.this, ActAsset.class);
		startActivity(intent);
	}

	/**
	 * Shows the progress dialog on the UI thread, then runs the blocking request on a new thread.
	 * The dialog is dismissed by handler case 5, 6, 118 or 119, one of which loadPostList sends on
	 * every path.
	 */
	public void loadRankList() {
		if (!isLoading) {
			isLoading = true;
			ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// userInfo is read when the thread runs rather than when it is created, so a
					// header user installed earlier by message 113 supplies the infoUpk.
					loadPostList(userInfo.userPk2,weekMonthId);
				}
			}).start();
		}
	}
	
	/**
	 * 加载用户在周月榜中的帖子列表
	 */
	protected void loadPostList(String infoUpk,String weekMonthListId) {
		try {
			// The session user goes in "upk" and the listed user in "infoUpk". The server's answer
			// wraps its payload as a string under "ret".
			JSONObject data = new JSONObject();
			data.put("upk", UserSession.getUserId());
			data.put("deviceType", "1");
			data.put("deviceId", DeviceUtils.getDeviceId(this));
			data.put("token", UserSession.getToken());
			data.put("infoUpk", infoUpk);
			data.put("weekMonthListId", weekMonthListId);
			JSONObject jsonResult = HttpClient.request(ApiEndpoints.getZhouyuebangPersionPostListUrl(), "POST", data);
			// A missing "code" becomes "-1", so an empty or malformed response takes the non-200
			// branch and sends message 118.
			String resultCode = JsonUtil.getStringOrDefault(jsonResult, "code", "-1");
			if ("200".equals(resultCode)) {
				// "ret" is read as a string and parsed again. If it is absent, "{}" yields state
				// "0", which leads to message 6 with rspMsg "", and the handler then toasts the
				// generic request_failed text.
				JSONObject json = new JSONObject(JsonUtil.getStringOrDefault(jsonResult,
						"ret", "{}"));
				String state = JsonUtil.getStringOrDefault(json, "state", "0");
				// State "-1" sends message 119 with the server's rspMsg or the login_code_error
				// text; the handler passes the message to UserSession.logoutWithDialog.
				if ("-1".equals(state)) {
					Message msg = Message.obtain();
					msg.what = 119;
					msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg",
							getString(R.string.login_code_error));
					handler.sendMessage(msg);
					return;
				}
				// Each element of "data" becomes one IssueDetail. "userinfo" and "postinfo" are
				// both optional, and "postappend" is only parsed when "postinfo" exists. An
				// element with neither still adds an IssueDetail to the list.
				if ("1".equals(state)) {
					ArrayList<IssueDetail> posts = new ArrayList<IssueDetail>();
					JSONArray jsonPosts = json.getJSONArray("data");

					for (int i = 0; i < jsonPosts.length(); i++) {
						JSONObject jsonPost = jsonPosts.getJSONObject(i);
						IssueDetail post = new IssueDetail();
						if (!jsonPost.isNull("userinfo")) {
							post.user = new UserInfo2(
									jsonPost.getJSONObject("userinfo"));
						}
						if (!jsonPost.isNull("postinfo")) {
							post.parseFrom(jsonPost.getJSONObject("postinfo"));
							if (jsonPost.has("postappend")) {
								post.parsePostAppends(jsonPost
										.getJSONArray("postappend"));
							}
						}
						posts.add(post);
					}
					// Posts are sent in server order. Grouping by issue happens later, in
					// RankAdapter.setPosts on the UI thread.
					Message msg = Message.obtain();
					msg.what = 5;
					msg.obj = posts;
					handler.sendMessage(msg);
				} else {
					String msg2 = JsonUtil.getStringOrDefault(json, "rspMsg", "");
					Message msg = Message.obtain();
					msg.what = 6;
					msg.obj = msg2;
					handler.sendMessage(msg);
				}
			} else {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 6;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Called by handler case 28 to redraw the rows from the adapter's current groups.
	 */
	public void refreshList() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// markLoad and markClick in onPause are both given the same page key.
		WebUtils.markLoad((Context) this, "viewUserZhouyueBang-ActViewUserZhouYueBang");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick((Context) this, "viewUserZhouyueBang-ActViewUserZhouYueBang");
	}

	/**
	 * One image opens ActPictureExplore and two or more open ActGalleryExplore; pos becomes
	 * "currentPage". For example, three urls with pos 1 open the gallery on its second image. A
	 * null or empty list opens nothing.
	 */
	public void showPictures(ArrayList<ImageRef> urls, int pos) {
		if (null == urls || urls.size() == 0) {
			return;
		}
		Class<?> clazz = ActPictureExplore.class;
		if (urls.size() > 1) {
			clazz = ActGalleryExplore.class;
		}
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		intent.putExtra("urls", urls);
		intent.putExtra("backdesc", getString(R.string.caiyouquan));
		intent.putExtra("currentPage", pos);
		startActivity(intent);
	}

	public void updatePost(IssueDetail post) {
		adapter.updatePostItem(post);
	}
	
	/**
	 * Keeps only a WeakReference to the activity, so pending messages do not hold it in memory; a
	 * message that arrives after the activity has been collected is dropped at the null check.
	 */
	static class RankHandler extends Handler {
		WeakReference<ActViewUserZhouYueBang> activityRef;

		RankHandler(ActViewUserZhouYueBang act) {
			activityRef = new WeakReference<>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			final ActViewUserZhouYueBang act = activityRef.get();
			if (null == act) {
				return;
			}
			String str = null;
			switch (msg.what) {
			case 4:
				act.loadRankList();
				break;
			// Replaces the whole list content with the parsed posts. A null obj keeps the current
			// rows but still dismisses the dialog.
			case 5:
				{
					if (null != msg.obj) {
						ArrayList<IssueDetail> posts = (ArrayList<IssueDetail>)msg.obj;
						act.adapter.setPosts(posts);
					}
					ProgressDialogUtil.dismissProgressDialog();
				}
				break;
			// A null or empty obj falls back to the request_failed text, so the user always gets a
			// toast for this message.
			case 6:
				ProgressDialogUtil.dismissProgressDialog();
				if (null != msg.obj) {
					str = (String)msg.obj;
				}
				ToastUtil.showToastText(act, TextUtils.isEmpty(str) ? act.getString(R.string.request_failed) : str);
				break;
			case 28:
				act.refreshList();
				break;
			// msg.arg1 is the action type passed on to sendPostAction on a new thread.
			case 29:
				act.performPostAction((IssueDetail)msg.obj, msg.arg1);
				break;
			// Used by reportContent and sendPostAction. Both dismiss the dialog, and the toast
			// appears only when a text is attached.
			case 34:
				ProgressDialogUtil.dismissProgressDialog();
				if (null != msg.obj) {
					ToastUtil.showToastText(act, (String)msg.obj);
				}
				break;
			// obj carries the purchase parameters. arg1 == 2 goes to startPurchase (buyPostUrl);
			// any other value goes to requestPurchase (buyPostPicUrl).
			case 92:
				{
					TextTriple params = (TextTriple)msg.obj;
					if (msg.arg1 == 2) {
						act.startPurchase(params);
					} else {
						act.requestPurchase(params);
					}
				}
				break;
			// Purchase succeeded: the success dialog appears and the purchased post returned by
			// the server replaces the row with the same rid.
			case 93:
				{
					DialogUtils.showResOneButtonDialog(act, R.string.dialog_tips, R.string.str_buy_content_success_tips, R.string.sure, null);
					if (null != msg.obj) {
						act.updatePost((IssueDetail)msg.obj);
					}
					ProgressDialogUtil.dismissProgressDialog();
				}
				break;
			// An empty tip shows the system_busy toast instead of a dialog.
			case 94:
				{
					ProgressDialogUtil.dismissProgressDialog();
					String tip = (String)msg.obj;
					if (!TextUtils.isEmpty(tip)) {
						DialogUtils.showTextOneButtonDialog(act, R.string.dialog_tips, tip, R.string.sure, null);
					} else {
						ToastUtil.showToastResId(act, R.string.system_busy);
					}
				}
				break;
			case 112:
				act.loadCurrentUser();
				break;
			// fetchUserInfo sends this with a null obj when the summary could not be read, and in
			// that case the header stays as it was.
			case 113:
				{
					if (null != msg.obj) {
						act.userInfo = (UserInfo2)msg.obj;
						act.adapter.setHeaderUser(act.userInfo);
					}
				}
				break;
			// Sent when the server reports state "2" for a purchase. Confirming the dialog opens
			// the asset page.
			case 117:
				{
					ProgressDialogUtil.dismissProgressDialog();
					String message = (String)msg.obj;
					DialogUtils.showTextTwoButtonDialog(act, R.string.dialog_tips, message, R.string.dlg_sure_chongzhijidan,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								act.openAssetPage();
							}
						}, R.string.cancel, null);
				}
				break;
			case 118:
				ProgressDialogUtil.dismissProgressDialog();
				ToastUtil.showToastText(act, (String)msg.obj);
				break;
			// Session rejected by the server; the whole message, with rspMsg as obj, goes to
			// logoutWithDialog.
			case 119:
				ProgressDialogUtil.dismissProgressDialog();
				UserSession.logoutWithDialog(act, msg);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Guarded by isLoadingMore; the summary request runs on a new thread and reports back through
	 * message 113 or 118.
	 */
	private void loadCurrentUser() {
		if (!isLoadingMore) {
			isLoadingMore = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					fetchUserInfo(userInfo.userPk2,weekMonthId);
				}
			}).start();
		}

	}

	/*
	 * 获取用户信息
	 */
	final void fetchUserInfo(String userPk,String weekMonthId) {
		try {
			JSONObject data = new JSONObject();
			data.put("upk", userPk);
			data.put("deviceType", "1");
			data.put("deviceId", DeviceUtils.getDeviceId(this));
			data.put("token", UserSession.getToken());
			data.put("weekMonthListId", weekMonthId);
			JSONObject jsonResult = HttpClient.request(ApiEndpoints.getZhouyuebangPersionSummaryUrl(), "POST", data);
			String resultCode = JsonUtil.getStringOrDefault(jsonResult, "code", "-1");
			if ("200".equals(resultCode)) {
				JSONObject json = new JSONObject(JsonUtil.getStringOrDefault(jsonResult, "ret", "{}"));
				String state = JsonUtil.getStringOrDefault(json, "state", "0");
				if ("-1".equals(state)) {
					Message msg = Message.obtain();
					msg.what = 119;
					msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.login_code_error));
					handler.sendMessage(msg);
					return;
				}
				// State "1" sends the parsed "data" object as the new header user and returns
				// before the empty fallback at the end.
				if ("1".equals(state)) {
					UserInfo2 userInfo = new UserInfo2(json.getJSONObject("data"));
					Message msg = Message.obtain();
					msg.what = 113;
					msg.obj = userInfo;
					handler.sendMessage(msg);
					return;
				}
			} else {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached for states other than "-1" and "1" and after any exception. The empty 113 leaves
		// the header unchanged and no toast is shown.
		handler.sendEmptyMessage(113);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == postRequestCode) {
				String json = data.getStringExtra("postinfo");
				IssueDetail post = new IssueDetail();
				try {
					post.parseFrom(new JSONObject(json));
				} catch (Exception e) {
					e.printStackTrace();
				}
				updatePost(post);
			}
		}
	}
	
	/**
	 * getPostView sets the plain tag to the image list and tag_data_first to the tapped index. A
	 * view without a list does nothing.
	 */
	private View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ArrayList<ImageRef> images = (ArrayList<ImageRef>)v.getTag();
			if (null == images) {
				return;
			}
			int pos = (Integer)v.getTag(R.id.tag_data_first);
			showPictures(images, pos);
		}
	};
	
	/**
	 * Only performs the login check, which shows the login dialog when no user is signed in.
	 */
	private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkLogin();
        }
    };
	
	/**
	 * Guard flags for startPurchase and requestPurchase. Each is set when a purchase starts and
	 * blocks a second start of the same kind.
	 */
	boolean isStartingPurchase = false;
	boolean isRequestingPurchase = false;
	
    /**
     * Builds the report chooser once and reuses it. The five type views get their rid and type
     * from the row that opened the popup, and selecting one calls loadUserBang.
     */
    class ReportPopup {
    	protected View anchorView;
    	protected View popupView;
    	protected PopupWindow popupWindow;
    	public ReportPopup(View anchor) {
    		anchorView = anchor;
    		initPopup();
    	}
    	
    	public void initPopup() {
    		// The anchor is given as parent only so the layout params resolve; attachToRoot is
    		// false, and the view is shown inside the PopupWindow instead.
    		popupView = LayoutInflater.from(ActViewUserZhouYueBang.this).inflate(R.layout.circle_jubao_popup_action, (ViewGroup)anchorView, false);
    		// The popup fills the screen and is created focusable, but setFocusable(false) below
    		// turns that off again.
    		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
    		popupWindow.setOutsideTouchable(true);
    		popupWindow.setFocusable(false);
    		popupWindow.setBackgroundDrawable(new BitmapDrawable());
    		
    		// The five type listeners run the same steps. They hide the popup, take the type from
    		// the plain tag and the post rid from tag_data_first, and start the report. A null tag
    		// turns into the text "null" through the string concatenation.
    		popupView.findViewById(R.id.type_1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView view = (TextView) popupView.findViewById(R.id.type_1);
					 popup.hide();
					 String type = "" + view.getTag();
					 final String detailId = (String)view.getTag(R.id.tag_data_first);
					 loadUserBang(detailId, type);
				}
			});
    		popupView.findViewById(R.id.type_2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView view = (TextView) popupView.findViewById(R.id.type_2);
					 popup.hide();
					 String type = "" + view.getTag();
					 final String detailId = (String)view.getTag(R.id.tag_data_first);
					 loadUserBang(detailId, type);
				}
			});
    		popupView.findViewById(R.id.type_3).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView view = (TextView) popupView.findViewById(R.id.type_3);
					 popup.hide();
					 String type = "" + view.getTag();
					 final String detailId = (String)view.getTag(R.id.tag_data_first);
					 loadUserBang(detailId, type);
				}
			});
    		popupView.findViewById(R.id.type_4).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView view = (TextView) popupView.findViewById(R.id.type_4);
					 popup.hide();
					 String type = "" + view.getTag();
					 final String detailId = (String)view.getTag(R.id.tag_data_first);
					 loadUserBang(detailId, type);
				}
			});
    		popupView.findViewById(R.id.type_5).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView view = (TextView) popupView.findViewById(R.id.type_5);
					 popup.hide();
					 String type = "" + view.getTag();
					 final String detailId = (String)view.getTag(R.id.tag_data_first);
					 loadUserBang(detailId, type);
				}
			});
    		// A tap on the full-screen backdrop, outside any option, closes the popup.
    		popupView.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				hide();
    			}
    		});
    		popupView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
				}
			});
    	}
    	
    	/**
    	 * The isShowing check stops a second showAtLocation on an already shown window. Position
    	 * 0,0 with NO_GRAVITY places the full-screen view over the anchor's window.
    	 */
    	public void show() {
    		if (!popupWindow.isShowing()) {
	    		popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
	    		popupWindow.update();
    		}
    	}
    	
    	public boolean isShowing() {
    		return popupWindow.isShowing();
    	}
    	
    	public void hide() {
    		if (popupWindow != null && popupWindow.isShowing())	{
                popupWindow.dismiss();
            }
    	}
    }
    
    /**
     * Set on the UI thread by loadUserBang and cleared on the worker thread once reportContent
     * returns, so only one report request runs at a time.
     */
    boolean isLoadingBang = false;
    
    /**
     * rid is a post rid and type is one of "1" to "5" from the popup's type views. The progress
     * notice is a toast, not the progress dialog.
     */
    private void loadUserBang(final String rid,final String type) {
		if (!isLoadingBang ) {
			isLoadingBang = true;
			ToastUtil.showToastResId(this, R.string.progress_message_dealing);
			new Thread(new Runnable() {
				@Override
				public void run() {
					reportContent(rid, type);
					isLoadingBang = false;
				}
			}).start();
		}
	}

    /**
     * Guard for loadCurrentUser; it is set there before the summary thread starts.
     */
    private boolean isLoadingMore = false;
    
    /**
     * State "1" toasts rspMsg or the already-reported text; other states toast rspMsg or the busy
     * text. Both go through message 34, which also dismisses progress, as does the busy text after
     * an exception.
     */
    final void reportContent(String rid, String type) {
    	try {
    		JSONObject data = new JSONObject();
			data.put("upk", UserSession.getUserId());
			data.put("deviceType", "1");
			data.put("deviceId", DeviceUtils.getDeviceId(this));
			data.put("token", UserSession.getToken());
			data.put("rid", rid);
			data.put("type", type);
			// The session user reports the post rid with the chosen type; the response follows the
			// same code/ret/state layout as the other requests.
			JSONObject jsonResult = HttpClient.request(ApiEndpoints.reportPostUrl(), "POST", data);
			String resultCode = JsonUtil.getStringOrDefault(jsonResult, "code", "-1");
			if ("200".equals(resultCode)) {
				JSONObject json = new JSONObject(JsonUtil.getStringOrDefault(jsonResult, "ret", "{}"));
				String state = JsonUtil.getStringOrDefault(json, "state", "0");
				if ("-1".equals(state)) {
					Message msg = Message.obtain();
					msg.what = 119;
					msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.login_code_error));
					handler.sendMessage(msg);
					return;
				}
				String message;
				if ("1".equals(state)) {
					message = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.str_yijubao));
				} else {
					message = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.system_busy));
				}
				Message msg = Message.obtain();
				msg.what = 34;
				msg.obj = message;
				handler.sendMessage(msg);
			} else {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 34;
			msg.obj = getString(R.string.system_busy);
			handler.sendMessage(msg);
		}
    }
    
    /**
     * Row layout: position 0 is the header user, then for each group one pinned issue row followed
     * by that group's posts. For example, groups [[a,b],[c]] give 6 rows: 0 header, 1 issue of a,
     * 2 a, 3 b, 4 issue of c, 5 c.
     */
    class RankAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionAdapter {
    	/**
    	 * View types returned by getItemViewType; isItemViewTypePinned pins only VIEW_TYPE_ISSUE.
    	 */
    	private int VIEW_TYPE_HEAD = 0;
    	private int VIEW_TYPE_ISSUE = 1;
    	private int VIEW_TYPE_POST = 2;
    	/**
    	 * Colours are read from resources once in the constructor and reused for every row.
    	 */
    	int zanHighlightColor = 0;
    	int textColorLevel2 = 0;
    	int maleColor = 0;
    	int femaleColor = 0;
		ImageLoader headImageLoader;
		ImageLoader appImageLoader;
		/**
		 * Ordered list of per-issue post lists; groupByIssue maps each issue string to the same
		 * list object, so appending to a map value also appends to its group.
		 */
		ArrayList<ArrayList<IssueDetail>> groups;
		/**
		 * Starts as an empty UserInfo2 and is only ever replaced with newly built objects, so the
		 * header row has a user to draw.
		 */
		UserInfo2 headerUser;
		HashMap<String, ArrayList<IssueDetail>> groupByIssue;
		LayoutInflater inflater;
		
		public RankAdapter() {
			this.headerUser = new UserInfo2();
			groupByIssue = new HashMap<String, ArrayList<IssueDetail>>();
			groups = new ArrayList<ArrayList<IssueDetail>>();
			headImageLoader = new ImageLoader(ActViewUserZhouYueBang.this, AppConstants.CacheType.HEAD_CACHE);
			appImageLoader = new ImageLoader(ActViewUserZhouYueBang.this, AppConstants.CacheType.APP_CACHE);
			inflater = LayoutInflater.from(ActViewUserZhouYueBang.this);
			zanHighlightColor = getResources().getColor(R.color.comment_zan_highlight);
			textColorLevel2 = getResources().getColor(R.color.text_color_level_2);
			maleColor = getResources().getColor(R.color.color_male);
			femaleColor = getResources().getColor(R.color.color_female);
		}
		
		/**
		 * Stores a new UserInfo2 rebuilt from the JSON of the given one, so the header holds its
		 * own object. If the rebuild throws, the previous header user stays.
		 */
		public void setHeaderUser(UserInfo2 user) {
			try {
				headerUser = new UserInfo2(user.toJson());
			} catch (Exception e) {
				e.printStackTrace();
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (groups == null || groups.size() == 0) {
				return 1;
			}
			int count = 1;
			for (ArrayList<IssueDetail> items : groups) {
				count += 1;
				count += items.size();
			}
			return count;
		}

		/**
		 * Rebuilds all groups from scratch. A post whose issue already has a group is appended to
		 * it; a new issue is inserted before the first group whose issue number is smaller, which
		 * keeps groups in descending numeric order. Example: groups 105 and 101 with a new 103
		 * stop at 101 and give 105, 103, 101.
		 */
		public void setPosts(ArrayList<IssueDetail> posts) {
			groups.clear();
			groupByIssue.clear();
			for (IssueDetail post : posts) {
				ArrayList<IssueDetail> infos = groupByIssue.get(post.issue);
				if (null == infos) {
					infos = new ArrayList<IssueDetail>();
					int pos = 0;
					for (pos = 0; pos < groups.size(); pos++) {
						ArrayList<IssueDetail> gp = groups.get(pos);
						if (null != gp && gp.size() > 0) {
							IssueDetail gpost = gp.get(0);
							// When either issue is not a number, parseInt throws and the loop
							// moves on, so a non-numeric new issue ends up in a group at the end
							// of the list.
							try {
								int cmp = Integer.parseInt(gpost.issue);
								int cmp2 = Integer.parseInt(post.issue);
								if (cmp < cmp2) {
									break;
								} 
							} catch (Exception e)	{
								e.printStackTrace();
							}
						}
					}
					groups.add(pos, infos);
					groupByIssue.put(post.issue, infos);
				}
				infos.add(post);
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Same grouping and ordering as setPosts, but existing groups are kept, so posts of an
		 * already shown issue join that issue's group.
		 */
		public void addPosts(ArrayList<IssueDetail> posts) {
			for (IssueDetail post : posts) {
				ArrayList<IssueDetail> infos = groupByIssue.get(post.issue);
				if (null == infos) {
					infos = new ArrayList<IssueDetail>();
					int pos = 0;
					for (pos = 0; pos < groups.size(); pos++) {
						ArrayList<IssueDetail> gp = groups.get(pos);
						if (null != gp && gp.size() > 0) {
							IssueDetail gpost = gp.get(0);
							try {
								int cmp = Integer.parseInt(gpost.issue);
								int cmp2 = Integer.parseInt(post.issue);
								if (cmp < cmp2) {
									break;
								} 
							} catch (Exception e)	{
								e.printStackTrace();
							}
						}
					}
					groups.add(pos, infos);
					groupByIssue.put(post.issue, infos);
				}
				infos.add(post);
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Replaces the first stored post whose rid equals the given post's rid with the given
		 * object and stops searching. The list is redrawn only when a match was found.
		 */
		public void updatePostItem(IssueDetail post) {
			boolean changed = false;
			for (ArrayList<IssueDetail> pinfos: groups) {
				for (int i=0;i<pinfos.size();i++) {
					IssueDetail pinfo = pinfos.get(i);
					if (pinfo.rid.equals(post.rid)) {
						pinfos.set(i, post);
						changed = true;
						break;
					}
				}
				if (changed) {
					break;
				}
			}
			if(changed) {
				notifyDataSetChanged();
			}
		}

		@Override
		public Object getItem(int position) {
			if (position < 0) {
				return null;
			}
			if (position == 0) {
				return headerUser;
			}
			position -= 1;
			for (ArrayList<IssueDetail> items : groups) {
				if (position <= items.size()) {
					if (position == 0) {
						return items.get(0);
					} else {
						return items.get(position - 1);
					}
				}
				position = position - items.size() - 1;
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			if (position == 0 && null != headerUser) {
				return VIEW_TYPE_HEAD;
			}
			position -= 1;
			for (ArrayList<IssueDetail> items : groups) {
				if (position <= items.size()) {
					if (position == 0) {
						return VIEW_TYPE_ISSUE;
					} else {
						return VIEW_TYPE_POST;
					}
				}
				position  = position - items.size() - 1;
			}
			return VIEW_TYPE_ISSUE;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			if (VIEW_TYPE_HEAD == viewType) {
				convertView = getHeaderView(parent);
			}
			else if (VIEW_TYPE_ISSUE == viewType) {
				convertView = getIssueView(parent, position);
			} else if (VIEW_TYPE_POST == viewType) {
				convertView = getPostView(position, convertView, parent);
			}
			return convertView;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == VIEW_TYPE_ISSUE;
		}
		
		private View getPostView(int position, View convertView, ViewGroup parent) {
			// The row is always inflated fresh, so every visibility below starts from the layout's
			// defaults rather than from a previous post.
			View v = inflater.inflate(R.layout.circle_posted_item, parent, false);
			IssueDetail post = (IssueDetail)getItem(position);
			UserInfo2 userInfo = post.user;
			View payPostBtnLy = v.findViewById(R.id.btn_pay);
			TextView paryPostTips = (TextView) v.findViewById(R.id.pay_desc);
			View imgPayPart = v.findViewById(R.id.imgPayPart);
			ImageView payPartImage = (ImageView) v.findViewById(R.id.img_pay_img);
			TextView payPartTv = (TextView) v.findViewById(R.id.img_pay_tv);
			View actionPart = v.findViewById(R.id.action_part_new);
			ImageView head = (ImageView) v.findViewById(R.id.head);
			TextView name = (TextView) v.findViewById(R.id.name);
			ImageView vip = (ImageView) v.findViewById(R.id.isvip);
			ImageView zuanshivip = (ImageView) v.findViewById(R.id.iszuanshivip);
			ImageView isdaren = (ImageView) v.findViewById(R.id.isdaren);
			ImageView postActionView = (ImageView) v.findViewById(R.id.post_action_tag);
			ImageView postReportView = (ImageView) v.findViewById(R.id.post_action_report_tag);
			TextView title = (TextView) v.findViewById(R.id.title);
			TextView time = (TextView) v.findViewById(R.id.time);
			TextView content = (TextView) v.findViewById(R.id.content);
			TableLayout imgContainer = (TableLayout) v.findViewById(R.id.imgContainer);
			ImageView img1 = (ImageView) v.findViewById(R.id.img1);
			ImageView img2 = (ImageView) v.findViewById(R.id.img2);
			ImageView img3 = (ImageView) v.findViewById(R.id.img3);
			ImageView img4 = (ImageView) v.findViewById(R.id.img4);
			ImageView img5 = (ImageView) v.findViewById(R.id.img5);
			ImageView img6 = (ImageView) v.findViewById(R.id.img6);
			ImageView img7 = (ImageView) v.findViewById(R.id.img7);
			ImageView img8 = (ImageView) v.findViewById(R.id.img8);
			// Eight thumbnail slots in fixed order; the thumbnail and click loops index into this
			// list by image position.
			ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
			imageViews.add(img1);
			imageViews.add(img2);
			imageViews.add(img3);
			imageViews.add(img4);
			imageViews.add(img5);
			imageViews.add(img6);
			imageViews.add(img7);
			imageViews.add(img8);
			// Both icons start visible and are hidden again further down for paid posts or paid
			// appends.
			postActionView.setVisibility(View.VISIBLE);
			postReportView.setVisibility(View.VISIBLE);
			View paihang = v.findViewById(R.id.paihang);
			// The ranking strip stays hidden unless a week ranking, a month ranking or an expert
			// tag turns it back on.
			paihang.setVisibility(View.GONE);
			TextView zhoubang = (TextView) v.findViewById(R.id.zhoubang);
			TextView yuebang = (TextView) v.findViewById(R.id.yuebang);
			TextView huibaolv = (TextView) v.findViewById(R.id.huibaolv);
			// Head and name share headClickListener. It opens the profile from tag_data_first,
			// unless the plain tag on the view is "vip".
			head.setTag(R.id.tag_data_first, userInfo);
			head.setOnClickListener(headClickListener);
			name.setTag(R.id.tag_data_first, userInfo);
			name.setOnClickListener(headClickListener);
			vip.setTag(R.id.tag_data_first, userInfo);
			// With no user on the post, head, name and badges keep their layout defaults.
			if (null != userInfo) {
				// Image choice: the ossHead url if present, else the ossThumb url, else the
				// default head drawable.
				if (null != userInfo.ossHead && !TextUtils.isEmpty(userInfo.ossHead.url)) {
					headImageLoader.display(userInfo.ossHead.url, head, headImageLoader.new DisplayOptions(R.drawable.default_head, 0, 0, userInfo.ossHead.etag));
				} else if (null != userInfo.ossThumb && !TextUtils.isEmpty(userInfo.ossThumb.url)) {
					headImageLoader.display(userInfo.ossThumb.url, head,  headImageLoader.new DisplayOptions(R.drawable.default_head, 0, 0, userInfo.ossThumb.etag));
				} else {
					head.setImageResource(R.drawable.default_head);
				}
				name.setText(userInfo.name);
				// sex "2" gets the female colour and any other value the male colour; a VIP user's
				// name colour is overwritten further down.
				if ("2".equals(userInfo.sex)) {
					name.setTextColor(getResources().getColor(R.color.color_female));
				} else {
					name.setTextColor(getResources().getColor(R.color.color_male));
				}
				// A diamond user hides the normal VIP badge and tags the head "vip", so a tap on
				// the head goes to the VIP listener instead of the profile.
				if ("1".equals(userInfo.isDiamond)) {
					zuanshivip.setVisibility(View.VISIBLE);
					vip.setVisibility(View.GONE);
					head.setTag("vip");
				} else {
					zuanshivip.setVisibility(View.GONE);
					if ("1".equals(userInfo.isVip)) {
						final String vipLevel = userInfo.vipLevel;
						// vipLevel "0" and "1" share the same badge, and a level outside "0" to
						// "4" keeps the layout's image.
						if ("0".equals(vipLevel)) {
							vip.setImageResource(R.drawable.vip1_0);
						} else if ("1".equals(vipLevel)) {
							vip.setImageResource(R.drawable.vip1_0);
						} else if ("2".equals(vipLevel)) {
							vip.setImageResource(R.drawable.vip2_0);
						} else if ("3".equals(vipLevel)) {
							vip.setImageResource(R.drawable.vip3_0);
						} else if ("4".equals(vipLevel)) {
							vip.setImageResource(R.drawable.vip4_0);
						}
						vip.setVisibility(View.VISIBLE);
						vip.setOnClickListener(VipClickListener.create(ActViewUserZhouYueBang.this));
						name.setTextColor(getResources().getColor(R.color.color_vip));
						head.setTag("vip");
					} else {
						vip.setVisibility(View.GONE);
						head.setTag(null);
					}
				}
				if ("1".equals(userInfo.isDaren)) {
					isdaren.setVisibility(View.VISIBLE);
				} else {
					isdaren.setVisibility(View.GONE);
				}
			}
			if ("1".equals(post.matchTag)) {
				v.findViewById(R.id.ismatch).setVisibility(View.VISIBLE);
			} else {
				v.findViewById(R.id.ismatch).setVisibility(View.GONE);
			}
			// Opens the popup when needed and then rewrites the tags of all five type views. This
			// icon updates the tags even when the popup is already open.
			postActionView.setImageResource(R.drawable.post_action_tag_selector);
			postActionView.setTag(post);
			postActionView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(final View v) {
					if (!popup.isShowing()) {
						popup.show();
					} 
					final TextView view1 = popup.popupView.findViewById(R.id.type_1);
					final IssueDetail pinfo = (IssueDetail)v.getTag();
					view1.setTag(R.id.tag_data_first, pinfo.rid);
					view1.setTag("1");
					final TextView view2 = popup.popupView.findViewById(R.id.type_2);
					view2.setTag(R.id.tag_data_first, pinfo.rid);
					view2.setTag("2");
					final TextView view3 = popup.popupView.findViewById(R.id.type_3);
					view3.setTag(R.id.tag_data_first, pinfo.rid);
					view3.setTag("3");
					final TextView view4 = popup.popupView.findViewById(R.id.type_4);
					view4.setTag(R.id.tag_data_first, pinfo.rid);
					view4.setTag("4");
					final TextView view5 = popup.popupView.findViewById(R.id.type_5);
					view5.setTag(R.id.tag_data_first, pinfo.rid);
					view5.setTag("5");
				}
				
			});
			postReportView.setTag(post);
			postReportView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Unlike the action icon, this listener returns without touching the tags when
					// the popup is already showing.
					if (!popup.isShowing()) {
						popup.show();
					} else {
						return;
					}
					final TextView view1 = popup.popupView.findViewById(R.id.type_1);
					final IssueDetail pinfo = (IssueDetail)v.getTag();
					view1.setTag(R.id.tag_data_first, pinfo.rid);
					view1.setTag("1");
					final TextView view2 = popup.popupView.findViewById(R.id.type_2);
					view2.setTag(R.id.tag_data_first, pinfo.rid);
					view2.setTag("2");
					final TextView view3 = popup.popupView.findViewById(R.id.type_3);
					view3.setTag(R.id.tag_data_first, pinfo.rid);
					view3.setTag("3");
					final TextView view4 = popup.popupView.findViewById(R.id.type_4);
					view4.setTag(R.id.tag_data_first, pinfo.rid);
					view4.setTag("4");
					final TextView view5 = popup.popupView.findViewById(R.id.type_5);
					view5.setTag(R.id.tag_data_first, pinfo.rid);
					view5.setTag("5");
				}
				
			});
			if (!TextUtils.isEmpty(post.weekRanking)) {
				paihang.setVisibility(View.VISIBLE);
				zhoubang.setVisibility(View.VISIBLE);
				zhoubang.setText(getString(R.string.format_zhoubang_ranking, post.weekRanking));
			} else {
				zhoubang.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(post.monthRanking)) {
				paihang.setVisibility(View.VISIBLE);
				yuebang.setVisibility(View.VISIBLE);
				yuebang.setText(getString(R.string.format_yuebang_ranking, post.monthRanking));
			} else {
				yuebang.setVisibility(View.GONE);
			}
			if (null != userInfo) {
				// NumberTag.parseList turns isExpert into icon tags. At most the first four are
				// shown, and each icon keeps its NumberTag under tag_data_first for
				// MoreClickListener.
				ArrayList<NumberTag> dashiTags = NumberTag.parseList(userInfo.isExpert);
				ArrayList<ImageView> views = new ArrayList<ImageView>();
				views.add((ImageView)v.findViewById(R.id.dashi_1));
				views.add((ImageView)v.findViewById(R.id.dashi_2));
				views.add((ImageView)v.findViewById(R.id.dashi_3));
				views.add((ImageView)v.findViewById(R.id.dashi_4));
				for (ImageView itv : views) {
					itv.setVisibility(View.GONE);
				}
				if (null != dashiTags && dashiTags.size() != 0) {
					paihang.setVisibility(View.VISIBLE);
					for (int i=0;i<dashiTags.size() && i < views.size();i++) {
						views.get(i).setImageResource(dashiTags.get(i).iconResId);
						views.get(i).setVisibility(View.VISIBLE);
						views.get(i).setTag(R.id.tag_data_first, dashiTags.get(i));
						views.get(i).setOnClickListener(MoreClickListener.newInstance( ActViewUserZhouYueBang.this));
					}
				}
			}
			// profitRate is parsed as a float and truncated to an int, and only a value above 0
			// shows the label, which uses the original text. "12.5" becomes 12 and shows "12.5%";
			// "0.8" becomes 0 and stays hidden; a non-number leaves -1 and hides it.
			if (!TextUtils.isEmpty(post.profitRate)) {
				int returnP = -1;
				try {
					returnP = (int) Float.parseFloat(post.profitRate);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (returnP > 0) {
					huibaolv.setVisibility(View.VISIBLE);
					huibaolv.setText(getString(R.string.format_huibaolv,  post.profitRate + "%"));
				} else {
					huibaolv.setVisibility(View.GONE);
				}
			} else {
				huibaolv.setVisibility(View.GONE);
			}
			title.setText("第" + post.issue + "期");
			// post.time must be a decimal long; it is passed to DateUtils.formatTimeSmart together
			// with the two format constants.
			time.setText(DateUtils.formatTimeSmart(Long.parseLong(post.time), DateUtils.FORMAT_DATETIME_MINUTE, DateUtils.FORMAT_MONTH_DAY_MINUTE));
			content.setText(post.content);
			if (TextUtils.isEmpty(post.content)) {
				content.setVisibility(View.GONE);
			} else {
				content.setVisibility(View.VISIBLE);
			}
			// The reward button only appears when the post's user has reward "1". Its click reads
			// the user back from the view tag and passes userPk2 and name2 to
			// ActDashangAmountSelect.
			View rewardLy = v.findViewById(R.id.action_reward);
			rewardLy.setTag(userInfo);
			ImageView rewardImage = (ImageView)v.findViewById(R.id.reward_img);
			if (null != userInfo && "1".equals(userInfo.reward)) {
				rewardLy.setVisibility(View.VISIBLE);
				rewardLy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent reward = new Intent();
						reward.setClass(ActViewUserZhouYueBang.this, ActDashangAmountSelect.class);
						UserInfo2 userInfo = (UserInfo2)v.getTag();
						reward.putExtra("toUpk", userInfo.userPk2);
        				reward.putExtra("toName", userInfo.name2);
        				startActivity(reward);
					}
				});
				rewardImage.setImageResource(R.drawable.item_user_reward_selector);
			} else {
				rewardLy.setVisibility(View.GONE);
				rewardLy.setOnClickListener(null);
				rewardImage.setImageResource(R.drawable.user_reward_1);
			}
			View zanLy = v.findViewById(R.id.action_zan);
			TextView zan = (TextView) v.findViewById(R.id.zan_count);
			ImageView zanImage = (ImageView)zanLy.findViewById(R.id.zan_img);
			zanLy.setTag(post);
			// Action type 1 already marked done locally for this rid means the like cannot be
			// repeated: there is no listener and the highlighted icon and colour are shown.
			if ("1".equals(UserSession.getSocialActionState(1, post.rid))) {
				zanLy.setOnClickListener(null);
				zanImage.setImageResource(R.drawable.zan_1);
				zan.setTextColor(zanHighlightColor);
			} else {
				zanLy.setOnClickListener(zanClickListener);
				zanImage.setImageResource(R.drawable.zan_0);
				zan.setTextColor(textColorLevel2);
			}
			// Empty counts show "0" rather than an empty label.
			if (!TextUtils.isEmpty(post.goodTimes)) {
				zan.setText(post.goodTimes);
			} else {
				zan.setText("0");
			}
			View commentLy = v.findViewById(R.id.action_comment);
			TextView comment = (TextView) v.findViewById(R.id.comment_count);
			commentLy.setTag(post);
			if (!TextUtils.isEmpty(post.commentTimes)) {
				comment.setText(post.commentTimes);
			} else {
				comment.setText("0");
			}
			commentLy.setOnClickListener(commentClickListener);
			boolean mainPostCanHandle = true;
			boolean appendPostCanHandle = true;
			// payType "2" or "3" on the post or its first append marks paid content. Without
			// numbers, any paid part hides the action bar. Once numbers exist, matched can
			// keep the bar visible.
			if (("2".equals(post.payState) || "3".equals(post.payState))) {
				mainPostCanHandle = false;
			} 
			if (null != post.postAppends && post.postAppends.size() != 0) {
				Post append = post.postAppends.get(0);
				if ("2".equals(append.payState) || "3".equals(append.payState)) {
					appendPostCanHandle = false;
				} 
			}
			if (TextUtils.isEmpty(post.num)) {
				if (mainPostCanHandle && appendPostCanHandle) {
					commentLy.setOnClickListener(commentClickListener);
					actionPart.setVisibility(View.VISIBLE);
				} else {
					commentLy.setOnClickListener(null);
					actionPart.setVisibility(View.GONE);
				}
			} else {
				if ((mainPostCanHandle && appendPostCanHandle) || post.matched) {
					commentLy.setOnClickListener(commentClickListener);
					actionPart.setVisibility(View.VISIBLE);
				} else {
					// In this branch the comment listener set a few lines above stays attached,
					// even though the action part is hidden.
					actionPart.setVisibility(View.GONE);
				}
			}
			// A payState "2" post with no num shows only the pay button. Both icons, images,
			// image-pay part, row click, action part and append part are hidden. The button's
			// click reads only the plain tag and opens ActViewEggChangeRelative with the post's
			// JSON.
			if ("2".equals(post.payState) && TextUtils.isEmpty(post.num)){
				postActionView.setVisibility(View.GONE);
				postReportView.setVisibility(View.GONE);
				payPostBtnLy.setVisibility(View.VISIBLE);
				paryPostTips.setText(getString(R.string.format_pay_price_tag, post.price));
				payPostBtnLy.setTag(post);
				payPostBtnLy.setTag(R.id.tag_data_first, post.rid);
				payPostBtnLy.setTag(R.id.tag_data_second, post.rid);
				payPostBtnLy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IssueDetail post = (IssueDetail)v.getTag();
						Intent intent = new Intent();
						intent.setClass(ActViewUserZhouYueBang.this, ActViewEggChangeRelative.class);
						intent.putExtra("postinfo", post.toJson().toString());
						startActivity(intent);
					}
				});
				imgContainer.setVisibility(View.GONE);
				imgPayPart.setVisibility(View.GONE);
				v.setOnClickListener(null);
				v.findViewById(R.id.action_part_new).setVisibility(View.GONE);
				v.findViewById(R.id.appendPart).setVisibility(View.GONE);
			} else {
				payPostBtnLy.setVisibility(View.GONE);
				// The image-pay part shows only for a post that is not payState "3", has no num
				// and has imgPayState "2". payClickListener later reads only its plain tag, the
				// post.
				if (!"3".equals(post.payState) && TextUtils.isEmpty(post.num) && "2".equals(post.imgPayState)) {
					imgPayPart.setVisibility(View.VISIBLE);
					if ("2".equals(post.imgPayState)) { //规律
						payPartImage.setImageResource(R.drawable.img_pay_gui);
						payPartTv.setText(R.string.str_chakanguilv);
					} else if ("3".equals(post.imgPayState)) { //图字
						payPartImage.setImageResource(R.drawable.img_pay_tu);
						payPartTv.setText(R.string.str_chakantuzhi);
					}
					imgPayPart.setTag(post);
					imgPayPart.setTag(R.id.tag_data_first, post.rid);
					imgPayPart.setTag(R.id.tag_data_second, post.rid);
					imgPayPart.setTag(R.id.tag_data_third, post.imgPrice);
					imgPayPart.setTag(R.id.tag_data_forth, post.imgPayState);
					imgPayPart.setOnClickListener(payClickListener);
					imgContainer.setVisibility(View.GONE);
				} else {
					imgPayPart.setVisibility(View.GONE);
					// The first n slots show thumbnails and the rest of the eight become
					// INVISIBLE, keeping their space. With at most four images the second row,
					// slots 5 to 8, is GONE instead. Example: 3 images show slots 1 to 3, slot 4
					// invisible, 5 to 8 gone; 6 images show 1 to 6 and leave 7 and 8 invisible.
					if (null != post.thumbs && post.thumbs.size() != 0) {
						imgContainer.setVisibility(View.VISIBLE);
						for (int i = 0;i<post.thumbs.size();i++) {
							 ImageRef image = post.thumbs.get(i);
							imageViews.get(i).setVisibility(View.VISIBLE);
							appImageLoader.display(image.url, imageViews.get(i), appImageLoader.new DisplayOptions(R.drawable.no_image, -1, -1, image.etag));
						}
						for (int i = post.thumbs.size();i<8;i++) {
							imageViews.get(i).setVisibility(View.INVISIBLE);
						}
						if (post.thumbs.size() <= 4) {
							for (int i=4;i<8;i++) {
								imageViews.get(i).setVisibility(View.GONE);
							}
						}
					} else {
						imgContainer.setVisibility(View.GONE);
					}
					// Click targets follow post.images, the full list handed to the viewer, while
					// the pictures drawn come from post.thumbs. Each slot's tag_data_first is its
					// index.
					if (null != post.images) {
						for (int i=0;i< post.images.size();i++) {
							ImageView img = imageViews.get(i);
							img.setTag(post.images);
							img.setTag(R.id.tag_data_first, i);
							img.setOnClickListener(imageClickListener);
						}
					}
				}
			}
			/**
			 * SHOW_APPEND
			 */
			v.findViewById(R.id.appendPart).setVisibility(View.GONE);
			if (null != post.postAppends && post.postAppends.size() > 0) {
				// Only the first append is drawn; it uses the same pay, image-pay and thumbnail
				// rules as the main post, with its own eight slots.
				Post append = post.postAppends.get(0);
				v.findViewById(R.id.appendPart).setVisibility(View.VISIBLE);
				TextView appendTime = (TextView) v.findViewById(R.id.appendTime);
				TextView appendContent = (TextView) v.findViewById(R.id.appendContent);
				View appendPayBtnLy = v.findViewById(R.id.append_btn_pay);
				TextView payAppendTips = (TextView) v.findViewById(R.id.append_pay_desc);
				View imgAppendPart = v.findViewById(R.id.appendimgPayPart);
				ImageView payAppendImage = (ImageView) v.findViewById(R.id.appendimg_pay_img);
				TextView payAppendTv = (TextView) v.findViewById(R.id.appendimg_pay_tv);
				TableLayout imgAppendContainer = (TableLayout) v.findViewById(R.id.appendContainer);
				ImageView imgApp1 = (ImageView) v.findViewById(R.id.appendImg1);
				ImageView imgApp2 = (ImageView) v.findViewById(R.id.appendImg2);
				ImageView imgApp3 = (ImageView) v.findViewById(R.id.appendImg3);
				ImageView imgApp4 = (ImageView) v.findViewById(R.id.appendImg4);
				ImageView imgApp5 = (ImageView) v.findViewById(R.id.appendImg5);
				ImageView imgApp6 = (ImageView) v.findViewById(R.id.appendImg6);
				ImageView imgApp7 = (ImageView) v.findViewById(R.id.appendImg7);
				ImageView imgApp8 = (ImageView) v.findViewById(R.id.appendImg8);
				ArrayList<ImageView> imgAppViews = new ArrayList<ImageView>();
				imgAppViews.add(imgApp1);
				imgAppViews.add(imgApp2);
				imgAppViews.add(imgApp3);
				imgAppViews.add(imgApp4);
				imgAppViews.add(imgApp5);
				imgAppViews.add(imgApp6);
				imgAppViews.add(imgApp7);
				imgAppViews.add(imgApp8);
				appendTime.setText(DateUtils.formatTimeSmart(Long.parseLong(append.pubTime), DateUtils.FORMAT_DATETIME_MINUTE, DateUtils.FORMAT_MONTH_DAY_MINUTE));
				appendContent.setText(append.content);
				if (TextUtils.isEmpty(append.content)) {
					appendContent.setVisibility(View.GONE);
				} else {
					appendContent.setVisibility(View.VISIBLE);
				}
				// Here the pay button depends on the append's payState and the main post's num.
				// Its click sends both the post JSON and the append JSON to
				// ActViewEggChangeRelative.
				if ("2".equals(append.payState) && TextUtils.isEmpty(post.num)){
					appendPayBtnLy.setVisibility(View.VISIBLE);
					payAppendTips.setText(getString(R.string.format_pay_price_tag, append.price));
					appendPayBtnLy.setTag(append);
					appendPayBtnLy.setTag(R.id.tag_data_first, post.rid);
					appendPayBtnLy.setTag(R.id.tag_data_second, append.resourceId);
					appendPayBtnLy.setTag(R.id.tag_data_third, post);
					appendPayBtnLy.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Post append = (Post)v.getTag();
							IssueDetail post = (IssueDetail) v.getTag(R.id.tag_data_third);
							Intent intent = new Intent();
							intent.setClass(ActViewUserZhouYueBang.this, ActViewEggChangeRelative.class);
							intent.putExtra("postinfo", post.toJson().toString());
							intent.putExtra("appendinfo", append.toJson().toString());
							startActivity(intent);
							
						}
					});
					imgAppendPart.setVisibility(View.GONE);
					imgAppendContainer.setVisibility(View.GONE);
				} else {
					appendPayBtnLy.setVisibility(View.GONE);
					// This check uses the append's own num, unlike the pay-button check above,
					// which uses the post's num.
					if (!"3".equals(append.payState) && TextUtils.isEmpty(append.num) && "2".equals(append.imgPayState)) {
						imgAppendPart.setVisibility(View.VISIBLE);
						if ("2".equals(append.imgPayState)) { //规律
							payAppendImage.setImageResource(R.drawable.img_pay_gui);
							payAppendTv.setText(R.string.str_chakanguilv);
						} else if ("3".equals(append.imgPayState)) { //图字
							payAppendImage.setImageResource(R.drawable.img_pay_tu);
							payAppendTv.setText(R.string.str_chakantuzhi);
						}
						imgAppendPart.setTag(post);
						imgAppendPart.setTag(R.id.tag_data_first, post.rid);
						imgAppendPart.setTag(R.id.tag_data_second, append.resourceId);
						imgAppendPart.setTag(R.id.tag_data_third, append.imgPrice);
						imgAppendPart.setTag(R.id.tag_data_forth, append.imgPayState);
						imgAppendPart.setOnClickListener(payClickListener);
						imgAppendContainer.setVisibility(View.GONE);
					} else {
						imgAppendPart.setVisibility(View.GONE);
						if (null != append.thumbList && append.thumbList.size() != 0) {
							imgAppendContainer.setVisibility(View.VISIBLE);
							for (int i = 0;i<append.thumbList.size();i++) {
								ImageRef image = append.thumbList.get(i);
								imgAppViews.get(i).setVisibility(View.VISIBLE);
								appImageLoader.display(image.url, imgAppViews.get(i), appImageLoader.new DisplayOptions(R.drawable.no_image, -1, -1, image.etag));
							}
							for (int i = append.thumbList.size();i<8;i++) {
								imgAppViews.get(i).setVisibility(View.INVISIBLE);
							}
							if (append.thumbList.size() <= 4){
								for (int i=4;i<8;i++) {
									imgAppViews.get(i).setVisibility(View.GONE);
								}
							}
						} else {
							imgAppendContainer.setVisibility(View.GONE);
						}
						// The viewer opened from an append image gets append.thumbList itself,
						// with the tapped index.
						if (null != append.thumbList) {
							for (int i=0;i< append.thumbList.size();i++) {
								ImageView img = imgAppViews.get(i);
								img.setTag(append.thumbList);
								img.setTag(R.id.tag_data_first, i);
								img.setOnClickListener(imageClickListener);
							}
						}
					}
				}
			} else  {
				v.findViewById(R.id.append).setVisibility(View.GONE);
			}
			// The action and report icons stay only when the post's payState is "0" or "1" and the
			// first append, if any, is also "0" or "1"; any other state on either one hides both
			// icons.
			if ("0".equals(post.payState) || "1".equals(post.payState) ) {
				if (null != post.postAppends && post.postAppends.size() > 0) {
					Post append = post.postAppends.get(0);
					if("0".equals(append.payState) || "1".equals(append.payState)) {
					} else {
						postActionView.setVisibility(View.GONE);
						postReportView.setVisibility(View.GONE);
					}
				}
			} else {
				postActionView.setVisibility(View.GONE);
				postReportView.setVisibility(View.GONE);
			}
			return v;
		}
		
		/**
		 * Opens the profile of the UserInfo2 stored under the clicked view's tag_data_first; a
		 * view without one does nothing.
		 */
		private View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfo2 user = (UserInfo2)v.getTag(R.id.tag_data_first);
				if (null != user) {
					openUserProfile(user);
				}
			}
		};
		
		/**
		 * The issue row is drawn from the group's first post (see getItem): its issue number forms
		 * the label, and an empty num shows the fixed placeholder text instead of the numbers.
		 */
		private View getIssueView(ViewGroup parent, int position) {
			View convertView = inflater.inflate(R.layout.view_user_issue, parent, false);
			TextView issue = (TextView)convertView.findViewById(R.id.issue);
			TextView numbers = (TextView)convertView.findViewById(R.id.numbers);
			IssueDetail item = (IssueDetail)getItem(position);
			issue.setText("第" + item.issue + "期");
			if (TextUtils.isEmpty(item.num)) {
				numbers.setText("待开奖");
			} else {
				numbers.setText(item.num);
			}
			return convertView;
		}
		
		/**
		 * The header uses name2 and sex2, while post rows use name and sex. The head is sized from
		 * the width DeviceUtils reports at index 0, times 124/640: on a 1080-wide screen that
		 * gives 1080 * 124 / 640 = 209.25, so 209 pixels square.
		 */
		private View getHeaderView(ViewGroup parent) {
			View convertView = inflater.inflate(R.layout.view_user_zhou_yue_bang_head_part, parent, false);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			ImageView head = (ImageView) convertView.findViewById(R.id.head);
			ImageView vip = (ImageView) convertView.findViewById(R.id.isvip);
			TextView join = (TextView) convertView.findViewById(R.id.join_count);
			TextView win = (TextView) convertView.findViewById(R.id.match_count);
			TextView huibao = (TextView) convertView.findViewById(R.id.return_rate);
			int[] dimens = DeviceUtils.getScreenSize(ActViewUserZhouYueBang.this);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) head.getLayoutParams();
			params.width = (int)((double) dimens[0] * 124.0 / 640.0);
			params.height = (int)((double) dimens[0] * 124.0 / 640.0);
			name.setText(headerUser.name2);
			if ("2".equals(headerUser.sex2)) {
				name.setTextColor(femaleColor);
			} else {
				name.setTextColor(maleColor);
			}
			if (!TextUtils.isEmpty(headerUser.ossHead.url)) {
				// The activity's imageLoader draws this head, not the adapter's headImageLoader;
				// both were created with HEAD_CACHE.
				imageLoader.display(headerUser.ossHead.url, head, imageLoader.new DisplayOptions(R.drawable.default_head, -1, -1, headerUser.ossHead.etag));
			} else if (!TextUtils.isEmpty(headerUser.ossThumb.url)) {
				imageLoader.display(headerUser.ossThumb.url, head, imageLoader.new DisplayOptions(R.drawable.default_head, -1, -1, headerUser.ossThumb.etag));
			} else {
				head.setImageResource(R.drawable.default_head);
			}
			head.setTag(R.id.tag_data_first, headerUser);
			head.setOnClickListener(headClickListener);
			if ("1".equals(headerUser.isVip)) {
				final String vipLevel = headerUser.vipLevel;
				if ("0".equals(vipLevel)) {
					vip.setImageResource(R.drawable.vip1_0);
				} else if ("1".equals(vipLevel)) {
					vip.setImageResource(R.drawable.vip1_0);
				} else if ("2".equals(vipLevel)) {
					vip.setImageResource(R.drawable.vip2_0);
				} else if ("3".equals(vipLevel)) {
					vip.setImageResource(R.drawable.vip3_0);
				} else if ("4".equals(vipLevel)) {
					vip.setImageResource(R.drawable.vip4_0);
				}
				vip.setVisibility(View.VISIBLE);
				vip.setOnClickListener(VipClickListener.create(ActViewUserZhouYueBang.this));
				name.setTextColor(getResources().getColor(R.color.color_vip));
			} else {
				// A null plain tag on the head lets headClickListener open the header user's
				// profile.
				vip.setVisibility(View.GONE);
				head.setTag(null);
			}
			
			join.setText(headerUser.joinCount);
			win.setText(headerUser.joinCount);
			huibao.setText(headerUser.userId + "%");
			return convertView;
		}
		
	}
    
    /**
     * Requires login and a like not yet recorded for this rid. The like is marked done locally and
     * the count raised at once, for example "7" becomes "8" and an empty count becomes "1". The
     * new count is written back into the post so a redraw keeps it, and the listener is removed.
     * Action type 1 is then sent to the server; sendPostAction clears the local mark when the
     * request fails.
     */
    private View.OnClickListener zanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	if (!checkLogin()) {
        		return;
        	}
            IssueDetail post = (IssueDetail)v.getTag();
            final TextView zan = (TextView) v.findViewById(R.id.zan_count);
            final ImageView zanImage = (ImageView)v.findViewById(R.id.zan_img);
            if ("1".equals(UserSession.getSocialActionState(1, post.rid))) {
            	return;
            }
            UserSession.setSocialActionDone(1, post.rid);
            zanImage.setImageResource(R.drawable.zan_1);
            zan.setTextColor(getResources().getColor(R.color.comment_zan_highlight));
            zan.setText("" + ((TextUtils.isEmpty(post.goodTimes) ? 0 : Integer.parseInt(post.goodTimes)) + 1));
            post.goodTimes = zan.getText().toString();
            v.setOnClickListener(null);
            performPostAction(post, 1);
        }
    };
    
    /**
	 * 头像点击事件处理
	 */
	private View.OnClickListener headClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A plain tag of "vip" sends the tap to the VIP listener. Otherwise the UserInfo2 under
			// tag_data_first opens that user's profile.
			Object tag = v.getTag();
			if (null != tag) {
				if ("vip".equals((String)tag)) {
					VipClickListener.create(ActViewUserZhouYueBang.this).onClick(v);
					return;
				}
			}
			UserInfo2 user = (UserInfo2)v.getTag(R.id.tag_data_first);
			if (null != user) {
				openUserProfile(user);
			}
		}
	};
	
	/**
	 * Opens ActViewUser for the user's userPk2 with viewUserRequestCode; onActivityResult has no
	 * branch for that code.
	 */
	private void openUserProfile(UserInfo2 userInfo) {
		AnalyticsEvents.reportSlot101(this);
		Intent intent = new Intent();
		intent.setClass(this, ActViewUser.class);
		intent.putExtra("upk", userInfo.userPk2);
		ActViewUserZhouYueBang.this.startActivityForResult(intent, viewUserRequestCode);
	}
	
	/**
	 * Returns false after showing the login dialog, so callers must stop their action when it
	 * returns false.
	 */
	final boolean checkLogin() {
		if (UserSession.isLoggedIn()) {
			return true;
		} else {
			showLoginDialog();
			return false;
		}
	}
	
	private void showLoginDialog() {
		DialogUtils.showResTwoButtonDialog(this, R.string.dialog_tips, R.string.dlg_to_login_tips, R.string.dlg_btn_to_login, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openLogin();
			}
		}, R.string.cancel, null);
	}
	
	/**
	 * Opens ActLogin with a plain startActivity, so no result comes back to this screen.
	 */
	final void openLogin() {
		Intent intent = new Intent();
		intent.setClass(this, ActLogin.class);
		startActivity(intent);
	}

	private void startPurchase(TextTriple params) {
		if (!isStartingPurchase) {
			isStartingPurchase = true;
			// Only anonymous, buyRid and rid are copied into a fresh TextTriple, which the
			// worker thread then uses.
			final TextTriple request = new TextTriple();
			request.primaryText = params.primaryText;
			request.tertiaryText = params.tertiaryText;
			request.secondaryText = params.secondaryText;
			ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);
			new Thread(new Runnable() {
				@Override
				public void run() {
					doStartPurchase(request);
				}
			}).start();
		}
	}

	/**
	 * Same flow as startPurchase but guarded by isRequestingPurchase, and it ends in
	 * doRequestPurchase, which posts to buyPostPicUrl.
	 */
	private void requestPurchase(TextTriple params) {
		if (!isRequestingPurchase) {
			isRequestingPurchase = true;
			final TextTriple request = new TextTriple();
			request.primaryText = params.primaryText;
			request.tertiaryText = params.tertiaryText;
			request.secondaryText = params.secondaryText;
			ProgressDialogUtil.showProgressDialog(this, R.string.progress_title, R.string.progress_message_dealing);
			new Thread(new Runnable() {
				@Override
				public void run() {
					doRequestPurchase(request);
				}
			}).start();
		}
	}

	/**
	 * Sends primaryText as "anonymous", secondaryText as "rid" and tertiaryText as "buyRid". State
	 * "1" stores the returned "egg" value, defaulting to "0", in the saved current user, rebuilds
	 * the post from "result" and sends message 93. State "2" sends message 117 with the not-enough
	 * text, and other states send 94.
	 */
	private void doStartPurchase(TextTriple params) {
		try {
			JSONObject data = new JSONObject();
			data.put("upk", UserSession.getUserId());
			data.put("deviceType", "1");
			data.put("deviceId", DeviceUtils.getDeviceId(this));
			data.put("token", UserSession.getToken());
			data.put("anonymous", params.primaryText);
			data.put("rid", params.secondaryText);
			data.put("buyRid", params.tertiaryText);
			JSONObject jsonResult = HttpClient.request(ApiEndpoints.buyPostUrl(), "POST", data);
			String resultCode = JsonUtil.getStringOrDefault(jsonResult, "code", "-1");
			if ("200".equals(resultCode)) {
				JSONObject json = new JSONObject(JsonUtil.getStringOrDefault(jsonResult, "ret", "{}"));
				String state = JsonUtil.getStringOrDefault(json, "state", "0");
				if ("-1".equals(state)) {
					Message msg = Message.obtain();
					msg.what = 119;
					msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.login_code_error));
					handler.sendMessage(msg);
					return;
				}
				// The new balance is saved before the post is parsed, so it is kept even if
				// parsing "result" then throws and message 94 is sent.
				if ("1".equals(state)) {
					String egg = JsonUtil.getStringOrDefault(json, "egg", "0");
					UserInfo2 user = UserSession.getCurrentUser();
					user.egg = egg;
					UserSession.saveCurrentUser(user);
					IssueDetail post = new IssueDetail();
					JSONObject jsonPost = json.getJSONObject("result");
					if (!jsonPost.isNull("userinfo")) {
						post.user = new UserInfo2(jsonPost.getJSONObject("userinfo"));
					}
					if (!jsonPost.isNull("postinfo")) {
						post.parseFrom(jsonPost.getJSONObject("postinfo"));
						if (jsonPost.has("postappend")) {
							post.parsePostAppends(jsonPost.getJSONArray("postappend"));
						}
					}
					Message msg = Message.obtain();
					msg.what = 93;
					msg.obj = post;
					handler.sendMessage(msg);
				} else if ("2".equals(state)) {
					String tip = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.str_buy_post_egg_not_enough));
					Message msg = Message.obtain();
					msg.what = 117;
					msg.obj = tip;
					handler.sendMessage(msg);
				} else {
					String tip = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.request_failed_2));
					Message msg = Message.obtain();
					msg.what = 94;
					msg.obj = tip;
					handler.sendMessage(msg);
				}
			} else {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 94;
			msg.obj = getString(R.string.request_failed_2);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Same fields, states and messages as doStartPurchase; only the endpoint differs
	 * (buyPostPicUrl).
	 */
	private void doRequestPurchase(TextTriple params) {
		try {
			JSONObject data = new JSONObject();
			data.put("upk", UserSession.getUserId());
			data.put("deviceType", "1");
			data.put("deviceId", DeviceUtils.getDeviceId(this));
			data.put("token", UserSession.getToken());
			data.put("anonymous", params.primaryText);
			data.put("rid", params.secondaryText);
			data.put("buyRid", params.tertiaryText);
			JSONObject jsonResult = HttpClient.request(ApiEndpoints.buyPostPicUrl(), "POST", data);
			String resultCode = JsonUtil.getStringOrDefault(jsonResult, "code", "-1");
			if ("200".equals(resultCode)) {
				JSONObject json = new JSONObject(JsonUtil.getStringOrDefault(jsonResult, "ret", "{}"));
				String state = JsonUtil.getStringOrDefault(json, "state", "0");
				if ("-1".equals(state)) {
					Message msg = Message.obtain();
					msg.what = 119;
					msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.login_code_error));
					handler.sendMessage(msg);
					return;
				}
				if ("1".equals(state)) {
					String egg = JsonUtil.getStringOrDefault(json, "egg", "0");
					UserInfo2 user = UserSession.getCurrentUser();
					user.egg = egg;
					UserSession.saveCurrentUser(user);
					IssueDetail post = new IssueDetail();
					JSONObject jsonPost = json.getJSONObject("result");
					if (!jsonPost.isNull("userinfo")) {
						post.user = new UserInfo2(jsonPost.getJSONObject("userinfo"));
					}
					if (!jsonPost.isNull("postinfo")) {
						post.parseFrom(jsonPost.getJSONObject("postinfo"));
						if (jsonPost.has("postappend")) {
							post.parsePostAppends(jsonPost.getJSONArray("postappend"));
						}
					}
					Message msg = Message.obtain();
					msg.what = 93;
					msg.obj = post;
					handler.sendMessage(msg);
				} else if ("2".equals(state)) {
					String tip = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.str_buy_post_egg_not_enough));
					Message msg = Message.obtain();
					msg.what = 117;
					msg.obj = tip;
					handler.sendMessage(msg);
				} else {
					String tip = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.request_failed_2));
					Message msg = Message.obtain();
					msg.what = 94;
					msg.obj = tip;
					handler.sendMessage(msg);
				}
			} else {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 94;
			msg.obj = getString(R.string.request_failed_2);
			handler.sendMessage(msg);
		}
	}
    
    /**
     * Runs sendPostAction on a new thread; called by the like listener and by handler case 29 with
     * the action from arg1.
     */
    private void performPostAction(final IssueDetail post, final int action) {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				sendPostAction(post, action);
			}
		}).start();
    }
    
    /**
     * Reads only the plain tag, the post, and opens ActViewEggChangeRelative with its JSON; the
     * other tags set on the view are not read here.
     */
    private View.OnClickListener payClickListener = new  View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ActViewUserZhouYueBang.this, ActViewEggChangeRelative.class);
			IssueDetail postInfo = (IssueDetail)v.getTag();
			intent.putExtra("postinfo", postInfo.toJson().toString());
			startActivity(intent);
		}
	};

    
    /**
     * Runs on a worker thread. State "1" saves the action locally. Any failure, including state
     * "-1" or a non-200 code, removes it again, except for action type 3. A non-null rspMsg is
     * always toasted through message 34. An exception removes the action too.
     */
    private void sendPostAction(IssueDetail post, int actionType) {
		try {
			JSONObject data = new JSONObject();
			data.put("upk", UserSession.getUserId());
			data.put("deviceType", "1");
			data.put("deviceId", DeviceUtils.getDeviceId(this));
			data.put("token", UserSession.getToken());
			data.put("rid", post.rid);
			// The action type is sent as a decimal string, so action 1 goes out as "1".
			data.put("actionType", "" + actionType);
			JSONObject jsonResult = HttpClient.request(ApiEndpoints.setPostEvaluateCountUrl(), "POST", data);
			String resultCode = JsonUtil.getStringOrDefault(jsonResult, "code", "-1");
			if ("200".equals(resultCode)) {
				JSONObject json = new JSONObject(JsonUtil.getStringOrDefault(jsonResult, "ret", "{}"));
				String state = JsonUtil.getStringOrDefault(json, "state", "0");
				if ("-1".equals(state)) {
					if (actionType != 3) {
						UserSession.clearSocialAction(actionType, post.rid);
					}
					Message msg = Message.obtain();
					msg.what = 119;
					msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg", getString(R.string.login_code_error));
					handler.sendMessage(msg);
					return;
				}
				// On success the action is marked done again, which keeps the local state set by
				// the like listener.
				if ("1".equals(state)) {
					UserSession.setSocialActionDone(actionType, post.rid);
				} else {
					if (actionType != 3) {
						UserSession.clearSocialAction(actionType, post.rid);
					}
				}
				if (!json.isNull("rspMsg")) {
					Message msg = Message.obtain();
					msg.what = 34;
					msg.obj = json.getString("rspMsg");
					handler.sendMessage(msg);
				}
			} else {
				if (actionType != 3) {
					UserSession.clearSocialAction(actionType, post.rid);
				}
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (actionType != 3) {
				UserSession.clearSocialAction(actionType, post.rid);
			}
		}
	}

    /**
     * Sends action type 1 for the post only when checkLogin passes; otherwise the login dialog is
     * shown.
     */
    private void runPostTaskIfLogin(IssueDetail post) {
    	if (checkLogin()) {
    		runPostTask(post);
    	}
    }

    protected void runPostTask(final IssueDetail post) {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				sendPostAction(post, 1);
			}
		}).start();
    }
    
    private void runPostRefreshTask(final IssueDetail post) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				
			}
		}).start();
	}

    /**
     * Same as updatePost: the adapter replaces the row whose rid matches and redraws only when it
     * found one.
     */
    protected void refreshPost(IssueDetail post) {
    	adapter.updatePostItem(post);
    }
}
