package widgetserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's widget content server (the real one is not rebuilt). It serves the
 * design files in designs/ and the files in static/ of its folder, on 127.0.0.1 only. In a design
 * file "{host}" stands for this server's host:port.
 */
public class WidgetContentServer {

    private final File folder;
    private final HttpServer server;
    /** "path body" of every POST, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** port 0 takes any free port. */
    public WidgetContentServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/widget/view", ex -> answer(ex, view(body(ex))));
        server.createContext("/widget/list", ex -> answer(ex, list(body(ex))));
        server.createContext("/widget/click", ex -> answer(ex, code(body(ex) == null ? 1 : 0)));
        server.createContext("/widget/jump", ex -> answer(ex, code(body(ex) == null ? 1 : 0)));
        server.createContext("/static/", this::serveStatic);
        server.start();
    }

    public String domain() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject design(String appId) throws IOException {
        File file = new File(folder, "designs/" + appId + ".json");
        if (appId == null || !file.isFile()) {
            return null;
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return JSONObject.parseObject(text.replace("{host}", "127.0.0.1:" + server.getAddress().getPort()));
    }

    private JSONObject view(JSONObject req) throws IOException {
        JSONObject design = design(req.getString("appId"));
        JSONObject sized = design == null ? null : design.getJSONObject(req.getString("size"));
        if (sized == null) {
            return code(1);
        }
        String language = req.getString("language");
        if (language == null || !sized.containsKey(language)) {
            language = sized.getString("defaultLanguage");
        }
        JSONObject data = new JSONObject();
        data.put("online", design.getBooleanValue("online"));
        data.put("designId", design.getLong("designId"));
        data.put("view", sized.getJSONObject(language).getJSONObject("view"));
        JSONObject res = code(0);
        res.put("data", data);
        return res;
    }

    private JSONObject list(JSONObject req) throws IOException {
        JSONArray data = new JSONArray();
        String[] names = new File(folder, "designs").list();
        Arrays.sort(names);
        for (String name : names) {
            JSONObject design = design(name.substring(0, name.length() - ".json".length()));
            if (design.containsKey(req.getString("size"))) {
                JSONObject app = new JSONObject();
                app.put("appId", name.substring(0, name.length() - ".json".length()));
                app.put("designId", design.getLong("designId"));
                data.add(app);
            }
        }
        JSONObject res = new JSONObject();
        res.put("statusCode", 200);
        res.put("data", data);
        return res;
    }

    private static JSONObject code(int code) {
        JSONObject res = new JSONObject();
        res.put("code", code);
        return res;
    }

    private JSONObject body(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(ex.getRequestURI().getPath() + " " + body);
        System.out.println("[widget server] " + ex.getRequestURI().getPath() + " " + body);
        return JSONObject.parseObject(body);
    }

    private void answer(HttpExchange ex, JSONObject res) throws IOException {
        send(ex, 200, res.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void serveStatic(HttpExchange ex) throws IOException {
        File file = new File(folder, "static/" + new File(ex.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            send(ex, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
        } else {
            send(ex, 404, new byte[0], "text/plain");
        }
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
