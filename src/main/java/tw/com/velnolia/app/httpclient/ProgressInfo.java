/*
 * Progress state a response handler updates: current and maximum values, a failure code and a done
 * flag.
 */
package tw.com.velnolia.app.httpclient;

public interface ProgressInfo {
	public int PROGRESS_FAIL = -99;
	public int getMaxProgress();
	public int getProgress();
	public void setProgress(int progress);
	public boolean isDone();
	public void setDone(boolean isDone);
}
