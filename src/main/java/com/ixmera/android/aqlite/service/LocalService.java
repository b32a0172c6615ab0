/*
 * Runs as a long-lived background service that is both a notification listener and a locally bound
 * service, with onBind choosing between the two by the intent action. onCreate connects the BLE
 * and UDP helpers to an upload delivery, creates a ServicePresenter, goes foreground with a
 * persistent notification and starts a once-a-minute logging loop. onStartCommand dispatches on
 * the action: warnings become notifications; upgrade-state reports may update the stored device
 * version, are uploaded with retries and raise a notification; history requests go to the
 * presenter. The isGettingHistory flag, guarded by the service's own monitor, allows one history
 * fetch at a time until updateHistory clears it and relays the event on the broadcast bus.
 */
package com.ixmera.android.aqlite.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixmera.android.aqlite.MainActivity;
import com.ixmera.android.aqlite.MainApplication;
import com.ixmera.android.aqlite.R;
import com.ixmera.android.aqlite.api.ApiRequest;
import com.ixmera.android.aqlite.api.BaseRequestBean;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.ble.BleHelper;
import com.ixmera.android.aqlite.ble.bus.BroadcastBus;
import com.ixmera.android.aqlite.ble.bus.UpdateHistoryEvent;
import com.ixmera.android.aqlite.ble.user.uploadHandle.UpRequestDilivery;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.dao.DeviceDao;
import com.ixmera.android.aqlite.presenter.ServicePresenter;
import com.ixmera.android.aqlite.udp.UdpHelper;
import com.ixmera.android.aqlite.util.Logger;
import com.ixmera.android.aqlite.view.IServiceView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class LocalService extends NotificationListenerService implements IServiceView {

    private Context mContext;
    /**
     * Bound to the main looper; it runs the survive loop, whose callbacks are removed in
     * onDestroy.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private String bleTips = " ";
    private ServicePresenter mServicePresenter;

    private static final int GET_IP_TIME = 10000;
    private int curDeviceIP = 0;
    private List<DeviceBean> mDeviceBeanList = new ArrayList<>();
    /**
     * Set true once a history request is handed to the presenter and false in updateHistory; read
     * and written only inside synchronized(this).
     */
    private boolean isGettingHistory = false;
    private final static String TAG = LocalService.class.getSimpleName();
    /** * 本服务对应的通知的ID */
    public static final int NOTIFY_ID = 1;
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    /**
     * Intent actions matched in onStartCommand; HEART_MSG only writes a log line.
     */
    public static final String WARNING_MSG = "warning_msg";
    public static final String HEART_MSG = "heart_msg";
    public static final String GET_HISTORY = "get_history";
    public static final String UPGRADE_STATE = "upgrade_state";
    public static final int SOFT_VERSION = 1;
    public static final int IMAGE_VERSION = 2;
    public static final int HARD_VERSION = 3;

    /**
     * Channel used by both sendNotification methods on Android O and later, created with minimum
     * importance; separate from the foreground channel notificationId.
     */
    public static final String id = "channel_1";
    public static final String name = "channel_name_1";
    /**
     * Created in onCreate, so updateHistory depends on onCreate having run first.
     */
    private BroadcastBus broadcastBus;

    @Override
    public void updateHistory(UpdateHistoryEvent msgEvent) {
        broadcastBus.post(msgEvent);
        synchronized (this) {
            isGettingHistory = false;
        }
    }

    public LocalService() {
    }

    /**
     * Returned to clients that bind with any action other than the listener interface;
     * getBleService hands them the running instance itself, which only works for binds inside the
     * same process.
     */
    public class LocalBinder extends Binder {
        public LocalService getBleService() {
            return  LocalService.this;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds the listener with SERVICE_INTERFACE, and that bind must reach
        // super.onBind for the notification callbacks to be delivered.
        if (intent != null && NotificationListenerService.SERVICE_INTERFACE.equals(intent.getAction())) {
            BtLogger.i(TAG, "bind to NotificationListenerService " + intent.getAction());
            return super.onBind(intent);
        } else {
            BtLogger.i(TAG, "bind to Others " + intent.getAction());
            return new LocalBinder();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i(TAG, "--onStartCommand--" + this);
        if (intent != null) Logger.i(TAG, "getAction = " + intent.getAction());
        // A null intent carries no action, so it goes straight to the default result without
        // dispatching.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        if (HEART_MSG.equals(intent.getAction())) {
            Logger.d(TAG, "========survive=====");
        } else if (WARNING_MSG.equals(intent.getAction())) {
            Logger.i(TAG, "WARNING_MSG");
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            sendNotification(title, content);
        } else if (UPGRADE_STATE.equals(intent.getAction())){
            Logger.i(TAG, "UPGRADE_STATE");
            String deviceID = intent.getStringExtra("deviceID");
            int state = intent.getIntExtra("state", -1);//1，请求文件失败，2，文件下载完成   3，升级完成      4，升级失败
            int softVersion = intent.getIntExtra("softVersion", 0);
            int imageVersion = intent.getIntExtra("imageVersion", 0);
            int version;
            // softVersion 0 means the sender gave no version, so the stored device version is used
            // instead; with no stored device the command ends with no upload and no notification.
            if (softVersion == 0) {//用于旧的软件版本
                List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(deviceID);
                if (list == null || list.size() <= 0) {
                    return super.onStartCommand(intent, flags, startId);
                }
                version = list.get(0).getVersion();
            } else {
                version = softVersion;
            }
            // Builds the display string from softVersion. With imageVersion 5 and softVersion 23:
            // insert 3 gives "3", then "2." gives "2.3", then "5." gives "5.2.3". With no image
            // version, 123 becomes "3", "2.3", then "1.2.3". A softVersion of 0 leaves the string
            // empty, even when version came from the database.
            StringBuilder versionStr = new StringBuilder();
            if (imageVersion > 0) {
                versionStr.insert(0, softVersion % 10);
                versionStr.insert(0, softVersion / 10 + ".");
                versionStr.insert(0, imageVersion + ".");
            } else {
                while (softVersion > 0) {
                    if (versionStr.length() == 0)
                        versionStr.insert(0, softVersion % 10);
                    else
                        versionStr.insert(0, softVersion % 10 + ".");
                    softVersion = softVersion / 10;
                }
            }
            Logger.i(TAG, "deviceID = " + deviceID + "  state = " + state + " version = " + version + " imageVersion = " + imageVersion + " versionStr = " + versionStr);

            // Only a completion report writes to the database. If the stored version and image
            // version are both already at least the reported ones, for example stored 12/3 and
            // reported 12/3, the command returns early, so a repeated completion is neither
            // uploaded nor announced.
            if (state == 3) {
                List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(deviceID);
                if (list == null || list.size() <= 0) {
                    return super.onStartCommand(intent, flags, startId);
                }
                DeviceBean deviceBean = list.get(0);
                Logger.i(TAG, "version = " + version + " deviceBean.getVersion() = " + deviceBean.getVersion());
                if (deviceBean.getVersion() >= version && deviceBean.getImageVersion() >= imageVersion) {
                    return super.onStartCommand(intent, flags, startId);
                }
                deviceBean.setVersion(version);
                deviceBean.setImageVersion(imageVersion);
                DeviceDao.getInstance().update(deviceBean);

            }

            // Every report that gets this far is uploaded, starting with a retry count of 0.
            uploadUpgradeState(deviceID, state, version, 0);
            // Each known state picks its own title; the body is "deviceID:", the id, the version
            // label and versionStr. Unknown states use the same string as title and body.
            switch (state) {
                case 1:
                    sendNotification(getString(R.string.download_fail), "deviceID:" + deviceID + getString(R.string.version) + versionStr.toString());
                    break;
                case 2:
                    sendNotification(getString(R.string.download_success), "deviceID:" + deviceID + getString(R.string.version) + versionStr.toString());
                    break;
                case 3:
                    sendNotification(getString(R.string.upgrade_complete), "deviceID:" + deviceID + getString(R.string.version) + versionStr.toString());
                    break;
                case 4:
                    sendNotification(getString(R.string.upgrade_fail), "deviceID:" + deviceID + getString(R.string.version) + versionStr.toString());
                    break;
                default:
                    sendNotification(getString(R.string.unknown_status), getString(R.string.unknown_status));
                    break;
            }
        } else if (GET_HISTORY.equals(intent.getAction())) {
            // Locking on the service makes this check-and-set atomic with respect to updateHistory
            // clearing the flag.
            synchronized (this) {
                Log.i(TAG, "isGettingHistory = " + isGettingHistory);
                // A request that arrives while a fetch is running is dropped, not queued.
                if (isGettingHistory) {
                    return super.onStartCommand(intent, flags, startId);
                }
                String deviceID = intent.getStringExtra("deviceID");
                int sensorType = intent.getIntExtra("sensorType", -1);
                int getTime = intent.getIntExtra("getTime", 0);
                boolean filling = intent.getBooleanExtra("filling", false);
                List<DeviceBean> list = DeviceDao.getInstance().getDeviceById(deviceID);
                // An unknown device returns before the flag is set, so the next request is still
                // accepted.
                if (list == null || list.size() <= 0) {
                    return super.onStartCommand(intent, flags, startId);
                }
                Logger.i(TAG, "GET_HISTORY deviceID = " + deviceID + "  sensorType = " + sensorType + " getTime = " + getTime + " filling = " + filling);
                mServicePresenter.getHistory(list.get(0), sensorType, getTime, filling);
                isGettingHistory = true;
            }
        }
        // Every path that does not return early ends with the superclass default result.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        BtLogger.d(TAG,"onCreate 创建服务");
        // One builder is made per API level, and the O builder is tied to channel id. The same
        // builder is reused for every message, so anything set on it earlier, such as the content
        // intent set by the one-argument sendNotification, carries over into later notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, id);
        } else {
            ncBuilder = new NotificationCompat.Builder(this);
        }
        broadcastBus = new BroadcastBus(this);
        mServicePresenter = new ServicePresenter(this, mContext);
        // BLE and UDP each get their own UpRequestDilivery instance.
        BleHelper.getInstance(this).setRequestListener(new UpRequestDilivery());
        UdpHelper.getInstance(this).setRequestListener(new UpRequestDilivery());
        // Set here and cleared in onDestroy.
        MainApplication.setIsService(true);
        // showNotification calls startForeground, so the service is in the foreground from
        // creation on.
        showNotification();
        // The first run is immediate; each run then schedules the next.
        mHandler.post(survive);
    }

    /**
     * Reposts itself 60000 ms later on every run, so the loop lasts until onDestroy removes it.
     */
    private Runnable survive = new Runnable() {
        @Override
        public void run() {
            Logger.d(TAG, "========survive=====");
            mHandler.postDelayed(survive, 60000);
        }
    };


    private NotificationCompat.Builder ncBuilder;
    private Notification.Builder builder;


    /**
     * Rotates the ids used by the two-argument sendNotification through 1 to mNotificationSum.
     */
    private int mNotificationNum = 0;

    /**
     * Always posts under NOTIFY_ID, so each call replaces the previous one-argument notification;
     * the title is the app name and a tap opens MainActivity.
     */
    private void sendNotification(String content) {
        Logger.d(TAG, "========sendNotification=====" + content);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_MIN) // 设置通知的优先级
                    .setAutoCancel(true)// 设置这个标志当用户单击面板就可以让通知将自动取消
                    .setOngoing(false);// ture，设置他为一个正在进行的通知。它们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
            //pi ：点击跳转的intent
            PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this,
                    MainActivity.class), 0);
            builder.setContentIntent(pi);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not duplicate it, so doing this on
            // every call just keeps the channel present.
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_MIN);  //创建通知通道
            notificationManager.createNotificationChannel(mChannel);   //在notificationManager中创建该通知通道
            //使用默认的声音，默认lED，默认震动
            builder.setDefaults(Notification.DEFAULT_ALL);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;//点击后自动取消
            notificationManager.notify(NOTIFY_ID, notification);
        } else {
            ncBuilder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_MIN) // 设置通知的优先级
                    .setAutoCancel(true)// 设置这个标志当用户单击面板就可以让通知将自动取消
                    .setOngoing(false);// ture，设置他为一个正在进行的通知。它们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
            //pi ：点击跳转的intent

            PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this,
                    MainActivity.class), 0);

            ncBuilder.setContentIntent(pi);

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            ncBuilder.setDefaults(Notification.DEFAULT_ALL);

            Notification notification = ncBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;//点击后自动取消
            notificationManager.notify(NOTIFY_ID, notification);
        }
    }

    /**
     * Each call takes the next id in the rotation. With mNotificationSum 10, calls one to ten use
     * ids 1 to 10 and the eleventh wraps to 1, replacing the oldest. Id 1 equals NOTIFY_ID, so
     * that slot also replaces the one-argument notification.
     */
    private void sendNotification(String title, String content) {
        mNotificationNum++;
        if (mNotificationNum > mNotificationSum) {
            mNotificationNum = 1;
        }
        Logger.d(TAG, "========sendNotification=====title = " + title + " " +
                " content = " + content + " mNotificationNum = " + mNotificationNum);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_MIN) // 设置通知的优先级
                    .setAutoCancel(true)// 设置这个标志当用户单击面板就可以让通知将自动取消
                    .setOngoing(false);// ture，设置他为一个正在进行的通知。它们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_MIN);  //创建通知通道
            notificationManager.createNotificationChannel(mChannel);   //在notificationManager中创建该通知通道
            //使用默认的声音，默认lED，默认震动
            builder.setDefaults(Notification.DEFAULT_ALL);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;//点击后自动取消
            notificationManager.notify(mNotificationNum, notification);
        } else {
            ncBuilder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_MIN) // 设置通知的优先级
                    .setAutoCancel(true)// 设置这个标志当用户单击面板就可以让通知将自动取消
                    .setOngoing(false);// ture，设置他为一个正在进行的通知。它们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            ncBuilder.setDefaults(Notification.DEFAULT_ALL);

            Notification notification = ncBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;//点击后自动取消
            notificationManager.notify(mNotificationNum, notification);
        }
    }

    /**
     * Upper bound of the id rotation; the field is declared after its use, which Java allows for
     * instance fields.
     */
    private int mNotificationSum = 10;

    /**
     * Channel for the persistent foreground notification, created at high importance and kept
     * apart from the minimum-importance message channel.
     */
    private String notificationId = "service_survive";
    private String notificationName = "aquarium_survive";

    private void showNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(notificationId, notificationName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = getNotification();
        // Foreground id 11 lies outside the rotation range of 1 to 10, so message notifications
        // never replace it.
        startForeground(11, notification);
    }

    /**
     * 获取Notification
     *
     */
    private Notification getNotification() {
        // The context-only builder is used on every level; on O and later the channel id is set to
        // the channel showNotification has just created, which is why the channel is created
        // before this call.
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notify_monitoring));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(notificationId);
        }
        Notification notification = builder.build();
        return notification;
    }

    /**
     * On error the upload is re-issued with retryCount + 1 while it is below 3, so there are at
     * most four attempts: 0 fails, then 1, 2 and 3, after which the failure is only logged.
     */
    private void uploadUpgradeState(final String deviceID, final int state, final int version, final int retryCount) {
        Logger.i(TAG, "uploadUpgradeState");
        ApiRequest.uploadUpgradeState(new Subscriber<BaseRequestBean<String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.i(TAG, "uploadUpgradeState   onError " + e.toString());
                if (retryCount < 3) {
                    uploadUpgradeState(deviceID, state, version, retryCount + 1);
                }
            }

            @Override
            public void onNext(BaseRequestBean<String> stringBaseRequestBean) {
                Logger.i(TAG, "uploadUpgradeState  onNext  stringBaseRequestBean " + stringBaseRequestBean.toString());
            }
        }, deviceID, state, version);
    }

    /**
     * Uses the same retry pattern as uploadUpgradeState, with at most four attempts, against the
     * image upgrade endpoint.
     */
    private void uploadUpgradeStateImage(final String deviceID, final int state, final int version, final int retryCount) {
        Logger.i(TAG, "uploadUpgradeStateImage");
        ApiRequest.uploadUpgradeStateImage(new Subscriber<BaseRequestBean<String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.i(TAG, "uploadUpgradeStateImage   onError " + e.toString());
                if (retryCount < 3) {
                    uploadUpgradeStateImage(deviceID, state, version, retryCount + 1);
                }
            }

            @Override
            public void onNext(BaseRequestBean<String> stringBaseRequestBean) {
                Logger.i(TAG, "uploadUpgradeStateImage  onNext  stringBaseRequestBean " + stringBaseRequestBean.toString());
            }
        }, deviceID, state, version);
    }

    /**
     * Posted and removed notifications are passed to the superclass without being inspected.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    @Override
    public void onDestroy() {
        // Clears the service flag in MainApplication and stops the survive loop; history and
        // notification state live only in this instance.
        super.onDestroy();
        MainApplication.setIsService(false);
        mHandler.removeCallbacks(survive);
        BtLogger.d(TAG,"onDestroy 销毁服务");
    }
}
