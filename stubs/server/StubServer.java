/*
 * Stand-in for the app's API server (and for the short-URL service the app names on host api.example),
 * which can't be had here. It serves the API the app's request classes call from the data files in
 * stubs/server/data, computing every answer from them, serves the files under data/files with byte
 * ranges, logs the statistics the app posts and keeps the files it uploads.
 * Start from the project folder: java stubs/server/StubServer.java
 * Settings (system property or environment): stub.port / STUB_PORT (8765), stub.data / STUB_DATA
 * (stubs/server/data), stub.stats / STUB_STATS (stubs/server/stats.log), stub.uploads / STUB_UPLOADS
 * (stubs/server/uploads).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class StubServer implements HttpHandler {

    static final int PORT = Integer.parseInt(setting("stub.port", "STUB_PORT", "8765"));
    static final File DATA = new File(setting("stub.data", "STUB_DATA", "stubs/server/data"));
    static final File STATS = new File(setting("stub.stats", "STUB_STATS", "stubs/server/stats.log"));
    static final File UPLOADS = new File(setting("stub.uploads", "STUB_UPLOADS", "stubs/server/uploads"));
    static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    // short url key -> content, and content -> key
    final Map<String, String> targets = new HashMap<String, String>();
    final Map<String, String> keys = new HashMap<String, String>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", new StubServer());
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Stand-in server on http://127.0.0.1:" + PORT + " data " + DATA + " stats " + STATS);
    }

    static String setting(String property, String env, String fallback) {
        String value = System.getProperty(property, System.getenv(env));
        return value == null ? fallback : value;
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = new HashMap<String, String>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + PORT : host);
            if (path.startsWith("/files/") && !path.contains("..")) {
                sendFile(ex, new File(DATA, path.substring(1)));
            } else if (path.equals("/help.html")) {
                // the app's help page is the server address plus /help.html
                sendFile(ex, new File(DATA, "files/help.html"));
            } else if (path.startsWith("/s/") && target(path.substring(3)) != null) {
                ex.getResponseHeaders().set("Location", target(path.substring(3)));
                send(ex, 302, "text/plain", new byte[0]);
            } else {
                byte[] body = ex.getRequestBody().readAllBytes();
                if ("2".equals(q.get("gzip"))) {
                    body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
                }
                Object answer = "POST".equals(ex.getRequestMethod()) ? post(ex, path, q, body) : get(path, q, base);
                int status = answer == null ? 404 : 200;
                String json = Json.write(answer == null ? error(404) : answer).replace("${base}", base);
                send(ex, status, "application/json; charset=UTF-8", json.getBytes("UTF-8"));
            }
        } catch (IOException e) {
            // the client went away (the download engine drops its first request after the headers)
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 400, "application/json; charset=UTF-8", Json.write(error(400)).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    /** The answer to a GET of the API, or null for an unknown path. */
    Object get(String path, Map<String, String> q, String base) throws IOException {
        List<Object> stickers = list("stickers");
        Matcher app = Pattern.compile("/(appdownload|app)/(.+)\\.json").matcher(path);
        if (path.equals("/config")) {
            return ok(load("config"));
        } else if (path.equals("/sticker.topList") || path.equals("/sticker.newList")) {
            return ok(map("stickers", page(sorted(stickers, path.equals("/sticker.topList")), q)));
        } else if (path.equals("/sticker.listByCategory") || path.equals("/sticker.listByNewCategory")) {
            if (find(list("categories"), "id", q.get("categoryId")) == null) {
                return error(404);
            }
            List<Object> inCategory = filter(stickers, "categoryId", q.get("categoryId"));
            return ok(map("stickers", page(sorted(inCategory, path.equals("/sticker.listByCategory")), q)));
        } else if (path.equals("/sticker.specials")) {
            List<Object> specials = page(list("specials"), q);
            for (Object special : specials) {
                // the list gives each album's count and an empty sticker list; /sticker.listBySpecial fills it
                ((Map<String, Object>) withStickers(special, stickers)).put("stickers", new ArrayList<Object>());
            }
            return ok(map("specials", specials));
        } else if (path.equals("/sticker.listBySpecial") || path.equals("/sticker.listBySpecialUrlTag")) {
            Object special = path.equals("/sticker.listBySpecial") ? find(list("specials"), "id", q.get("specialId"))
                    : find(list("specials"), "urlTag", q.get("urlTag"));
            return special == null ? error(404) : ok(map("special", withStickers(special, stickers)));
        } else if (path.equals("/sticker.getStickerById")) {
            Object sticker = find(stickers, "id", q.get("stickerId"));
            return sticker == null ? error(404) : ok(map("sticker", sticker));
        } else if (path.equals("/banner.json")) {
            return ok(map("banners", list("banners")));
        } else if (path.equals("/sticker.categories")) {
            return ok(map("categories", page(list("categories"), q)));
        } else if (path.equals("/sticker.home")) {
            Map<String, Object> home = map("recommend", filter(stickers, "recommend", "true"));
            home.put("tops", sorted(stickers, true).subList(0, Math.min(9, stickers.size())));
            home.put("news", sorted(stickers, false).subList(0, Math.min(9, stickers.size())));
            home.put("categorys", list("categories"));
            return ok(home);
        } else if (path.equals("/sticker.icon")) {
            return ok(load("icon"));
        } else if (app.matches()) {
            Object details = find(list("apps"), "package_name", app.group(2));
            if (details == null && app.group(1).equals("app")) {
                details = find(list("apps"), "publishId", app.group(2));
            }
            return details == null ? error(404) : ok(map("app", details));
        } else if (path.equals("/sdk.createShortUrl")) {
            return q.get("content") == null ? error(400) : ok(base + "/s/" + shorten(q.get("content")));
        }
        return null;
    }

    /** The answer to a POST, or null for an unknown path. */
    Object post(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws IOException {
        String text = new String(body, "UTF-8");
        if (path.equals("/sticker/visit") || path.equals("/sticker/download") || path.equals("/sticker/lite/visit")) {
            // visit and download send {"header": ..., "logs": "<JSON array of lines>"}, lite/visit the array alone
            Object logs = Json.parse(path.equals("/sticker/lite/visit") ? text : (String) ((Map) Json.parse(text)).get("logs"));
            StringBuilder lines = new StringBuilder();
            for (Object line : (List) logs) {
                lines.append(path).append('\t').append(line).append('\n');
            }
            synchronized (StubServer.class) {
                OutputStream out = new FileOutputStream(STATS, true);
                out.write(lines.toString().getBytes("UTF-8"));
                out.close();
            }
            return map("code", 200);
        } else if (path.equals("/wa.collect")) {
            List<Object> uploads = new ArrayList<Object>();
            for (Object image : (List) ((Map) Json.parse(text)).get("images")) {
                String md5 = (String) ((Map) image).get("md5");
                if (!new File(UPLOADS, md5).exists() && !uploads.contains(md5)) {
                    uploads.add(md5);
                }
            }
            return ok(map("uploads", uploads));
        } else if (path.equals("/wa.upload")) {
            // multipart/form-data: keep the part named "file" under the md5 of the query
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : new String(body, "ISO-8859-1").split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head > 0 && part.substring(0, head).contains("name=\"file\"")) {
                    UPLOADS.mkdirs();
                    Files.write(new File(UPLOADS, new File(q.get("md5")).getName()).toPath(),
                            part.substring(head + 4, part.length() - 2).getBytes("ISO-8859-1"));
                    return map("code", 200);
                }
            }
            return error(400);
        }
        return null;
    }

    /** Sends a file whole, or the slice a Range header asks for. */
    static void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        long length = file.length();
        long from = 0;
        long to = length - 1;
        int status = 200;
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher range = RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (range.matches() && range.group(1).length() + range.group(2).length() > 0) {
            if (range.group(1).isEmpty()) {
                from = Math.max(0, length - Long.parseLong(range.group(2)));
            } else {
                from = Long.parseLong(range.group(1));
                to = range.group(2).isEmpty() ? to : Math.min(to, Long.parseLong(range.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(ex, 416, type, new byte[0]);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        byte[] slice = new byte[(int) (to - from + 1)];
        RandomAccessFile in = new RandomAccessFile(file, "r");
        in.seek(from);
        in.readFully(slice);
        in.close();
        if (String.valueOf(ex.getRequestURI().getQuery()).contains("slow=1")) {
            // a slow network: the body comes in 2 KiB pieces, 250 ms apart
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, slice.length);
            for (int i = 0; i < slice.length; i += 2048) {
                ex.getResponseBody().write(slice, i, Math.min(2048, slice.length - i));
                ex.getResponseBody().flush();
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    return;
                }
            }
            return;
        }
        send(ex, status, type, slice);
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // -1 makes the JDK send "Content-Length: 0"; 0 would make it chunked
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    synchronized String shorten(String content) {
        if (!keys.containsKey(content)) {
            keys.put(content, Integer.toString(keys.size() + 1, 36));
            targets.put(keys.get(content), content);
        }
        return keys.get(content);
    }

    synchronized String target(String key) {
        return targets.get(key);
    }

    static Object load(String name) throws IOException {
        return Json.parse(new String(Files.readAllBytes(new File(DATA, name + ".json").toPath()), "UTF-8"));
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(String name) throws IOException {
        return (List<Object>) load(name);
    }

    static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put(key, value);
        return map;
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = map("code", 200);
        answer.put("data", data);
        return answer;
    }

    static Map<String, Object> error(int code) {
        Map<String, Object> answer = map("code", code);
        answer.put("msg", code == 404 ? "not found" : "bad request");
        return answer;
    }

    static Object find(List<Object> items, String key, String value) {
        List<Object> found = filter(items, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    static List<Object> filter(List<Object> items, String key, String value) {
        List<Object> found = new ArrayList<Object>();
        for (Object item : items) {
            if (String.valueOf(((Map) item).get(key)).equals(value)) {
                found.add(item);
            }
        }
        return found;
    }

    /** Most downloaded first (top), or newest first. */
    static List<Object> sorted(List<Object> stickers, final boolean top) {
        List<Object> result = new ArrayList<Object>(stickers);
        Collections.sort(result, new Comparator<Object>() {
            @SuppressWarnings("unchecked")
            public int compare(Object a, Object b) {
                String key = top ? "downloads" : "updateTime";
                return ((Comparable<Object>) ((Map) b).get(key)).compareTo(((Map) a).get(key));
            }
        });
        return result;
    }

    static List<Object> page(List<Object> items, Map<String, String> q) {
        long start = Math.min(items.size(), Math.max(0, Long.parseLong(q.containsKey("start") ? q.get("start") : "0")));
        long size = Math.max(0, Long.parseLong(q.containsKey("size") ? q.get("size") : "30"));
        return new ArrayList<Object>(items.subList((int) start, (int) Math.min(items.size(), start + size)));
    }

    /** Puts the album's stickers (from its stickerIds) and their count into it. */
    @SuppressWarnings("unchecked")
    static Object withStickers(Object special, List<Object> stickers) {
        List<Object> own = new ArrayList<Object>();
        for (Object id : (List) ((Map) special).get("stickerIds")) {
            Object sticker = find(stickers, "id", String.valueOf(id));
            if (sticker != null) {
                own.add(sticker);
            }
        }
        ((Map<String, Object>) special).put("count", own.size());
        ((Map<String, Object>) special).put("stickers", own);
        return special;
    }

    /** A small JSON reader and writer: objects are LinkedHashMaps, arrays ArrayLists. */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            return new Json(s).value();
        }

        void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                i++;
                space();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                do {
                    String key = (String) value();
                    space();
                    i++; // ':'
                    map.put(key, value());
                    space();
                } while (s.charAt(i++) == ',');
                return map;
            } else if (c == '[') {
                List<Object> list = new ArrayList<Object>();
                i++;
                space();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                do {
                    list.add(value());
                    space();
                } while (s.charAt(i++) == ',');
                return list;
            } else if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                while ((c = s.charAt(i++)) != '"') {
                    if (c == '\\') {
                        c = s.charAt(i++);
                        if (c == 'u') {
                            c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                            i += 4;
                        } else if ("nrtbf".indexOf(c) >= 0) {
                            c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
                        }
                    }
                    b.append(c);
                }
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",:]} \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            } else if (word.equals("null")) {
                return null;
            }
            return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(b, o);
            return b.toString();
        }

        static void write(StringBuilder b, Object o) {
            if (o instanceof Map) {
                String comma = "{";
                for (Object e : ((Map) o).entrySet()) {
                    b.append(comma);
                    comma = ",";
                    write(b, ((Map.Entry) e).getKey());
                    b.append(':');
                    write(b, ((Map.Entry) e).getValue());
                }
                b.append(comma.equals("{") ? "{}" : "}");
            } else if (o instanceof List) {
                String comma = "[";
                for (Object e : (List) o) {
                    b.append(comma);
                    comma = ",";
                    write(b, e);
                }
                b.append(comma.equals("[") ? "[]" : "]");
            } else if (o instanceof String) {
                b.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            } else {
                b.append(o);
            }
        }
    }
}
