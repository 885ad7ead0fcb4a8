/*
 * Holds the extras keys the push intent service reads from an incoming message bundle, plus the
 * project number taken from Constants.
 */
package tw.com.velnolia.app.ccfapp.pushnotification;

import tw.com.velnolia.app.ccfapp.core.Constants;

public interface Config {

    static final String APP_SERVER_URL = "";

    // Google Project Number
    static final String GOOGLE_PROJECT_ID = Constants.GOOGLE_PROJECT_ID;
    static final String MESSAGE_KEY = "message";
    static final String CONTENTTITLE_KEY = "contentTitle";
    static final String TICKER_TEXT_KEY = "tickerText";

    /**
     * The service parses the type as an int to choose the screen, and passes the id on.
     */
    static final String NOTI_TYPE_KEY = "noti_type";
    static final String NOTI_ID_KEY = "noti_id";
    static final String NOTI_MAJ_KEY = "noti_maj";
    static final String NOTI_URL_KEY = "noti_url";

}
