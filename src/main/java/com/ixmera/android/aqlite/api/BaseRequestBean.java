package com.ixmera.android.aqlite.api;

/**
 * Envelope of the upgrade server's answers: a code and the data of type T.
 */
public class BaseRequestBean<T> {
    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BaseRequestBean{code=" + code + ", data=" + data + "}";
    }
}
