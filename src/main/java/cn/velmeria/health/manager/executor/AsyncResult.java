package cn.velmeria.health.manager.executor;

/**
 * What a {@link MyAsyncTask} hands from its background work to its UI-thread step.
 */
public class AsyncResult<T> {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
