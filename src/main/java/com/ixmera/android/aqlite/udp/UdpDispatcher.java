/*
 * Carries the app's request/response protocol to devices over UDP, using two threads that share
 * this dispatcher as their data callback. The send thread takes each BRequest from the queue,
 * looks up the device's stored IP and port, sends the packed request, and waits up to ten seconds
 * for the reply. Command 0x11 replies may arrive as several pages, which it stitches into one
 * frame. The receive thread listens on the app port for device-initiated frames and passes them to
 * notifyData, which either treats a frame as the answer to the pending request or builds a reply
 * to send back. Both threads share the request and currentBlePacker fields, and start() must
 * follow getInstance().
 */
package com.ixmera.android.aqlite.udp;

import android.content.Context;
import android.os.Handler;
import android.os.Process;
import android.util.Log;

import com.ixmera.android.aqlite.MainApplication;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.ble.core.BaseBlePacker;
import com.ixmera.android.aqlite.ble.core.OnDataCallBack;
import com.ixmera.android.aqlite.ble.core.OnUpRequestListener;
import com.ixmera.android.aqlite.ble.core.base.BRequest;
import com.ixmera.android.aqlite.ble.exceptions.BtException;
import com.ixmera.android.aqlite.ble.user.GetIPRespond;
import com.ixmera.android.aqlite.ble.user.UpgradeStateRespond;
import com.ixmera.android.aqlite.ble.user.WarningRespond;
import com.ixmera.android.aqlite.ble.user.uploadHandle.GetIPRD;
import com.ixmera.android.aqlite.ble.user.uploadHandle.UpgradeStateRD;
import com.ixmera.android.aqlite.ble.user.uploadHandle.WarningRD;
import com.ixmera.android.aqlite.ble.utils.BtLogger;
import com.ixmera.android.aqlite.ble.utils.BytesReadHelper;
import com.ixmera.android.aqlite.ble.utils.BytesUtils;
import com.ixmera.android.aqlite.ble.utils.BytesWriteHelper;
import com.ixmera.android.aqlite.ble.utils.ProtocolUtils;
import com.ixmera.android.aqlite.dao.DeviceDao;
import com.ixmera.android.aqlite.util.Logger;
import com.ixmera.android.aqlite.util.NetWorkUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * One instance serves as the OnDataCallBack for both inner threads, so every received frame goes
 * through notifyData.
 */
public class UdpDispatcher implements OnDataCallBack {
  private static final String TAG = UdpDispatcher.class.getSimpleName();
  /**
   * Eight seconds in milliseconds: 1000 * 8 = 8000.
   */
  private static final int TIME_OUT = 1000 * 8;

  /**
   * The no-argument Handler constructor binds to the Looper of the thread that builds the
   * dispatcher.
   */
  private Handler mHandler = new Handler();
  /**
   * The request the send thread is serving now, set by take(); notifyData on the receive thread
   * reads it to decide whether an incoming frame answers it.
   */
  private BRequest request;
  /**
   * Holds the latest response frame; type 1 marks data ready for deliverResponse, and type 0 marks
   * a failed or error reply that must not be delivered.
   */
  private BaseBlePacker currentBlePacker = new BaseBlePacker();

  private Runnable timeout = new Runnable() {
    @Override
    public void run() {
      BtLogger.d(TAG, " timeout exception");
      // Reports a time-out to whichever request is current when the runnable runs.
      request.onException(BtException.Type.TIME_OUT);
      synchronized (request) {
      }
    }
  };

  /**
   * take() on this queue blocks the send thread until a request is queued.
   */
  private BlockingQueue<BRequest> mRequestQueue;

  private static UdpDispatcher mUdpDispatcher;

  private Context mContext;

  private UdpSendThread mUdpSendThread;
  private UdpReceiveThread mUdpReceiveThread;
  /**
   * Stored by setRequestListener.
   */
  private OnUpRequestListener onUpRequstListener;

  private UdpDispatcher(Context context, PriorityBlockingQueue<BRequest> queue) {
    this.mRequestQueue = queue;
    this.mContext = context;

    BtLogger.v(TAG, "UdpDispatcher - " + toString());
  }

  /**
   * Double-checked locking creates one shared instance; the context and queue from the first call
   * are kept, and later arguments are ignored.
   */
  public static UdpDispatcher getInstance(Context context, PriorityBlockingQueue<BRequest> queue) {
    if (mUdpDispatcher == null) {
      synchronized (UdpDispatcher.class) {
        if (mUdpDispatcher == null) {
          mUdpDispatcher = new UdpDispatcher(context, queue);
        }
      }
    }

    return mUdpDispatcher;
  }

