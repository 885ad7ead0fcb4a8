/*
 * Runs a bound service whose Messenger feeds client messages into one Handler on the main looper.
 * Message codes other than the three timer codes are treated as Command ordinals, parsed into a
 * CommunicateMessage and run by a CommandExecutor, with an optional reply through replyTo. The
 * package-private case methods keep one in-progress case and its photo list, which the upload
 * watcher scans. The timer codes reschedule themselves: the upload watcher polls each second and
 * broadcasts each photo once it finishes or fails, a daily cleanup deletes .jpg files outside a
 * date window, and a profile reload retries hourly while monitorProfile is set.
 */
package tw.com.velnolia.app.ccfapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import tw.com.velnolia.app.ccfapp.core.CCFApplication;
import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.data.CasePhoto;
import tw.com.velnolia.app.ccfapp.data.SubmitCaseInfo;
import tw.com.velnolia.app.ccfapp.protocols.CommunicateMessage;
import tw.com.velnolia.app.ccfapp.protocols.ServiceCommunicationProtocol;
import tw.com.velnolia.app.ccfapp.protocols.messages.CaseMessage;
import tw.com.velnolia.app.ccfapp.protocols.messages.ReplyMessage;
import tw.com.velnolia.app.ccfapp.protocols.messages.ServiceReplyBroadcast;
import tw.com.velnolia.app.ccfapp.utils.Logger;
import tw.com.velnolia.app.ccfapp.utils.StorageUtility;
import tw.com.velnolia.app.ccfapp.utils.ToastAgent;
import tw.com.velnolia.app.httpclient.ProgressInfo;

public class CCFService extends Service implements ServiceCommunicationProtocol {

