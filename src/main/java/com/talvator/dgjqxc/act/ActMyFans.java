/*
 * Lists the fans of one user (the one passed as the "upk" extra, or the signed-in user) and lets
 * the viewer search, sort, refresh, page and follow or unfollow each fan. Button taps, text edits
 * and pull gestures become FansHandler messages on the main thread. That thread starts a worker
 * thread, which calls fetchFans or searchFansRemote and sends the result back as a message for the
 * adapter to apply. The loading flag allows one list request at a time, and pendingKeyword holds
 * the one asked for meanwhile. The field keyword records whether the rows now shown came from a
 * search, so that paging continues the same query.
 */
package com.talvator.dgjqxc.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvator.common.components.stay.pull.lib.PullRefreshListeners;
import com.talvator.common.components.stay.pull.lib.PullToRefreshListView;
import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.UserInfo2;
import com.talvator.lottery.bean.VipClickListener;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的粉丝、好友关注
 *
 */
public class ActMyFans extends BaseActvity {
    /**
     * Popup for choosing the sort order. It is built in onCreate and opened from the menu_right3
     * button.
     */
    SortFilterMenu sortMenu;
    /**
     * Written by worker threads after a successful response: set to "" by fetchFans and to the
     * search key by searchFansRemote. The main thread reads it when paging. The volatile modifier
     * makes the worker's write visible to the main thread.
     */
    volatile String keyword = "";

    /**
     * Pull-to-refresh wrapper. Its refresh and load-more gestures send FansHandler messages, and
     * each result message calls onRefreshComplete to stop the indicator.
     */
    private PullToRefreshListView pullToRefreshList;
    /**
     * Inner list view of pullToRefreshList. It holds the adapter and the empty view.
     */
    private ListView listView;

    /**
     * Holds the rows shown. It is replaced on first-page results and appended to on page results.
     */
    FansAdapter adapter;

    /**
     * Request code passed to startActivityForResult in openLogin and checked again in
     * onActivityResult.
     */
    private final static int REQUEST_LOGIN = 1;
    /**
     * User whose fans are listed. It is sent as infoUpk for the plain list and as toUpk for
     * searches. It is null until onCreate resolves it.
     */
    private String targetUpk = null;

    /**
     * Created along with the activity instance, so it is bound to the main thread's looper. All
     * adapter and progress updates therefore run on that thread.
     */
    FansHandler handler = new FansHandler(this);
    
    /**
     * Being static, it holds no hidden reference to the activity. The weak reference means
     * messages still queued after the activity is gone do not keep it alive; they are dropped once
     * get() returns null.
     */
    static class FansHandler extends Handler{

        /**
         * The LOAD_ codes ask the main thread to start work. The FINISHED and FAILED codes carry
         * worker results back. The last two report a non-200 HTTP code or a state of "-1".
         */
        static final int LOAD_FANS_LIST = 4;
        static final int LOAD_FANS_LIST_FINISHED = 5;
        static final int LOAD_FANS_LIST_FAILED = 6;
        static final int LOAD_MORE_FANS_LIST = 7;
        static final int LOAD_MORE_FANS_LIST_FINISHED = 8;

        static final int WARN_BACK_TO_LOGIN = 118;
        static final int LOGIN_FAILED = 119;

        WeakReference<ActMyFans> activityRef;

