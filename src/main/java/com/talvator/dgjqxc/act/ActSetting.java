/*
 * Settings screen that shows the total image-cache size, clears the caches, opens the profile and
 * about screens, and logs out. Cache work runs on short-lived threads that report back through the
 * main-thread handler. A tap on the clear row sends 69; clearCache posts 70 when done, 70 re-posts
 * 72, and 72 runs refreshCacheSize, whose total comes back as 28 and is written to the size label.
 * The volatile clearingCache and calculating flags allow one clear and one size computation at a
 * time. Logout runs on its own thread and finishes the screen when it is done.
 */
package com.talvator.dgjqxc.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DbManager;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.ProgressDialogUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.img.ImageCache;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.UserSession;

import org.json.JSONObject;

public class ActSetting extends BaseActvity {

	private boolean disposed = false;
	private volatile boolean clearingCache = false;

	/**
	 * Built during construction on the main thread, so every case runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Size in bytes from refreshCacheSize; dismissing here also closes the dialog that
			// case 69 opened before a clear.
			case 28: {
				Object obj = msg.obj;
				if (obj != null) {
					showCacheSize((Long) obj);
				}
				ProgressDialogUtil.dismissProgressDialog();
			}
				break;
			case 69: {
				// Taps while a clear thread is still running are dropped.
				if (clearingCache) {
					break;
				}
				ProgressDialogUtil.showProgressDialog(ActSetting.this,
						R.string.loading, R.string.please_wait);
				clearCache();
			}
				break;
			case 70: {
				handler.sendEmptyMessage(72);
			}
				break;
			case 72: {
				refreshCacheSize();
			}
				break;
			case 73: {
				ProgressDialogUtil.dismissProgressDialog();
			}
				break;

			default:
				break;
			}
		}

	};

	private volatile boolean calculating = false;

	/**
	 * The flag is set before the thread starts and cleared after its result is posted, so a
	 * request made during a computation is dropped, not queued.
	 */
	private void refreshCacheSize() {
		if (!calculating) {
			calculating = true;
			new Thread() {
				public void run() {
					long cacheSize = calculateCacheSize();
					Message msg = Message.obtain();
					msg.what = 28;
					msg.obj = cacheSize;
					handler.sendMessage(msg);
					calculating = false;
				}
			}.start();
		}
	}

	/**
	 * Adds the sizes of four ImageCache instances, one made with the default constructor and three
	 * with explicit cache types.
	 */
	private long calculateCacheSize() {
		ImageCache adCache = new ImageCache(ActSetting.this);
		ImageCache appCache = new ImageCache(ActSetting.this,
				AppConstants.CacheType.APP_CACHE);
		ImageCache adCache2 = new ImageCache(ActSetting.this, AppConstants.CacheType.AD_CACHE);
		ImageCache headCache = new ImageCache(ActSetting.this,
				AppConstants.CacheType.HEAD_CACHE);

		return  adCache.getSize()+ appCache.getSize()
				+ adCache2.getSize() + headCache.getSize();
	}

	/**
	 * Called only from case 69 on the main thread, after the progress dialog is shown; setting the
	 * flag before the thread starts rejects a second tap that arrives in between.
	 */
	protected void clearCache() {
		clearingCache = true;
		new Thread() {
			public void run() {
				ImageCache memberCache = new ImageCache(ActSetting.this);
				ImageCache headCache = new ImageCache(ActSetting.this,
						AppConstants.CacheType.HEAD_CACHE);
				ImageCache appCache = new ImageCache(ActSetting.this,
						AppConstants.CacheType.APP_CACHE);
				ImageCache adCache = new ImageCache(ActSetting.this,
						AppConstants.CacheType.AD_CACHE);

				headCache.clear();
				memberCache.clear();
				appCache.clear();
				adCache.clear();
				// The flag is cleared before 70 is posted, so a new clear can start while the size
				// is still being recomputed.
				clearingCache = false;
				handler.sendEmptyMessage(70);
			}
		}.start();
	}

	private void showCacheSize(long size) {
		TextView tvSize = (TextView) findViewById(R.id.textview_cache_size);
		// Integer division truncates: 5,000,000 bytes / 1024 / 1024 gives 4, shown as "4MB", and
		// anything under 1 MiB shows "0MB".
		tvSize.setText(size / 1024 / 1024 + "MB");
	}

