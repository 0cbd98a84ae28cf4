/*
 * Shows a menu of feature entries plus a status line that counts down to the next scheduled live
 * show. onResume copies the show schedule from online config into preferences, and
 * computeNextOpenTime and getLiveStatus read it back from there. A CountdownThread started in
 * onCreate runs once per second while not paused. Each pass picks a status text and sends it as
 * message 28 to LiveStatusHandler, which writes it into statusText. The fragment and thread
 * coordinate through lock: onPause pauses, onResume resumes and notifies, and onDestroy sets the
 * quit flag and notifies so a waiting thread can leave its loop.
 */
package com.talvator.account.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvator.common.utils.App;
import com.talvator.common.utils.DateUtils;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.dgjqxc.act.ActActivity;
import com.talvator.dgjqxc.act.ActJieMeng;
import com.talvator.dgjqxc.act.ActSearchCircle;
import com.talvator.dgjqxc.act.ActZhiboList;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.OnlineConfig;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能菜单界面
 *
 */
public class DiscoveryFragment extends Fragment {
    /**
     * Codes returned by getLiveStatus and matched in CountdownThread.run to pick the status text.
     */
    private static final int STATE_COUNTDOWN = 0;
    private static final int STATE_LIVE = 1;
    private static final int STATE_ENDED = 2;

    /**
     * Fixed texts for STATE_ENDED and STATE_LIVE; the STATE_COUNTDOWN text is built by
     * formatDuration instead.
     */
    private final String endedText = "本期直播已结束";
    private final String liveText = "直播中";
    private final String normalOpenTime = "21:25:00";
    private int[] weekAdvanceDays = new int[]{0, 2, 1, 3, 2, 1, 2, 1};

    private View rootView;
    private CountdownThread countdownThread;
    /**
     * Created in onCreate before the thread starts, so it exists before the thread's first send.
     */
    private LiveStatusHandler handler = null;

    /**
     * The fragment and CountdownThread share this monitor. The thread waits on it while paused,
     * and onResume must call notifyAll on it after resumeCountdown or the thread stays blocked.
     */
    public Object lock = new Object();
    /**
     * Found in onCreateView; setStatusText skips updates while it is still null.
     */
    private TextView statusText;

