/*
 * Bean pairing a string resource id with optional text; msgId stays 0 until set.
 */
package tw.com.velnolia.app.ccfapp.data.system;

/**
 * A message named by its string resource id, with an optional content text.
 */
public class CommonMessage {
	private int msgId;
	private String content;

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
