/*
 * Copies an agent's status, alert text and error text into an APIResultInfo. It also stores either
 * a single reply member or the whole reply as a string.
 */
package tw.com.velnolia.app.ccfapp.api;

import org.json.JSONException;

import tw.com.velnolia.app.ccfapp.data.system.APIResultInfo;

public class APIUtils {

	public static APIResultInfo transferResult(APIAgent agent, String resultKey) {
		APIResultInfo resultInfo = new APIResultInfo();
		resultInfo.setStatus(agent.getStatus());
		resultInfo.setAlertMsg(agent.getAlertMsg());
		resultInfo.setErrorMsg(agent.getErrorMsg());
		// With a key, only that member is stored. A missing member throws JSONException, which is
		// caught and leaves the content unset. Without a key, the whole reply is stored, or
		// nothing when there is no reply.
		if(resultKey!=null && !"".equals(resultKey)){
			resultInfo.setResultKey(resultKey);
			try {
				resultInfo.setResultContent(agent.getResult().get(resultKey)
						.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(agent.getResult()!=null){
			resultInfo.setResultContent(agent.getResult().toString());
		}
		return resultInfo;
	}

}
