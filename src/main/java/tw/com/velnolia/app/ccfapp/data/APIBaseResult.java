package tw.com.velnolia.app.ccfapp.data;

/**
 * Base of the API results that Gson fills.
 */
public class APIBaseResult {
}
