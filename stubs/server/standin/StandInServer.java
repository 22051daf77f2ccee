// Stand-in for the servers the app talks to, none of which can be had here: the fleet cloud, the
// version server, the push server and the GMS server. One small program on 127.0.0.1 plays them all
// from its own data (accounts with passwords, the devices of each account).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {

    public static final int APPCOMMAND_PORT = 7000;
    public static final int STREAMING_PORT = 7001;
    public static final int HTTP_PORT = 7002;
    public static final int RELAY_PORT = 7003;
    public static final int DVR_PORT = 7100;

    /** Fleet cloud accounts (account, password; the second's has symbols) and their vehicles. */
    final Map<String, String> fleetAccounts = Map.of("fleetdemo", "fleet123", "fleetops", "ops&fleet+1%");
    final List<Map<String, Object>> fleet = List.of(vehicle("FD001", "TRUCK-7", 2, 24.066891, 120.539395, 90, "1 Harbour Road"));
    final Map<String, List<Map<String, Object>>> fleetVehicles = Map.of("fleetdemo", fleet, "fleetops", fleet);

    /** GMS accounts (account, password) and their devices, as web.cgi reports them. */
    final Map<String, String> gmsAccounts = Map.of("gmsdemo", "gms123");
    final Map<String, List<Map<String, Object>>> gmsDevices = Map.of("gmsdemo", List.of(
            device("GD001", "BUS-12", "3", 1, 24.066891, 120.539395, 90),
            device("GD002", "", "15", 0, Double.NaN, Double.NaN, 0)));

    /** The app version the version server offers. */
    public volatile String serverVersion = "2.1.0";
    /** FCM tokens received, by phone device id. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Device lists registered for alarms (ACTION 005), by phone device id. */
    public final Map<String, String> registeredDevices = new ConcurrentHashMap<>();
    /** Alarms each phone has uploaded (ACTION 006), by phone device id. */
    public final Map<String, List<String>> uploadedAlarms = new ConcurrentHashMap<>();
    /** Notifications held for each phone until its next alarm upload, by phone device id. */
    public final Map<String, List<Map<String, String>>> heldNotifications = new ConcurrentHashMap<>();
    /** The fleet account last logged in from each client address. */
    final Map<String, String> fleetSessions = new ConcurrentHashMap<>();
    /** Fleet API sessions (SESSIONID to account) and the polls of each SD-card conversion asked. */
    final Map<String, String> apiSessions = new ConcurrentHashMap<>();
    final Map<String, Integer> conversions = new ConcurrentHashMap<>();
    /** The MP4 URLs the cloud has handed out, which the phone's player plays. */
    public final List<String> clipUrls = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Playbacks asked of the relay: device, channel and start (Unix seconds). */
    public final List<String> playbacks = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The polls of each GMS clip download asked (lopbmp4ask). */
    final Map<String, Integer> clipAsks = new ConcurrentHashMap<>();

    /** The field separator of the cloud's recording names. */
    static final String SEP = "__!!@@__";
    static final java.nio.file.Path CLIP = java.nio.file.Paths.get("stubs/streams/clip.mp4");

    private static StandInServer running;

    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            StandInServer server = new StandInServer();
            server.listen();
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on 127.0.0.1: 80, 443, " + APPCOMMAND_PORT + ", " + STREAMING_PORT + ", " + HTTP_PORT);
    }

    private void listen() throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        for (int port : new int[] {80, STREAMING_PORT, HTTP_PORT}) {
            serve(HttpServer.create(new InetSocketAddress(lo, port), 50));
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        serve(https);
        listen(new ServerSocket(APPCOMMAND_PORT, 50, lo), this::appCommand);
        listen(new ServerSocket(RELAY_PORT, 50, lo), s -> Streams.relay(this, s));
        listen(new ServerSocket(DVR_PORT, 50, lo), s -> Streams.dvr(this, s));
    }

    interface Connection {
        void serve(Socket socket) throws Exception;
    }

    /** Serves each connection of a TCP port on its own thread until the client goes away. */
    private static void listen(ServerSocket port, Connection connection) {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = port.accept();
                    Thread c = new Thread(() -> {
                        try (Socket socket = s) {
                            connection.serve(socket);
                        } catch (Exception e) {
                            // the client went away
                        }
                    }, "stand-in " + port.getLocalPort());
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in " + port.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    private void serve(HttpServer server) {
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, "text/plain", e.toString());
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in http");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = "standin".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/standin.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String client = ex.getRemoteAddress().getAddress().getHostAddress();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        Map<String, String> f = form(body);
        String host = ex.getRequestHeaders().getFirst("Host");
        if (path.startsWith("/cloud/mp4/")) {
            mp4(ex, path.substring("/cloud/mp4/".length()));
            return;
        }
        switch (path) {
            case "/cloud/FleetCloudLogin.action": {
                boolean ok = f.get("pwd") != null && f.get("pwd").equals(fleetAccounts.get(f.get("acc")));
                if (ok) {
                    fleetSessions.put(client, f.get("acc"));
                }
                reply(ex, 200, "application/json", "{\"STATUS\":\"" + (ok ? "000" : "001") + "\"}");
                return;
            }
            case "/cloud/getLiveInfoAjax.action":
                reply(ex, 200, "application/json", liveInfo(fleetSessions.get(client), f.get("deviceid")));
                return;
            case "/cloud":
                reply(ex, 200, "text/html; charset=utf-8", cloudPage(fleetSessions.get(client)));
                return;
            case "/cloud/getVTPBCloudMP4GPS.action":
                reply(ex, 200, "application/json", cloudRecording(fleetSessions.get(client), f.get("filename"), host));
                return;
            case "/api/AccountLogin.action": {
                boolean ok = f.get("Password") != null && f.get("Password").equals(fleetAccounts.get(f.get("Account")));
                String sid = java.util.UUID.randomUUID().toString().replace("-", "");
                if (ok) {
                    apiSessions.put(sid, f.get("Account"));
                }
                reply(ex, 200, "application/json", ok ? "{\"STATUS\":\"000\",\"COMM\":\"OK\",\"SESSIONID\":\"" + sid + "\"}"
                        : "{\"STATUS\":\"001\",\"COMM\":\"NG\"}");
                return;
            }
            case "/api/SDVideoToMp4.action":
                reply(ex, 200, "application/json", sdVideo(f, host));
                return;
            case "/cloudWeb/pushAction.do":
                pushAction(ex, f);
                return;
            case "/cloudWeb/cloudAPIsAction.do":
                cloudApi(ex, body);
                return;
            case "/gkserver/protocol":
                reply(ex, 200, "application/json", "{\"appcommand\":\"" + APPCOMMAND_PORT + "\",\"streaming\":\""
                        + STREAMING_PORT + "\",\"http\":\"" + HTTP_PORT + "\"}");
                return;
            case "/web.cgi":
                webCgi(ex, q);
                return;
            case "/api/gps":
                reply(ex, 200, "application/json", gpsTrack(f));
                return;
            default:
                reply(ex, 404, "text/plain", "not found");
        }
    }

    private void pushAction(HttpExchange ex, Map<String, String> f) throws IOException {
        String method = String.valueOf(f.get("method"));
        if (method.equals("VersionCheck")) {
            replyEncoded(ex, "{\"STATUS\":\"000\",\"SERVERVERSION\":\"" + serverVersion + "\"}");
        } else if (method.equals("registerToken") && f.get("MAC") != null && f.get("TOKEN_ID") != null) {
            tokens.put(f.get("MAC"), f.get("TOKEN_ID"));
            replyEncoded(ex, "{\"STATUS\":\"000\"}");
        } else {
            replyEncoded(ex, "{\"STATUS\":\"999\"}");
        }
    }

    private void cloudApi(HttpExchange ex, String body) throws Exception {
        // the devices parameter is JSON; the app sends it form-encoded (ACTION 005) or as it is (ACTION 006)
        String devices = body.substring(body.indexOf("devices=") + 8);
        if (devices.startsWith("%7B")) {
            devices = URLDecoder.decode(devices, StandardCharsets.UTF_8);
        }
        String mac = field(devices, "MAC");
        if (field(devices, "ACTION").equals("005") && !mac.isEmpty()) {
            registeredDevices.put(mac, devices);
            replyEncoded(ex, "{\"RET\":\"000\"}");
        } else if (field(devices, "ACTION").equals("006") && !mac.isEmpty()) {
            // takes each alarm and answers its update flag, then hands over the notifications held
            JSONArray received = new JSONObject(devices).getJSONArray("DEVICES");
            JSONArray flags = new JSONArray();
            for (int i = 0; i < received.length(); i++) {
                JSONObject alarm = received.getJSONObject(i);
                uploadedAlarms.computeIfAbsent(mac, k -> new ArrayList<>()).add(alarm.toString());
                flags.put(new JSONObject(alarm.toString()).put("SERVER_UPDATE_FLAG", "Y"));
            }
            JSONArray held = new JSONArray();
            for (Map<String, String> n : heldNotifications.getOrDefault(mac, List.of())) {
                held.put(new JSONObject(n));
            }
            heldNotifications.remove(mac);
            reply(ex, 200, "application/json", new JSONArray().put(flags).put(held).toString());
        } else {
            replyEncoded(ex, "{\"RET\":\"999\"}");
        }
    }

    private void webCgi(HttpExchange ex, Map<String, String> q) throws IOException {
        String user = q.get("user");
        if (user == null || !gmsAccounts.containsKey(user) || !sha256(gmsAccounts.get(user)).equals(q.get("password"))) {
            reply(ex, 401, "text/plain", "");
            return;
        }
        List<Map<String, Object>> devs = gmsDevices.get(user);
        if ("alllist".equals(q.get("type"))) {
            List<String> items = new ArrayList<>();
            for (Map<String, Object> d : devs) {
                items.add(json(d));
            }
            reply(ex, 200, "application/json", "[" + String.join(",", items) + "]");
            return;
        }
        String ch = String.valueOf(q.get("ch"));
        if (String.valueOf(q.get("type")).startsWith("lopbmp4") && ch.matches("\\d+") && gmsDeviceHas(user, gmsAccounts.get(user),
                String.valueOf(q.get("deviceid")), Integer.parseInt(ch))) {
            clipDownload(ex, q);
            return;
        }
        for (Map<String, Object> d : devs) {
            if ("device".equals(q.get("type")) && d.get("deviceid").equals(q.get("deviceid"))) {
                reply(ex, 200, "application/json", "{\"deviceid\":\"" + d.get("deviceid") + "\",\"gps\":\"" + d.get("gps") + "\"}");
                return;
            }
        }
        reply(ex, 404, "text/plain", "");
    }

    /** A clip of a GMS device: the page answers HANDLING at the first ask, then DOWNLOAD OK; get gives the MP4. */
    private void clipDownload(HttpExchange ex, Map<String, String> q) throws IOException {
        String clip = q.get("deviceid") + " " + q.get("ch") + " " + q.get("spbtime") + " " + q.get("duration");
        if (q.get("type").equals("lopbmp4ask")) {
            // Ready from the second ask on, however soon it comes; no clip is made.
            boolean ready = clipAsks.merge(clip, 1, Integer::sum) > 1;
            reply(ex, 200, "text/html", "<html><body>" + (ready ? "DOWNLOAD OK" : "HANDLING") + "</body></html>");
            return;
        }
        if (!clipAsks.containsKey(clip)) {
            reply(ex, 404, "text/plain", "not found");
            return;
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=clip.mp4");
        sendClip(ex);
    }

    /** A GMS device's track for a range (/api/gps): a point every 5 minutes of it, for a right user and password hash. */
    private String gpsTrack(Map<String, String> f) throws Exception {
        String user = f.get("username");
        JSONArray track = new JSONArray();
        if (user == null || !gmsAccounts.containsKey(user) || !sha256(gmsAccounts.get(user)).equals(f.get("password"))
                || !String.valueOf(f.get("start")).matches("\\d+") || !String.valueOf(f.get("end")).matches("\\d+")) {
            return track.toString();
        }
        for (Map<String, Object> d : gmsDevices.get(user)) {
            String gps = (String) d.get("gps");
            if (!d.get("deviceid").equals(f.get("deviceid")) || gps.isEmpty()) {
                continue;
            }
            String[] fix = gps.split(",");
            double lat = Integer.parseInt(fix[3].substring(0, 2)) + Double.parseDouble(fix[3].substring(2)) / 60;
            double lng = Integer.parseInt(fix[5].substring(0, 3)) + Double.parseDouble(fix[5].substring(3)) / 60;
            long start = Long.parseLong(f.get("start"));
            // Made up: one point every 300 s from start to end inclusive, latitude 1e-4 higher
            // each; start 0 and end 600 give 3 points.
            for (long t = start, k = 0; t <= Long.parseLong(f.get("end")); t += 300, k++) {
                track.put(new JSONObject().put("time", String.valueOf(t)).put("lat", String.valueOf(lat + k * 1e-4))
                        .put("lng", String.valueOf(lng)).put("speed", "30").put("dir", "0"));
            }
        }
        return track.toString();
    }

    /** The appcommand port: the VCP text login, or the relay lookup of live view. */
    private void appCommand(Socket socket) throws Exception {
        socket.setSoTimeout(5000);
        InputStream in = socket.getInputStream();
        byte[] buf = new byte[4096];
        int n = in.read(buf);
        String req = new String(buf, 0, Math.max(n, 0), StandardCharsets.UTF_8);
        if (req.startsWith("3GAPV104")) {
            Streams.relayLookup(this, socket, java.util.Arrays.copyOf(buf, n));
            return;
        }
        if (!req.startsWith("VCP\n")) {
            return;
        }
        String user = "", pass = "";
        for (String line : req.split("\n")) {
            if (line.startsWith("U:")) user = line.substring(2);
            if (line.startsWith("P:")) pass = line.substring(2);
        }
        boolean ok = gmsAccounts.containsKey(user) && sha256(gmsAccounts.get(user)).equals(pass);
        socket.getOutputStream().write(("VCP\nL:3\nR:" + (ok ? "1" : "0") + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** The number of camera streams being sent now. */
    public int openStreams() {
        return Streams.OPEN.get();
    }

    /** Whether a GMS account with this (plain) password has the device with this channel (1-based). */
    boolean gmsDeviceHas(String user, String password, String deviceId, int channel) {
        if (!password.equals(gmsAccounts.get(user))) {
            return false;
        }
        for (Map<String, Object> d : gmsDevices.get(user)) {
            if (d.get("deviceid").equals(deviceId)) {
                return channel >= 1 && channel <= Integer.bitCount(Integer.parseInt((String) d.get("chmask")));
            }
        }
        return false;
    }

    /** Whether a fleet vehicle has this channel (1-based). */
    boolean fleetVehicleHas(String deviceId, int channel) {
        Map<String, Object> v = fleetVehicle(deviceId);
        return v != null && channel >= 1 && channel <= (Integer) v.get("ch");
    }

    private Map<String, Object> fleetVehicle(String deviceId) {
        for (List<Map<String, Object>> vehicles : fleetVehicles.values()) {
            for (Map<String, Object> v : vehicles) {
                if (v.get("deviceid").equals(deviceId)) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The stream addresses of a vehicle of the account logged in from this client. */
    private String liveInfo(String account, String deviceId) {
        Map<String, Object> v = fleetVehicle(deviceId);
        if (account == null || v == null || !fleetVehicles.get(account).contains(v)) {
            return "{\"STATUS\":\"001\"}";
        }
        StringBuilder sb = new StringBuilder("{\"STATUS\":\"000\"");
        for (int ch = 1; ch <= (Integer) v.get("ch"); ch++) {
            sb.append(",\"LIVE_URL").append(ch == 1 ? "" : String.format("%02d", ch - 1)).append("\":\"127.0.0.1:")
                    .append(DVR_PORT).append('"');
        }
        return sb.append('}').toString();
    }

    /** A vehicle's recording on the cloud: device, vehicle, kind, channel, start and end. */
    static String recording(Map<String, Object> v, int ch) {
        return v.get("deviceid") + SEP + v.get("vehicleid") + SEP + "CLOUD" + SEP + ch + SEP + "2026_12_01_08_00_00" + SEP
                + "2026_12_01_08_03_00";
    }

    /** The MP4 and GPS track of a recording (named as the page gives it, .h264) of a vehicle of the account. */
    private String cloudRecording(String account, String filename, String host) throws Exception {
        String name = String.valueOf(filename).replace(".h264", "");
        Map<String, Object> v = fleetVehicle(name.split(java.util.regex.Pattern.quote(SEP))[0]);
        boolean known = false;
        for (int ch = 1; account != null && v != null && fleetVehicles.get(account).contains(v) && ch <= (Integer) v.get("ch"); ch++) {
            known |= name.equals(recording(v, ch));
        }
        if (!known) {
            return "{\"STATUS\":\"012\"}";
        }
        JSONArray gps = new JSONArray();
        // Made up: 11 points at 0, 10 … 100 percent, latitude and longitude percent·1e-4 above the
        // vehicle's, so 100 gives +0.01; course 45.
        for (int percent = 0; percent <= 100; percent += 10) {
            gps.put(percent + ":" + gprmc((Double) v.get("lat") + percent * 1e-4, (Double) v.get("lng") + percent * 1e-4, 45));
        }
        return new JSONObject().put("STATUS", "000").put("GPSDATA", gps).put("URL", clipUrl(host, name)).toString();
    }

    private String clipUrl(String host, String name) {
        String url = "http://" + host + "/cloud/mp4/" + name + ".mp4";
        clipUrls.add(url);
        return url;
    }

    /** An SD-card clip made into an MP4: "076" at the first poll, while converting, then "000" with its URL. */
    private String sdVideo(Map<String, String> f, String host) {
        String account = apiSessions.get(String.valueOf(f.get("SessionID")));
        Map<String, Object> v = fleetVehicle(String.valueOf(f.get("DeviceID")));
        String start = String.valueOf(f.get("Start"));
        String ch = String.valueOf(f.get("ChannelID"));
        if (account == null || !account.equals(f.get("Account")) || v == null || !fleetVehicles.get(account).contains(v)
                || !ch.matches("\\d+") || !fleetVehicleHas((String) v.get("deviceid"), Integer.parseInt(ch))
                || !start.matches("\\d{14}") || !String.valueOf(f.get("totSec")).matches("\\d+")) {
            return "{\"STATUS\":\"012\"}";
        }
        // Ready from the second poll for the same session, vehicle, channel, start and stream,
        // however soon it comes; nothing is converted.
        if (conversions.merge(f.get("SessionID") + v.get("deviceid") + ch + start + f.get("Stream"), 1, Integer::sum) == 1) {
            return "{\"STATUS\":\"076\",\"COMM\":\"VideoFile Download Waiting for\",\"PROGRESS\":\"50\",\"OTHER_USE\":\"N\"}";
        }
        java.time.format.DateTimeFormatter named = java.time.format.DateTimeFormatter.ofPattern("yyyy_MM_dd_HH_mm_ss");
        java.time.LocalDateTime from = java.time.LocalDateTime.parse(start, java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        String name = v.get("deviceid") + SEP + v.get("vehicleid") + SEP + "SD" + SEP + ch + SEP + from.format(named) + SEP
                + from.plusSeconds(Long.parseLong(f.get("totSec"))).format(named);
        return "{\"STATUS\":\"000\",\"COMM\":\"OK\",\"PROGRESS\":\"100\",\"MP4_URL\":\"" + clipUrl(host, name) + "\"}";
    }

    /** An MP4 of a vehicle's channel, cloud recording or SD-card clip: the stand-in's clip. */
    private void mp4(HttpExchange ex, String name) throws IOException {
        String[] f = name.replace(".mp4", "").split(java.util.regex.Pattern.quote(SEP));
        if (f.length != 6 || !f[3].matches("\\d+") || !fleetVehicleHas(f[0], Integer.parseInt(f[3]))) {
            reply(ex, 404, "text/plain", "not found");
            return;
        }
        sendClip(ex);
    }

    private static void sendClip(HttpExchange ex) throws IOException {
        // Every cloud recording and SD clip, whatever its vehicle, channel or times, gets this one
        // file rather than its own video.
        byte[] clip = java.nio.file.Files.readAllBytes(CLIP);
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        ex.sendResponseHeaders(200, clip.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(clip);
        }
    }

    /** The length of the clip in ms, from its movie header. */
    public static int clipMs() throws IOException {
        byte[] mp4 = java.nio.file.Files.readAllBytes(CLIP);
        int i = new String(mp4, StandardCharsets.ISO_8859_1).indexOf("mvhd");
        java.nio.ByteBuffer header = java.nio.ByteBuffer.wrap(mp4);
        return (int) (header.getInt(i + 20) * 1000L / header.getInt(i + 16));
    }

    private String cloudPage(String account) throws Exception {
        StringBuilder sb = new StringBuilder("<html><body><h3>Vehicles</h3>");
        if (account == null) {
            return sb.append("<p>Please log in.</p></body></html>").toString();
        }
        for (Map<String, Object> v : fleetVehicles.getOrDefault(account, List.of())) {
            sb.append("<p><a href='#' onclick=\"Android.setGPS('").append(v.get("deviceid")).append("','")
                    .append(v.get("vehicleid")).append("',").append(v.get("lat")).append(',').append(v.get("lng"))
                    .append(',').append(v.get("angle")).append(",'").append(v.get("address")).append("')\">")
                    .append(v.get("vehicleid")).append("</a> <a href='#' onclick=\"Android.openLive('")
                    .append(v.get("deviceid")).append("','").append(v.get("ch")).append("')\">Live</a>");
            List<String> names = new ArrayList<>();
            for (int ch = 1; ch <= (Integer) v.get("ch"); ch++) {
                names.add(recording(v, ch) + ".h264");
            }
            sb.append(" <a href='#' onclick=\"Android.openPlayback('").append(v.get("deviceid")).append("','").append(v.get("ch"))
                    .append("','").append(String.join(",", names)).append("')\">Playback</a>");
            sb.append(" <a href='#' onclick=\"Android.openTrack('").append(v.get("deviceid")).append("')\">Track</a>");
            JSONArray[] day = day(v);
            sb.append(" <a href='#' onclick=\"Android.openStops('").append(v.get("deviceid")).append("','")
                    .append(day[0].toString().replace("\"", "&quot;")).append("','").append(day[1].toString().replace("\"", "&quot;"))
                    .append("')\">Stops</a>");
            String clip = recording(v, 1) + ".mp4";
            sb.append(" <a href='#' onclick=\"fetch('/cloud/mp4/").append(clip).append("').then(function (r) { return r.arrayBuffer(); }).then(function (b) {")
                    .append("var a = document.createElement('a'); a.download = 'clip.mp4'; a.href = URL.createObjectURL(")
                    .append("new Blob([b], {type: 'application/octet-binary'})); a.click(); })\">Clip</a></p>");
        }
        return sb.append("</body></html>").toString();
    }

    /** A vehicle's day: its track (GPS_Data) and its start, stop, idle and end (stop_Data), as the page hands them on. */
    static JSONArray[] day(Map<String, Object> v) throws Exception {
        JSONArray track = new JSONArray();
        JSONArray stops = new JSONArray();
        String[] types = {"0", "1", "2", "9"};
        for (int i = 0; i < 4; i++) {
            double lat = (Double) v.get("lat") + i * 0.03;
            double lng = (Double) v.get("lng");
            track.put(new JSONObject().put("LAT", String.valueOf(lat)).put("LNG", String.valueOf(lng))
                    .put("TOT_DISTANCE", String.valueOf(i * 1.5)));
            stops.put(new JSONObject().put("TYPE", types[i]).put("NUM", String.valueOf(i + 1))
                    .put("GPS_DATE_TIME", "2026120108" + (10 + 15 * i) + "00").put("STAY_TIME", String.valueOf(i * 600000))
                    .put("GPS_ADDRESS", v.get("address")).put("LAT", String.valueOf(lat)).put("LNG", String.valueOf(lng)));
        }
        return new JSONArray[] {track, stops};
    }

    static Map<String, Object> vehicle(String id, String name, int ch, double lat, double lng, double angle, String address) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("deviceid", id);
        v.put("vehicleid", name);
        v.put("ch", ch);
        v.put("lat", lat);
        v.put("lng", lng);
        v.put("angle", angle);
        v.put("address", address);
        return v;
    }

    /** A device; its position (NaN: no fix) is reported as a $GPRMC sentence. */
    static Map<String, Object> device(String id, String vehicle, String chmask, int status, double lat, double lng, double course) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("deviceid", id);
        d.put("vehicleid", vehicle);
        d.put("chmask", chmask);
        d.put("status", status);
        // Set once when the data is built, so a device's updatetime and fix time stay at server
        // start.
        d.put("updatetime", System.currentTimeMillis() / 1000);
        d.put("gps", Double.isNaN(lat) ? "" : gprmc(lat, lng, course));
        d.put("timezone", 8);
        return d;
    }

    /** A $GPRMC sentence (13 fields, status A) of a position now. */
    static String gprmc(double lat, double lng, double course) {
        java.time.ZonedDateTime now = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC);
        String body = String.format(java.util.Locale.ROOT, "GPRMC,%s,A,%s,%s,%s,%s,0.0,%.1f,%s,,,A",
                now.format(java.time.format.DateTimeFormatter.ofPattern("HHmmss.SS")),
                degMin(Math.abs(lat), "%02d%07.4f"), lat < 0 ? "S" : "N", degMin(Math.abs(lng), "%03d%07.4f"), lng < 0 ? "W" : "E",
                course, now.format(java.time.format.DateTimeFormatter.ofPattern("ddMMyy")));
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        return String.format("$%s*%02X", body, sum);
    }

    private static String degMin(double deg, String format) {
        return String.format(java.util.Locale.ROOT, format, (int) deg, (deg - (int) deg) * 60);
    }

    static String json(Map<String, Object> m) {
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, Object> e : m.entrySet()) {
            Object v = e.getValue();
            parts.add("\"" + e.getKey() + "\":" + (v instanceof Number ? v.toString() : "\"" + v + "\""));
        }
        return "{" + String.join(",", parts) + "}";
    }

    /** The string value of a key in a flat JSON text, or "". */
    static String field(String json, String key) {
        int i = json.indexOf("\"" + key + "\":\"");
        if (i < 0) {
            return "";
        }
        int start = i + key.length() + 4;
        return json.substring(start, json.indexOf('"', start));
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) {
                    m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            } catch (IllegalArgumentException e) {
                // not form-encoded: the handler reads the raw body
            }
        }
        return m;
    }

    public static String sha256(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void replyEncoded(HttpExchange ex, String json) throws IOException {
        reply(ex, 200, "text/plain", URLEncoder.encode(json, StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }
}
