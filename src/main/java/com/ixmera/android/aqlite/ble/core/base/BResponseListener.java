package com.ixmera.android.aqlite.ble.core.base;

import com.ixmera.android.aqlite.ble.exceptions.BtException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Answer of one request. The reply class T is read from the subclass's type argument, so a
 * listener is always an anonymous or named subclass with T given.
 */
public abstract class BResponseListener<T> {

    public abstract void onResponse(T response);

    public abstract void onException(BtException.Type type);

    @SuppressWarnings("unchecked")
    public Class<T> getType() {
        Type type = getClass().getGenericSuperclass();
        return (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
    }
}
