/*
 * Abstract base for queued BLE requests. It carries the request command ID, an optional
 * acknowledgement command ID, a priority, a bind flag and the target device ID, and it defines the
 * ordering used by a priority queue. Subclasses supply outgoing packets through hasNextPackager
 * and getNextPackager, and they receive results through deliverResponse or onException.
 * Constructors that take an acknowledgement ID mark the request as expecting a response, while the
 * others leave needRsp false and ackCmdId at 0. The sequence number must be set before getSequence
 * is called or before two requests of equal priority are compared.
 */
package com.ixmera.android.aqlite.ble.core.base;

import com.ixmera.android.aqlite.ble.exceptions.BtException;
import com.ixmera.android.aqlite.ble.utils.BtLogger;

/**
 * <br>ble中请求的抽象类  当有需要的时候  请继承实现自己的请求</br>
 */
public abstract
class BRequest
implements Comparable<BRequest>
{
    private static final String TAG = BRequest.class.getSimpleName() ;

    /**
     * Constants are declared from lowest to highest priority. compareTo relies on this ordinal
     * order, so inserting or reordering constants changes the queue order.
     */
    public static enum Priority
    {
        MSG,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    /**
     * 请求结果的回调接口.
     */
    public interface Listener<T>
    {
        /** 当发送异常时的回调方法. */
        public void onException(int err) ;

        /** 当请求结果返回后的回调方法. */
        public void onResponse(T response) ;
    }

    /** Request的编号. **/
    private long requestId ;
    /** 请求的指令编号 TYPE编号 **/
    private int reqCmdId ;
    /** 请求的结果的编号 TYPE编号 **/
    private int ackCmdId ;
    /** request的优先级 **/
    private Priority priority ;

    /** Request的顺序号.
     * 通过调用 {@link #setSequence(int) }设置
     * 当request具有相同的优先级时  通过这个标记确定哪个执行在前
     **/
    private Integer mSequence ;


    /** 查看是否需要绑定 **/
    private boolean bind ;

    /** 是否需要回调　**/
    private boolean needRsp;

    /**
     * Public and mutable; BaseRequest passes it into every outgoing packet header it builds.
     */
    public String deviceID;

    /**
     * No-acknowledgement form: needRsp is false and ackCmdId keeps its default of 0.
     */
    public BRequest(int req, Priority priority, boolean bind,String deviceID) {
        BtLogger.e(TAG,"BRequest"+" deviceID = "+deviceID);
        this.reqCmdId = req ;
        this.priority = priority ;
        this.bind = bind ;
        this.deviceID = deviceID;
        needRsp = false ;
    }

    public BRequest(int req,boolean bind,String deviceID) {
        this(req, Priority.NORMAL, bind,deviceID) ;
    }

    public BRequest(int req,int ack, Priority priority, boolean bind,String deviceID) {
        BtLogger.e(TAG,"BRequest"+" deviceID = "+deviceID);
        this.reqCmdId = req ;
        this.ackCmdId = ack ;
        this.priority = priority ;
        this.bind = bind ;
        needRsp = true ;
        this.deviceID = deviceID;
    }

    /**
     * The short IDs widen to int and delegate with NORMAL priority, so needRsp becomes true.
     */
    public BRequest(short req, short ack, boolean bind,String deviceID) {
        this(req,ack, Priority.NORMAL,bind,deviceID) ;

    }

    public Priority getPriority() {
        return priority ;
    }

    public void setPriority(Priority priority) {
        this.priority = priority ;
    }

    public long getRequestId() {
        return requestId ;
    }

    public void setRequestId(long mRequestId) {
        this.requestId = mRequestId ;
    }

    public void setSequence(int mSequence) {
        this.mSequence  =mSequence ;
    }

    /**
     * Throws instead of returning a default, and the Integer field keeps "unset" distinct from a
     * real sequence of 0.
     */
    public int getSequence() {
        if(mSequence == null) {
            throw new IllegalStateException("getSequence called before setSequence") ;
        }

        return mSequence ;
    }


    public int getAckCmdId() {
        return ackCmdId ;
    }

    public void setAckCmdId(int ackCmdId) {
        this.ackCmdId = ackCmdId ;
    }

    public int getReqCmdId() {
        return reqCmdId ;
    }

    public void setReqCmdId(int reqCmdId) {
        this.reqCmdId = reqCmdId ;
    }

    public boolean isBind() {
        return bind ;
    }

    public void setBind(boolean bind) {
        this.bind = bind ;
    }

    public boolean isNeedRsp() {
        return needRsp ;
    }

    public void setNeedRsp(boolean needRsp) {
        this.needRsp = needRsp ;
    }



    /**
     * 分发请求返回的数据
     *
     * @param response
     */
    public abstract void deliverResponse(byte[] response) ;

    /**
     * 回调请求的异常
     *
     * @param type
     */
    public abstract void onException(BtException.Type type) ;

    public abstract boolean hasNextPackager() ;

    public abstract byte[] getNextPackager() ;

    /**
     * For different priorities the result is right minus left ordinal: this HIGH (2) against that
     * NORMAL (1) gives 1 - 2 = -1, so HIGH sorts first. For equal priorities the lower sequence
     * sorts first. Both mSequence values are unboxed here, so setSequence must have been called on
     * each request or a NullPointerException is thrown.
     */
    @Override
    public int compareTo(BRequest that) {
        Priority left = this.getPriority() ;
        Priority right = that.getPriority() ;

        // High-priority requests are "lesser" so they are sorted to the front.
        // Equal priorities are sorted by sequence number to provide FIFO
        // ordering.
        return (left == right) ?
                this.mSequence - that.mSequence :
                right.ordinal() - left.ordinal() ;
    }

    /**
     * 这里只是打印个大概数据
     */
    @Override
    public String toString() {

        // Omits bind, needRsp and deviceID, and prints mSequence as null if it was never set.
        return new StringBuilder()
                .append("BaseRequest{")
                .append("requestId=")
                .append(requestId)
                .append(", reqCmdId=")
                .append(reqCmdId)
                .append(", ackCmdId=")
                .append(ackCmdId)
                .append(", priority=")
                .append(priority)
                .append(", mSequence=")
                .append(mSequence)
                .append("}")
                .toString() ;
    }

}
