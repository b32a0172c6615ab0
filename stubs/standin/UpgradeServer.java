// Stand-in for the vendor's upgrade server (not reachable here): a small HTTP server on loopback.
// device/getUpgradeInfo and device/getUpgradeInfo2 answer from the firmware list it holds and the
// versions posted; device/uploadUpgradeState and device/uploadUpgradeStateImage record what they
// are sent. Answers are the app's envelope: {"code":0,"data":...}.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpgradeServer {
    private static UpgradeServer instance;

    /** Firmware: {type (0 the controller, 1 the Wi-Fi module), version, description}. */
    private final List<Object[]> firmware = new ArrayList<>();
    private final List<String> uploads = new ArrayList<>();

    /** Starts the server on the loopback port of baseUrl, once; the running one after that. */
    public static synchronized UpgradeServer start(String baseUrl) throws IOException {
        if (instance == null) {
            UpgradeServer server = new UpgradeServer();
            int port = Integer.parseInt(baseUrl.replaceAll(".*:(\\d+)/.*", "$1"));
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            http.createContext("/device/", exchange -> {
                Map<String, String> form = form(exchange.getRequestBody());
                String path = exchange.getRequestURI().getPath();
                byte[] body = server.answer(path.substring(path.lastIndexOf('/') + 1), form).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            });
            http.start();
            instance = server;
        }
        return instance;
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private synchronized String answer(String call, Map<String, String> form) {
        JSONObject data = new JSONObject();
        switch (call) {
            case "getUpgradeInfo": {
                Object[] newer = newer(0, Integer.parseInt(form.get("version")));
                data.put("flag", newer == null ? 0 : 1);
                if (newer != null) {
                    data.put("newVersion", newer[1]);
                    data.put("upgradeInfo", newer[2]);
                }
                break;
            }
            case "getUpgradeInfo2": {
                Object[] newer = newer(0, Integer.parseInt(form.get("softVersion")));
                if (newer == null) {
                    newer = newer(1, Integer.parseInt(form.get("imageVersion")));
                }
                data.put("level", newer == null ? 0 : 1);
                if (newer != null) {
                    data.put("type", newer[0]);
                    data.put("newVersion", newer[1]);
                    data.put("upgradeInfo", newer[2]);
                }
                break;
            }
            case "uploadUpgradeState":
            case "uploadUpgradeStateImage":
                uploads.add(call + " " + JSON.toJSONString(form));
                return "{\"code\":0,\"data\":\"ok\"}";
            default:
                return "{\"code\":404}";
        }
        return new JSONObject().fluentPut("code", 0).fluentPut("data", data).toJSONString();
    }

    private Object[] newer(int type, int version) {
        Object[] best = null;
        for (Object[] f : firmware) {
            if ((Integer) f[0] == type && (Integer) f[1] > version && (best == null || (Integer) f[1] > (Integer) best[1])) {
                best = f;
            }
        }
        return best;
    }

    /** Console: a firmware on the server. */
    public synchronized void addFirmware(int type, int version, String description) {
        firmware.add(new Object[]{type, version, description});
    }

    /** Console: the upgrade states uploaded so far, each as "call {form}". */
    public synchronized List<String> uploads() {
        return new ArrayList<>(uploads);
    }
}
