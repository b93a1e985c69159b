package cn.velmeria.health.manager.health39.task;

/**
 * What an HAsyncTask's background step hands to its UI step: the data it produced, or null.
 */
public class HAsyncTaskExecuteResult<T> {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
