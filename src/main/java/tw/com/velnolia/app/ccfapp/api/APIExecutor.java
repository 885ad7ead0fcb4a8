/*
 * Runs API requests off the calling thread and posts each outcome to an Android Handler as a
 * Message. A caller subclasses APITask, gives it a Handler and an APIRequest, and passes it to
 * putTask, which hands it to ThreadCenter. The task runs preExecute, execute and postExecute in
 * that order. It maps the HTTP and server statuses into the message's what, arg1 and arg2 codes.
 * Exactly one message is sent per run, whether the task finishes, is stopped early or throws.
 */
package tw.com.velnolia.app.ccfapp.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.apache.http.HttpStatus;
import org.json.JSONException;

import tw.com.velnolia.app.ccfapp.R;
import tw.com.velnolia.app.ccfapp.core.CCFUtility;
import tw.com.velnolia.app.ccfapp.core.ThreadCenter;
import tw.com.velnolia.app.ccfapp.utils.Logger;
import tw.com.velnolia.app.httpclient.HttpResponseHandler;
import tw.com.velnolia.app.utils.LogUtility;
import tw.com.velnolia.app.utils.NetworkStateKeeper;

public class APIExecutor {

	Logger log = new Logger(getClass());

	public static final int API_EXECUTE_WHAT_DONE = 100;
	public static final int API_EXECUTE_WHAT_ASYNC = 101;
	public static final int API_EXECUTE_WHAT_NETWORK_ISSUE = 110;
	public static final int API_EXECUTE_WHAT_EXCEPTION = 111;
	public static final int API_EXECUTE_WHAT_FAILURE = 112;

	private static APIExecutor instance;

	/**
	 * Created lazily on first call and reused afterwards.
	 */
	public static APIExecutor getInstance() {
		if (instance == null) {
			instance = new APIExecutor();
		}
		return instance;
	}

	private APIExecutor() {
		;
	}

	public final void putTask(APITask task) {
		ThreadCenter.getInstance().execute(task);
	}

	/**
	 * The fields what, arg1, arg2, obj and result are filled during run and read by
	 * sendMessageToHandler. Subclasses may set them in postExecute to change the outgoing message.
	 */
	public static abstract class APITask implements Runnable {
		
		Logger log = new Logger(getClass());

		private Handler mHandler;
		private Context context;
		private boolean serviceTask;
		protected APIRequest api;
		protected int what;
		protected int arg1;
		protected int arg2;
		protected Object obj;
		protected Object result;

		public APITask(Handler handler, APIRequest api) {
			this(handler, api, null);
		}

		/**
		 * The two-argument constructor passes a null context, so preExecute never checks the
		 * network for those tasks.
		 */
		public APITask(Handler handler, APIRequest api, Context context) {
			this(handler, api, context, true);
		}

		public APITask(Handler handler, APIRequest api, Context context, boolean serviceTask) {
			this.mHandler = handler;
			this.api = api;
			this.context = context;
			this.serviceTask = serviceTask;
		}

		/**
		 * Returning early from preExecute still reaches the finally block, so the handler gets the
		 * NETWORK_ISSUE message. Any Throwable replaces what with EXCEPTION but keeps the arg1 and
		 * arg2 values already set.
		 */
		@Override
		public final void run() {
			String step = "preparing";
			try {
				//before downloading
				if(preExecute()){
					step = "preExecute done";
				}else{
					return;
				}

				//execute the task
				execute();
				step = "execute done";

				//after downloading
				postExecute();			

			} catch (Throwable t) {
				
				//handle throwable
				step += ":error";
				logThrowable("APITask::run",step+":"+t.getMessage(), t);
				what = APIExecutor.API_EXECUTE_WHAT_EXCEPTION;

			} finally {
				//send results
				sendMessageToHandler();
			}
		}

		protected abstract void postExecute();

