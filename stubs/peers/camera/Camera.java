// Stand-in for the body-worn camera (a device, not rebuilt): its TCP face, for tests and the start.
package camera;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A plain stand-in for the camera. It listens on 127.0.0.1 on the four ports that CgiManager fixes
 * and speaks the wire format of app.cgi.CgiSession (see its class comment). Settings and state are
 * kept in memory, seeded from a settings file; its SD card is a working copy of the folder given to
 * it (clips, their TN_/SM_/LRG_ variants, text files); live view and clip playback stream the
 * frames of a sample file (records: type 'V'/'A', u32 LE timestamp ms, u32 LE length, bytes).
 * Every command, whatever face it came in by, goes through process(cgi, type, params).
 */
public final class Camera {
    public static final int COMMAND_PORT = 10000;
    public static final int DATA_PORT = 60152;
    public static final int FILE_PORT = 15300;
    public static final int EVENT_PORT = 50000;
    private static final Pattern LEAF = Pattern.compile("<(\\w+)>([^<]*)</\\1>");
    private static final Pattern MEDIA = Pattern.compile("(?i)(?!TN_|SM_|LRG_).*\\.(MP4|JPG)");

    /** the SD card: a working copy of the folder given to the constructor */
    public final File card;
    /** every request as "port cgi type", for the host to look at */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    final Properties settings = new Properties();
    private final List<Map<String, String>> favoriteAps = new ArrayList<Map<String, String>>();
    private final byte[] frames;
    private final List<ServerSocket> servers = new ArrayList<ServerSocket>();
    private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<Socket>());
    private volatile OutputStream dataOut;
    volatile OutputStream eventOut;
    private long recordingSince;
    private String uploadName;
    private long uploadSize;
    private volatile String cancelPath;
    private Thread streamer;
    private volatile boolean streamStop;
    private volatile boolean paused;
    /** the camera's category of each clip (cf_video_category), by camera path */
    private final Map<String, String> categories = new LinkedHashMap<String, String>();
    /** the token's public key, and the token last handed out (cf_encrypted_token) */
    private final byte[] tokenKey;
    private String token;

    public Camera(File settingsFile, File folder, File frameFile) throws IOException {
        try (InputStream in = new FileInputStream(settingsFile)) {
            settings.load(in);
        }
        frames = Files.readAllBytes(frameFile.toPath());
        tokenKey = Files.readAllBytes(new File(settingsFile.getParentFile(), "token_public_key.der").toPath());
        Path copy = Files.createTempDirectory("camera-card");
        try (Stream<Path> walk = Files.walk(folder.toPath())) {
            for (Path p : walk.collect(Collectors.toList())) {
                if (!p.equals(folder.toPath())) {
                    Files.copy(p, copy.resolve(folder.toPath().relativize(p).toString()), StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
        card = copy.toFile();
    }

    /** The camera with the sample data that stubs/peers/camera ships. */
    public static Camera withSampleData() throws IOException {
        File dir = new File("stubs/peers/camera");
        return new Camera(new File(dir, "settings.properties"), new File(dir, "card"), new File(dir, "sample.frames"));
    }

    public void start() throws IOException {
        for (int port : new int[] {COMMAND_PORT, DATA_PORT, FILE_PORT, EVENT_PORT}) {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress("127.0.0.1", port));
            servers.add(server);
            daemon(() -> {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        OutputStream out = socket.getOutputStream();
                        if (port == DATA_PORT) {
                            dataOut = out;
                        } else if (port == EVENT_PORT) {
                            eventOut = out;
                        }
                        sockets.add(socket);
                        daemon(() -> serve(socket, port, out));
                    }
                } catch (IOException e) {
                    // stopped
                }
            });
        }
    }

    /** Closes the ports and connections and removes the working copy of the card. */
    public void stop() throws IOException {
        stopStream();
        for (ServerSocket server : servers) {
            server.close();
        }
        synchronized (sockets) {
            for (Socket socket : sockets) {
                socket.close();
            }
        }
        try (Stream<Path> walk = Files.walk(card.toPath())) {
            walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    /** Open connections from the app. */
    public int connections() {
        return sockets.size();
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "camera");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket, int port, OutputStream out) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            for (Map<String, String> request = read(in); request != null; request = read(in)) {
                requests.add(port + " " + request.get("cgi") + " " + request.get("type"));
                write(out, process(request.remove("cgi"), request.remove("type"), request));
            }
        } catch (IOException e) {
            // the app closed the channel
        } finally {
            sockets.remove(socket);
        }
    }

    /**
     * Reads one request into its parameters: "cgi", the query's type/value/token and the body's
     * elements (nesting dropped); a chunked body (an upload) comes as "data", one char a byte.
     */
    public static Map<String, String> read(InputStream in) throws IOException {
        String line = readLine(in);
        if (line == null) {
            return null;
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        String target = line.split(" ")[1];
        int query = target.indexOf('?');
        params.put("cgi", target.substring(1, query < 0 ? target.length() : query));
        if (query >= 0) {
            for (String pair : target.substring(query + 1).split("&")) {
                int eq = pair.indexOf('=');
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        int length = 0;
        boolean chunked = false;
        for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
            if (header.startsWith("Content-Length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
            chunked |= header.startsWith("Transfer-Encoding:");
        }
        if (chunked) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int n = Integer.parseInt(readLine(in).trim(), 16); n > 0; n = Integer.parseInt(readLine(in).trim(), 16)) {
                body.write(readFully(in, n));
                readLine(in);
            }
            readLine(in);
            params.put("data", new String(body.toByteArray(), StandardCharsets.ISO_8859_1));
        } else {
            Matcher leaf = LEAF.matcher(new String(readFully(in, length), StandardCharsets.UTF_8));
            while (leaf.find()) {
                params.put(leaf.group(1), leaf.group(2).replace("&lt;", "<").replace("&gt;", ">")
                        .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&"));
            }
        }
        return params;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                return null;
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("UTF-8");
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        for (int off = 0; off < length; ) {
            int n = in.read(data, off, length - off);
            if (n < 0) {
                throw new IOException("end of stream");
            }
            off += n;
        }
        return data;
    }

    /** A reply: XML (status 200 or 501), or a file's bytes sent chunked. */
    public static final class Reply {
        public int status = 200;
        public String xml;
        public byte[] data;
        public String contentType;
        public String path;
    }

    private static Reply result(String root, int code, CharSequence values) {
        Reply reply = new Reply();
        reply.xml = "<?xml version=\"1.0\"?><" + root + ">" + el("result", Integer.toString(code)) + values + "</" + root + ">";
        return reply;
    }

    private static String el(String name, String value) {
        String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }

    /**
     * Answers one command: cgi and type as the app sent them, params the other values of the
     * query and body. Other faces (BLE) call this too.
     */
    public synchronized Reply process(String cgi, String type, Map<String, String> params) {
        String value = params.get("value");
        switch (cgi) {
            case "cgi_cfget":
                if ("cf_favorite_ap_list".equals(type)) {
                    StringBuilder aps = new StringBuilder(el(type, Integer.toString(favoriteAps.size())));
                    for (Map<String, String> ap : favoriteAps) {
                        aps.append("<ap>");
                        ap.forEach((k, v) -> aps.append(el(k, v)));
                        aps.append("</ap>");
                    }
                    return result(cgi, 0, aps);
                }
                return get(cgi, type);
            case "cgi_state":
                return get(cgi, type);
            case "cgi_allsettings": {
                StringBuilder all = new StringBuilder();
                for (String key : new TreeSet<String>(settings.stringPropertyNames())) {
                    if (key.startsWith("cf") && !key.contains(".")) {
                        all.append(el(key, value(key)));
                    }
                }
                return result(cgi, 0, all);
            }
            case "cgi_cfset":
                return set(type, value, params);
            case "cgi_exec":
                return execute(type, value, params);
            case "cgi_startspush":
                startStream(cgi, 0, true);
                pushEvent("11");
                return result(cgi, 0, "");
            case "cgi_stpspush":
                stopStream();
                pushEvent("12");
                return result(cgi, 0, "");
            case "cgi_information":
                if ("i_wifi_direct".equals(type)) {
                    settings.setProperty("peer_mac_address", String.valueOf(params.get("mac_address")));
                    settings.setProperty("peer_ip", String.valueOf(params.get("ip")));
                    return result(cgi, 0, el("mac_address", value("mac_address")));
                }
                params.forEach((k, v) -> settings.setProperty("app_" + k, v));
                return result(cgi, 0, el("dscname", value("dscname")) + el("dscversion", value("dscversion")) + el("dscguid", value("dscguid")));
            case "cgi_wifi_info":
                return result(cgi, 0, el("w_ssid", value("w_ssid")) + el("w_ip_address", value("w_ip_address")));
            case "cgi_pingpong":
                return result(cgi, 0, "");
            case "cgi_cancelsendingdata":
                uploadName = null;
                return result(cgi, 0, "");
            case "cgi_destroyObject": {
                File file = file(params.get("file_fullpath"));
                return result(cgi, file != null && file.isFile() && file.delete() ? 0 : -7, "");
            }
            case "cgi_cancelSendingObject":
                cancelPath = params.get("file_fullpath");
                return result(cgi, 0, "");
            case "cgi_getObject":
            case "cgi_getVideoDescription":
            case "cgi_getMetadata":
                return fileReply(cgi, file(params.get("file_fullpath")), Long.parseLong(params.get("offset")), Integer.parseInt(params.get("size")));
            case "cgi_getVideoTimeMarker":
                return fileReply(cgi, new File(card, "TIMEMARK.TXT"), 0, 0);
            case "cgi_image.jpg": {
                // the quick view: the newest photo
                File photo = null;
                for (File file : media()) {
                    if (file.getName().toUpperCase().endsWith(".JPG") && (photo == null || file.lastModified() >= photo.lastModified())) {
                        photo = file;
                    }
                }
                return fileReply(cgi, photo, 0, 0);
            }
            case "cgi_getDatabase": {
                Reply reply = new Reply();
                reply.data = database();
                reply.path = cgi;
                return reply;
            }
            case "cgi_browse": {
                List<File> media = media();
                StringBuilder objects = new StringBuilder();
                int start = Integer.parseInt(params.get("start_index"));
                for (int i = start; i < media.size() && i < start + Integer.parseInt(params.get("request_count")); i++) {
                    objects.append("<object>").append(el("file_fullpath", path(media.get(i))))
                            .append(el("file_size", Long.toString(media.get(i).length()))).append("</object>");
                }
                return result(cgi, 0, objects);
            }
            case "cgi_senddatainit":
                uploadName = params.get("name");
                uploadSize = Long.parseLong(params.get("size"));
                return result(cgi, file(uploadName) == null ? -1 : 0, el(type, uploadName));
            case "cgi_senddata": {
                byte[] data = params.get("data").getBytes(StandardCharsets.ISO_8859_1);
                File target = uploadName == null ? null : file(uploadName);
                uploadName = null;
                if (target == null || data.length != uploadSize) {
                    return result(cgi, -1, "");
                }
                try {
                    target.getParentFile().mkdirs();
                    Files.write(target.toPath(), data);
                } catch (IOException e) {
                    return result(cgi, -1, "");
                }
                return result(cgi, 0, "");
            }
            default:
                Reply reply = new Reply();
                reply.status = 501;
                return reply;
        }
    }

    private Reply get(String cgi, String type) {
        String value = value(type);
        if (value == null) {
            return result(cgi, -1, "");
        }
        StringBuilder xml = new StringBuilder(el(type, value));
        for (String key : new TreeSet<String>(settings.stringPropertyNames())) {
            if (key.startsWith(type + ".")) {
                xml.append(el(key.substring(type.length() + 1), value(key)));
            }
        }
        return result(cgi, 0, xml);
    }

    /** A setting or state value; some come from the camera's state rather than the settings. */
    private String value(String key) {
        switch (key) {
            case "cf_total_number":
                return Integer.toString(media().size());
            case "cf_encrypted_token":
                // a fresh random token, RSA-encrypted with the app's public key, in Base64
                try {
                    token = java.util.UUID.randomUUID().toString();
                    javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    rsa.init(javax.crypto.Cipher.ENCRYPT_MODE, java.security.KeyFactory.getInstance("RSA")
                            .generatePublic(new java.security.spec.X509EncodedKeySpec(tokenKey)));
                    return java.util.Base64.getEncoder().encodeToString(rsa.doFinal(token.getBytes(StandardCharsets.UTF_8)));
                } catch (java.security.GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            case "s_current_recording_time":
                return Long.toString(recordingSince == 0 ? 0 : (System.currentTimeMillis() - recordingSince) / 1000);
            case "s2_camera_status.camera_action":
                return recordingSince == 0 ? "standby" : "recording";
            default:
                return settings.getProperty(key);
        }
    }

    private Reply set(String type, String value, Map<String, String> params) {
        params.remove("token");
        params.remove("value");
        if (type.equals("cf_regist_favorite_wifi_ap") || type.equals("cf_remove_favorite_wifi_ap")) {
            favoriteAps.removeIf(ap -> ap.get("SSID").equals(params.get("SSID")));
            if (type.equals("cf_regist_favorite_wifi_ap") && params.containsKey("SSID")) {
                favoriteAps.add(new LinkedHashMap<String, String>(params));
            }
            return result("cgi_cfset", 0, el(type, Integer.toString(favoriteAps.size())));
        }
        if (type.equals("cf_video_category")) {
            // set: the clip's name and its category (a list); get: the clip's name as the value
            if (params.containsKey("category")) {
                categories.put(params.get("filename"), params.get("category"));
            }
            return result("cgi_cfset", 0, el(type, categories.getOrDefault(value != null ? value : params.get("filename"), "CN")));
        }
        if (type.equals("cf_decrypted_token")) {
            value = value != null && value.equals(token) ? "success" : "fail";
        }
        if (value != null) {
            settings.setProperty(type, value);
        }
        params.forEach((k, v) -> settings.setProperty(type + "." + k, v));
        if (type.equals("cf2_mode_switch")) {
            String mode = params.get("Mode");
            settings.setProperty("mode", mode);
            // remote mode with live view on streams the live view
            if ("remote".equals(mode) && !"off".equals(params.get("Liveview_Enable"))) {
                startStream(type, 0, true);
            } else {
                stopStream();
            }
            pushEvent("20", "target_mode", mode, "liveview_enable", params.get("Liveview_Enable"),
                    "photo_type", params.get("photo_type"), "video_type", params.get("video_type"));
        }
        return result("cgi_cfset", 0, el(type, settings.getProperty(type, "")));
    }

    private Reply execute(String type, String value, Map<String, String> params) {
        int code = 0;
        if (type.equals("e_rec") && "1".equals(value)) {
            code = recordingSince != 0 ? -6 : 0;
            if (code == 0) {
                recordingSince = System.currentTimeMillis();
                pushEvent("D");
            }
        } else if (type.equals("e_rec")) {
            code = recordingSince == 0 ? -6 : 0;
            if (code == 0) {
                recordingSince = 0;
                File clip = record();
                String[] file = {"file_fullpath", path(clip), "file_size", Long.toString(clip.length())};
                pushEvent("33", file);
                pushEvent("4B", file);
            }
        } else if (type.equals("e_playvideo_start")) {
            File clip = file(params.get("file_fullpath"));
            code = clip != null && clip.isFile() ? 0 : -7;
            if (code == 0) {
                pushEvent("1D");
                startStream(type, Long.parseLong(params.get("start_time")) * 1000, false);
            }
        } else if (type.equals("e_playvideo_stop")) {
            stopStream();
        } else if (type.startsWith("e_playvideo_")) {
            paused = type.equals("e_playvideo_pause");
        } else if (type.equals("e_wifi_enable") && value != null && value.endsWith("_on")
                && settings.getProperty(type, value).endsWith("_on") && !value.equals(settings.getProperty(type, value))) {
            // one Wi-Fi mode at a time: the other mode is refused while one is on
            return result("cgi_exec", -21, el(type, value));
        } else if (type.equals("e_wifi_enable") && value != null) {
            // its access point or station mode goes on or off; a station reports whether it joined
            // a favourite access point
            pushEvent(value.equals("wifi_on") ? "2A" : value.equals("wifi_station_on") ? "2B" : value.equals("wifi_off") ? "2C" : "2D");
            if (value.equals("wifi_station_on")) {
                pushEvent("29", "connect_status", favoriteAps.isEmpty() ? "connect_fail" : "connected");
            }
        } else if (type.equals("e_connect_wifi_ap")) {
            // the station joins the favourite access point of the group and reports whether it did
            pushEvent("29", "connect_status", favoriteAps.isEmpty() ? "connect_fail" : "connected");
        }
        settings.setProperty(type, value == null ? "" : value);
        return result("cgi_exec", code, el(type, value));
    }

    /** Ends a recording: a new clip after the newest one, with its content. */
    private File record() {
        List<File> clips = media().stream().filter(f -> f.getName().toUpperCase().endsWith(".MP4")).collect(Collectors.toList());
        File last = clips.isEmpty() ? new File(card, "DCIM/100MEDIA/A0000000.MP4") : clips.get(clips.size() - 1);
        String name = last.getName();
        File clip = new File(last.getParentFile(), name.charAt(0) + String.format("%07d", Integer.parseInt(name.substring(1, 8)) + 1) + ".MP4");
        try {
            clip.getParentFile().mkdirs();
            Files.write(clip.toPath(), clips.isEmpty() ? frames : Files.readAllBytes(last.toPath()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return clip;
    }

    private Reply fileReply(String cgi, File file, long offset, int size) {
        if (file == null || !file.isFile()) {
            return result(cgi, -7, "");
        }
        Reply reply = new Reply();
        try {
            byte[] all = Files.readAllBytes(file.toPath());
            int from = (int) Math.min(offset, all.length);
            reply.data = java.util.Arrays.copyOfRange(all, from, size == 0 ? all.length : Math.min(all.length, from + size));
        } catch (IOException e) {
            return result(cgi, -1, "");
        }
        String name = file.getName().toUpperCase();
        reply.contentType = name.endsWith(".JPG") ? "image/jpeg" : name.endsWith(".TXT") ? "text/plain" : null;
        reply.path = path(file);
        cancelPath = null;
        return reply;
    }

    /** Writes a reply as the app reads it. */
    public void write(OutputStream out, Reply reply) throws IOException {
        synchronized (out) {
            if (reply.data == null) {
                byte[] body = reply.xml == null ? new byte[0] : reply.xml.getBytes(StandardCharsets.UTF_8);
                out.write(("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Not_Implemented")
                        + "\r\nConnection: keep-alive\r\n"
                        + (body.length > 0 ? "Content-Type: text/xml\r\nContent-Length: " + body.length + "\r\n" : "")
                        + "\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(body);
            } else {
                out.write(("HTTP/1.1 200 OK\r\nConnection: keep-alive\r\n"
                        + (reply.contentType != null ? "Content-Type: " + reply.contentType + "\r\n" : "")
                        + "Transfer-Encoding: chunked\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                int size = Integer.parseInt(settings.getProperty("chunk_size"));
                for (int off = 0; off < reply.data.length && !reply.path.equals(cancelPath); off += size) {
                    writeChunk(out, reply.data, off, Math.min(size, reply.data.length - off));
                }
                // the last chunk, with nothing after it
                out.write("0\r\n".getBytes(StandardCharsets.US_ASCII));
            }
            out.flush();
        }
    }

    private static void writeChunk(OutputStream out, byte[] data, int off, int length) throws IOException {
        out.write((Integer.toHexString(length) + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(data, off, length);
        out.write('\r');
        out.write('\n');
    }

    /** Pushes a notification on the event channel: its code and name/value pairs. */
    /** How many requests it got whose record ("port cgi type") ends with the text. */
    public int requests(String ending) {
        return (int) requests.stream().filter(r -> r.endsWith(ending)).count();
    }

    public void pushEvent(String code, String... namesAndValues) {
        OutputStream out = eventOut;
        if (out == null) {
            return;
        }
        StringBuilder values = new StringBuilder(el("event", code));
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            values.append(el(namesAndValues[i], namesAndValues[i + 1]));
        }
        Reply reply = new Reply();
        reply.xml = "<?xml version=\"1.0\"?><cgi_notify>" + values + "</cgi_notify>";
        try {
            write(out, reply);
        } catch (IOException e) {
            // the app closed the event channel
        }
    }

    private void startStream(String opener, long fromMs, boolean loop) {
        stopStream();
        OutputStream out = dataOut;
        if (out == null) {
            return;
        }
        streamStop = false;
        paused = false;
        streamer = new Thread(() -> stream(out, opener, fromMs, loop), "camera-stream");
        streamer.setDaemon(true);
        streamer.start();
    }

    private void stopStream() {
        streamStop = true;
        if (streamer != null) {
            try {
                streamer.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            streamer = null;
        }
    }

    /**
     * Sends the sample frames as a chunked stream, paced by their timestamps: the first chunk names
     * what opened the stream; live view repeats them until stopped, playback sends them once from
     * fromMs and then pushes PLAY_VIDEO_DEINIT_DONE.
     */
    private void stream(OutputStream out, String opener, long fromMs, boolean loop) {
        ByteBuffer sample = ByteBuffer.wrap(frames).order(ByteOrder.LITTLE_ENDIAN);
        try {
            synchronized (out) {
                out.write("HTTP/1.1 200 OK\r\nConnection: keep-alive\r\nTransfer-Encoding: chunked\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                byte[] name = opener.getBytes(StandardCharsets.US_ASCII);
                writeChunk(out, name, 0, name.length);
                out.flush();
            }
            long start = System.currentTimeMillis();
            long base = 0;
            do {
                long last = 0;
                for (int off = 0; off < frames.length && !streamStop; off += 9 + sample.getInt(off + 5)) {
                    long timestamp = base + (sample.getInt(off + 1) & 0xFFFFFFFFL);
                    int length = sample.getInt(off + 5);
                    last = timestamp;
                    if (timestamp < fromMs) {
                        continue;
                    }
                    while (!streamStop && (paused || System.currentTimeMillis() - start < timestamp - fromMs)) {
                        Thread.sleep(5);
                    }
                    byte[] chunk = new byte[5 + length];
                    ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN).put(frames[off]).putInt((int) timestamp);
                    System.arraycopy(frames, off + 9, chunk, 5, length);
                    synchronized (out) {
                        writeChunk(out, chunk, 0, chunk.length);
                        out.flush();
                    }
                }
                base = last + 100;
            } while (loop && !streamStop);
            synchronized (out) {
                out.write("0\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            if (!loop) {
                pushEvent("1E");
            }
        } catch (IOException | InterruptedException e) {
            // the app closed the data channel
        }
    }

    /** Clips and photos on the card, by path. */
    private List<File> media() {
        try (Stream<Path> walk = Files.walk(card.toPath())) {
            return walk.map(Path::toFile).filter(f -> f.isFile() && MEDIA.matcher(f.getName()).matches())
                    .sorted(Comparator.comparing(this::path)).collect(Collectors.toList());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The camera path of a card file: relative, '\' separators. */
    private String path(File file) {
        return card.toPath().relativize(file.toPath()).toString().replace('/', '\\');
    }

    /** The card file at a camera path; null outside the card. */
    private File file(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(card, path.replace('\\', '/'));
        try {
            return file.getCanonicalPath().startsWith(card.getCanonicalPath() + File.separator) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The file database, layout B: 48-byte header (version 2048), 72-byte records, 8-byte footer.
     * A group is the files whose names share their first four characters.
     */
    byte[] database() {
        List<File> media = media();
        List<String> groups = new ArrayList<String>();
        for (File file : media) {
            if (!groups.contains(file.getName().substring(0, 4))) {
                groups.add(file.getName().substring(0, 4));
            }
        }
        ByteBuffer db = ByteBuffer.allocate(48 + 72 * media.size() + 8).order(ByteOrder.LITTLE_ENDIAN);
        db.putShort((short) 2048).put(fixed(settings.getProperty("model"), 16)).putShort((short) 0)
                .putInt(media.size()).putInt(groups.size()).putShort((short) 72).put(fixed("", 18));
        for (File file : media) {
            String group = file.getName().substring(0, 4);
            List<File> members = media.stream().filter(f -> f.getName().startsWith(group)).collect(Collectors.toList());
            boolean clip = file.getName().toUpperCase().endsWith(".MP4");
            int[] info = clip ? mp4Info(file) : new int[3];
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(file.lastModified());
            db.putInt(groups.indexOf(group)).putShort((short) members.size()).putShort((short) members.indexOf(file))
                    .put(fixed(path(file), 32)).putShort((short) time.get(Calendar.YEAR))
                    .put((byte) (time.get(Calendar.MONTH) + 1)).put((byte) time.get(Calendar.DAY_OF_MONTH))
                    .putInt(time.get(Calendar.HOUR_OF_DAY) * 3600000 + time.get(Calendar.MINUTE) * 60000
                            + time.get(Calendar.SECOND) * 1000 + time.get(Calendar.MILLISECOND))
                    .putInt(0).putShort((short) info[1]).putShort((short) info[2]).putLong(file.length())
                    .putShort((short) info[0]).put((byte) (clip ? 0 : 1)).put((byte) 0).put((byte) 0).put(new byte[3]);
        }
        return db.putLong(0).array();
    }

    private static byte[] fixed(String text, int length) {
        return java.util.Arrays.copyOf(text.getBytes(StandardCharsets.US_ASCII), length);
    }

    /** {duration s, width, height} from an MP4's mvhd and its first tkhd with a size. */
    static int[] mp4Info(File file) {
        int[] info = new int[3];
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            ByteBuffer mp4 = ByteBuffer.wrap(data);
            String text = new String(data, StandardCharsets.ISO_8859_1);
            int mvhd = text.indexOf("mvhd");
            if (mvhd > 0) {
                boolean wide = data[mvhd + 4] == 1;
                long scale = mp4.getInt(mvhd + (wide ? 24 : 16)) & 0xFFFFFFFFL;
                long duration = wide ? mp4.getLong(mvhd + 28) : mp4.getInt(mvhd + 20) & 0xFFFFFFFFL;
                info[0] = (int) ((duration + scale / 2) / scale);
            }
            for (int tkhd = text.indexOf("tkhd"); tkhd > 0 && info[1] == 0; tkhd = text.indexOf("tkhd", tkhd + 4)) {
                int end = tkhd - 4 + mp4.getInt(tkhd - 4);
                info[1] = mp4.getInt(end - 8) >>> 16;
                info[2] = mp4.getInt(end - 4) >>> 16;
            }
        } catch (IOException e) {
            // no information
        }
        return info;
    }
}
