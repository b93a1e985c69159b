/*
 * Runs submitted Runnables on one ThreadPool created with the lazily built singleton, so every
 * caller of getInstance().execute shares the same pool.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.util.ThreadPool;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class LocalIOProcess {
    private static volatile LocalIOProcess instance;
    /**
     * Created once along with the instance and never shut down in this class.
     */
    private Executor executor = new ThreadPool(30L, TimeUnit.SECONDS, 4);

    private LocalIOProcess() {

    }

    public static LocalIOProcess getInstance() {
        if (instance == null) {
            synchronized (LocalIOProcess.class) {
                if (instance == null) {
                    instance = new LocalIOProcess();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

}