	private void openUserInfo() {
		Intent i = new Intent();
		i.setClass(this, ActUserInfo.class);
		startActivity(i);
	}

	private void openBeVip() {
		Intent i = new Intent();
		i.setClass(this, ActBeVip.class);
		startActivity(i);
	}

	private void openAbout() {
		Intent i = new Intent();
		i.setClass(this, ActAbout.class);
		startActivity(i);
	}

	/**
	 * Only the confirm button has a listener; cancel passes null.
	 */
	private void showLogoutDialog() {
		DialogUtils.showResTwoButtonDialog(this,
				R.string.logout_account, R.string.logout_account_confirm,
				R.string.box_logout, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ProgressDialogUtil.showProgressDialog(ActSetting.this, R.string.loading,
								R.string.please_wait);
						new Thread() {
							public void run() {
								// Any reply from the logout endpoint is ignored, and an exception
								// is only printed, so local logout always goes ahead.
								try {
									// 调logout接口，通知服务器，但不管结果
									JSONObject params = new JSONObject();
									params.put("upk", UserSession.getUserId());
									params.put("deviceType", "1");
									params.put("deviceId", DeviceUtils.getDeviceId(ActSetting.this));
									params.put("token", UserSession.getToken());
									HttpClient.request(ApiEndpoints.logoutUrl(), "POST", params);

								} catch (Exception e) {
									e.printStackTrace();
								}
								// 重置各种时间计时器
								AppPreferences.saveDarenLastViewTime(0L);
								// The where clause "1=1" matches every row, so the whole table is
								// emptied.
								DbManager.getInstance().delete("table_recommanddomain_v5",
										" 1=1 ", null);

								// Runs after the request, whose params were built from the user id
								// and token before this call clears the session.
								UserSession.logout();

								ProgressDialogUtil.dismissProgressDialog();
								ActSetting.this.finish();
							};
						}.start();
					}
				}, R.string.box_cancel, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_settings);

		TextView tvTitle = (TextView) findViewById(R.id.textview_title);
		tvTitle.setText(R.string.settings_word);

		findViewById(R.id.imageButton_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.layout_local_setting).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap within 1000 ms of the last accepted one is ignored; with taps at
						// 0, 800 and 1200 ms, the first and third open the screen. The accepted
						// time is kept in the view's tag.
						Long last = (Long) v.getTag(R.id.id_last_click_time);
						if (last == null || System.currentTimeMillis() - last > 1000) {
							v.setTag(R.id.id_last_click_time,
									System.currentTimeMillis());
							openUserInfo();
						}
					}
				});

		findViewById(R.id.layout_about_ui).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same 1000 ms tap guard as the profile row.
						Long last = (Long) v.getTag(R.id.id_last_click_time);
						if (last == null
								|| System.currentTimeMillis() - last > 1000) {
							v.setTag(R.id.id_last_click_time,
									System.currentTimeMillis());
							openAbout();
						}
					}
				});

		findViewById(R.id.linearlayout_clear_cache).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handler.sendEmptyMessage(69);
					}
				});

		// 退出登录 ============================================
		View btnLogout = findViewById(R.id.button_pay);
		if (UserSession.isLoggedIn()) {
			btnLogout.setVisibility(View.VISIBLE);
			btnLogout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLogoutDialog();
				}
			});
			//登录才显示
			findViewById(R.id.layout_local_setting).setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the button's layout space, while the profile row is GONE and takes
			// none.
			btnLogout.setVisibility(View.INVISIBLE);
			findViewById(R.id.layout_local_setting).setVisibility(View.GONE);
		}

		// Starts the first size computation when the screen opens.
		handler.sendEmptyMessage(72);
	}

	@Override
	protected void onDestroy() {
		// Dismisses any progress dialog still showing when the screen is destroyed.
		ProgressDialogUtil.dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with markLoad in onResume under the same label.
		WebUtils.markClick(this, "setting-ActSetting");
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad(this, "setting-ActSetting");
		handler.sendEmptyMessage(2);
	}

}
