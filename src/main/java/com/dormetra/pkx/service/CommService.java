/*
 * Runs a worker thread that every half second merges newly queued reminders into a list kept in
 * the "comm" shared preferences, removes the first reminder whose due time has passed and shows it
 * as a status-bar notification, then rewrites the preferences if the list changed. Bound clients
 * use CommBinder to start or cancel the loop, queue reminders by tag and mute alerts. Only the
 * pending queue is shared between threads. The worker never calls notification APIs itself; it
 * posts message 1 to show one and message 0 to clear it once the loop is cancelled.
 */
package com.dormetra.pkx.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.dormetra.pkx.MainActivity;
import com.dormetra.pkx.mm.xiaomi.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommService extends Service {
	private static final int		NOTIFY_ID = 0;
	private static final int		NOTIFY_TIMEOUT = 10*60;

	/**
	 * One reminder: tag is the key that later reminders with the same tag overwrite, and what
	 * becomes both the ticker and the body text.
	 */
	private class CommNotify {
		public String	tag;
		public String	what;
		public long	when;
	};

	/**
	 * running is set before the worker starts and cleared when its loop ends, so a start request
	 * while the loop is active is ignored.
	 */
	private volatile boolean	cancelled = false;
	private volatile boolean	running = false;
	private boolean		isPrefDirty = false;
	private volatile boolean	beQuiet = false;
	private Context		mContext = this;
	private CommBinder	binder = new CommBinder();
	private NotificationManager	mNotificationManager;
	private Notification		mNotification;
	private List<CommNotify>	mCommNotifications = new ArrayList<CommNotify>();
	private List<CommNotify>	mPendNotifications = new ArrayList<CommNotify>();

	/**
	 * Returns false for a null or empty tag; otherwise only queues the reminder, leaving duplicate
	 * tags to be resolved by checkNotify.
	 */
	private boolean addNotify(String tag, String what, long when) {
		boolean ret = false;

		if((tag != null) && !"".equals(tag)){
			CommNotify comnot = new CommNotify();
			comnot.tag = tag;
			comnot.what = what;
			comnot.when = when;

			// The lock is on mCommNotifications because checkNotify replaces the pending list
			// object, so locking that reference could leave two threads holding different locks.
			synchronized (mCommNotifications) {
				mPendNotifications.add(comnot);
			}
			ret = true;
		}
		return ret;
	}

	private void checkNotify() {
		List<CommNotify>	tmpNotifications = null;

		// Swapping in a fresh list lets the merge below run outside the lock while callers keep
		// queuing.
		synchronized (mCommNotifications) {
			if(mPendNotifications.size()>0){
				tmpNotifications = mPendNotifications;
				mPendNotifications = new ArrayList<CommNotify>();
			}
		}

		if(tmpNotifications != null){
			for(CommNotify nCn : tmpNotifications){
				boolean found = false;
				for(CommNotify oCn : mCommNotifications){
					if(nCn.tag.equals(oCn.tag)){
						found = true;
						// Dirty is set only on a real change, so re-queuing an identical reminder
						// does not rewrite preferences.
						if((nCn.when != oCn.when) || !nCn.what.equals(oCn.what)){
							oCn.what = nCn.what;
							oCn.when = nCn.when;
							isPrefDirty = true;
						}
						break;
					}
				}
				if(!found){
					mCommNotifications.add(nCn);
					isPrefDirty = true;
				}
			}
		}

		CommNotify comnot = null;
		boolean notify = false;
		// Due times are seconds since the epoch.
		long now = (new Date()).getTime()/1000;
		// At most one overdue reminder is handled per pass; with three overdue entries they appear
		// on three passes about half a second apart, each replacing the last since all share
		// NOTIFY_ID.
		for(int ii=0; ii<mCommNotifications.size(); ii++){
			comnot = mCommNotifications.get(ii);
			if(comnot.when < now){
				mCommNotifications.remove(ii);
				isPrefDirty = true;
				notify = true;
				break;
			}
		}
		// In quiet mode the due entry has still been removed, so it is dropped rather than
		// delayed.
		if(!beQuiet && notify){
			Log.d("CommService","checkNotify: "+comnot.tag);
			Bundle bundle = new Bundle();
			bundle.putString("ticker", comnot.what);
			bundle.putString("title", mContext.getString(R.string.app_name));
			bundle.putString("content", comnot.what);
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Entries are stored as EVT_tag_i, EVT_what_i and EVT_when_i for i below EVT_num; missing keys
	 * fall back to defaults, so an empty file loads nothing.
	 */
	private void loadPreferences() {
		SharedPreferences prefer = mContext.getSharedPreferences("comm", MODE_PRIVATE);

		mCommNotifications.clear();

		int num = prefer.getInt("EVT_num",0);
		for(int ii=0; ii<num; ii++){
			String kTag = "EVT_tag_"+Integer.toString(ii);
			String kWhat = "EVT_what_"+Integer.toString(ii);
			String kWhen = "EVT_when_"+Integer.toString(ii);

			CommNotify comnot = new CommNotify();
			comnot.tag = prefer.getString(kTag, "");
			comnot.what = prefer.getString(kWhat, "");
			comnot.when = prefer.getLong(kWhen, 0);

			if(!"".equals(comnot.tag)){
				mCommNotifications.add(comnot);
			}
		}
		Log.d("CommService","loadPreferences: num="+Integer.toString(mCommNotifications.size()));
	}

	private void savePreferences() {
		SharedPreferences prefer = mContext.getSharedPreferences("comm", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefer.edit();

		// Clearing first stops keys from a longer earlier list lingering past the new EVT_num.
		editor.clear();

		int num = 0;
		for(CommNotify comnot : mCommNotifications){
			if(!"".equals(comnot.tag)){
				String kTag = "EVT_tag_"+Integer.toString(num);
				String kWhat = "EVT_what_"+Integer.toString(num);
				String kWhen = "EVT_when_"+Integer.toString(num);
				editor.putString(kTag, comnot.tag);
				editor.putString(kWhat, comnot.what);
				editor.putLong(kWhen, comnot.when);
				num++;
			}
		}
		editor.putInt("EVT_num", num);
		Log.d("CommService","savePreferences: num="+Integer.toString(num));
		editor.apply();
	}

	private void sendNotification(CharSequence tickerText, CharSequence contentTitle, CharSequence contentText) {
		long when = System.currentTimeMillis();

		mNotification = new Notification(R.drawable.nify, tickerText, when);
		// Auto-cancel removes the notification when tapped; the intent brings MainActivity to the
		// front, reusing an instance already on top.
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotification.defaults = Notification.DEFAULT_ALL;
		Intent notificationIntent = new Intent(mContext, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
		mNotification.setLatestEventInfo(mContext, contentTitle, contentText, contentIntent);
		mNotificationManager.notify(NOTIFY_ID, mNotification);
	}

	private void startCommProc() {
		loadPreferences();
		// isPrefDirty is touched only on this worker thread; clearing cancelled lets the loop run
		// again after an earlier cancel.
		isPrefDirty = false;
		cancelled = false;
		while(!cancelled){
			try {
				Thread.sleep(500);
				// Rechecked after sleeping so a cancel during the sleep skips one more pass.
				if(cancelled) break;
				checkNotify();
				if(isPrefDirty){
					isPrefDirty = false;
					savePreferences();
				}
			} catch (InterruptedException e) {
				// An interrupt without a cancel just resumes the loop.
				if (cancelled) break;
			}
		}
		running = false;
		if(cancelled){
			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	private void startCommSvc() {
		if (!running) {
			Log.d("CommService", "startCommSvc");
			running = true;

			Thread thread = new Thread() {
								@Override
								public void run() {
									startCommProc();
								}
							};
			thread.start();
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the service, so notification work runs
	 * there rather than on the worker.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					mNotificationManager.cancel(NOTIFY_ID);
				}
				break;

				case 1: {
					Bundle bundle = msg.getData();
					if (bundle != null) {
						String tickerText = bundle.getString("ticker");
						String contentTitle = bundle.getString("title");
						String contentText = bundle.getString("content");
						sendNotification(tickerText, contentTitle, contentText);
					}
				}
				break;
				default:
			}
		}
	};

	public class CommBinder extends Binder {
		public boolean isCancelled() {
			return cancelled;
		}

		public void cancel() {
			// Only sets the flag; the worker notices it within about half a second and then clears
			// the notification.
			cancelled = true;
		}

		public void start() {
			startCommSvc();
		}

		public void notifyAt(String tag, String what, long when) {
			// The result is discarded, so a null or empty tag is ignored without telling the
			// caller.
			addNotify(tag, what, when);
		}

		public void setQuietMode(boolean quiet) {
			beQuiet = quiet;
			if(beQuiet){
				Log.d("CommService", "disable notify");
			} else {
				Log.d("CommService", "enable notify");
			}
		}

		public boolean getQuietMode() {
			return (beQuiet);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		startCommSvc();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the worker at its next check, which then posts message 0.
		cancelled = true;
	}
}