    /**
     * Copies the three schedule values from online config into preferences, using built-in
     * defaults for missing keys, so later passes of the countdown thread read the latest schedule
     * through AppPreferences. A JSONException during the reads skips all three saves and keeps the
     * values stored earlier.
     */
    private void applyServerSchedule() {
        JSONObject jsonObject = OnlineConfig.getZhibo();
        try {
            String normalOpenTime = JsonUtil.getStringOrDefault(jsonObject, "normalOpenTime", "21:25:00");
            String restStartDate = JsonUtil.getStringOrDefault(jsonObject, "restStartDate", "2023-01-01");
            String restEnDate = JsonUtil.getStringOrDefault(jsonObject, "restEndDate", "2023-01-01");
            AppPreferences.saveZhiboNormalOpenTime(normalOpenTime);
            AppPreferences.saveZhiboRestStartDate(restStartDate);
            AppPreferences.saveZhiboRestEndDate(restEnDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the next show start as a Calendar, or null if a stored date or the open time cannot
     * be parsed. The result is today's slot if it has not passed, otherwise the next live day,
     * pushed past the rest window when it falls inside it. Example with 21:25:00: on a Wednesday
     * it returns Friday 21:25:00; on a Sunday at 22:00 it returns Tuesday 21:25:00.
     */
    public Calendar computeNextOpenTime() {
        String restStartDateString = AppPreferences.getZhiboRestStartDate();
        String restEndDateString = AppPreferences.getZhiboRestEndDate();
        String openTime = AppPreferences.getZhiboNormalOpenTime();
        String[] openTimeSeg = openTime.split(":");
        String dateFormatString = "yyyy-MM-dd HH:mm:ss";

        try {
            // The rest window runs from the first second of restStartDate to the last second of
            // restEndDate.
            long restStartDateLong = DateUtils.parseDateWithLocale(restStartDateString + " 00:00:00", dateFormatString);
            long restEndDateLong = DateUtils.parseDateWithLocale(restEndDateString + " 23:59:59", dateFormatString);

            long systemDateLong = DateUtils.currentTimeMillis();
            // 直播日为周二、周五、周日，其余日子推到下一个直播日
            int interval = 0;
            // Monday, Thursday and Saturday step +1, Wednesday +2, and live days 0, so the
            // candidate date is always a Tuesday, Friday or Sunday.
            switch (DateUtils.getDayOfWeek(systemDateLong)) {
                case Calendar.MONDAY:
                case Calendar.THURSDAY:
                case Calendar.SATURDAY:
                    interval = 1;
                    break;
                case Calendar.WEDNESDAY:
                    interval = 2;
                    break;
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(systemDateLong);
            // openTime needs three colon-separated numeric parts; fewer parts or a non-number
            // throws and ends in the null return.
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(openTimeSeg[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(openTimeSeg[1]));
            calendar.set(Calendar.SECOND, Integer.parseInt(openTimeSeg[2]));
            calendar.add(Calendar.DATE, interval);

            Calendar systemCalendar = Calendar.getInstance();
            systemCalendar.setTimeInMillis(systemDateLong);

            // Only reachable when interval was 0, meaning today is a live day whose start has
            // passed. Moving one live day ahead (Sunday +2, Tuesday +3, Friday +2) keeps the
            // result on a live day.
            if (systemCalendar.after(calendar)) {
                switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.SUNDAY:
                        interval = 2;
                        break;
                    case Calendar.TUESDAY:
                        interval = 3;
                        break;
                    case Calendar.FRIDAY:
                        interval = 2;
                        break;
                }
                calendar.add(Calendar.DATE, interval);
            }

            // A candidate strictly inside the rest window moves live day by live day until it
            // reaches restEndDate's last second or later, giving the first show after the break.
            if (calendar.getTimeInMillis() > restStartDateLong && calendar.getTimeInMillis() < restEndDateLong) {
                do {
                    switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                        case Calendar.SUNDAY:
                            interval = 2;
                            break;
                        case Calendar.TUESDAY:
                            interval = 3;
                            break;
                        case Calendar.FRIDAY:
                            interval = 2;
                            break;
                    }
                    calendar.add(Calendar.DATE, interval);
                } while (calendar.getTimeInMillis() < restEndDateLong);
            }
            return calendar;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument Handler binds to the looper of the thread running onCreate, so status
        // texts are applied on that thread.
        if (handler == null) {
            handler = new LiveStatusHandler(this);
        }
        // The thread's pause flag starts true, so it waits on lock until onResume resumes it and
        // calls notifyAll.
        countdownThread = new CountdownThread();
        countdownThread.start();
        countdownThread.pauseCountdown();
    }

    /**
     * 0:倒计时 1:直播中 2:本期直播已结束
     */
    public int getLiveStatus() {
        // Builds today's candidate the same way as computeNextOpenTime, but skips the passed-slot
        // step. Before the candidate it returns countdown, within 20 minutes after it live, and
        // later ended. Example with 21:25:00 on a Tuesday: 21:00 gives 0, 21:40 gives 1, 21:50
        // gives 2. A parse failure falls through to countdown.
        String restStartDateString = AppPreferences.getZhiboRestStartDate();
        String restEndDateString = AppPreferences.getZhiboRestEndDate();
        String openTime = AppPreferences.getZhiboNormalOpenTime();
        String[] openTimeSeg = openTime.split(":");
        String dateFormatString = "yyyy-MM-dd HH:mm:ss";

        try {
            long restStartDateLong = DateUtils.parseDateWithLocale(restStartDateString + " 00:00:00", dateFormatString);
            long restEndDateLong = DateUtils.parseDateWithLocale(restEndDateString + " 23:59:59", dateFormatString);

            long systemDateLong = DateUtils.currentTimeMillis();
            // Here the rest check uses the current time, not the candidate, so during a break the
            // status stays countdown.
            if (systemDateLong > restStartDateLong && systemDateLong < restEndDateLong) {
                return STATE_COUNTDOWN;
            }
            int interval = 0;
            // On non-live days the candidate lands on a later date, so the before-check returns
            // countdown for them.
            switch (DateUtils.getDayOfWeek(systemDateLong)) {
                case Calendar.MONDAY:
                case Calendar.THURSDAY:
                case Calendar.SATURDAY:
                    interval = 1;
                    break;
                case Calendar.WEDNESDAY:
                    interval = 2;
                    break;
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(systemDateLong);
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(openTimeSeg[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(openTimeSeg[1]));
            calendar.set(Calendar.SECOND, Integer.parseInt(openTimeSeg[2]));
            calendar.add(Calendar.DATE, interval);

            Calendar systemCalendar = Calendar.getInstance();
            systemCalendar.setTimeInMillis(systemDateLong);

            if (systemCalendar.before(calendar)) {
                return STATE_COUNTDOWN;
            } else {
                // 距离开始直播时间20分钟都认为是直播进行中
                calendar.add(Calendar.MINUTE, 20);
                if (systemCalendar.before(calendar)) {
                    // 直播进行中
                    return STATE_LIVE;
                } else {
                    return STATE_ENDED;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return STATE_COUNTDOWN;
    }

    protected void setStatusText(String message) {
        // Called from LiveStatusHandler; the guard covers texts that arrive before onCreateView
        // has found the view.
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout by numeric resource ID and hides the title's back control.
        rootView = inflater.inflate(2131558672,
                container, false);
        rootView.findViewById(R.id.title_back_llyt).setVisibility(View.GONE);
        TextView tview = (TextView) rootView.findViewById(R.id.title_msg_tv);
        tview.setText(2131755322);

        // 解梦
        rootView.findViewById(R.id.ib_1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The time of the last accepted click is stored in the view's tag under a fixed
                // key, and clicks within 1000 ms of it are ignored. The first click finds no tag
                // and passes. Every listener below repeats this guard.
                Long lastClickTime = (Long) v.getTag(R.id.tv_message_content);
                long clickTime = System.currentTimeMillis();
                if (lastClickTime == null || clickTime - lastClickTime > 1000L) {
                    v.setTag(R.id.tv_message_content, Long.valueOf(clickTime));
                    AnalyticsEvents.reportSlot001(getActivity());
                    AnalyticsEvents.reportSlot002(getActivity());
                    Intent intent = new Intent();
                    intent.setClass(getActivity(),
                            ActJieMeng.class);
                    startActivity(intent);
                }
            }
        });

        // 视频直播
        rootView.findViewById(R.id.ib_4).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same 1000 ms guard; reports one event and opens the live list screen.
                Long lastClickTime = (Long) v.getTag(R.id.tv_message_content);
                long clickTime = System.currentTimeMillis();
                if (lastClickTime == null || clickTime - lastClickTime > 1000L) {
                    v.setTag(R.id.tv_message_content, Long.valueOf(clickTime));
                    AnalyticsEvents.reportSlot003(getActivity());
                    Intent intent = new Intent();
                    intent.setClass(getActivity(),
                            ActZhiboList.class);
                    startActivity(intent);
                }
            }
        });

        // 活动中心
        rootView.findViewById(R.id.ib_11).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Long lastClickTime = (Long) v.getTag(R.id.tv_message_content);
                long clickTime = System.currentTimeMillis();
                if (lastClickTime == null || clickTime - lastClickTime > 1000L) {
                    v.setTag(R.id.tv_message_content, Long.valueOf(clickTime));
                    // Same guard; reports one event and opens the activity center screen.
                    AnalyticsEvents.reportSlot005(getActivity());
                    Intent intent = new Intent();
                    intent.setClass(getActivity(),
                            ActActivity.class);
                    startActivity(intent);
                }
            }
        });
        rootView.findViewById(R.id.ib_5).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Long lastClickTime = (Long) v.getTag(R.id.tv_message_content);
                long clickTime = System.currentTimeMillis();
                if (lastClickTime == null || clickTime - lastClickTime > 1000L) {
                    v.setTag(R.id.tv_message_content, Long.valueOf(clickTime));
                    // Same guard; reports one event and opens ActSearchCircle.
                    AnalyticsEvents.reportSlot008(getActivity());
                    Intent intent = new Intent();
                    intent.setClass(getActivity(),
                            ActSearchCircle.class);
                    startActivity(intent);
                }
            }
        });

        // Looked up after the listeners are set; texts sent before this are dropped by
        // setStatusText.
        statusText = (TextView) rootView.findViewById(R.id.tv_5);

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (countdownThread != null) {
            // quit only sets a flag, which is read by the run loop. notifyAll wakes a paused
            // thread so it sees the flag. Clearing the reference makes onResume start a new thread.
            synchronized (lock) {
                countdownThread.quit();
                lock.notifyAll();
            }
            countdownThread = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the page under the same name that onResume attaches.
        WebUtils.detachFragmentPage(this, "faxianfrag-FragFaxian");
        if (countdownThread != null) {
            synchronized (lock) {
                // Only sets the flag. The thread finishes its current pass and sleep, then waits
                // on lock at the top of its next loop.
                countdownThread.pauseCountdown();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            WebUtils.attachFragmentPage(this, "faxianfrag-FragFaxian");
            // Refreshes the stored schedule before the thread resumes, so its next pass uses the
            // new values.
            applyServerSchedule();
            // Recreates the thread if onDestroy cleared it. Resuming happens under lock with notifyAll so
            // a waiting thread wakes and re-checks pause.
            if (countdownThread == null) {
                countdownThread = new CountdownThread();
                countdownThread.start();
            }
            synchronized (lock) {
                countdownThread.resumeCountdown();
                lock.notifyAll();
            }
            // Both preference values must parse as long. A parse failure jumps to the outer catch
            // and skips the marker and channel logic; the thread has already been resumed above.
            long myActivitySystemTime = Long.parseLong(AppPreferences.getActivityViewdTime());
            long systemActivitySystemTime = Long.parseLong(AppPreferences.getLastActivitySystemTime());
            // The marker shows when the stored last-activity time is newer than the time the user
            // last viewed activities.
            if (myActivitySystemTime < systemActivitySystemTime) {
                rootView.findViewById(R.id.markview_activity).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.markview_activity).setVisibility(View.INVISIBLE);
            }
            try {
                String key = "baidu";
                String currentChannel = DeviceUtils.getChannel(getActivity());
                // Applies only to the fixed channel key. The live entry shows while the online
                // value is greater than the installed version code, and is hidden otherwise; other
                // channels keep the layout's setting.
                if (key.equalsIgnoreCase(currentChannel)) {
                    int showzb = OnlineConfig.getShowZb();
                    int versionCode = DeviceUtils.getVersionCode(App.getInstance());
                    if (showzb > versionCode) {
                        rootView.findViewById(R.id.ib_4).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.ib_4).setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the fragment through a WeakReference and drops messages once it has been collected.
     * Only what 28 with a non-null obj updates the text.
     */
    private static class LiveStatusHandler extends Handler {
        WeakReference<DiscoveryFragment> fragmentRef;

        LiveStatusHandler(DiscoveryFragment fragment) {
            this.fragmentRef = new WeakReference<DiscoveryFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DiscoveryFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (msg.what == 28) {
                Object message = msg.obj;
                if (message != null) {
                    fragment.setStatusText(message.toString());
                }
            }
        }
    }

    /**
     * pause and stop are set by the fragment's lifecycle methods under lock and read by run.
     */
    private class CountdownThread extends Thread {
        private boolean pause = true;
        private boolean stop = false;
        private String statusText = "";
        private Message threadMessage;

        /**
         * Splits milliseconds into days, hours, minutes and seconds, dropping any remainder under
         * one second. Days bring hours along even when hours are zero, hours show alone only when
         * above zero, and minutes and seconds always show. Example: 90061000 ms gives 1天1小时1分1秒;
         * 59000 ms gives 0分59秒.
         */
        private String formatDuration(long remainningTime) {
            StringBuilder sb = new StringBuilder();
            remainningTime = remainningTime / 1000;

            int day = (int) (remainningTime / (24 * 60 * 60));
            remainningTime = remainningTime % (24 * 60 * 60);
            int hour = (int) (remainningTime / (60 * 60));
            remainningTime = remainningTime % (60 * 60);
            int minute = (int) (remainningTime / 60);
            int second = (int) (remainningTime % 60);
            if (day > 0) {
                sb.append(day).append("天").append(hour).append("小时");
            } else if (hour > 0) {
                sb.append(hour).append("小时");
            }
            sb.append(minute).append("分").append(second).append("秒");
            return sb.toString();
        }

        /**
         * Returns an empty text when no next start can be computed or any step throws.
         */
        private String buildCountdownText() {
            String text = "";
            try {
                long systemTime = DateUtils.currentTimeMillis();
                Calendar calendar = computeNextOpenTime();
                if (calendar != null) {
                    text = formatDuration(calendar.getTime().getTime() - systemTime);
                }
                return text;
            } catch (Exception e) {
                return text;
            }
        }

        public void pauseCountdown() {
            pause = true;
        }

        public void resumeCountdown() {
            pause = false;
        }

        public void quit() {
            stop = true;
        }

        @Override
        public void run() {
            // Each pass waits while paused, computes the status, sends its text, then sleeps 1 s,
            // so the text refreshes about once a second. stop is checked again before each pass.
            while (!stop) {
                synchronized (lock) {
                    // Re-checks after every wake, so a notifyAll without a resume keeps the thread
                    // waiting, while quit lets it leave.
                    while (pause && !stop) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {

                        }
                    }
                }
                int status = getLiveStatus();
                if (status == STATE_COUNTDOWN) {
                    statusText = buildCountdownText();
                } else if (status == STATE_LIVE) {
                    statusText = liveText;
                } else if (status == STATE_ENDED) {
                    statusText = endedText;
                }
                // Obtains a new Message each pass, because a sent Message belongs to the queue
                // until it is handled.
                threadMessage = Message.obtain();
                threadMessage.obj = statusText;
                threadMessage.what = 28;
                handler.sendMessage(threadMessage);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
