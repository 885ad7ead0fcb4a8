/*
 * A lazily created singleton that runs submitted Runnables on a fixed pool of three worker
 * threads, and jobs beyond those three wait in the pool's queue.
 */
package tw.com.velnolia.app.ccfapp.core;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import tw.com.velnolia.app.ccfapp.utils.Logger;

public final class ThreadCenter {
	private ThreadPoolExecutor taskPool;
	private Logger log = new Logger(getClass());
	private static final int processSize = 3;
	private static ThreadCenter instance;

	public static ThreadCenter getInstance() {
		if (instance == null) {
			instance = new ThreadCenter();
			instance.init();
		}
		return instance;
	}

	private void init() {
		taskPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(processSize);
	}

	public void execute(Runnable job) {
		try {
			// A rejected job, for instance one sent after shutdown, is logged rather than thrown
			// to the caller.
			taskPool.execute(job);
		} catch (Throwable t) {
			log.e("execute", t.getMessage(), t);
		}
	}

	public final void shutdown() {
		taskPool.shutdown();
	}

	public final void purge() {
		taskPool.purge();
	}

}
