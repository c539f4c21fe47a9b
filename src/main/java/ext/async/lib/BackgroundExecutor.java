package ext.async.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work that must stay off the main thread.
 */
public class BackgroundExecutor {

    /**
     * Cached pool: idle threads are reused, new ones are made without limit, and idle ones end
     * after 60 seconds.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
