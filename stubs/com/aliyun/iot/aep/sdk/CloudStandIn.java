// Stand-in for the Aliyun IoT cloud (not reachable here). In memory it keeps accounts and the
// signed-in one, devices (iotId, device name, product key), their bindings to accounts with
// nicknames, shares between accounts, OTA state and the bind tokens that devices hand out; it
// answers the API paths that the app sends from that state. No encryption and no network.
// The public methods below the handler are the console: what an operator or a device would do.
package com.aliyun.iot.aep.sdk;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.credential.listener.IoTTokenInvalidListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CloudStandIn {
    private static final CloudStandIn INSTANCE = new CloudStandIn();

    private static class Device {
        final String iotId;
        final String deviceName;
        String productKey = "";
        String token;
        String otaCurrent;
        String otaFirmware;
        String otaStatus;
        final Map<String, Binding> bindings = new LinkedHashMap<>();

        Device(String iotId, String deviceName) {
            this.iotId = iotId;
            this.deviceName = deviceName;
        }
    }

    private static class Binding {
        final int owned;
        final long bindTime = System.currentTimeMillis();
        long gmtModified = bindTime;
        String nickName;

        Binding(int owned) {
            this.owned = owned;
        }
    }

    private static class Share {
        final String recordId;
        final Device device;
        final String initiator;
        final String receiver;
        final long gmtCreate = System.currentTimeMillis();
        long gmtModified = gmtCreate;
        /** 0 waiting, 1 agreed, 2 refused, 3 cancelled. */
        int status;

        Share(String recordId, Device device, String initiator, String receiver) {
            this.recordId = recordId;
            this.device = device;
            this.initiator = initiator;
            this.receiver = receiver;
        }
    }

    private final Set<String> accounts = new LinkedHashSet<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<Share> shares = new ArrayList<>();
    private String account;
    private IoTTokenInvalidListener tokenInvalidListener;

    public static CloudStandIn get() {
        return INSTANCE;
    }

    public synchronized String account() {
        return account;
    }

    public synchronized void signIn(String name) {
        accounts.add(name);
        account = name;
    }

    public synchronized boolean signOut() {
        boolean was = account != null;
        account = null;
        return was;
    }

    public synchronized void setTokenInvalidListener(IoTTokenInvalidListener listener) {
        tokenInvalidListener = listener;
    }

    public synchronized IoTResponse handle(String path, Map<String, Object> params) {
        if (account == null) {
            return new IoTResponse(401, "identity invalid", null);
        }
        try {
            switch (path) {
                case "/account/unregister":
                    for (Device d : devices.values()) {
                        d.bindings.remove(account);
                    }
                    accounts.remove(account);
                    account = null;
                    return ok(null);
                case "/uc/setDeviceNickName": {
                    Binding b = binding((String) params.get("iotId"));
                    if (b == null) {
                        return refused();
                    }
                    b.nickName = (String) params.get("nickName");
                    b.gmtModified = System.currentTimeMillis();
                    return ok(null);
                }
                case "/uc/unbindAccountAndDev": {
                    Device d = devices.get((String) params.get("iotId"));
                    return d != null && d.bindings.remove(account) != null ? ok(null) : refused();
                }
                case "/uc/listBindingByAccount": {
                    JSONArray list = new JSONArray();
                    for (Device d : devices.values()) {
                        Binding b = d.bindings.get(account);
                        if (b != null) {
                            JSONObject o = new JSONObject().put("iotId", d.iotId).put("deviceName", d.deviceName)
                                    .put("productKey", d.productKey).put("owned", b.owned);
                            if (b.nickName != null) {
                                o.put("nickName", b.nickName);
                            }
                            list.put(o);
                        }
                    }
                    return ok(page(list, params));
                }
                case "/uc/listBindingByDev": {
                    Device d = devices.get((String) params.get("iotId"));
                    if (d == null || !d.bindings.containsKey(account)) {
                        return refused();
                    }
                    JSONArray list = new JSONArray();
                    for (Map.Entry<String, Binding> e : d.bindings.entrySet()) {
                        list.put(new JSONObject().put("identityAlias", e.getKey()).put("owned", e.getValue().owned)
                                .put("bindTime", e.getValue().bindTime).put("gmtModified", e.getValue().gmtModified));
                    }
                    return ok(page(list, params));
                }
                case "/uc/shareDevicesAndScenes": {
                    String receiver = (String) params.get("accountAttr");
                    if (!accounts.contains(receiver) || receiver.equals(account)) {
                        return new IoTResponse(2064, "account " + receiver + " not found", null);
                    }
                    for (Object iotId : (List<?>) params.get("iotIdList")) {
                        Binding b = binding((String) iotId);
                        if (b == null || b.owned != 1) {
                            return refused();
                        }
                        shares.add(new Share("rec-" + (shares.size() + 1), devices.get(iotId), account, receiver));
                    }
                    return ok(null);
                }
                case "/uc/confirmShare":
                case "/uc/cancelShare": {
                    boolean confirm = path.equals("/uc/confirmShare");
                    for (Object id : (List<?>) params.get("recordIdList")) {
                        Share s = share((String) id);
                        if (s == null || !(confirm ? s.receiver : s.initiator).equals(account)
                                || (confirm ? s.status != 0 : s.status > 1)) {
                            return refused();
                        }
                        if (!confirm) {
                            if (s.status == 1) {
                                s.device.bindings.remove(s.receiver);
                            }
                            s.status = 3;
                        } else if (((Number) params.get("agree")).intValue() == 1) {
                            s.status = 1;
                            s.device.bindings.put(s.receiver, new Binding(0));
                        } else {
                            s.status = 2;
                        }
                        s.gmtModified = System.currentTimeMillis();
                    }
                    return ok(null);
                }
                case "/uc/getShareNoticeList": {
                    JSONArray list = new JSONArray();
                    for (Share s : shares) {
                        if (s.initiator.equals(account) || s.receiver.equals(account)) {
                            list.put(new JSONObject().put("recordId", s.recordId).put("status", s.status)
                                    .put("isReceiver", s.receiver.equals(account) ? 1 : 0)
                                    .put("gmtCreate", s.gmtCreate).put("gmtModified", s.gmtModified)
                                    .put("deviceName", s.device.deviceName).put("initiatorAlias", s.initiator)
                                    .put("receiverAlias", s.receiver));
                        }
                    }
                    return ok(page(list, params));
                }
                case "/living/ota/firmware/file/get": {
                    Device d = devices.get((String) params.get("iotId"));
                    if (d == null || d.otaCurrent == null) {
                        return refused();
                    }
                    JSONObject o = new JSONObject().put("currentVersion", d.otaCurrent).put("status", d.otaStatus);
                    if (d.otaFirmware != null) {
                        o.put("otaType", "FULL").put("firmwareVersion", d.otaFirmware);
                    }
                    return ok(o);
                }
                case "/living/ota/confirm":
                    for (Object o : (List<?>) params.get("devices")) {
                        Device d = devices.get(((Map<?, ?>) o).get("iotId"));
                        if (d == null || !"TO_BE_CONFIRMED".equals(d.otaStatus)) {
                            return refused();
                        }
                        d.otaStatus = "CONFIRMED";
                    }
                    return ok(null);
                case "/awss/token/user/bind": {
                    Device d = device((String) params.get("deviceName"));
                    if (d == null || d.token == null || !d.token.equals(params.get("token"))) {
                        return new IoTResponse(6608, "token invalid", null);
                    }
                    d.token = null;
                    d.bindings.put(account, new Binding(d.bindings.isEmpty() ? 1 : 0));
                    return ok(d.iotId);
                }
                default:
                    return new IoTResponse(404, "unknown path " + path, null);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static IoTResponse ok(Object data) {
        return new IoTResponse(200, "success", data);
    }

    private static IoTResponse refused() {
        return new IoTResponse(403, "request refused", null);
    }

    private static JSONObject page(JSONArray all, Map<String, Object> params) throws JSONException {
        int pageNo = ((Number) params.get("pageNo")).intValue();
        int pageSize = ((Number) params.get("pageSize")).intValue();
        JSONArray page = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(all.length(), pageNo * pageSize); i++) {
            page.put(all.get(i));
        }
        return new JSONObject().put("total", all.length()).put("pageNo", pageNo).put("pageSize", pageSize).put("data", page);
    }

    private Binding binding(String iotId) {
        Device d = devices.get(iotId);
        return d == null ? null : d.bindings.get(account);
    }

    private Share share(String recordId) {
        for (Share s : shares) {
            if (s.recordId.equals(recordId)) {
                return s;
            }
        }
        return null;
    }

    private Device device(String deviceName) {
        for (Device d : devices.values()) {
            if (d.deviceName.equals(deviceName)) {
                return d;
            }
        }
        return null;
    }

    /** Console: a registered account. */
    public synchronized void addAccount(String name) {
        accounts.add(name);
    }

    /** Console: the device with this name, known to the cloud; its iotId. */
    public synchronized String addDevice(String deviceName) {
        Device d = device(deviceName);
        if (d == null) {
            d = new Device("iot-" + deviceName, deviceName);
            devices.put(d.iotId, d);
        }
        return d.iotId;
    }

    /** Console: the device bound to the account as its owner; its iotId. */
    public synchronized String bindDevice(String deviceName, String owner) {
        accounts.add(owner);
        String iotId = addDevice(deviceName);
        devices.get(iotId).bindings.put(owner, new Binding(1));
        return iotId;
    }

    /** The device whose iotId this is; null when the cloud knows none. */
    public synchronized String deviceName(String iotId) {
        Device d = devices.get(iotId);
        return d == null ? null : d.deviceName;
    }

    /** Console: firmware waiting for the owner's confirmation. */
    public synchronized void setOta(String deviceName, String currentVersion, String firmwareVersion) {
        Device d = devices.get(addDevice(deviceName));
        d.otaCurrent = currentVersion;
        d.otaFirmware = firmwareVersion;
        d.otaStatus = firmwareVersion == null ? "NONE" : "TO_BE_CONFIRMED";
    }

    /** What a device does when it joins a network: it registers a bind token with the cloud. */
    public synchronized String issueToken(String deviceName, String productKey) {
        Device d = devices.get(addDevice(deviceName));
        d.productKey = productKey;
        d.token = Long.toHexString(Double.doubleToLongBits(Math.random()));
        return d.token;
    }

    /** The bind token that the device registered and no account has used yet; null when none. */
    public synchronized String token(String deviceName) {
        Device d = device(deviceName);
        return d == null ? null : d.token;
    }

    /** Console: the signed-in account's token expires. */
    public void invalidateToken() {
        IoTTokenInvalidListener listener;
        synchronized (this) {
            account = null;
            listener = tokenInvalidListener;
        }
        if (listener != null) {
            listener.onIoTTokenInvalid();
        }
    }
}
