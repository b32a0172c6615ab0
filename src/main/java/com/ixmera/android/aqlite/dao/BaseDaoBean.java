package com.ixmera.android.aqlite.dao;

import java.util.List;

/**
 * 数据库操作返回
 */
public abstract class BaseDaoBean {
    /**
     * 成功
     */
    public static final int SUCCESS = -1;
    /**
     * 失败
     */
    public static final int FAILED = 0;

    /** Every stored row of the class. */
    public abstract <T> List<T> getQueryAll(Class<T> clazz);

    public abstract <T> void insertAll(List<T> list);

    /** The new row's id, or -1 when nothing was saved. */
    public abstract <T> long insert(T t);

    /** Deletes every row of the class. */
    public abstract <T> void delete(Class<T> clazz);

}
