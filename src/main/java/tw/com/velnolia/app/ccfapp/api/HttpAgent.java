/*
 * Sends JSON requests to the host in Constants through the inherited HttpClient. Each execute
 * overload ends in the handler-based one, which turns on synchronous mode, sends a GET or POST,
 * records the status code and handler, and returns the parsed JSON. getStatusCode falls back to
 * that stored handler and the inherited request. Uploads go straight to the agent with a progress
 * handler.
 */
package tw.com.velnolia.app.ccfapp.api;

import com.loopj.android.http.RequestParams;

import java.io.File;

import org.json.JSONObject;

import tw.com.velnolia.app.ccfapp.core.Constants;
import tw.com.velnolia.app.ccfapp.httpclient.HttpClient;
import tw.com.velnolia.app.httpclient.HttpClientAgent;
import tw.com.velnolia.app.httpclient.HttpResponseHandler;
import tw.com.velnolia.app.httpclient.ProgressInfo;
import tw.com.velnolia.app.httpclient.json.JsonResponseHandler;
import tw.com.velnolia.app.httpclient.json.ProgressResponseHandler;

public class HttpAgent extends HttpClient {

    /**
     * GET goes to doGet; POST, and any value the switch does not name, goes to doPost.
     */
    public enum METHOD {
        POST, GET
    }

    private static final String AppServerHost = Constants.AppServerHost;
    /**
     * Status code from the latest execute call, overwritten on every execute; getStatusCode may
     * fill it in later from the handler.
     */
    private int statusCode;


    public HttpAgent() {
        super(AppServerHost, true);
    }

    public JSONObject execute(METHOD method, String servicePath, RequestParams params) {
        JsonResponseHandler handler = new JsonResponseHandler();
        return this.execute(method, servicePath, params, handler);
    }

    /**
     * 執行SYNC方式的HTTP請求
     *
     * @param method      method
     * @param servicePath servicePath
     * @param params      params
     * @param handler     handler
     * @return JSON物件
     */
    public JSONObject execute(METHOD method, String servicePath, RequestParams params, JsonResponseHandler handler) {
        // handler.getResponse() is read as soon as doGet or doPost returns, so the reply has to be
        // in the handler by then.
        handler.setUseSynchronousMode(true);
        switch (method) {
            case GET:
                statusCode = super.doGet(servicePath, params, handler);
                break;
            case POST:
            default:
                statusCode = super.doPost(servicePath, params, handler);
                break;
        }
        // Kept in the inherited response field so that getStatusCode can read this handler's own
        // status code later.
        response = handler;
        return handler.getResponse();
    }

    /**
     * 以帶進度資訊的handler執行HTTP請求
     *
     * @param method       method
     * @param servicePath  servicePath
     * @param params       params
     * @param progressInfo progressInfo
     * @return JSON物件
     */
    public JSONObject execute(METHOD method, String servicePath, RequestParams params, ProgressInfo progressInfo) {
        JsonResponseHandler handler = new ProgressResponseHandler(progressInfo);
        return this.execute(method, servicePath, params, handler);
    }

    /**
     * 取得最後一次HTTP連線的狀態碼
     *
     * @return 狀態碼
     */
    public int getStatusCode() {
        // Fallback when the stored code is zero or negative: it uses the handler's code once the
        // request has finished and the cancelled code if it was cancelled. In any other state it
        // returns the stored value unchanged.
        if (statusCode <= 0 && response instanceof JsonResponseHandler) {
            JsonResponseHandler jrh = (JsonResponseHandler) response;
            if (request.isFinished()) {
                // Caching the value means later calls skip the fallback unless this value is also
                // zero or negative.
                statusCode = jrh.getStatusCode();
            } else if (request.isCancelled()) {
                statusCode = HttpResponseHandler.STATUS_CODE_CANCELLED; //Request已被取消
            }
        }
        return statusCode;
    }

    /**
     * 執行檔案上傳
     *
     * @param servicePath     servicePath
     * @param params          params
     * @param uploadParamName uploadParamName
     * @param source          source
     * @param progressInfo    progressInfo
     * @return JSON物件
     */
    public JSONObject uploadFile(String servicePath, RequestParams params, String uploadParamName, File source, ProgressInfo progressInfo) {
        ProgressResponseHandler handler = new ProgressResponseHandler(progressInfo);
        return this.uploadFile(servicePath, params, uploadParamName, source, handler);
    }

    /**
     * 執行檔案上傳
     *
     * @param servicePath     servicePath
     * @param params          params
     * @param uploadParamName uploadParamName
     * @param source          source
     * @param handler         handler
     * @return JSON物件
     */
    public JSONObject uploadFile(String servicePath, RequestParams params, String uploadParamName, File source, ProgressResponseHandler handler) {
        // Unlike execute, this path neither sets synchronous mode nor updates statusCode or
        // response, so getStatusCode keeps reporting the last execute call.
        super.agent.upload(servicePath, params, handler, HttpClientAgent.UPLOAD_SAMPLE_FILE, uploadParamName, source);
        return handler.getResponse();
    }
}
