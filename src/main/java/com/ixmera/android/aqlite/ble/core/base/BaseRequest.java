/*
 * Generic request that wraps its body in the protocol header and turns the reply bytes into a
 * typed response for a listener. getNextPackager asks the subclass for the body through
 * stitchBodyData and passes it to ProtocolUtils together with the request command, the bind flag
 * and the device ID. hasNext stays true, so the same packet can be fetched again, until
 * deliverResponse or onException clears it.
 */
package com.ixmera.android.aqlite.ble.core.base;

import com.ixmera.android.aqlite.ble.exceptions.BtException;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.ProtocolUtils;

import java.lang.reflect.Constructor;

/**
 * <br>ble中请求的抽象类  当有需要的时候  请继承实现自己的请求</br>
 */
public abstract
class BaseRequest<T extends BaseResponse> extends BRequest
{

    private static final String TAG = BaseRequest.class.getSimpleName() ;

    /**具体返回数据处理的回调方法 **/
    protected BResponseListener mResponse = null ;

    protected boolean hasNext = true ;
    private byte[] data;

    public BaseRequest(int reqCmdId,int ackCmdId, Priority priority, boolean bind,
            BResponseListener response,String deviceID)
    {
        super(reqCmdId, ackCmdId, priority, bind,deviceID) ;
        this.mResponse = response ;
    }
    public BaseRequest(int reqCmdId,int ackCmdId, Priority priority, byte[]data, boolean bind,
                       BResponseListener response,String deviceID)
    {
        // The casts keep only the low 16 bits of each ID before they widen back to int; for
        // example, 0x12345 becomes 0x2345.
        super((short)reqCmdId, (short)ackCmdId, priority, bind,deviceID) ;
        this.data = data ;
        this.mResponse = response ;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void deliverResponse(byte[] response) {
        if(mResponse != null) {
            mResponse.onResponse((T)builderEntityFromBytes(response,mResponse.getType())) ;
        }

        hasNext = false ;
    }

    @Override
    public void onException(BtException.Type type) {
        if(mResponse != null) {
            mResponse.onException(type) ;
        }

        hasNext = false ;
    }

    @Override
    public boolean hasNextPackager() {
        return hasNext ;
    }

    @Override
    public byte[] getNextPackager() {
        byte[] result = null;

        // Returns null once a response or an exception has ended the request.
        if (hasNextPackager())
        {
            BtLogger.e(TAG,"getNextPackager"+" deviceID = "+deviceID);

            result = ProtocolUtils.addHeaderAndCmd((short)getReqCmdId(),
                    stitchBodyData(),
                    this.isBind(),deviceID);
        }

        return result;
    }

    protected abstract byte[] stitchBodyData() ;

    /**
     * This constructor and the next one leave mResponse null, so deliverResponse and onException
     * only clear hasNext.
     */
    public BaseRequest(int req,Priority priority,boolean bind,String deviceID)
    {
        super(req, priority, bind,deviceID) ;

    }


    public BaseRequest(int req,boolean bind,String deviceID)
    {
        super(req, bind,deviceID) ;
    }

    public BaseRequest(int req,
                           int ack,
                           boolean bind,
                           BResponseListener<T> response,String deviceID)
    {
        this(req, ack, Priority.NORMAL, bind, response,deviceID) ;
    }




    /**
     * Requires a public constructor that takes a byte[]. Any reflection failure is printed and
     * null is returned, and deliverResponse still passes that null to the listener.
     */
    @SuppressWarnings("unchecked")
    protected <T extends BaseResponse> T builderEntityFromBytes(byte[] response,
            Class<T> clazz) {
        T t = null ;
        try
        {
            Constructor<T> cons = clazz.getConstructor(byte[].class) ;
            t = cons.newInstance(response) ;
        }
        catch (Exception ex)
        {
            ex.printStackTrace() ;
        }

        return t ;

    }



}
