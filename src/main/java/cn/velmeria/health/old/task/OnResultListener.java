package cn.velmeria.health.old.task;

/**
 * Receives a requester's result: code 0 with the parsed data, the server's code with the error
 * data (often null), or -1 with null on a transport or parse failure.
 */
public interface OnResultListener<Data> {
    void onResult(int code, Data data);
}
