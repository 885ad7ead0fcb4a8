/*
 * An APIBaseResult that adds a SERVICE_LIST array of ServiceMessage entries. Each entry holds a
 * message, a reply, two date strings and an int IS_READ behind plain getters and setters.
 */
package tw.com.velnolia.app.ccfapp.data;

public class CustServiceMessage extends APIBaseResult {

	private ServiceMessage[] SERVICE_LIST;

	/**
	 * Returns the stored array itself, or null if it was never set.
	 */
	public ServiceMessage[] getSERVICE_LIST() {
		return SERVICE_LIST;
	}

	public void setSERVICE_LIST(ServiceMessage[] sERVICE_LIST) {
		SERVICE_LIST = sERVICE_LIST;
	}

	public static class ServiceMessage {
		String MESSAGE;
		String REPLY_MESSAGE;
		String MESSAGE_DT;
		String REPLY_DT;
		/**
		 * Stays 0 until it is set.
		 */
		int IS_READ;

		public String getMESSAGE() {
			return MESSAGE;
		}

		public void setMESSAGE(String mESSAGE) {
			MESSAGE = mESSAGE;
		}

		public String getREPLY_MESSAGE() {
			return REPLY_MESSAGE;
		}

		public void setREPLY_MESSAGE(String rEPLY_MESSAGE) {
			REPLY_MESSAGE = rEPLY_MESSAGE;
		}

		public String getMESSAGE_DT() {
			return MESSAGE_DT;
		}

		public void setMESSAGE_DT(String mESSAGE_DT) {
			MESSAGE_DT = mESSAGE_DT;
		}

		public String getREPLY_DT() {
			return REPLY_DT;
		}

		public void setREPLY_DT(String rEPLY_DT) {
			REPLY_DT = rEPLY_DT;
		}

		public int getIS_READ() {
			return IS_READ;
		}

		public void setIS_READ(int iS_READ) {
			IS_READ = iS_READ;
		}

	}
}