  /**
   * Each call builds and starts a new pair of threads, so it is called once after getInstance.
   */
  public void start() {
    //执行接收
    mUdpReceiveThread = new UdpReceiveThread(this);
    mUdpReceiveThread.start();

    mUdpSendThread = new UdpSendThread(this);
    mUdpSendThread.start();
  }

  @Override
  public void notifyAck(byte[] dataByte) {

  }

  @Override
  public byte[] notifyData(byte[] dataByte) {
    boolean isWaitRequest;
    synchronized (currentBlePacker) {
      currentBlePacker.data = dataByte;
      currentBlePacker.type = 1;

      BtLogger.i(TAG, " Original request " + request
          + "\n GetData :   Cmd -> " + ProtocolUtils.getCmdId(currentBlePacker.data) +
          "  Detail -> " + BytesUtils.bytes2String(currentBlePacker.data));

      // Any command other than 0x30 is laid out as a 5-byte head, a 32-byte block starting with
      // the device id, the payload, and a 2-byte tail.
      if (ProtocolUtils.getCmdId(currentBlePacker.data) != 0x30) {
        try {
          byte[] mDes = new byte[32];
          System.arraycopy(currentBlePacker.data, 5, mDes, 0, mDes.length);

          System.arraycopy(mDes, 0, currentBlePacker.data, 5, mDes.length);

          //data
          byte[] newData = new byte[currentBlePacker.data.length - 7 - mDes.length];
          for (int i = 0; i < newData.length; i++) {
            newData[i] = currentBlePacker.data[i + 5 + mDes.length];
          }

          BytesReadHelper readHelper = new BytesReadHelper(mDes);
          // The first 11 bytes of the 32-byte block are read as the device id.
          String deviceId = readHelper.readString(11);

          BtLogger.i(TAG, "deviceId = " + deviceId);

          // Command 0x02 is accepted without a database lookup; every other command needs a stored
          // device with a non-empty key, otherwise null is returned and nothing is replied.
          if (ProtocolUtils.getCmdId(currentBlePacker.data) == 0x02) {
            byte[] deviceKey = new byte[8];
            for (int i = 0; i < deviceKey.length; i++) {
              deviceKey[i] = currentBlePacker.data[i + 5 + (deviceId.length() - 8)];
            }

          } else {
            List<DeviceBean> devices = DeviceDao.getInstance().getDeviceById(deviceId);
            if (devices != null && devices.size() > 0) {
              DeviceBean device = devices.get(0);
              if (device.getKey() != null && device.getKey().length() > 0) {
              } else {
                return null;
              }
            } else {
              return null;
            }

          }

          // Writes the payload back at offset 37, its original position in the frame.
          System.arraycopy(newData, 0, currentBlePacker.data, 5 + mDes.length, newData.length);
        } catch (Exception e) {
          if (request != null) request.onException(BtException.Type.DES_ERROR);
          currentBlePacker.type = 0;

          e.printStackTrace();
        }
      } else {
        // Command 0x30 is an error reply, so type is cleared and the code at offset 45 is mapped
        // to an exception type.
        currentBlePacker.type = 0;
        BtException.Type error;
        // Codes 1, 2, 3 and any unknown code map to ERROR_RESPOND; only code 34 maps to
        // USER_NO_EXIST_ERROR.
        switch (dataByte[45]) {
          case 1:
            //CRC
            Logger.e(TAG, "CRC校验错误");
            error = BtException.Type.ERROR_RESPOND;
            break;
          case 2:
            //协议
            Logger.e(TAG, "协议标识不存在");
            error = BtException.Type.ERROR_RESPOND;
            break;
          case 3:
            //设备id
            Logger.e(TAG, "设备ID不正确");
            error = BtException.Type.ERROR_RESPOND;
            break;
          case 34:
            //用户不存在
            Logger.e(TAG, "用户不存在");
            error = BtException.Type.USER_NO_EXIST_ERROR;
            break;
          default:
            Logger.e(TAG, "未知错误");
            error = BtException.Type.ERROR_RESPOND;
            break;
        }
        if (request != null) request.onException(error);
      }

      // A frame belongs to the pending request when its command equals the request's ack command,
      // or when it is a 0x30 error reply.
      if (request != null && (request.getAckCmdId() == ProtocolUtils.getCmdId(currentBlePacker.data)
          || ProtocolUtils.getCmdId(currentBlePacker.data) == 0x30)) {
        isWaitRequest = true;
      } else {
        isWaitRequest = false;
      }
    }
    BtLogger.d(TAG, "isWaitRequest = " + isWaitRequest);

    // Frames that answer the pending request get no reply here; the send thread delivers them.
    if (isWaitRequest) {
      return null;
    } else {
      byte[] param;

      short commandId = ProtocolUtils.getCmdId(dataByte);
      // Remaining frames are device-initiated pushes, handled by command id with the head and
      // command removed.
      switch (commandId) {
        case 0x05:
          param = ProtocolUtils.removeDataHeadAndCmd(dataByte);
          // Command 0x05 reports the device's current IP and port, which are saved together with
          // the update time.
          GetIPRD rd = new GetIPRD(mContext, param);
          rd.parsePackage();

          //更新设备ip地址
          List<DeviceBean> devices = DeviceDao.getInstance().getDeviceById(rd.getDeviceID());
          if (devices != null && devices.size() > 0) {
            DeviceBean device = devices.get(0);
            device.setIpAddress(rd.getIp());
            device.setPort(rd.getPort());
            device.setIpUpdateTime(System.currentTimeMillis());
            DeviceDao.getInstance().update(device);

            boolean wifi = NetWorkUtils.isWifiConnect(mContext);
            Logger.i(TAG, "wifi = " + wifi);
            // A reply carrying the phone's local IP and app port is sent only on Wi-Fi; an unknown
            // device or no Wi-Fi falls through to break and returns null.
            if (wifi) {
              //返回本机ip
              String ip = NetWorkUtils.getLocalIpAddress(mContext);
              Logger.i(TAG, "ip = " + ip);
              // The cast keeps the low 16 bits, so port 50000 becomes -15536 but keeps the same
              // bit pattern on the wire.
              short port = (short) MainApplication.getPort();
              GetIPRespond respond = new GetIPRespond(ip, port, rd.getDeviceID());
              return respond.getNextPackager();
            }
          }
          break;

        case 0x13:
          param = ProtocolUtils.removeDataHeadAndCmd(dataByte);
          // Command 0x13 warnings are always acknowledged to the device after parsing, tagged with
          // the source "UDP".
          WarningRD warningRD = new WarningRD(mContext, param, "UDP");
          warningRD.parsePackage();

          WarningRespond warningRespond = new WarningRespond(warningRD.getDeviceID());
          return warningRespond.getNextPackager();

        case 0x23:
          param = ProtocolUtils.removeDataHeadAndCmd(dataByte);
          // Command 0x23 upgrade-state reports are acknowledged in the same way.
          UpgradeStateRD upgradeStateRD = new UpgradeStateRD(mContext, param);
          upgradeStateRD.parsePackage();

          UpgradeStateRespond upgradeStateRespond = new UpgradeStateRespond(upgradeStateRD.getDeviceID());
          return upgradeStateRespond.getNextPackager();
      }
    }
    // Unlisted commands, and 0x05 without a reply, produce no response.
    return null;
  }