		/**
		 * Skips the check for non-service tasks or when no context was given. Otherwise an offline
		 * device stops the run before any request is sent.
		 */
		protected boolean preExecute() {

			NetworkStateKeeper networkStateKeeper = new NetworkStateKeeper();

			//檢查網路狀態
			if (serviceTask && context != null && !networkStateKeeper.isOnline(context)) {
				what = APIExecutor.API_EXECUTE_WHAT_NETWORK_ISSUE;
				return false;
			}

			return true;
		}

		protected void execute() throws JSONException {

			result = api.executeAPI();
			parseAgent(api.getAgent());

		}

		/**
		 * Reads the HTTP status from the request's agent. On 200, arg1 is overwritten with the
		 * server's own STATUS value. For example, HTTP 200 with an accepted status gives what DONE
		 * and arg2 0, while HTTP 404 falls to the default and gives FAILURE with the
		 * unknown-network string id.
		 */
		protected final void parseAgent(APIAgent agent) {

			arg1 = api.getAgent().getHttpStatus();

			switch (arg1) {
			case HttpResponseHandler.STATUS_CODE_CANCELLED:
				what = APIExecutor.API_EXECUTE_WHAT_NETWORK_ISSUE;
				arg2 = R.string.str_err_NETWORK_CANCELLED;
				break;
			case HttpStatus.SC_OK:
				arg1 = agent.getStatus();
				if (CCFUtility.isAvailableAPIStatus(arg1)) {

					what = APIExecutor.API_EXECUTE_WHAT_DONE;
					arg2 = 0;

				} else {

					what = APIExecutor.API_EXECUTE_WHAT_EXCEPTION;
					arg2 = R.string.str_err_EXCEPTION;

				}
				break;
			case HttpResponseHandler.STATUS_CODE_UNKNOWN:
				what = APIExecutor.API_EXECUTE_WHAT_EXCEPTION;
				arg2 = R.string.str_err_EXCEPTION;
				break;
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				what = APIExecutor.API_EXECUTE_WHAT_FAILURE;
				arg2 = R.string.str_warn_SERVER_ERROR;
				break;
			case HttpResponseHandler.STATUS_CODE_INPROCESS:
				what = APIExecutor.API_EXECUTE_WHAT_ASYNC;
				arg2 = R.string.str_info_NETWORK_INPROCESS;
				break;
			default:
				what = APIExecutor.API_EXECUTE_WHAT_FAILURE;
				arg2 = R.string.str_err_NETWORK_UNKNOWN;
				break;
			}
		}

		/**
		 * Null makes a successful message carry the whole reply. A subclass returns a key to send
		 * only that member of the reply.
		 */
		protected String mainResultKey() {
			return null;
		}

		/**
		 * Only a DONE result uses mainResultKey; every other outcome carries the full reply with
		 * its status and messages. A non-null obj replaces the result info as msg.obj. The finally
		 * block drops the handler and request references once the message is sent or fails.
		 */
		private final void sendMessageToHandler() {
			try {
				Message msg = null;
				switch (what) {
				case API_EXECUTE_WHAT_DONE:
					msg = mHandler.obtainMessage(what,
							APIUtils.transferResult(api.getAgent(),
									mainResultKey()));
					break;
				default:
					msg = mHandler.obtainMessage(what,
							APIUtils.transferResult(api.getAgent(), null));
					break;
				}
				msg.arg1 = arg1;
				msg.arg2 = arg2;
				if (obj != null) {
					msg.obj = obj;
				}
				mHandler.sendMessage(msg);
			} catch (Throwable t) {
				logThrowable("APITask.sendMessageToHandler", "WHAT:" + what
								+ "; Result:" + formatResult(), t);
			} finally {
				mHandler = null;
				api = null;
			}
		}

		protected String formatResult() {
			return (result != null) ? result.toString() : null;
		}
		
		protected void logThrowable(String method, String description, Throwable t) {

			if (serviceTask) {
				log.e(method, api.apiType + "::" + description, t);
			} else {
				LogUtility.e(getClass().getName(), method, api.apiType + "::"
						+ description, t);
			}
		}
	}
}
