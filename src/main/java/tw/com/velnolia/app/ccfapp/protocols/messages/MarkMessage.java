/*
 * Moves SessionData for the MARK command across a Bundle in two forms at once: the whole object as
 * JSON in MSG, and its member id, auth key, app version and pwd value in RSC1 to RSC4.
 * readMessageData uses the JSON when present and otherwise rebuilds the object from the separate
 * keys.
 */
package tw.com.velnolia.app.ccfapp.protocols.messages;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;

import tw.com.velnolia.app.ccfapp.data.system.SessionData;
import tw.com.velnolia.app.ccfapp.protocols.CommunicateMessage;
import tw.com.velnolia.app.ccfapp.protocols.ServiceCommunicationProtocol;
import tw.com.velnolia.app.utils.CommonUtils;
import tw.com.velnolia.app.utils.JSONUtility;

public class MarkMessage extends CommunicateMessage {
	
	private SessionData data;
	
	public MarkMessage( SessionData _data ) {
		super(ServiceCommunicationProtocol.Command.MARK);
		data = _data;
	}
	
	public MarkMessage() {
		this( null );
	}

	@Override
	protected Bundle getBundle() {
		Bundle buffer = new Bundle();
		buffer.putInt(MessageKey.CMD.toString(), command.ordinal());
		// With null data, as from the no-argument constructor, only CMD and an empty MSG are
		// written.
		if( data != null ) {
			buffer.putString(MessageKey.RSC1.toString(), data.getMemberId());
			buffer.putLong(MessageKey.RSC2.toString(), data.getAuthKey());
			buffer.putInt(MessageKey.RSC3.toString(), data.getAppVer());
			buffer.putString(MessageKey.RSC4.toString(), data.getPwd());
		}
		buffer.putString(MessageKey.MSG.toString(), this.summarizedInfo());
		return buffer;
	}

	@Override
	public void readMessageData(Bundle buffer) {
		int order = buffer.getInt(MessageKey.CMD.toString());
		command = ServiceCommunicationProtocol.Command.values()[order];
		
		String content = CommonUtils.getString(buffer.get(MessageKey.MSG.toString()), null);
		if( !TextUtils.isEmpty(content) ) {
			data = (SessionData) JSONUtility.transferToData(content, SessionData.class);
		} else {
			data = new SessionData();
			data.setMemberId(CommonUtils.getString(buffer.get(MessageKey.RSC1.toString()), ""));
			// The auth key is read back as text and parsed as a long, with "0" as the default; a
			// value that is not numeric text makes parseLong throw NumberFormatException.
			data.setAuthKey(Long.parseLong(
					CommonUtils.getString(buffer.get(MessageKey.RSC2.toString()), "0")));
			// A missing RSC3 gives app version 0.
			data.setAppVer(buffer.getInt(MessageKey.RSC3.toString()));
			data.setPwd(CommonUtils.getString(buffer.get(MessageKey.RSC4.toString()), ""));
		}
	}

	@Override
	public String summarizedInfo() {
		if( data != null ) {
			try {
				return JSONUtility.convertToJSON(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public SessionData getData() {
		return data;
	}

}