  /**
   * 接受数据Task
   */
  public class UdpReceiveThread extends Thread {

      /**
       * Bound to the app port with address reuse, so it can be closed and bound again on every
       * pass.
       */
      private DatagramSocket socket;

      private final String TAG = "UdpReceiveThread";

      private OnDataCallBack onDataCallBack;

      /**
       * Errors here are only printed; run() creates the socket again whenever it is null or
       * closed.
       */
      public UdpReceiveThread(OnDataCallBack onDataCallBack) {
          this.onDataCallBack = onDataCallBack;
          BtLogger.i(TAG, "new UdpReceiveThread");

          try {
              if (socket == null) {
                  socket = new DatagramSocket(null);
                  // Address reuse must be set before bind so the port can be bound again right
                  // after the previous socket closes.
                  socket.setReuseAddress(true);
                  socket.bind(new InetSocketAddress(MainApplication.getPort()));
              }
          } catch (Exception e) {
              e.printStackTrace();
          }
      }

      @Override
      public void run() {
          // isAlive() stays true while run() executes, so the loop continues for the thread's
          // whole life.
          while (isAlive()) {
              Logger.i(TAG, "UdpReceiveThread run");
              try {
                  if (socket == null) {
                      socket = new DatagramSocket(null);
                      socket.setReuseAddress(true);
                      socket.bind(new InetSocketAddress(MainApplication.getPort()));
                  } else if (socket.isClosed()) {
                      socket = null;
                      socket = new DatagramSocket(null);
                      socket.setReuseAddress(true);
                      socket.bind(new InetSocketAddress(MainApplication.getPort()));
                  }

                  // 65535 bytes covers the largest possible UDP payload.
                  byte buffer[] = new byte[65535]; //用来存储接收到的字符信息内容をバイト配列名buffer宣言
                  final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

                  socket.receive(packet); //受信したデータをpacketに格納
                  String string = new String(packet.getData(), packet.getOffset(), packet.getLength());

                  Log.i(TAG, "UDP result: " + string);
                  BytesReadHelper br = new BytesReadHelper(packet.getData());
                  // The first short is skipped; the second is the whole frame length, so the first
                  // length bytes are copied (length 60 copies bytes 0 to 59).
                  br.readShort();
                  short length = br.readShort();
                  byte[] datas = new byte[length];
                  Log.i(TAG, "UDP packet.getData: " + BytesUtils.bytes2String(packet.getData()));
                  Log.i(TAG, "UDP length: " + length);
                  System.arraycopy(packet.getData(), 0, datas, 0, datas.length);

                  // A non-empty reply from notifyData is sent to the address and port the datagram
                  // came from.
                  byte[] dataStr = onDataCallBack.notifyData(datas);
                  if (dataStr != null && dataStr.length > 0) {
                      //组包
                      int dataLength = dataStr.length;
                      final DatagramPacket dataPacket = new DatagramPacket(dataStr, dataLength, packet.getAddress(), packet.getPort());
                      socket.send(dataPacket);
                  }

                  // The socket is closed after each datagram and bound again at the top of the
                  // next pass.
                  socket.close();

              } catch (Exception e) {
                  // One bad datagram must not end the listener; the socket is closed and bound
                  // again on the next pass.
                  e.printStackTrace();
                  if (socket != null) socket.close();
              }
          }
      }

  }


