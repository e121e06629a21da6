// Stand-in for the home router (a device that can't be had here). It keeps the router's state and
// answers the HTTP interface that HttpHGWIf speaks, from that state. The app reaches it as its HTTP
// proxy; name lookups go through the hosts file written here from the state.
//
//   java stubs/router/RouterStandIn.java <port> <hosts-file> <settings.properties>
//
// Settings (the model and the line): product, device_type (NEED_REBOOT,ALLOW_NULL_PASSWD,IN_WEBPW),
// padi (true: PADI_EXE supported), support_req (replaces the supported request list), if_version,
// admin_password, shipping_password, system_mode (1 PPPoE, 2 local router), wan_cable,
// pppoe_user, pppoe_password (the account stored in the router), line_user, line_password (the
// account the line accepts; empty: the line answers no PPPoE), line_pppoe_ip, local_wan_ip (what
// the line hands out in local-router mode; empty: nothing), lan_ip, reboot_seconds.
// Loopback addresses only: it listens on 127.0.0.1.

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class RouterStandIn {
    static final String HGW = "hgw.example";
    static final String IF_BASE = "http://" + HGW + "/aterm_httpif.cgi/";
    static final List<String> BASE_SUPPORT = Arrays.asList("PRODUCT_NAME_GET", "SYS_MODE_GET",
            "CONNECT_STATUS_GET", "FW_VERSION_GET", "WAN_IP_GET", "LAN_IP_GET", "PPPOE_SET", "PASSWORD_SET",
            "LAN_IP_SET", "SYS_MODE_SET", "SAVE_EXE", "REBOOT_EXE", "INITIALIZE_EXE");
    static final String[] OUTSIDE_NAMES = {"ntp.jst.mfeed.ad.jp", "firmware.example", "update.example"};
    static final String ROUTER_ADDRESS = "127.0.0.2";

    final Properties model;       // the settings file: the model, the line and the first state
    final Path hostsFile;
    Properties running;           // the configuration in use
    Properties saved;             // the configuration a reboot comes back with
    boolean rebooting;
    boolean padiSent;
    final Set<String> sessions = new HashSet<>();
    int nextSession = 1;
    final Timer timer = new Timer(true);

    RouterStandIn(Properties model, Path hostsFile) {
        this.model = model;
        this.hostsFile = hostsFile;
        running = copy(model);
        saved = copy(model);
    }

    static Properties copy(Properties p) {
        Properties c = new Properties();
        c.putAll(p);
        return c;
    }

    String get(String key) {
        return running.getProperty(key, "").trim();
    }

    boolean hasDeviceType(String type) {
        return Arrays.asList(model.getProperty("device_type", "").split(",")).contains(type);
    }

    // ---- the line, seen from the router's configuration ----

    String connectStatus() {
        if (!Boolean.parseBoolean(model.getProperty("wan_cable", "true"))) {
            return "LINK_DOWN";
        }
        if (get("system_mode").equals("1")) {
            if (get("pppoe_user").isEmpty() || get("pppoe_password").isEmpty()) {
                return "NO_ACCOUNT";
            }
            boolean accepted = !model.getProperty("line_user", "").isEmpty()
                    && get("pppoe_user").equals(model.getProperty("line_user"))
                    && get("pppoe_password").equals(model.getProperty("line_password", ""));
            return accepted ? "UP" : "AUTH_ERR";
        }
        if (get("system_mode").equals("2")) {
            String wan = model.getProperty("local_wan_ip", "");
            return !wan.isEmpty() && sameNetwork(wan, get("lan_ip")) ? "UP_CONFLICT" : "UP";
        }
        return "NG";
    }

    String wanIp() {
        String status = connectStatus();
        if (get("system_mode").equals("1") && status.equals("UP")) {
            return model.getProperty("line_pppoe_ip", "");
        }
        if (get("system_mode").equals("2") && status.startsWith("UP")) {
            String wan = model.getProperty("local_wan_ip", "");
            return wan.isEmpty() ? "NG" : wan;
        }
        return "NG";
    }

    boolean internetUp() {
        return connectStatus().equals("UP") && !wanIp().equals("NG") && !wanIp().isEmpty();
    }

    static long address(String dotted) {
        long a = 0;
        for (String part : dotted.split("\\.")) {
            a = (a << 8) | Integer.parseInt(part);
        }
        return a;
    }

    /** True when the address of wan lies in the network of lan ("address/length" each). */
    static boolean sameNetwork(String wan, String lan) {
        String[] l = lan.split("/");
        int length = Integer.parseInt(l[1]);
        long mask = length == 0 ? 0 : (0xFFFFFFFFL << (32 - length)) & 0xFFFFFFFFL;
        return (address(wan.split("/")[0]) & mask) == (address(l[0]) & mask);
    }

    static boolean validLan(String addr, String mask) {
        String[] parts = addr.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        try {
            for (String part : parts) {
                int n = Integer.parseInt(part);
                if (n < 0 || n > 255) {
                    return false;
                }
            }
            int m = Integer.parseInt(mask);
            return m >= 1 && m <= 30;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The names the router answers: itself always, the outside only while the WAN is up. */
    void writeHosts() throws IOException {
        StringBuilder hosts = new StringBuilder();
        if (!rebooting) {
            hosts.append(ROUTER_ADDRESS).append(" router.example\n");
            for (int i = 0; i < OUTSIDE_NAMES.length; i++) {
                String address = internetUp() ? "127.0.0." + (3 + i) : ROUTER_ADDRESS;
                hosts.append(address).append(' ').append(OUTSIDE_NAMES[i]).append('\n');
            }
        }
        Path tmp = Paths.get(hostsFile + ".tmp");
        Files.write(tmp, hosts.toString().getBytes(StandardCharsets.US_ASCII));
        Files.move(tmp, hostsFile, java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                java.nio.file.StandardCopyOption.ATOMIC_MOVE);
    }

    void reboot(boolean factory) throws IOException {
        rebooting = true;
        sessions.clear();
        padiSent = false;
        if (factory) {
            saved = copy(model);
            saved.setProperty("admin_password", "");
            saved.setProperty("pppoe_user", "");
            saved.setProperty("pppoe_password", "");
        }
        writeHosts();
        long seconds = Long.parseLong(model.getProperty("reboot_seconds", "5"));
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (RouterStandIn.this) {
                    running = copy(saved);
                    rebooting = false;
                    try {
                        writeHosts();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, seconds * 1000);
    }

    // ---- HTTP ----

    /** Answers one request: the status line's code, a Location or null, and the body; null: no answer. */
    synchronized String[] handle(String method, URI uri, Map<String, String> headers, String body) throws IOException {
        if (rebooting) {
            return null;   // no answer while rebooting
        }
        String host = uri.getHost() != null ? uri.getHost() : headers.getOrDefault("host", "").split(":")[0];
        if (!host.equals(HGW)) {
            return internetUp() ? new String[]{"200", null, ""} : new String[]{"302", "http://" + HGW + "/", ""};
        }
        if (method.equals("GET")) {
            return new String[]{get("admin_password").isEmpty() ? "200" : "401", null, ""};
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Map<String, String> out = new LinkedHashMap<>();
        int code = request(params, headers.get("authorization"), out);
        writeHosts();
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : out.entrySet()) {
            text.append(text.length() == 0 ? "" : "\r\n").append(e.getKey()).append('=').append(e.getValue());
        }
        return new String[]{String.valueOf(code), null, text.toString()};
    }

    /** One connection: a request with its absolute URL, as a proxy receives it, and its answer. */
    void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            String[] answer = handle(requestLine[0], new URI(requestLine[1]), headers,
                    new String(body, StandardCharsets.UTF_8));
            if (answer == null) {
                return;
            }
            byte[] bytes = answer[2].getBytes("EUC-JP"); // the encoding the app reads replies in
            String head = "HTTP/1.1 " + answer[0] + " " + (answer[0].equals("200") ? "OK" : "Status") + "\r\n"
                    + (answer[1] != null ? "Location: " + answer[1] + "\r\n" : "")
                    + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
            OutputStream out = s.getOutputStream();
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.US_ASCII);
    }

    /** Carries out one POSTed request; returns the status code and fills the reply's lines. */
    int request(Map<String, String> p, String authorization, Map<String, String> out) throws IOException {
        String req = p.getOrDefault("REQ_ID", "");
        switch (req) {
            case "IF_VER_GET":
                out.put("VERSION", model.getProperty("if_version", "1.0"));
                return 200;
            case "SUPPORT_IF_GET":
                List<String> support = new ArrayList<>(BASE_SUPPORT);
                if (Boolean.parseBoolean(model.getProperty("padi", "false"))) {
                    support.add("PADI_EXE");
                    support.add("PADI_RESULT_GET");
                }
                if (model.containsKey("support_req")) {
                    support = Arrays.asList(model.getProperty("support_req").split(","));
                }
                out.put("GET_INTERFACE_NO_AUTH", IF_BASE + "getparamcmd_no_auth");
                out.put("GET_INTERFACE", IF_BASE + "getparamcmd");
                out.put("SET_INTERFACE_NO_AUTH", IF_BASE + "setparamcmd_no_auth");
                out.put("SET_INTERFACE", IF_BASE + "setparamcmd");
                out.put("EXEC_INTERFACE", IF_BASE + "execcmd");
                out.put("SUPPORT_REQ", String.join(",", support));
                out.put("DEVICE_TYPE", model.getProperty("device_type", ""));
                return 200;
            case "PRODUCT_NAME_GET":
                out.put("PRODUCT_NAME", model.getProperty("product", ""));
                return 200;
            case "SYS_MODE_GET":
                out.put("SYSTEM_MODE", get("system_mode"));
                return 200;
            case "CONNECT_STATUS_GET":
                out.put("CONNECT_STATUS", connectStatus());
                return 200;
            case "WAN_IP_GET":
                out.put("WAN_IP", wanIp());
                return 200;
            case "LAN_IP_GET":
                out.put("LAN_IP", get("lan_ip"));
                return 200;
            case "PADI_RESULT_GET":
                boolean answered = padiSent && !model.getProperty("line_user", "").isEmpty()
                        && Boolean.parseBoolean(model.getProperty("wan_cable", "true"));
                out.put("PADI_RESULT", answered ? "RECEIVED" : "NO_RECEIVED");
                return 200;
            case "PASSWORD_SET": {
                String old = p.getOrDefault("PARAM1", "");
                String pass = p.getOrDefault("PARAM2", "");
                String current = get("admin_password");
                boolean oldOk = current.isEmpty()
                        ? !hasDeviceType("IN_WEBPW") || old.equals(model.getProperty("shipping_password", ""))
                        : old.equals(current);
                boolean newOk = pass.length() >= 1 && pass.length() <= 64;
                out.put("OLD_PASS", oldOk ? "OK" : "NG");
                out.put("PASS", newOk ? "OK" : "NG");
                if (oldOk && newOk) {
                    running.setProperty("admin_password", pass);
                }
                return 200;
            }
            default:
                return command(req, p, authorization, out);
        }
    }

    /** Commands that need the admin's Basic credentials and a session. */
    int command(String req, Map<String, String> p, String authorization, Map<String, String> out)
            throws IOException {
        String user = "";
        String password = "";
        if (authorization != null && authorization.startsWith("Basic ")) {
            String decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                    StandardCharsets.UTF_8);
            int colon = decoded.indexOf(':');
            user = colon < 0 ? decoded : decoded.substring(0, colon);
            password = colon < 0 ? "" : decoded.substring(colon + 1);
        }
        String admin = get("admin_password");
        if (admin.isEmpty() && req.equals("SAVE_EXE") && user.isEmpty() && password.isEmpty()) {
            out.put("ERR_CODE", "NO_PASSWD");
            return 200;
        }
        boolean authorized = admin.isEmpty()
                ? hasDeviceType("ALLOW_NULL_PASSWD") && password.isEmpty()
                : user.equals("admin") && password.equals(admin);
        if (!authorized) {
            return 401;
        }
        String session = p.getOrDefault("SESSION_ID", "");
        if (!sessions.contains(session)) {
            String id = "S" + (nextSession++);
            sessions.add(id);
            out.put("SESSION_ID", id);
            return 200;
        }
        switch (req) {
            case "PPPOE_SET":
                out.put("DESCRIPTION", p.getOrDefault("PARAM2", "").isEmpty() ? "NG" : "OK");
                out.put("AUTHENTICATION_USER", p.getOrDefault("PARAM3", "").isEmpty() ? "NG" : "OK");
                out.put("AUTHENTICATION_PASS", p.getOrDefault("PARAM4", "").isEmpty() ? "NG" : "OK");
                if (!out.containsValue("NG")) {
                    running.setProperty("pppoe_user", p.get("PARAM3"));
                    running.setProperty("pppoe_password", p.get("PARAM4"));
                }
                return 200;
            case "SYS_MODE_SET":
                boolean pppoe = p.getOrDefault("PARAM1", "").equals("PPPOE");
                if (pppoe) {
                    running.setProperty("system_mode", "1");
                }
                out.put("SYS_MODE_SET", pppoe ? "OK" : "NG");
                return 200;
            case "LAN_IP_SET": {
                String addr = p.getOrDefault("PARAM1", "");
                String mask = p.getOrDefault("PARAM2", "");
                boolean ok = validLan(addr, mask);
                if (ok) {
                    running.setProperty("lan_ip", addr + "/" + mask);
                }
                out.put("LAN_IP_SET", ok ? "OK" : "NG");
                return 200;
            }
            case "SAVE_EXE":
                saved = copy(running);
                out.put("SAVE", "OK");
                return 200;
            case "PADI_EXE":
                padiSent = true;
                out.put("PADI", "OK");
                return 200;
            case "REBOOT_EXE":
            case "INITIALIZE_EXE":
                reboot(req.equals("INITIALIZE_EXE"));
                out.put(req, "OK");
                return 200;
            default:
                out.put("ERR_CODE", "NOT_SUPPORT");
                return 200;
        }
    }

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (FileReader reader = new FileReader(args[2], StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        RouterStandIn router = new RouterStandIn(settings, Paths.get(args[1]));
        router.writeHosts();
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("router stand-in ready on 127.0.0.1:" + args[0]);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> router.serve(socket)).start();
        }
    }
}