        FansHandler(ActMyFans activity) {
            activityRef = new WeakReference<ActMyFans>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActMyFans a = activityRef.get();
            if (a == null)
                return;
            switch (msg.what) {
            // keyword is set after a search succeeds and cleared after the plain list loads, so
            // paging continues what is shown. While it is empty, paging continues the plain list.
            case LOAD_MORE_FANS_LIST:        	
            	if (TextUtils.isEmpty(a.keyword)) {
            		a.loadMoreFans();	
            	}
            	else{
            		a.searchMoreFans();	
            	}                
                break;
            // obj is null when the message came from sendEmptyMessage, as with first load,
            // pull-down refresh and return from login. In those cases the plain list loads even if
            // the search box has text.
            case LOAD_FANS_LIST:
                if (msg.obj != null &&
                        !TextUtils.isEmpty((String) msg.obj)) {
                    a.searchFans((String)msg.obj);
                } else {
                    a.loadFans();
                }
                break;
            // obj is the list the worker built. It replaces all rows, so a new search or refresh
            // starts from its first page.
            case LOAD_FANS_LIST_FINISHED:
                if (msg.obj != null) {                    
                    final ArrayList<UserInfo2> data = (ArrayList<UserInfo2>)msg.obj;
                    a.adapter.setItems(data);
                }
                a.pullToRefreshList.onRefreshComplete();
                ProgressDialogUtil.dismissProgressDialog();
                break;
            // Sent on a failed state or on any exception in the worker. It stops the indicators
            // and shows a generic busy toast, leaving the rows unchanged.
            case LOAD_FANS_LIST_FAILED:
            	a.pullToRefreshList.onRefreshComplete();
                ProgressDialogUtil.dismissProgressDialog();
                ToastUtil.showToastResId(a, R.string.system_busy);
                break;
            // A page result. The rows are added after those shown, so the next page offset grows
            // with them.
            case LOAD_MORE_FANS_LIST_FINISHED:                             		
            	if (msg.obj != null) {                    
                    final ArrayList<UserInfo2> data = (ArrayList<UserInfo2>)msg.obj;                    
                    a.adapter.appendItems(data);
                }
            	a.pullToRefreshList.onRefreshComplete();
            	ProgressDialogUtil.dismissProgressDialog();
                break;
            // Sent when the HTTP code is not "200". Only obj's text is shown as a toast; the rows
            // stay as they were.
            case WARN_BACK_TO_LOGIN:
                a.pullToRefreshList.onRefreshComplete();
                ProgressDialogUtil.dismissProgressDialog();
                ToastUtil.showToastText(a, (String) msg.obj);
                break;
            // Sent when the response state is "-1". obj holds the server's rspMsg or a default
            // string, and the whole message is passed to the logout dialog.
            case LOGIN_FAILED:
                a.pullToRefreshList.onRefreshComplete();
                ProgressDialogUtil.dismissProgressDialog();
                UserSession.logoutWithDialog(a, msg);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Sort order sent as the sortType parameter on every list request. It is "2" initially, and
     * the popup's two items set "1" or "2".
     */
    String sortType = "2";

    /**
     * Does nothing when the same order is chosen again. Otherwise it reloads the first page using
     * the current search text, so a search stays in force under the new order. For example, "  ab
     * " becomes "ab" and runs a search, while blank text loads the plain list. sortType changes
     * before the message is sent, so the worker reads the new value.
     */
    final void setSortType(String newSort) {
        if (newSort.equals(sortType))
            return;
        final String q = ((EditText)findViewById(R.id.et_searchText))
                .getText().toString();
        sortType = newSort;
        Message msg = Message.obtain();
        msg.what = FansHandler.LOAD_FANS_LIST;
        msg.obj = q.trim();
        handler.sendMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfans);
        
        // A missing or empty "upk" extra falls back to the signed-in user, so targetUpk is only
        // null if UserSession.getUserId() returns null.
        if (this.getIntent().hasExtra("upk")) {
    		this.targetUpk = this.getIntent().getStringExtra("upk");
    	}
        
        if (TextUtils.isEmpty(targetUpk)) {
        	targetUpk = UserSession.getUserId();
        }
        
        TextView title = (TextView)findViewById(R.id.menu_title); 
        // Viewing one's own fans shows the own-fans title and the search bar. Viewing another
        // user's fans shows the other title and hides the search bar.
        if (UserSession.getUserId().equals(targetUpk)) {
        	title.setText(R.string.my_fans_title);
        	this.findViewById(R.id.search_tag).setVisibility(View.VISIBLE);
        }else{
        	title.setText(R.string.ta_fans_title);
        	this.findViewById(R.id.search_tag).setVisibility(View.GONE);
        }
              
        findViewById(R.id.btnMenuLeft)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        
        // Opens the separate search screen with followOrFans set. This is distinct from the
        // in-page search box below.
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActMyFans.this, ActSearchCircle.class);
				intent.putExtra("followOrFans", true);
				startActivity(intent);
			}
		});

        findViewById(R.id.menu_right3).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sortMenu.show();
			}
		});
        
        // Signed-out users get the login dialog instead. Otherwise it opens ActMyAtte for the
        // signed-in user's id, whichever user's fans are being shown.
        findViewById(R.id.menu_right2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (!UserSession.isLoggedIn()) {
					showLoginPrompt();
            		return;
            	}
				
				Intent intent = new Intent();
				intent.setClass(ActMyFans.this, ActMyAtte.class);
				intent.putExtra("followOrFans", true);
				intent.putExtra("upk",UserSession.getUserId());
				startActivity(intent);
			}
		});
        
        // Built here rather than at field time because init inflates views and looks up this
        // activity's views. sortType is still "2" at this point, so tag_2 is the one marked.
        sortMenu = new SortFilterMenu(ActMyFans.this,
                R.layout.menu_sort_filter,
                findViewById(R.id.menu_right3));

        adapter = new FansAdapter();
        pullToRefreshList = (PullToRefreshListView) findViewById(R.id.lv);
        pullToRefreshList.setOnRefreshListener(refreshListener);
        pullToRefreshList.setOnLoadMoreListener(loadMoreListener);
        listView = pullToRefreshList.getRefreshableView();
        listView.setAdapter(adapter);
        // Inflated with listView as the parent only for layout parameters; it is not attached to
        // it here.
        View emptyView= LayoutInflater.from(this).inflate(R.layout.searchcircle_empty, listView, false);
        
        listView.setEmptyView(emptyView);

        // This local variable shadows the keyword field; it only pre-fills the search box. The
        // watcher is added after this setText call, so pre-filling sends no request.
        String keyword = getIntent().getStringExtra("name");
       
        final EditText et = (EditText) findViewById(R.id.et_searchText);
        if (!TextUtils.isEmpty(keyword)) {
        	  et.setText(keyword);
        }
        
        // Delayed by 300 ms and posted through the same handler, so focus is requested after the
        // layout has been set up.
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				   ActMyFans.this.findViewById(R.id.search_edittext).setFocusable(true);
				   ActMyFans.this.findViewById(R.id.search_edittext).requestFocus();         
			}
		}, 300);       
        
        
        et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit asks for a fresh first page. An edit made while a request is running is
				// loaded after it ends.
				Message msg = Message.obtain();
				msg.what = FansHandler.LOAD_FANS_LIST;
				msg.obj = et.getText().toString().trim();
				handler.sendMessage(msg);
			}
		});

        // First load with no obj, which takes the plain-list path in handleMessage.
        handler.sendEmptyMessage(FansHandler.LOAD_FANS_LIST);
    }

    /**
     * Pull-down refresh always asks for the plain first page, with no search text, which also
     * resets keyword to "" on success.
     */
    private final PullRefreshListeners.OnRefreshListener refreshListener =
            new PullRefreshListeners.OnRefreshListener() {
        @Override
        public void onRefresh() {
            handler.sendEmptyMessage(FansHandler.LOAD_FANS_LIST);
        }
    };

    /**
     * Pull-up goes through LOAD_MORE_FANS_LIST, where keyword decides between loadMoreFans and
     * searchMoreFans.
     */
    private final PullRefreshListeners.OnRefreshListener loadMoreListener =
            new PullRefreshListeners.OnRefreshListener() {
        @Override
        public void onRefresh() {
            handler.sendEmptyMessage(FansHandler.LOAD_MORE_FANS_LIST);
        }
    };

    /**
     * One instance of each listener is shared by all rows. Each reads its user from the tag on the
     * clicked view.
     */
    private final View.OnClickListener followListener =
            new FollowClickListener();

    private final View.OnClickListener unfollowListener =
            new UnfollowClickListener();

    private final View.OnClickListener loginPromptListener =
            new LoginPromptListener();

    /**
     * Allows one list request at a time. It is set on the main thread and cleared there after the
     * result message has been posted. A first-page or search request made while it is set runs
     * after the current one ends; other requests are ignored.
     */
    boolean loading = false;
    /**
     * The first-page request waiting for the current one to end. null means none is waiting, ""
     * means the plain list, and any other value is a search key. Only the latest is kept: typing
     * "a" then "ab" during one request runs only the "ab" search afterwards.
     */
    private String pendingKeyword = null;

    /**
     * Fetches the first page from offset "0". If a request is already running, it records "" so
     * the plain list loads once that request ends.
     */
    private void loadFans() {
        if (!loading) {
            loading = true;
            ProgressDialogUtil.showProgressDialog(ActMyFans.this,
                    R.string.progress_title,
                    R.string.progress_message_dealing);
            // fetchFans sends its result message before finishLoading posts its runnable. Both go
            // to the same queue in that order, so the result is applied before loading is cleared.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchFans("0",
                    		FansHandler.LOAD_FANS_LIST_FINISHED,
                    		FansHandler.LOAD_FANS_LIST_FAILED);
                    finishLoading();
                }
            }).start();
        } else {
            pendingKeyword = "";
        }
    }
    
    /**
     * Same as loadFans, but it calls the search endpoint with key. When busy, it records key in
     * place of any earlier waiting request.
     */
    private void searchFans(final String key) {
        if (!loading) {
            loading = true;
            ProgressDialogUtil.showProgressDialog(ActMyFans.this,
                    R.string.progress_title,
                    R.string.progress_message_dealing);
            new Thread(new Runnable() {
                @Override
                public void run() {
                	searchFansRemote("0",
                			key,
                    		FansHandler.LOAD_FANS_LIST_FINISHED,
                    		FansHandler.LOAD_FANS_LIST_FAILED);
                    finishLoading();
                }
            }).start();
        } else {
            pendingKeyword = key;
        }
    }  

    /**
     * Called on a worker thread when its request is done. Clears the loading flag on the main
     * thread and then runs the search or first page asked for meanwhile, if any.
     */
    private void finishLoading() {
        // Clearing loading on the main thread keeps every read and write of it on that thread. The
        // waiting request goes back through LOAD_FANS_LIST, so "" loads the plain list and any
        // other value runs a search.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                String next = pendingKeyword;
                pendingKeyword = null;
                if (next != null) {
                    Message msg = Message.obtain();
                    msg.what = FansHandler.LOAD_FANS_LIST;
                    msg.obj = next;
                    handler.sendMessage(msg);
                }
            }
        });
    }
    

    /**
     * The offset is the adapter's current row count, read on the worker thread. For example, 20
     * rows shown sends count "20", and the result is appended.
     */
    private void loadMoreFans() {
        if (!loading) {
            loading = true;
            ProgressDialogUtil.showProgressDialog(ActMyFans.this,
                    R.string.progress_title,
                    R.string.progress_message_dealing);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchFans(String.valueOf(adapter.getCount()),
                    		FansHandler.LOAD_MORE_FANS_LIST_FINISHED,
                    		FansHandler.LOAD_FANS_LIST_FAILED);
                    finishLoading();
                }
            }).start();
        }
    }
    
    /**
     * Pages with the key of the last successful search, held in keyword, not with the text now in
     * the box.
     */
    private void searchMoreFans() {
        if (!loading) {
            loading = true;
            ProgressDialogUtil.showProgressDialog(ActMyFans.this,
                    R.string.progress_title,
                    R.string.progress_message_dealing);
            new Thread(new Runnable() {
                @Override
                public void run() {
                	searchFansRemote(adapter.getCount()+"",
                			keyword,
                    		FansHandler.LOAD_MORE_FANS_LIST_FINISHED,
                    		FansHandler.LOAD_FANS_LIST_FAILED);
                    finishLoading();
                }
            }).start();
        }
    }
    

    /**
     * Runs on a worker thread and sends one message per call. A non-200 code sends
     * WARN_BACK_TO_LOGIN; state "-1" sends LOGIN_FAILED; state "1" sends success with the parsed
     * rows; any other state, or any exception while requesting or parsing, sends failed. offset
     * travels as the "count" parameter.
     */
    final void fetchFans(
    		String offset, int success, int failed) {

        final Message msg = Message.obtain();
        String ret = "";
        try {
            JSONObject params = new JSONObject();
            params.put("upk", UserSession.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserSession.getToken());
            params.put("infoUpk", targetUpk);
            params.put("count", offset);
            params.put("sortType", sortType);
            
            JSONObject result = HttpClient.request(
                    ApiEndpoints.getFansListUrl(),
                    "POST", params);
            
            // A missing code defaults to "-1", which takes the non-200 branch.
            String code = JsonUtil.getStringOrDefault(result, "code", "-1");
            if ("200".equals(code)) {
                ret = JsonUtil.getStringOrDefault(result, "ret", "{}");
                JSONObject json = new JSONObject(ret);
                // A missing state defaults to "0", which is neither "-1" nor "1", so it is
                // reported as failed.
                String state = JsonUtil.getStringOrDefault(json, "state", "0");
                if ("-1".equals(state)) {
                    msg.what = FansHandler.LOGIN_FAILED;
                    msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg",
                            getString(R.string.login_code_error));
                    handler.sendMessage(msg);
                } else if ("1".equals(state)) {
                	// A missing data field parses as "[]", which gives an empty list that is still
                	// delivered as success. For a first page, this empties the rows.
                	JSONArray jarray = new JSONArray(JsonUtil.getStringOrDefault(json, "data", "[]"));
                	int len = jarray.length();
                	ArrayList<UserInfo2> pdata = new ArrayList<UserInfo2>();
                	for(int i = 0; i < len; i++) {
                		pdata.add(new UserInfo2(jarray.getJSONObject(i)));                	
                	}

                	// Cleared before the message is sent, so any paging that follows continues the
                	// plain list.
                	keyword = "";
                    msg.what = success;
                    msg.obj = pdata;
                    handler.sendMessage(msg);

                } else {
                    msg.what = failed;
                    handler.sendMessage(msg);
                }
            } else {
            	msg.what = FansHandler.WARN_BACK_TO_LOGIN;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
        	e.printStackTrace();
            msg.what = failed;
            handler.sendMessage(msg);
        }
    }
    
    //远程搜索用户
    final void searchFansRemote(String offset, String key, int success, int failed) {

        final Message msg = Message.obtain();
        String ret = "";
        try {
            JSONObject params = new JSONObject();
            params.put("upk", UserSession.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserSession.getToken());
            params.put("toUpk", targetUpk);
            params.put("keyword", key);
            params.put("count", offset+"");
            params.put("sortType", sortType);
            
            JSONObject result = HttpClient.request(
                    ApiEndpoints.queryFansListUrl(),
                    "POST", params);
            
            String code = JsonUtil.getStringOrDefault(result, "code", "-1");
            if ("200".equals(code)) {
                ret = JsonUtil.getStringOrDefault(result, "ret", "{}");
                JSONObject json = new JSONObject(ret);
                String state = JsonUtil.getStringOrDefault(json, "state", "0");
                if ("-1".equals(state)) {
                    msg.what = FansHandler.LOGIN_FAILED;
                    msg.obj = JsonUtil.getStringOrDefault(json, "rspMsg",
                            getString(R.string.login_code_error));
                    handler.sendMessage(msg);
                } else if ("0".equals(state)) {                   
                    // Sends its own empty message, so the Message obtained at the start of this
                    // method is not used on this path.
                    handler.sendEmptyMessage(failed);
                } else { 
                	ArrayList<UserInfo2> pdata = new ArrayList<UserInfo2>();
                	// A missing or JSON-null data field gives an empty list, still sent as
                	// success.
                	if (json.has("data") && !json.isNull("data")) {
                		JSONArray jarray = json.getJSONArray("data");
                    	int len = jarray.length();
                    	for(int i = 0; i < len; i++) {
                    		pdata.add(new UserInfo2(jarray.getJSONObject(i)));                	
                    	}
                	}
                	// Records the key so that later pull-up paging continues this search.
                	keyword = key;
                    msg.what = success;
                    msg.obj = pdata;
                    handler.sendMessage(msg);
                } 

            } else {
                msg.what = FansHandler.WARN_BACK_TO_LOGIN;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
        	e.printStackTrace();
            msg.what = failed;
            handler.sendMessage(msg);
        }
    }
    

    /**
     * Drop-down popup anchored to menu_right3. Picking an item relabels the button, closes the
     * popup and passes the order to setSortType.
     */
    class SortFilterMenu {
        private PopupWindow popupWindow;
        private LayoutInflater inflater;
        private View anchor;
        private int layoutResId;
        View contentView;
        private Context context;

        public SortFilterMenu(Context context, int layoutResId,
                View anchor) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.anchor = anchor;

        init();
    }
        public void init() {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           
            // The container is passed only to resolve layout parameters; the view is not attached
            // to it.
            contentView = inflater.inflate(layoutResId,
                    (ViewGroup) ActMyFans.this
                            .findViewById(R.id.container), false);
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            
            // Runs once, at construction, so the mark reflects sortType at that time. Later picks
            // relabel menu_right3 but do not move these tags.
            if ("1".equals(sortType)) {
            	contentView.findViewById(R.id.tag_1).setVisibility(View.VISIBLE);
            }else if("2".equals(sortType)){
            	contentView.findViewById(R.id.tag_2).setVisibility(View.VISIBLE);
            }
            
            // Sets the order to "1" and labels the button with filter_1. The popup is closed
            // before the reload message is sent.
            contentView.findViewById(R.id.item_1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	((TextView)ActMyFans.this.findViewById(R.id.menu_right3)).setText(R.string.filter_1);
                        	dismiss();
                        	ActMyFans.this.setSortType("1");                            
                        }
                    });
            // Sets the order to "2" and labels the button with filter_3.
            contentView.findViewById(R.id.item_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	((TextView)ActMyFans.this.findViewById(R.id.menu_right3)).setText(R.string.filter_3);
                	dismiss();
                	ActMyFans.this.setSortType("2");                   
                }
            });
            
            // Tapping tag_3 only closes the popup, leaving the order unchanged.
            contentView.findViewById(R.id.tag_3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {                	
                	dismiss();
                }
            });

        }

        /**
         * The isShowing check keeps repeated taps from opening the popup twice.
         */
        public void show() {
            if (!popupWindow.isShowing()) {
                popupWindow.showAsDropDown(anchor, 0, 0);
                popupWindow.update();
            }

        }

        /**
         * Checks for null and for showing, so it can be called from item clicks whatever the
         * state.
         */
        public void dismiss() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

        }

    }
    
    
    /**
     * Started for a result so that onActivityResult can reload the list after a successful login.
     */
    final void openLogin() {
        Intent intent = new Intent();
        intent.setClass(ActMyFans.this, ActLogin.class);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * Only a successful login reloads, and it loads the plain first page. Other request codes and
     * results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN &&
                resultCode == RESULT_OK) {
            handler.sendEmptyMessage(FansHandler.LOAD_FANS_LIST);
        }
    }

    /**
     * Reports this page to WebUtils under the label "myFans-ActMyFans", calling markLoad on resume
     * and markClick on pause.
     */
    @Override
     protected void onResume() {
      super.onResume();
      WebUtils.markLoad((Context) this, "myFans-ActMyFans");
    }

    @Override
     protected void onPause() {
      super.onPause();
      WebUtils.markClick((Context) this, "myFans-ActMyFans");
    }

    /**
     * Ignores taps less than 600 ms after the last accepted one, with the time stored under its
     * own tag key. For example, taps at 1000, 1400 and 1700 ms: 1400 is ignored (400 ms since the
     * last accepted tap), and 1700 passes (700 ms since 1000), because ignored taps do not update
     * the stored time.
     */
    class LoginPromptListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Long lastClickTime = (Long)v.getTag(
                    R.id.tag_data_last_time);
            if (lastClickTime != null) {
                if (System.currentTimeMillis() -
                        lastClickTime < 600) {
                    return;
                }
            }
            v.setTag(R.id.tag_data_last_time,
                    System.currentTimeMillis());

            showLoginPrompt();
        }
    }

    /**
     * Shares the 600 ms limit used by LoginPromptListener. It also refuses to follow oneself,
     * comparing the row's userPk2 with the signed-in id.
     */
    class FollowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // This keyed tag is separate from the plain tag, which holds the row's UserInfo2.
            // Follow and unfollow share the key, so the delay also applies when the button
            // switches between them.
            Long lastClickTime = (Long)v.getTag(
                    R.id.tag_data_first);
            if (lastClickTime != null) {
                if (System.currentTimeMillis() -
                        lastClickTime < 600) {
                    return;
                }
            }
            v.setTag(R.id.tag_data_first,
                    System.currentTimeMillis());
            // The row's UserInfo2, set on the button in getView. A null tag leaves the click with
            // no effect.
            UserInfo2 user = (UserInfo2)v.getTag();
            if (user != null) {
                if (UserSession.getUserId().equals(user.userPk2)) {
                    ToastUtil.showToastResId(ActMyFans.this,
                            R.string.msg_not_self_att);
                } else {
                    new FollowTask().execute(user);
                }
            }
        }
    }

    /**
     * Same throttle as FollowClickListener, but without the self check, and it starts
     * UnfollowTask.
     */
    class UnfollowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Long lastClickTime = (Long)v.getTag(
                    R.id.tag_data_first);
            if (lastClickTime != null) {
                if (System.currentTimeMillis() -
                        lastClickTime < 600) {
                    return;
                }
            }
            v.setTag(R.id.tag_data_first,
                    System.currentTimeMillis());
            UserInfo2 user = (UserInfo2)v.getTag();
            if (user != null) {
                new UnfollowTask().execute(user);
            }
        }
    }

    /**
     * The confirm button opens the login screen. Cancel has no listener, so it only closes the
     * dialog.
     */
    private void showLoginPrompt() {
        DialogUtils.showResTwoButtonDialog(ActMyFans.this,
                R.string.dialog_tips,
                R.string.dlg_to_login_tips,
                R.string.dlg_btn_to_login,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        openLogin();
                    }
                }, R.string.cancel, null);
    }

    /**
     * The request runs in doInBackground and the UI update runs in onPostExecute on the main
     * thread. A null result means the follow failed.
     */
    class FollowTask extends
            AsyncTask<UserInfo2, String, UserInfo2> {
        @Override
        protected UserInfo2 doInBackground(UserInfo2... params) {
            return followUser(params);
        }

        @Override
        protected void onPostExecute(UserInfo2 user) {
            onFollowResult(user);
        }

        /**
         * Sends actionType "1" for the row's user. It returns the same object on state "1" and
         * null otherwise. A missing code defaults to "{}", which is not "200". A missing state
         * makes getString throw, which the catch turns into null.
         */
        protected UserInfo2 followUser(UserInfo2... param) {
            String ret;
            JSONObject params = new JSONObject();
            try {
                params.put("upk", UserSession.getUserId());
                params.put("deviceType", "1");
                String imei = DeviceUtils.getDeviceId(ActMyFans.this);
                params.put("deviceId", imei);
                params.put("token", UserSession.getToken());
                params.put("toUpk", param[0].userPk2);
                params.put("actionType", "1");
                JSONObject json = HttpClient.request(ApiEndpoints.modifyAttsUrl(),
                        "POST", params);
                String code = JsonUtil.getStringOrDefault(json, "code", "{}");
                if ("200".equals(code)) {
                    ret = JsonUtil.getStringOrDefault(json, "ret", "{}");
                    JSONObject jsonRet = new JSONObject(ret);
                    String state = jsonRet.getString("state");
                    if ("1".equals(state)) {
                        // param[0] is the row's own UserInfo2 taken from the button tag, so these
                        // writes change the shown item directly. onFollowResult then refreshes the
                        // row by upk.
                        param[0].rel = "1";
                        // A null or empty count becomes "1". "7" becomes "8". A non-numeric count
                        // throws, so null is returned and the failure toast is shown.
                        String fans = param[0].fans;
                        String currentFans;
                        if (TextUtils.isEmpty(fans)) {
                        	currentFans = "1";
                        } else {
                            int newFans = Integer.parseInt(fans) + 1;
                            currentFans = newFans + "";
                        }
                        param[0].fans = currentFans;
                        return param[0];
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread. updateFollowState redraws the rows, and the row shows the new
         * fan count because the list holds the same object.
         */
        protected void onFollowResult(UserInfo2 user) {
            ProgressDialogUtil.dismissProgressDialog();
            if (user != null) {
            	 AnalyticsEvents.reportAction(ActMyFans.this,"关注");
                user.rel = "1";
                adapter.updateFollowState(user);
                ToastUtil.showToastResId(ActMyFans.this,
                        R.string.att_action_att_success);
            } else {
                ToastUtil.showToastResId(ActMyFans.this,
                        R.string.att_action_fail);
            }
        }
    }

    class UnfollowTask extends
            AsyncTask<UserInfo2, String, UserInfo2> {
        @Override
        protected UserInfo2 doInBackground(UserInfo2... params) {
            return unfollowUser(params);
        }

        @Override
        protected void onPostExecute(UserInfo2 user) {
            onUnfollowResult(user);
        }

        /**
         * Mirror of followUser with actionType "0". On state "1" it clears the relation and lowers
         * the fan count by one.
         */
        protected UserInfo2 unfollowUser(UserInfo2... params) {
            String ret;
            JSONObject param = new JSONObject();
            try {
                param.put("upk", UserSession.getUserId());
                param.put("deviceType", "1");
                String imei = DeviceUtils.getDeviceId(ActMyFans.this);
                param.put("deviceId", imei);
                param.put("token", UserSession.getToken());
                param.put("toUpk", params[0].userPk2);
                param.put("actionType", "0");
                JSONObject json = HttpClient.request(ApiEndpoints.modifyAttsUrl(), "POST", param);
                String code = JsonUtil.getStringOrDefault(json, "code", "{}");
                if ("200".equals(code)) {
                    ret = JsonUtil.getStringOrDefault(json, "ret", "{}");
                    JSONObject jsonRet = new JSONObject(ret);
                    String state = jsonRet.getString("state");
                    if ("1".equals(state)) {
                        params[0].rel = "0";
                        String fans = params[0].fans;
                        String currentFans;
                        // A null or empty count becomes "0". "0" would become -1 and is held at 0,
                        // while "5" becomes "4".
                        if (TextUtils.isEmpty(fans)) {
                        	currentFans = "0";
                        } else {
                            int newFans = Integer.parseInt(fans) - 1;
                            if (newFans < 0) {
                                newFans = 0;
                            }
                            currentFans = newFans + "";
                        }
                        params[0].fans = currentFans;
                        return params[0];
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread. It dismisses the dialog shown in onPreExecute, then refreshes
         * the row or shows the failure toast.
         */
        protected void onUnfollowResult(UserInfo2 user) {
            ProgressDialogUtil.dismissProgressDialog();
            if (user != null) {
            	 AnalyticsEvents.reportAction(ActMyFans.this,"取消关注");
                user.rel = "0";
                adapter.updateFollowState(user);
                ToastUtil.showToastResId(ActMyFans.this,
                        R.string.att_action_un_att_success);
            } else {
                ToastUtil.showToastResId(ActMyFans.this,
                        R.string.att_action_fail);
            }
        }

        /**
         * Runs on the main thread before doInBackground, so the progress dialog is up while the
         * request runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogUtil.showProgressDialog(ActMyFans.this,
            		R.string.progress_title,
                    R.string.progress_message_dealing);
        }
    }

   /**
    * Row click. It uses the same 600 ms tag-key throttle on the row view, then opens the user's
    * page with their upk, name and, if present, the thumbnail URL. The row's plain tag is set in
    * getView and is null for positions out of range.
    */
   private final View.OnClickListener itemClickListener =
            new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Long lastClickTime = (Long)v.getTag(R.id.tag_data_first);
            if (lastClickTime != null) {
                if (System.currentTimeMillis() - lastClickTime < 600) {
                    return;
                }
            }
            v.setTag(R.id.tag_data_first, System.currentTimeMillis());
            UserInfo2 user = (UserInfo2) v.getTag();
            if (user != null) {           	
            	 Intent intent = new Intent();
                 intent.setClass(ActMyFans.this, ActViewUser.class);                 
                 intent.putExtra("upk", user.userPk2);
                 intent.putExtra("nickName", user.name2);   
                 if (user.ossThumb != null) {
                	 intent.putExtra("headSer", user.ossThumb.url);   
                 }                                 
                 startActivity(intent);
            }
        }
    };

    /**
     * Holds the rows for the list. setItems and appendItems are called from the handler on the
     * main thread, while getCount is also read from worker threads to compute paging offsets.
     */
    class FansAdapter extends BaseAdapter {
        /**
         * Loads avatars using the head-image cache type.
         */
        ImageLoader imageLoader = new ImageLoader(ActMyFans.this,
                AppConstants.CacheType.HEAD_CACHE);

        ArrayList<UserInfo2> items = new ArrayList<UserInfo2>();

        LayoutInflater inflater = LayoutInflater.from(ActMyFans.this);

        public FansAdapter() {
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids change when rows are replaced.
            return position;
        }

        @Override
        public int getCount() {
        	if (items == null) {
        		return 0;
        	}
            return items.size();
        }

        /**
         * Copies the given rows into the adapter's own list, replacing everything. The handler
         * checks for null before calling it.
         */
        public void setItems(ArrayList<UserInfo2> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
        
        public void appendItems(ArrayList<UserInfo2> list) {
            items.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Returns null for positions out of range instead of throwing. getView then leaves the
         * recycled views as they were.
         */
        public UserInfo2 getItemAt(int pos) {
            if ((pos < 0) || (pos >= items.size())) {
                return null;
            }
            return items.get(pos);
        }

        /**
         * Recycles convertView. Each attribute is set in both branches of its check, so a reused
         * row does not keep the previous user's visibility, colour or button.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View convertView = view;
            if (convertView == null) {
                convertView =
                        inflater.inflate(R.layout.my_fans_item, viewGroup, false);
            }          

            TextView name = (TextView) convertView.findViewById(R.id.name);
            ImageView isvip = (ImageView) convertView.findViewById(R.id.isvip);
            ImageView isdaren = (ImageView) convertView.findViewById(R.id.isdaren);
            ImageView isdashi = (ImageView) convertView.findViewById(R.id.isdashi);
            ImageView head = (ImageView) convertView.findViewById(R.id.head);
            TextView fans_count = (TextView) convertView.findViewById(R.id.fans_count);
            TextView post_count = (TextView) convertView.findViewById(R.id.post_count);
            ImageView btn_action = (ImageView) convertView.findViewById(R.id.btn_action);
            
            final UserInfo2 item = getItemAt(i);
            if (item != null) { 
            	name.setText(item.name2);
            	// Sex "2" gets the female colour and anything else, including null, gets the male
            	// colour. The VIP check below can replace it with orange, so its order after this
            	// step matters.
            	if ("2".equals(item.sex2)) {
    				name.setTextColor(getResources().getColor(R.color.color_female));
    			}else{
    				 name.setTextColor(getResources().getColor(R.color.color_male));
    			}
            	
            	fans_count.setText(String.format(getString(R.string.search_fans_count_format), item.fans));
            	post_count.setText(String.format(getString(R.string.search_post_count_format), item.postCount));
            	
            	// Both follow listeners read the user from this tag, and they keep their click
            	// times under a separate keyed tag.
            	btn_action.setTag(item);
            	// A null, empty or "0" relation shows the follow button. Any other value shows the
            	// followed state, whose click unfollows.
            	if (TextUtils.isEmpty(item.rel)||"0".equals(item.rel)) {
            		btn_action.setImageResource(R.drawable.add_atte);
            		btn_action.setOnClickListener(followListener);            		
				}else{
					btn_action.setImageResource(R.drawable.alread_atte);
					btn_action.setOnClickListener(unfollowListener);          		
				}			
            	
            	// Comes after the relation check so that, when signed out, the login prompt
            	// replaces whichever listener was set.
            	if (!UserSession.isLoggedIn()) {
            		btn_action.setOnClickListener(loginPromptListener);       		
            	}
            	                	
            	// Prefers ossHead, then ossThumb, then the default image. The chosen image's etag
            	// is passed along with it.
            	if (item.ossHead != null && !TextUtils.isEmpty(item.ossHead.url)) {
            		imageLoader.display(item.ossHead.url, head,
                            imageLoader.new DisplayOptions(
                            		R.drawable.default_head,
                                    0, 0, item.ossHead.etag));
            	}
            	else if (item.ossThumb != null && !TextUtils.isEmpty(item.ossThumb.url)) {
            		imageLoader.display(item.ossThumb.url, head,
                            imageLoader.new DisplayOptions(
                            		R.drawable.default_head,
                                    0, 0, item.ossThumb.etag));
            	} else {
            		head.setImageResource(R.drawable.default_head);
            	}
            	            	
            	// Levels "0" and "1" share the vip1_0 image. head's tag becomes "vip" here and is
            	// reset to null for non-VIP rows.
            	if ("1".equals(item.isVip)) {
					String vip = item.vipLevel;
					if ("0".equals(vip)) {
						isvip.setImageResource(R.drawable.vip1_0);
					}else if("1".equals(vip)){
						isvip.setImageResource(R.drawable.vip1_0);
					}else if("2".equals(vip)){
						isvip.setImageResource(R.drawable.vip2_0);
					}else if("3".equals(vip)){
						isvip.setImageResource(R.drawable.vip3_0);
					}else if("4".equals(vip)){
						isvip.setImageResource(R.drawable.vip4_0);
					}
					isvip.setVisibility(View.VISIBLE);
					isvip.setOnClickListener(VipClickListener.create(ActMyFans.this));
					head.setTag("vip");
					name.setTextColor(getResources().getColor(R.color.vip_orange_color));
				}else{
					isvip.setVisibility(View.GONE);
					head.setTag(null);
				}
				
				if ("1".equals(item.isDaren)) {
					isdaren.setVisibility(View.VISIBLE);
				}else {
					isdaren.setVisibility(View.GONE);
				}
				
				// Any non-empty isExpert value shows the badge.
				if (TextUtils.isEmpty(item.isExpert)) {
					isdashi.setVisibility(View.GONE);
				}else{
					isdashi.setVisibility(View.VISIBLE);
				}             		
            }
            
            // Set even when item is null, so itemClickListener finds the current row's user or
            // null.
            convertView.setTag(item);
            convertView.setOnClickListener(itemClickListener);
            return convertView;
        }

        /**
         * Finds the first row with the same userPk2 and copies only rel. It stops after that
         * match, so duplicate rows for the same user are left unchanged.
         */
        public void updateFollowState(UserInfo2 stateChangeUser) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).userPk2.equals(stateChangeUser.userPk2)) {
                    items.get(i).rel = stateChangeUser.rel;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }
}
