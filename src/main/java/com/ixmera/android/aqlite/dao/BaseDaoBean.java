package com.ixmera.android.aqlite.dao;

/**
 * 数据库操作返回
 */
public class BaseDaoBean {
    /**
     * 成功
     */
    public static final int SUCCESS = -1;
    /**
     * 失败
     */
    public static final int FAILED = 0;


}
