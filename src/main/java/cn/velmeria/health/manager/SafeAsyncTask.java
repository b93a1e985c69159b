package cn.velmeria.health.manager;

import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.health.util.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work whose result is handed to onPostExecute on the UI thread. Work that throws is
 * logged and reports nothing, so a failing database read cannot bring the app down. Tasks run one
 * after another in the order they were started (as AsyncTask.execute does), so a binding that is
 * read back right after it was saved is found.
 */
public abstract class SafeAsyncTask<Params, Progress, Result> {

    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();

    protected abstract Result onDoInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        SERIAL.submit(new Runnable() {
            @Override
            public void run() {
                final Result result;
                try {
                    result = onDoInBackground(params);
                } catch (RuntimeException e) {
                    Logger.log(SafeAsyncTask.this.getClass().getSimpleName(), "background work failed: " + e);
                    return;
                }
                HHandlerProxy.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
