package tw.com.velnolia.app.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashSet;

import tw.com.velnolia.app.utils.LogUtility;

/**
 * A timer to kill a space of time.<br>
 * 
 * Usage:
 * <blockquote>
 * <pre>
 * <code>
 * int seconds = 15;
 * TimeKiller.kill(seconds, new TimeKiller.Callback(){
 * public void afterTimesup(){
 * // do your task here.
 * }
 * });
 * </code>
 * </pre> </blockquote>
 */
public class TimeKiller {

	/**
	 * The callback to do the task after spare time has gone.
	 */
	public interface Callback {

		/**
		 * Do the task after the time killing is over.
		 */
		public void afterTimesup();
	}

	public static final int WHAT_START_KILL_TIME = 9091000;

	public static final int WHAT_KILL_ONE_SECOND = 9091001;

	public static final int WHAT_AFTER_TIMESUP = 9091009;

	/**
	 * Handlers created on the shared worker looper; the looper is quit only when the last of them
	 * finishes.
	 */
	private static HashSet<TKHandler> myLooperHandler;

	private static volatile Looper myLooper;
	private static Thread myThread;

	/**
	 * Lazily creates and starts the shared worker thread, then spins until that thread has
	 * published its looper.
	 */
	private static void activeLooper() {
		if (myLooperHandler == null) {
			synchronized (TimeKiller.class) {
				if (myLooperHandler == null) {
					myLooperHandler = new HashSet<TimeKiller.TKHandler>();
				}
			}
		}

		if (myThread == null) {
			synchronized (TimeKiller.class) {
				if (myThread == null) {
					myThread = new Thread() {
						@Override
						public void run() {
							Looper.prepare();// 非主執行緒建立handler必須先初始化一個Looper物件
							myLooper = Looper.myLooper();
							Looper.loop();
						}
					};
				}
			}
		}

		// A new thread is built after the last tracked handler finishes, because that clears
		// myThread and myLooper.
		if (!myThread.isAlive()) {
			myThread.start();
		}

		// wait until the worker thread has prepared its looper
		while (myLooper == null) {
		}

	}

	/**
	 * Create a time killer to kill the specified seconds. And do the task after spare time.
	 * 
	 * @param context
	 *            The context.
	 * @param spareSeconds
	 *            The seconds to kill. Put 0 or negative to wake up for doing the task immediately.
	 * @param callback
	 *            The callback interface to do the task after the time killing is over.
	 */
	public static void kill(Context context, int spareSeconds, Callback callback) {
		kill(context.getMainLooper(), spareSeconds, callback);
	}

	/**
	 * Create a time killer to kill the specified seconds. And do the task after spare time.
	 * 
	 * @param looper
	 *            The looper to count the time on.
	 * @param spareSeconds
	 *            The seconds to kill. Put 0 or negative to wake up for doing the task immediately.
	 * @param callback
	 *            The callback interface to do the task after the time killing is over.
	 */
	public static void kill(Looper looper, int spareSeconds, Callback callback) {
		TKHandler handler = new TKHandler(looper);
		handler.start(spareSeconds, callback);
	}

	/**
	 * 使用自建的非主執行緒Handler來實作TimeKiller，特別適合需要多次呼叫kill的讀秒需求，例如發送ACK後給10秒的伺服器計時願意等待回應。<br>
	 * 
	 * Create a time killer to kill the specified seconds. And do the task after spare time.
	 * 
	 * @param spareSeconds
	 *            The seconds to kill. Put 0 or negative to wake up for doing the task immediately.
	 * @param callback
	 *            The callback interface to do the task after the time killing is over.
	 */
	public static synchronized void kill(int spareSeconds, Callback callback) {
		activeLooper();

		kill(myLooper, spareSeconds, callback);
	}

	static class TKHandler extends Handler {
		public TKHandler(Looper loop) {
			super(loop);

			// Only handlers on the shared worker looper are tracked, so timers on other loopers
			// never quit a looper.
			if (loop.equals(myLooper)) {
				myLooperHandler.add(this);
			}
		}

		public void start(int spareTime, TimeKiller.Callback callback) {
			// arg1 carries the seconds left and obj the callback through every message of this
			// countdown.
			this.sendMessage(this.obtainMessage(TimeKiller.WHAT_START_KILL_TIME,
					spareTime, 0, callback));
		}

		@Override
		public void handleMessage(Message msg) {
			int sparetime = msg.arg1;
			Message ms = null;
			switch (msg.what) {
			case TimeKiller.WHAT_START_KILL_TIME:
				// Zero or negative still goes through a message, so the callback runs on the
				// looper's thread, never inside kill.
				if (sparetime > 0) {
					ms = this.obtainMessage(TimeKiller.WHAT_KILL_ONE_SECOND, sparetime, 0, msg.obj);
				} else {
					LogUtility.d(getClass().getName(), "handleMessage", "no time need to kill."); //$NON-NLS-1$
					ms = this.obtainMessage(TimeKiller.WHAT_AFTER_TIMESUP,
							sparetime, 0, msg.obj);
				}
				break;
			case TimeKiller.WHAT_KILL_ONE_SECOND:
				// Each tick arrives one second after the one before (sent delayed below), so the
				// looper's thread never sleeps.
				// Example: 3 seconds gives three one-second ticks, then WHAT_AFTER_TIMESUP with
				// arg1 0.
				sparetime--;
				if (sparetime > 0) {
					ms = this.obtainMessage(TimeKiller.WHAT_KILL_ONE_SECOND, sparetime, 0, msg.obj);
				} else {
					LogUtility.d(getClass().getName(), "handleMessage", "no time need to kill."); //$NON-NLS-1$
					ms = this.obtainMessage(TimeKiller.WHAT_AFTER_TIMESUP,
							sparetime, 0, msg.obj);
				}
				break;
			case TimeKiller.WHAT_AFTER_TIMESUP:
				// The callback runs on the thread of the looper this handler was built on.
				if (msg.obj instanceof TimeKiller.Callback) {
					TimeKiller.Callback callback = (TimeKiller.Callback) msg.obj;
					callback.afterTimesup();

					// Under the same lock as kill(int, Callback), so a countdown being started
					// there is either tracked before this check or finds the worker cleared.
					synchronized (TimeKiller.class) {
						// The set exists only once the shared worker has been used.
						if (myLooperHandler != null && myLooperHandler.contains(this)) {
							myLooperHandler.remove(this);

							if (myLooperHandler.isEmpty()) {
								myLooper.quit();
								// Cleared when the last tracked handler finishes, so the next
								// kill(int, Callback) starts a fresh worker thread.
								myLooper = null;
								myThread = null;
							}
						}
					}
				}
				break;
			}

			if (ms != null) {
				this.sendMessageDelayed(ms, (ms.what == TimeKiller.WHAT_KILL_ONE_SECOND) ? 1000 : 0);
			}

			super.handleMessage(msg);
		}
	}

}
