/*
 * Fetches one sensor's history records from a device over the TLV protocol on an RxJava IO thread,
 * fills gaps between records with placeholder records, stores the result and reports completion to
 * the view. getHistory builds a single TLVGetHisData2RequestBean, sends it through SendTypeUtil,
 * and each outcome emits one Boolean and completes. It emits true after a non-empty version-2
 * response has been saved through HisDataDao, and false for an empty or other response, a BLE
 * exception or a send failure. The arithmetic treats times as seconds, lengths as minutes and the
 * device timezone as minutes. Placeholders are split at local midnight and hold at most 255
 * minutes each.
 */
package com.ixmera.android.aqlite.presenter;

import android.content.Context;
import android.util.Log;

import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.bean.db.HisDataBean;
import com.ixmera.android.aqlite.ble.bus.UpdateHistoryEvent;
import com.ixmera.android.aqlite.ble.core.base.BResponseListener;
import com.ixmera.android.aqlite.ble.exceptions.BtException;
import com.ixmera.android.aqlite.ble.user.TLV.BaseTLVRespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetHisData2RequestBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetHisData2RespondBean;
import com.ixmera.android.aqlite.ble.user.TLV.TLVGetHisDataRespondBean;
import com.ixmera.android.aqlite.ble.user.TLVRequest;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.dao.HisDataDao;
import com.ixmera.android.aqlite.util.Logger;
import com.ixmera.android.aqlite.util.SendTypeUtil;
import com.ixmera.android.aqlite.view.IServiceView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ServicePresenter extends BasePresenter {
    private IServiceView mServiceView;
    private Context mContext;

    private static final String TAG = ServicePresenter.class.getSimpleName();

    /**
     * No model is created here; this class works with SendTypeUtil and HisDataDao directly.
     */
    public ServicePresenter(IServiceView iServiceView, Context context) {
        mServiceView = iServiceView;
        mContext = context;
    }

    /**
     * getTime is the start time requested from the device. sensorType goes into both the request
     * and the UpdateHistoryEvent, so the view can tell which sensor finished.
     */
    public void getHistory(DeviceBean deviceBean, int sensorType, int getTime, boolean filling) {
        Logger.i(TAG, "getHistory sensorType = " + sensorType
                        + " getTime = " + getTime
                        + " filling = " + filling
        );
        // The subscription is made on Schedulers.io(), so the send starts off the caller's thread.
        // There is no observeOn, so updateHistory runs on whichever thread emits, which may be the
        // one delivering the BLE response.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {

                // The request list holds just one bean, which is why only the first response entry
                // is examined below.
                List mList = new ArrayList<>();
                mList.add(new TLVGetHisData2RequestBean(sensorType, getTime));
                SendTypeUtil.send(
                        mContext,
                        deviceBean.getDeviceId(),
                        new TLVRequest(mList, new BResponseListener<TLVRequest.TLVRps>() {
                            @Override
                            public void onResponse(TLVRequest.TLVRps tlvRps) {
                                // flag is never set to true, so every path that falls through
                                // reports false; success returns early with true instead.
                                boolean flag = false;
                                if(tlvRps != null) {
                                    BtLogger.i(TAG, tlvRps.toString());

                                    List<BaseTLVRespondBean> mRspList = tlvRps.getRspList();
                                    if (mRspList != null && mRspList.size() > 0) {
                                        // Only the first response entry is checked. A version-1
                                        // response is logged and then falls through to report
                                        // false, so only version-2 data is processed and stored.
                                        if (mRspList.get(0) instanceof TLVGetHisDataRespondBean) {
                                            //历史数据
                                            BtLogger.i(TAG, "历史数据协议版本1");
                                        } else if (mRspList.get(0) instanceof TLVGetHisData2RespondBean) {//历史数据

                                            // zone is applied as a minute offset (zone*60 seconds)
                                            // to find local midnight in the split checks below.
                                            int zone = deviceBean.getTimezone();
                                            Log.i(TAG, "---zone--- = " + zone);

                                            List<HisDataBean> list = ((TLVGetHisData2RespondBean) mRspList.get(0)).getList();
                                            List<HisDataBean> typeBeans = new ArrayList<>();
                                            if (list != null && list.size() > 0) {
                                                //第一条历史数据
                                                int lastTime = list.get(0).getTime();
                                                Logger.i(TAG, "第一条历史数据 sensorType = " + sensorType  + " lastTime(3) = " + lastTime);
                                                // With filling, the start is forced to getTime, so
                                                // any gap between getTime and the first returned
                                                // record is filled.
                                                if(filling) {
                                                    lastTime = getTime;
                                                    Logger.i(TAG, "111 lastTime = " + lastTime);
                                                } else {
                                                    // If the first record does not start at the
                                                    // requested time, filling starts from the end of the
                                                    // stored record at getTime when one exists,
                                                    // otherwise from getTime. Example: a stored record
                                                    // at 3600 with length 10 gives 3600 + 10*60 = 4200.
                                                    if(lastTime != getTime) {
                                                        HisDataBean hisDataBean = HisDataDao.getInstance().getByTime(deviceBean.getDeviceId(), sensorType, getTime);
                                                        if(hisDataBean == null) {
                                                            lastTime = getTime;
                                                            Logger.i(TAG, "222 lastTime = " + lastTime);
                                                        } else {
                                                            lastTime = hisDataBean.getTime() + hisDataBean.getLength() * 60;
                                                            Logger.i(TAG, "333 lastTime = " + lastTime);
                                                        }
                                                    }
                                                }

                                                Logger.i(TAG, "getHistory lastTime(finalGetTime 3) = " + lastTime);
                                                // Rounds down to a whole minute (4230 becomes 4200),
                                                // so the midnight tests below, which step by 60, can
                                                // land exactly on a multiple of 86400.
                                                lastTime = lastTime - lastTime%60;

                                                // A record that starts at lastTime is appended
                                                // directly, a later start gets placeholders first,
                                                // and an earlier, overlapping start is appended as
                                                // is. In every case lastTime moves to that record's
                                                // end.
                                                for(int i = 0; i < list.size(); i++) {
                                                    HisDataBean typeBean = list.get(i);
                                                    if (typeBean.getTime() == lastTime) {//历史数据返回时间点位于上一次时间戳之中，不需要填充
                                                        lastTime = typeBean.getTime() + typeBean.getLength() * 60;
                                                        typeBeans.add(typeBean);
                                                    } else if (typeBean.getTime() > lastTime) {//需要填充
                                                        // 17*60*15 is 15300 seconds, which is 255 minutes,
                                                        // the most one placeholder holds; each pass covers
                                                        // at most that span, and the remaining gap is
                                                        // handled after the loop.
                                                        while (typeBean.getTime() - lastTime > 17*60*15) {//超过255组
                                                            //最多填充255组

                                                                int testTime = lastTime + zone*60;
                                                                Boolean hasOverDay = false;
                                                                // Steps minute by minute through the next 255
                                                                // minutes in local time; the first multiple of 86400
                                                                // found is local midnight. Example: lastTime 50400
                                                                // with zone 480 gives local 79200, and 86400 is
                                                                // reached after 120 steps.
                                                                for(int num = 0; num < 255; num ++) {
                                                                    testTime += 60;
                                                                    if(testTime%(60*60*24) == 0) {
                                                                        hasOverDay = true;
                                                                        Logger.i(TAG, "testTime1 = " + testTime);
                                                                        break;
                                                                    }
                                                                }
                                                                Logger.i(TAG, "hasOverDay = " + hasOverDay);
                                                                if (hasOverDay)  {
                                                                    Logger.i(TAG, "APP填充空数据1");
                                                                    // Continuing the example, testTime returns to 57600,
                                                                    // and the placeholder runs from 50400 for (57600 -
                                                                    // 50400)/60 = 120 minutes, ending at local midnight.
                                                                    // Placeholders carry the value -10000 and copy the
                                                                    // device name and type of the record after the gap.
                                                                    testTime = testTime - zone*60;
                                                                    HisDataBean dataBean = new HisDataBean();
                                                                    dataBean.setDeviceName(typeBean.getDeviceName());
                                                                    dataBean.setTime(lastTime);
                                                                    dataBean.setReallyTime(lastTime);
                                                                    dataBean.setLength((testTime - lastTime)/60);
                                                                    dataBean.setValue((short) -10000);
                                                                    dataBean.setType(typeBean.getType());
                                                                    typeBeans.add(dataBean);
                                                                    lastTime = testTime;
                                                                } else {
                                                                    Logger.i(TAG, "APP填充空数据2");
                                                                    HisDataBean dataBean = new HisDataBean();
                                                                    dataBean.setDeviceName(typeBean.getDeviceName());
                                                                    dataBean.setTime(lastTime);
                                                                    dataBean.setReallyTime(lastTime);
                                                                    dataBean.setLength(255);
                                                                    dataBean.setValue((short) -10000);
                                                                    dataBean.setType(typeBean.getType());
                                                                    typeBeans.add(dataBean);
                                                                    lastTime = lastTime + 255*60;
                                                                }
                                                            }


                                                        // The remaining gap is now at most 255 minutes.
                                                        // Example: lastTime 50400 and a record at 59400 give
                                                        // len 150; with zone 480, midnight falls 120 minutes
                                                        // in, so a 120-minute placeholder ends at 57600.
                                                        int len = (typeBean.getTime() - lastTime)/60;
                                                        //跨天处理
                                                        int testTime = lastTime + zone*60;
                                                        Boolean hasOverDay = false;
                                                        for(int num = 0; num < len; num ++) {
                                                            testTime += 60;
                                                            if(testTime%(60*60*24) == 0) {
                                                                hasOverDay = true;
                                                                break;
                                                            }
                                                        }
                                                        if (hasOverDay)  {
                                                            Logger.i(TAG, "APP填充空数据3");
                                                            testTime = testTime - zone*60;
                                                            HisDataBean dataBean = new HisDataBean();
                                                            dataBean.setDeviceName(typeBean.getDeviceName());
                                                            dataBean.setTime(lastTime);
                                                            dataBean.setReallyTime(lastTime);
                                                            dataBean.setLength((testTime - lastTime)/60);
                                                            dataBean.setValue((short) -10000);
                                                            dataBean.setType(typeBean.getType());
                                                            typeBeans.add(dataBean);
                                                            lastTime = testTime;

                                                        }


                                                        // Fills what is left up to the record's start; in
                                                        // the example, 57600 to 59400 gives a 30-minute
                                                        // placeholder. This step is skipped when the
                                                        // midnight split already ended at the record's
                                                        // start.
                                                        if(lastTime != typeBean.getTime()) {
                                                            Logger.i(TAG, "APP填充空数据4");
                                                            HisDataBean dataBean = new HisDataBean();
                                                            dataBean.setDeviceName(typeBean.getDeviceName());
                                                            dataBean.setTime(lastTime);
                                                            dataBean.setReallyTime(lastTime);
                                                            dataBean.setLength((typeBean.getTime() - lastTime)/60);
                                                            dataBean.setValue((short) -10000);
                                                            dataBean.setType(typeBean.getType());
                                                            lastTime = typeBean.getTime();
                                                            typeBeans.add(dataBean);
                                                        }

                                                        // lastTime now equals the record's start, so adding
                                                        // the record's length moves lastTime to its end, and
                                                        // the record is appended after its placeholders.
                                                        lastTime = lastTime + typeBean.getLength() * 60;
                                                        typeBeans.add(typeBean);
                                                    } else if(typeBean.getTime() < lastTime) {//本条数据的开始时间小于上一条数据的结束时间
                                                        Logger.i(TAG, "本条数据的开始时间小于上一条数据的结束时间!");
                                                        typeBeans.add(typeBean);
                                                        Logger.e(TAG, "3333 curandhis typeBeans.add " + typeBean.toString());
                                                        lastTime = typeBean.getTime() + typeBean.getLength() * 60;
                                                        Logger.i(TAG, "AAAA lastTime = " + lastTime);
                                                    }

                                                    // The whole list, records and placeholders together,
                                                    // is written in one updateList call after the last
                                                    // record has been processed.
                                                    if (i == list.size() - 1) {//最后一条数据
                                                        HisDataDao.getInstance().updateList(typeBeans);
                                                        Logger.i(TAG, "-------------save to db!!!-------------");
                                                    }

                                                }
                                                // Only a non-empty version-2 list reports true; the
                                                // return skips the false emission below.
                                                subscriber.onNext(true);
                                                subscriber.onCompleted();
                                                return;
                                            }
                                        }
                                    }
                                }
                                subscriber.onNext(flag);
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onException(BtException.Type type) {
                                // A BLE exception reports false whatever its type.
                                subscriber.onNext(false);
                                subscriber.onCompleted();
                            }
                        }, deviceBean.getDeviceId()),
                        () -> {
                            // This handler runs when SendTypeUtil cannot send; it reports false,
                            // so a send failure still produces an event for the view.
                            subscriber.onNext(false);
                            subscriber.onCompleted();
                        }
                );
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean getHistoryFinish) {
                        // The Boolean and sensorType are wrapped in an UpdateHistoryEvent. No
                        // error handler is given, so only onNext values reach the view.
                        mServiceView.updateHistory(new UpdateHistoryEvent(getHistoryFinish, sensorType));
                    }
                });
    }
}
