/*
 * Bean holding one string resource id, 0 until set.
 */
package tw.com.velnolia.app.ccfapp.data.system;

/**
 * A system message named by its string resource id.
 */
public class SystemMessage {
	private int msgId;

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}
}
