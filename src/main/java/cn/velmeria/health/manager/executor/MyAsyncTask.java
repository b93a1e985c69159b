package cn.velmeria.health.manager.executor;

import cn.velmeria.health.app.HManager;
import cn.velmeria.health.util.handler.HHandlerProxy;

/**
 * Work in two steps: runOnBackground on the app's background threads, then runOnUIThread on the
 * UI thread with the same result.
 */
public abstract class MyAsyncTask<T> {

    protected abstract void runOnBackground(AsyncResult<T> result);

    protected abstract void runOnUIThread(AsyncResult<T> result);

    public void execute() {
        final AsyncResult<T> result = new AsyncResult<>();
        HManager.submit(new Runnable() {
            @Override
            public void run() {
                runOnBackground(result);
                HHandlerProxy.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUIThread(result);
                    }
                });
            }
        });
    }
}
