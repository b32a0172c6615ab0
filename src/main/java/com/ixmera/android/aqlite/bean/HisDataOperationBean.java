/*
 * Shares a single operation flag across the app through an eagerly created singleton. The private
 * constructor blocks any other instance. The flag starts as false.
 */
package com.ixmera.android.aqlite.bean;

public class HisDataOperationBean {

    private static HisDataOperationBean instance = new HisDataOperationBean();
    private HisDataOperationBean() { }
    public static HisDataOperationBean getInstance() {
        return instance;
    }
    private Boolean isOperationFlag = false ;

    private int requestTime = 0 ;

    public Boolean getOperationFlag() {
        return isOperationFlag;
    }

    /**
     * The flag is a boxed Boolean, so passing null stores null, and getOperationFlag then returns
     * that null.
     */
    public void setOperationFlag(Boolean operationFlag) {
        isOperationFlag = operationFlag;
    }
}