  /**
   * 发送数据
   */
  public class UdpSendThread extends Thread {

    public static final String TAG = "UdpSendThread";
    private OnDataCallBack onDataCallBack;
    private DatagramSocket socket;

    private int i = 0;

    /**
     * The socket stays unbound; its first send binds it to a port the system picks, and the reply
     * comes back to that port.
     */
    public UdpSendThread(OnDataCallBack onDataCallBack) {
      this.onDataCallBack = onDataCallBack;
      BtLogger.i(TAG, "new UdpSendThread");

      try {
        if (socket == null) {
          socket = new DatagramSocket(null);
          socket.setReuseAddress(true);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public void run() {
      // Background priority keeps network waits off foreground scheduling.
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
      while (isAlive()) {
        Logger.i(TAG, "UdpSendThread run");
        try {
          try {
            // An interrupt during take() just restarts the loop without ending the thread.
            request = mRequestQueue.take();
          } catch (InterruptedException e) {
            continue;
          }

          List<DeviceBean> devices = DeviceDao.getInstance().getDeviceById(request.deviceID);

          // Requests whose device is unknown or has port 0 fail with IP_ERROR and are never sent.
          if (devices == null
              || devices.size() <= 0
              || devices.get(0).getPort() == 0
              ) {
            request.onException(BtException.Type.IP_ERROR);
            currentBlePacker.type = 0;
            // Closing here makes the next request start with a new socket.
            socket.close();
            Log.i(TAG, "latch  " + (currentBlePacker != null) + "  " + (currentBlePacker.type == 1));
            continue;
          }

          final String broadIp = devices.get(0).getIpAddress();
          final short port = devices.get(0).getPort();
          Log.d(TAG, "*** run udp send *** broadIp = " + broadIp + "  port = " + port);
          // The socket is closed at the end of every request, so a new one is normally created
          // here.
          if (socket == null) {
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
          } else if (socket.isClosed()) {
            socket = null;
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
          }

          // The stored IP string is resolved into an address.
          InetAddress address = InetAddress.getByName(broadIp);
          byte[] dataByte = request.getNextPackager();
          int dataLength = dataByte.length;

          //组包
          final DatagramPacket packet = new DatagramPacket(dataByte, dataLength, address, port);

          //发送数据
          socket.send(packet);

          Log.i(TAG, "send end，dataByte.length: " + dataByte.length + "  address = " + address + " port = " + port);
          Log.i(TAG, "send end，packet.getLength(): " + packet.getLength());
          Log.i(TAG, "send end，packet.getData(): " + BytesUtils.bytes2String(packet.getData()));
          Log.i(TAG, "send end，data: " + BytesUtils.bytes2String(dataByte) + "  time = " + System.currentTimeMillis());

          long sendTime = System.currentTimeMillis();

          Logger.i(TAG, "getReqCmdId = " + request.getReqCmdId());
          // Only command 0x11 may answer with several datagrams; every other request expects a
          // single reply.
          if (request.getReqCmdId() != 0x11) {
            //接受数据
            byte buffer[] = new byte[65535]; //用来存储接收到的字符信息内容をバイト配列名buffer宣言
            // Ten seconds is the most a receive waits before SocketTimeoutException.
            socket.setSoTimeout(1000 * 10);
            final DatagramPacket packet2 = new DatagramPacket(buffer, buffer.length);
            try {
              socket.receive(packet2); //受信したデータをpacketに格納
              String string = new String(packet2.getData(), packet2.getOffset(), packet2.getLength());
              Log.i(TAG, "receive end， time = " + System.currentTimeMillis());
              long receiveTime = System.currentTimeMillis() - sendTime;
              Log.i(TAG, "time consuming， time = " + receiveTime);
              BytesReadHelper br = new BytesReadHelper(packet2.getData());
              br.readShort();
              short length = br.readShort();
              byte[] datas = new byte[length];
              Log.i(TAG, "UDP length: " + length);
              System.arraycopy(packet2.getData(), 0, datas, 0, datas.length);
              Log.i(TAG, "UDP datas: " + BytesUtils.bytes2String(datas));

              // notifyData stores the reply in currentBlePacker and clears type on error replies;
              // its return value is not used here.
              onDataCallBack.notifyData(datas);

            } catch (SocketTimeoutException e) {
              Logger.i(TAG, "socket超时");
              request.onException(BtException.Type.TIME_OUT);
              currentBlePacker.type = 0;
            }

          } else {
            //接受数据
            int maxPageSize = 0;
            int dataLen = 0;
            int receiveNum = 0;
            byte[] tem = new byte[65535];
            boolean receiveFinish = false;
            // The loop ends after the last page, a time-out, an unknown device or a parse error.
            while (!receiveFinish) {
              try {
                byte buffer[] = new byte[65535]; //用来存储接收到的字符信息内容をバイト配列名buffer宣言
                socket.setSoTimeout(1000 * 10);
                final DatagramPacket packet2 = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet2); //受信したデータをpacketに格納
                String string = new String(packet2.getData(), packet2.getOffset(), packet2.getLength());
                Log.i(TAG, "receive end， time = " + System.currentTimeMillis());
                sendTime = System.currentTimeMillis() - sendTime;
                Log.i(TAG, "time consuming， time = " + sendTime);
                BytesReadHelper br = new BytesReadHelper(packet2.getData());
                br.readShort();
                short length = br.readShort();
                byte[] datas = new byte[length];
                Log.i(TAG, "UDP length: " + length);
                System.arraycopy(packet2.getData(), 0, datas, 0, datas.length);
                Log.i(TAG, "UDP datas: " + BytesUtils.bytes2String(datas));

                try {
                  //根据des解析deviceId
                  byte[] mDes = new byte[32];
                  // The head and device-id block use the same layout that notifyData parses.
                  System.arraycopy(datas, 5, mDes, 0, mDes.length);

                  System.arraycopy(mDes, 0, datas, 5, mDes.length);

                  Log.i(TAG, "UDP datas.length: " + datas.length);

                  //data
                  byte[] des = new byte[datas.length - 7 - mDes.length];
                  Log.i(TAG, "UDP des.length: " + des.length);
                  for (int i = 0; i < des.length; i++) {
                    des[i] = datas[i + 5 + mDes.length];
                  }

                  BytesReadHelper readHelper = new BytesReadHelper(mDes);
                  String deviceId = readHelper.readString(11);
                  BtLogger.i(TAG, "deviceId = " + deviceId);
                  List<DeviceBean> ds = DeviceDao.getInstance().getDeviceById(deviceId);

                  // The device id in a page must match a stored device, otherwise the request
                  // fails with DES_ERROR.
                  if (ds != null && ds.size() > 0) {
                  } else {
                    Logger.e(TAG, "设备ID不存在");
                    request.onException(BtException.Type.DES_ERROR);
                    currentBlePacker.type = 0;
                    receiveFinish = true;
                    continue;
                  }

                  System.arraycopy(des, 0, datas, 5 + mDes.length, des.length);
                  BytesReadHelper datasBR = new BytesReadHelper(datas);
                  datasBR.skipCursor(5 + mDes.length);
                  // The total page count follows the 37-byte head; a total of 0 means the datagram
                  // is already the complete response.
                  short totalNum = datasBR.readShort();

                  if (totalNum == 0) {
                    currentBlePacker.data = datas;
                    currentBlePacker.type = 1;
                    receiveFinish = true;
                    continue;
                  }


                  // curNum is only logged; pages are placed in the order they arrive.
                  short curNum = datasBR.readShort();
                  short curPageSize = datasBR.readShort();
                  maxPageSize = Math.max(maxPageSize, curPageSize);

                  BytesWriteHelper helper = new BytesWriteHelper();
                  helper.write(totalNum);
                  // The first two bytes of tem hold the total page count.
                  System.arraycopy(helper.toBytes(), 0, tem, 0, 2);
                  // Each page adds its 2-byte page size plus 20 bytes per record; with pages of 3
                  // and 1 records, 62 bytes go to tem[2] and then 22 bytes to tem[64].
                  System.arraycopy(datas, 5 + mDes.length + 4, tem, 2 + receiveNum * 2 + dataLen * 20, 20 * curPageSize + 2);

                  receiveNum++;
                  dataLen += curPageSize;

                  Logger.i(TAG, "totalNum = " + totalNum +
                      "  curNum = " + curNum + "  receiveNum = " + receiveNum);

                  // Once all pages have arrived, the head and merged body are joined into one
                  // frame for delivery.
                  if (receiveNum == totalNum) {
                    receiveFinish = true;

                    // For two pages with 4 records in total: 37 + 2 + 4 + 80 + 2 = 125 bytes, with
                    // the final two bytes left zero.
                    byte[] cbpData = new byte[5 + mDes.length + 2 + totalNum * 2 + dataLen * 20 + 2];
                    System.arraycopy(datas, 0, cbpData, 0, 5 + mDes.length);

                    System.arraycopy(tem, 0, cbpData, 5 + mDes.length, 2 + totalNum * 2 + dataLen * 20);

                    Logger.i(TAG, "cbpData = " + BytesUtils.bytes2String(cbpData));

                    currentBlePacker.data = cbpData;
                    currentBlePacker.type = 1;
                  }
                } catch (Exception e) {
                  request.onException(BtException.Type.DES_ERROR);
                  currentBlePacker.type = 0;
                  e.printStackTrace();
                  receiveFinish = true;
                }

              } catch (SocketTimeoutException e) {
                Logger.i(TAG, "socket超时");
                request.onException(BtException.Type.TIME_OUT);
                currentBlePacker.type = 0;
                receiveFinish = true;
              }
            }
          }
          socket.close();

          Log.i(TAG, "latch  " + (currentBlePacker != null) + "  " + (currentBlePacker.type == 1));
          // Only a frame marked type 1 is delivered, with its head and command removed.
          if (currentBlePacker != null && currentBlePacker.type == 1) {
            Log.i(TAG, "request.deliverResponse");
            request.deliverResponse(ProtocolUtils.removeDataHeadAndCmd(currentBlePacker.data));
          }

        } catch (Exception e) {
          e.printStackTrace();
          request.onException(BtException.Type.NO_KNOWN_ERROR);
        }
      }
    }

    /**
     * Maps each local interface address that has a broadcast address to that broadcast address; an
     * enumeration error returns the entries gathered so far.
     */
    private Map<String, String> getAllLocalBroadIp() {
      Map<String, String> ipList = new HashMap<>();
      try {
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
          NetworkInterface current = interfaces.nextElement();
          List<InterfaceAddress> addresses = current.getInterfaceAddresses();  //获取网络接口的地址
          for (InterfaceAddress address : addresses) {
            if (address.getBroadcast() != null) {
              ipList.put(address.getAddress().getHostAddress(), address.getBroadcast().getHostAddress());
            }
          }
        }
      } catch (SocketException ex) {
        ex.printStackTrace();
      }

      return ipList;
    }
  }

  /**
   * Stores the listener for upstream requests.
   */
  public void setRequestListener(OnUpRequestListener onUpRequestListener) {
    this.onUpRequstListener = onUpRequestListener;

  }
}