	/**
	 * Runs on the main looper, so timers and commands execute one at a time on the UI thread.
	 */
	class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_WATCH_UPLOAD_STATUS:
					// Each pass looks only at files not yet flagged, broadcasts one result per
					// newly finished file, and requeues itself after WATCH_DELAY (1 s) while any
					// file is still pending.
					if (currentCaseFiles != null && currentCaseFiles.size() > 0) {
						boolean isDone = true;
						for (int index = 0; index < uploadChecked.length; index++) {
							if (!uploadChecked[index]) {
								synchronized (currentCaseFiles) {
									// A progress of PROGRESS_FAIL marks a failed upload. A failed file also
									// counts as finished, and once its flag is set it is never
									// rechecked.
									currentCaseFiles.get(index).setDone(currentCaseFiles.get(index).isDone() || currentCaseFiles.get(index).getProgress() == ProgressInfo.PROGRESS_FAIL);
									uploadChecked[index] = currentCaseFiles.get(index).isDone();
								}
								if (uploadChecked[index]) {
									// notify activity ,upload 1 file is done.
									ServiceReplyBroadcast bc = new ServiceReplyBroadcast();
									// Receivers match results to photos by full path; each file is
									// reported once because its flag stays true afterwards.
									bc.setContent(currentCaseFiles.get(index).getFullPath());
									if (currentCaseFiles.get(index).getProgress() == ProgressInfo.PROGRESS_FAIL) {
										// upload failure
										bc.setWHAT(WHAT_REPLY_BAD);
									} else {
										bc.setWHAT(WHAT_REPLY_GOODJOB);
									}
									// CMD and RSC4 tag the broadcast as the UPLOAD_FILE step of a
									// CASE command, using enum ordinals.
									bc.setCMD(Command.CASE.ordinal());
									bc.setRSC4(CaseMessage.ProcessType.UPLOAD_FILE.ordinal());
									broadcastData(bc);
								} else {
									isDone = false;
								}
							}
						}
						if (!isDone)
							sendEmptyMessageDelayed(WHAT_WATCH_UPLOAD_STATUS, WATCH_DELAY);
					}
					break;
				case WHAT_CLEAN_OVERDUE_IMG:
					String currentCaptureRoot = StorageUtility.getCurrentCaptureRoot(getCCFApplication());
					File dRoot = new File(currentCaptureRoot);
					int cleanCount = 0;
					try {
						// Cleans from the parent of the capture root, so sibling folders of the
						// current capture folder are scanned too.
						cleanCount += cleanOverdueImage(dRoot.getParentFile(), Constants.CLEAN_OVERDUE_IMG_KEEPDAYS);
					} catch (Throwable t) {
						log.e("handleMessage", "clean overdue image failure", t);
					} finally {
						// Set in finally so that a failed cleanup still updates the 24-hour check
						// in checkOverdueState and requeues the daily timer.
						lastCleanOverdue = System.currentTimeMillis();
						// schedule the next cleanup for tomorrow at 07:00
						Calendar cal = Calendar.getInstance();
						cal.add(Calendar.DATE, 1);
						cal.set(Calendar.HOUR_OF_DAY, 7);
						cal.set(Calendar.MINUTE, 0);
						cal.set(Calendar.SECOND, 0);
						// Called at 15:30, this delay comes to about 15.5 hours, landing at 07:00
						// the next day.
						sendEmptyMessageDelayed(WHAT_CLEAN_OVERDUE_IMG, cal.getTimeInMillis() - System.currentTimeMillis());
					}
					break;
				case WHAT_CHECK_PROFLIE_STATE:
					// Reloads only while the application reports the profile unavailable; a retry
					// an hour later (3600000 ms) is queued only if monitorProfile is set and the
					// reload did not help.
					if (!getCCFApplication().isAvailable()) {
						getCCFApplication().loadProfile();
						if (monitorProfile && !getCCFApplication().isAvailable()) {
							sendEmptyMessageDelayed(WHAT_CHECK_PROFLIE_STATE, 3600000);
						}

					}
					break;
				default:
					processCommunicateMessage(msg);
			}
			super.handleMessage(msg);
		}
	}

	private static final long WATCH_DELAY = 1000;

	/**
	 * Queues an extra check through the same handler case, so it does nothing while the profile is
	 * available.
	 */
	public void checkProfileState(long checkProfileDelay) {

		mHandler.sendEmptyMessageDelayed(WHAT_CHECK_PROFLIE_STATE, checkProfileDelay);
	}

	/**
	 * These timer codes are matched before the default branch; any other what is taken as a
	 * Command ordinal.
	 */
	public static final int WHAT_WATCH_UPLOAD_STATUS = 100101;
	public static final int WHAT_CLEAN_OVERDUE_IMG = 100201;
	public static final int WHAT_CHECK_PROFLIE_STATE = 100202;
	private Handler mHandler;
	private String storeFolder;
	private Logger log = new Logger(getClass());

	private Messenger mMessenger;

	private SubmitCaseInfo currentCase;
	private ArrayList<CasePhoto> currentCaseFiles;
	/**
	 * Parallel to currentCaseFiles: entry i is true once file i has been reported. It starts
	 * empty, so the watcher does nothing before a case has files.
	 */
	private boolean[] uploadChecked = new boolean[0];
	/**
	 * When false, resetUploadCheck does nothing, so no watcher is scheduled.
	 */
	private boolean monitorUploadState = true;
	private boolean monitorProfile = false;

	private long lastCleanOverdue = 0;

	@Override
	public void onCreate() {
		// The Messenger wraps this handler, so bound clients share one queue with the timers.
		mHandler = new ServiceHandler(Looper.getMainLooper());
		mMessenger = new Messenger(mHandler);
		storeFolder = StorageUtility.getCurrentCaptureRoot(this);
		// Cleanup runs at once and then reschedules itself daily; the first profile check follows
		// 3 seconds later.
		mHandler.sendEmptyMessage(WHAT_CLEAN_OVERDUE_IMG);
		mHandler.sendEmptyMessageDelayed(WHAT_CHECK_PROFLIE_STATE, 3000);

		ToastAgent.getAgent(this);
		super.onCreate();
	}

	public void broadcastData(CommunicateMessage msgObj) {
		Intent intent = new Intent(BROADCAST_ACTION);
		intent.putExtras(msgObj.packageMessage());
		sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	private void processCommunicateMessage(Message msg) {
		Command cmd = null;
		Bundle bundle = msg.getData();
		Message replyMsg = null;
		boolean needToReply = false;
		try {
			// An out-of-range code throws here and is only logged, so no reply is sent.
			cmd = Command.values()[msg.what];
			CommunicateMessage commMsg = CommunicateMessage.parseCommunicateMessage(msg);
			if (commMsg == null)
				throw new NullPointerException("unknow command");
			commMsg.readMessageData(bundle);
			CommandExecutor executor = CommandExecutor.getExecutor(cmd, commMsg);
			replyMsg = executor.execute(this, msg);
			needToReply = replyMsg != null;
		} catch (Exception ex) {
			log.e("handleMessage", "處理訊息失敗", ex);
		} finally {

			// A reply goes out only if the executor returned a message and the sender gave
			// replyTo. The copy gets its data repackaged with the command, and obj is cleared so
			// only the bundle is sent.
			if (msg.replyTo != null && needToReply) {
				try {
					Message rm = Message.obtain(replyMsg);
					rm.setData(new ReplyMessage(cmd, replyMsg).packageMessage());
					rm.obj = null;
					msg.replyTo.send(rm);
				} catch (RemoteException e) {
					log.e("handleMessage", "send reply message failure!" + e.getMessage(), e);
				}
			}
			// Runs after each command, so a command arriving over a day after the last cleanup
			// queues one at once.
			checkOverdueState();
		}

	}

	private void checkOverdueState() {
		// 86400000 ms is 24 hours since the last cleanup attempt.
		if (System.currentTimeMillis() - lastCleanOverdue >= 86400000)
			mHandler.sendEmptyMessage(WHAT_CLEAN_OVERDUE_IMG);
	}

	public CCFApplication getCCFApplication() {
		return (CCFApplication) this.getApplication();
	}

	void resetCase() {
		currentCase = null;
		if (currentCaseFiles != null)
			currentCaseFiles.clear();
		currentCaseFiles = null;
		resetUploadCheck();
	}

	/**
	 * Starts an empty case for a customer; the list is empty, so the flags shrink to zero and no
	 * watcher starts until putUpload adds files.
	 */
	void initCase(String custId) {
		currentCase = new SubmitCaseInfo();
		currentCase.setCustId(custId);
		currentCaseFiles = new ArrayList<>();
		resetUploadCheck();
	}

	/**
	 * Copies the case's photo array into a fresh list; resetUploadCheck then resizes the flags and
	 * starts the watcher if the size changed.
	 */
	void initCase(SubmitCaseInfo caseInfo) {
		currentCase = caseInfo;
		currentCaseFiles = new ArrayList<>();
		if (currentCase.getPhotos() != null && currentCase.getPhotos().length > 0) {
			for (CasePhoto f : currentCase.getPhotos()) {
				currentCaseFiles.add(f);
			}
		}
		resetUploadCheck();
	}

	/**
	 * Needs an initialized case, since currentCase and currentCaseFiles are used unchecked. The
	 * case id is set even with no files. For example, two flagged files plus one new one give
	 * flags [true, true, false].
	 */
	void putUpload(String caseId, CasePhoto... uploads) {
		currentCase.setCaseId(caseId);
		if (uploads == null || uploads.length < 1)
			return;
		for (CasePhoto f : uploads) {
			currentCaseFiles.add(f);
		}
		resetUploadCheck();
	}

	/**
	 * Keeps old flags by index, defaults new slots to false, and schedules a watcher pass only
	 * when the size changed. A null or empty list leaves the flags empty with nothing scheduled.
	 */
	private void resetUploadCheck() {
		if (monitorUploadState) {
			boolean needToWatch = true;
			if (currentCaseFiles != null && currentCaseFiles.size() > 0) {
				synchronized (currentCaseFiles) {
					if (currentCaseFiles.size() != uploadChecked.length) {
						boolean[] oldStatus = uploadChecked;
						uploadChecked = new boolean[currentCaseFiles.size()];
						for (int index = 0; index < uploadChecked.length; index++) {
							if (index < oldStatus.length)
								uploadChecked[index] = oldStatus[index];
							else
								uploadChecked[index] = false;
						}
					} else {
						needToWatch = false;
					}
				}
				if (needToWatch)
					mHandler.sendEmptyMessageDelayed(WHAT_WATCH_UPLOAD_STATUS, WATCH_DELAY);
			} else {
				uploadChecked = new boolean[0];
			}
		}
	}

	/**
	 * Writes an array snapshot of the photo list into the case, so the returned case includes
	 * uploads added after initCase.
	 */
	SubmitCaseInfo getCurrentCase() {
		if (currentCase != null)
			currentCase.setPhotos(currentCaseFiles.toArray(new CasePhoto[currentCaseFiles.size()]));
		return currentCase;
	}

	/**
	 * Matches by full path: a known photo returns its progress, with -1 reported as 0. An unknown
	 * photo is not added; its progress is set to -1 and returned.
	 */
	int checkCasePhoto(CasePhoto photo) {
		if (currentCaseFiles != null && currentCaseFiles.size() > 0) {
			for (CasePhoto cp : currentCaseFiles) {
				if (cp.getFullPath().equals(photo.getFullPath())) {
					return cp.getProgress() == -1 ? 0 : cp.getProgress();
				}
			}
		} else if (currentCaseFiles == null)
			currentCaseFiles = new ArrayList<>();
		photo.setProgress(-1);
		return photo.getProgress();
	}

	public String getStoreFolder() {
		return storeFolder;
	}

	/**
	 * Builds a regex of today's yyyyMMdd name and the keepDays days before it, under root. It
	 * deletes .jpg files whose path is outside those date folders and returns how many deletes
	 * succeeded. With keepDays 2 the pattern is root/(D0|D1|D2)/(.)+, where D0 is today, so three
	 * days survive.
	 */
	int cleanOverdueImage(File root, int keepDays) {
		int count = 0;
		StringBuilder pattern = new StringBuilder(root.getPath());
		pattern.append("/(");
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
		Calendar cal = Calendar.getInstance();
		// i runs from 0 to keepDays inclusive, so keepDays 0 keeps only today.
		for (int i = 0; i <= keepDays; i++) {
			if (i > 0) {
				pattern.append("|");
				cal.add(Calendar.DAY_OF_YEAR, -1);
			}
			pattern.append(df.format(cal.getTime()));
		}
		pattern.append(")/(.)+");
		String mPattern = pattern.toString();
		if (root.isDirectory()) {
			File[] match = root.listFiles();
			for (File mf : match) {
				if (mf.isFile()) {
					// A .jpg directly in root is under no date folder, so it is deleted.
					if (mf.getPath().matches("(.)+\\.jpg") && !mf.getPath().matches(mPattern)) {
						if (mf.delete())
							count++;
					}
				} else {
					// Subfolders reuse the finished pattern through the String overload, so the
					// dates are computed once per cleanup.
					count += cleanOverdueImage(mf, mPattern);
				}
			}
		}
		return count;
	}

	/**
	 * Walks the tree like the overload above but with a prebuilt pattern; a failed delete is not
	 * counted.
	 */
	int cleanOverdueImage(File root, String prefixPattern) {
		int count = 0;
		if (root.isDirectory()) {
			File[] match = root.listFiles();
			for (File mf : match) {
				if (mf.isFile()) {
					if (mf.getPath().matches("(.)+\\.jpg") && !mf.getPath().matches(prefixPattern)) {
						if (mf.delete())
							count++;
					}
				} else {
					count += cleanOverdueImage(mf, prefixPattern);
				}
			}
		}
		return count;
	}
}
