/*
 * Builds the discovery tab: four entries that open other screens, a red marker for unseen
 * activities, and a live-show line that counts down once a second. A background CountdownThread
 * computes the countdown text and posts it to UpdateHandler, which writes it into liveDescView on
 * the main thread. The thread and the lifecycle callbacks share lock. onResume clears paused and
 * wakes the thread, onPause sets paused so the thread waits before its next tick, and onDestroy
 * stops it.
 */
package com.talvator.dgjqxc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvator.common.utils.App;
import com.talvator.common.utils.DateUtils;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.dgjqxc.act.ActActivity;
import com.talvator.dgjqxc.act.ActJieMeng;
import com.talvator.dgjqxc.act.ActSearchCircle;
import com.talvator.dgjqxc.act.ActZhiboList;
import com.talvator.lottery.biz.OnlineConfig;

import java.lang.ref.WeakReference;
import java.util.Date;

public class FragFaxian extends Fragment {

	private CountdownThread countdownThread;
	private View rootView;
	private TextView liveDescView;
	
	/**
	 * 按星期索引的日期偏移
	 */
	private int[] scheduleOffsets = {0, 2, 1, 3, 2, 1, 2, 1};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (this.handler == null)
			this.handler = new UpdateHandler(this);

		// Started at once but left paused, so it blocks in wait until onResume; paused already
		// starts true, and pause() here repeats that.
		countdownThread = new CountdownThread();
		countdownThread.start();
		countdownThread.pause();
	}

	/** 设置倒时时描述 */
	protected void setLiveDesc(final String strText) {
		// Ticks can arrive before onCreateView has found the view; in that case they are dropped.
		if(this.liveDescView != null) {
			this.liveDescView.setText(strText);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_faxian, container, false);
		rootView.findViewById(R.id.menu_left).setVisibility(View.GONE);
		((TextView)rootView.findViewById(R.id.menu_title)).setText(R.string.faxian);			//发现
		
		//解梦
		rootView.findViewById(R.id.item_jiemeng).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ActJieMeng.class));
			}
		});
		//直播
		rootView.findViewById(R.id.item_zhibo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ActZhiboList.class));
			}
		});
		//活动
		rootView.findViewById(R.id.item_activity).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ActActivity.class));
			}
		});
		//搜索
		rootView.findViewById(R.id.item_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				startActivity(new Intent(getActivity(), ActSearchCircle.class));
			}
		});
		
		liveDescView = (TextView) rootView.findViewById(R.id.item_zhibo_desc);

		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			WebUtils.attachFragmentPage(this, "faxianfrag-FragFaxian");
			if(countdownThread == null) {
				countdownThread = new CountdownThread();
				countdownThread.start();
			}
			// unpause and notifyAll run under the lock the thread waits on, so the wake-up cannot
			// slip in between the thread's check of paused and its wait.
			synchronized (lock) {
				countdownThread.unpause();
				lock.notifyAll();
			}			
			
			// Both preferences are parsed as longs. The marker shows only when the last viewed
			// time is earlier than the server's last activity time. A non-numeric value throws to
			// the outer catch and skips the channel check below.
			String localTime = AppPreferences.getActivityViewdTime();
			String serviceTime = AppPreferences.getLastActivitySystemTime();
			if (Long.parseLong(localTime) < Long.parseLong(serviceTime)) {
				rootView.findViewById(R.id.activity_red_tips).setVisibility(View.VISIBLE);
			} else {
				rootView.findViewById(R.id.activity_red_tips).setVisibility(View.INVISIBLE);
			}
			
			try {
				// On the "baidu" channel the live entry shows only when the online config value
				// exceeds this app's version code; other channels keep the layout's visibility.
				if("baidu".equalsIgnoreCase(DeviceUtils.getChannel(this.getActivity()))){
					long min = OnlineConfig.getShowZb();
					if(min > DeviceUtils.getVersionCode(App.getInstance())){
						rootView.findViewById(R.id.item_zhibo).setVisibility(View.VISIBLE);
					}else{
						rootView.findViewById(R.id.item_zhibo).setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
						
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		WebUtils.detachFragmentPage(this, "faxianfrag-FragFaxian");
		// Pausing takes effect at the thread's next check, so one more tick can still be posted
		// after onPause.
		if(countdownThread != null) {
			synchronized (lock) {
				countdownThread.pause();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// quit sets stopped and wakes the thread, so run returns instead of waiting forever.
		if(countdownThread != null) {
			countdownThread.quit();
			countdownThread = null;
		}
		super.onDestroy();
	}
	
	public Object lock = new Object();
	
	/**
	 * 消息线程
	 */
	private class CountdownThread extends Thread {
		private boolean paused = true;
		private boolean stopped = false;
		
		private String countdownText = "";
		private Message message;
		
		@Override
		public void run() {
			// Each pass waits while paused, then computes the text, posts it as
			// ACTION_REFRESH_HEAD and sleeps one second.
			while (!stopped) {
				synchronized (lock) {
					while(paused && !stopped) {
						try {
							lock.wait();
						} catch (InterruptedException e) {}
					}
					// quit can set stopped while the thread is waiting; this check ends run
					// without posting one more tick.
					if (stopped) {
						break;
					}
				}
				countdownText = this.computeCountdownText();
				message = Message.obtain();
				message.obj = countdownText;
				message.what = UpdateHandler.ACTION_REFRESH_HEAD;
				handler.sendMessage(message);
				try {
					// 每秒刷新一次
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}// end of run();
		
		//停止消息的更新
		public void quit() {
			synchronized (lock) {
				this.stopped = true;
				lock.notifyAll();
			}
		}
		
		public void pause() {
			this.paused = true;
		}
		
		public void unpause() {
			this.paused = false;
		}
		
		/**
		 * Other days count down to 20:30:00 on the date scheduleOffsets[index] days ahead. On days
		 * 1, 3 and 6 the target is today, unless the difference to 20:40:00 is negative, which
		 * moves it ahead by that day's offset. If instead the difference to 20:29:00 is zero or
		 * less, the method returns "直播中". Any exception gives an empty text.
		 */
		private String computeCountdownText() {
			try {
					long millis = DateUtils.currentTimeMillis();
					int index = DateUtils.getDayOfWeek(millis);
					
					String ymd = "";
					
					if (index != 1 && index != 3 && index != 6) {
						ymd = DateUtils.formatDay(DateUtils.addDaysToTime(millis, scheduleOffsets[index]));
					} else {
						ymd = DateUtils.formatDay(new Date(millis));
						if(DateUtils.getTimeDiff(millis, ymd + "204000", "yyyyMMddHHmmss") < 0) {
							// 超过时间范围
							ymd = DateUtils.formatDay(DateUtils.addDaysToTime(millis, scheduleOffsets[index]));
						} else if(DateUtils.getTimeDiff(millis, ymd + "202900", "yyyyMMddHHmmss") <= 0) {
							// 正在推播
							ymd = null;
						}
					}
					
					if(ymd == null) {
						return "直播中";
					}

					// 单位是ms
					millis = DateUtils.getTimeDiff(millis, ymd + "203000", "yyyyMMddHHmmss");
					return formatDuration(millis);
				} catch (Exception e) {
					return "";
				}
	    }

		/**
		 * Splits the time into days, hours, minutes and seconds. For example, 90061000 ms is 90061
		 * s, which gives 1 day with 3661 s left, then 1 hour with 61 s, then 1 minute and 1
		 * second, so "1天1小时1分1秒". Hours are shown whenever days are, even at zero; below an hour
		 * only minutes and seconds appear, as in "5分3秒".
		 */
		private String formatDuration(long millis) {
			StringBuilder sb = new StringBuilder();

			// 转换为秒
			millis /= 1000;
			// 转换为天
			int days = (int) (millis / (60 * 60 * 24));
			millis = millis % (60 * 60 * 24);
			// 转换为小时
			int hours = (int) (millis / (60 * 60));
			millis = millis % (60 * 60);
			// 转换为分钟
			int mins = (int) (millis / 60);
			millis = millis % 60;
			int seconds = (int) millis;

			if (days > 0) {
				sb.append(days).append("天");
				sb.append(hours).append("小时");
			} else if (hours > 0) {
				sb.append(hours).append("小时");
			}

			sb.append(mins).append("分");
			sb.append(seconds).append("秒");

			return sb.toString();
		} // formatDuration();
	}

	/**
	 * Static with a weak reference; a message that arrives after the fragment is gone is dropped.
	 */
	private static class UpdateHandler extends Handler {

		// 显示状态
		public final static int ACTION_REFRESH_HEAD = 28;

		WeakReference<FragFaxian> activityRef;

		UpdateHandler(FragFaxian activity) {
			this.activityRef = new WeakReference<FragFaxian>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final FragFaxian activity = this.activityRef.get();
			if (activity == null)
				return;
			switch (msg.what) {
			case ACTION_REFRESH_HEAD:
				if (msg.obj != null) {
					activity.setLiveDesc(msg.obj.toString());
				}
				break;
			}
		}
	}//end of class;

	/**
	 * Created in onCreate before the thread is started there, so the thread finds it already set.
	 */
	private UpdateHandler handler = null;
}
