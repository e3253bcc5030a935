// Stand-in for the app's wallpaper API server, which can't be had here: answers from catalogue.csv.
package com.soltara.hdwallpaper.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * A small HTTP server answering the app's wallpaper API from the catalogue: pages of wallpapers
 * (each item's image is the whole picture, as its original), categories, size lookups and JPEG
 * images drawn at the asked size.
 */
public final class WallpaperServer {
    private static final int PAGE_SIZE = 10;
    private static final Pattern WALLPAPER = Pattern.compile("/wallpapers/(\\d+)");
    private static final Pattern CATEGORY = Pattern.compile("/categories/(\\d+)/wallpapers");
    private static final Pattern IMAGE = Pattern.compile("/images/(\\d+)");

    /** One catalogue row; category is the 1-based index of its name in first-seen order. */
    private static final class Entry {
        int id, category, width, height;
        String title;
        Color colour;
    }

    private final List<Entry> entries = new ArrayList<>();
    private final Map<Integer, Entry> byId = new HashMap<>();
    private final List<String> categories = new ArrayList<>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private WallpaperServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(WallpaperServer.class
                .getResourceAsStream("catalogue.csv"), StandardCharsets.UTF_8))) {
            in.readLine(); // header
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.trim().isEmpty()) continue;
                String[] f = line.trim().split("\\s*,\\s*");
                Entry e = new Entry();
                e.id = Integer.parseInt(f[0]);
                e.title = f[1];
                if (!categories.contains(f[2])) categories.add(f[2]);
                e.category = categories.indexOf(f[2]) + 1;
                e.width = Integer.parseInt(f[3]);
                e.height = Integer.parseInt(f[4]);
                e.colour = Color.decode(f[5]);
                entries.add(e);
                byId.put(e.id, e);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on this port (0 = a free one) and returns it running. */
    public static WallpaperServer start(int port) throws IOException {
        return new WallpaperServer(port);
    }

    /** Runs the server on args[0] (default 8089) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        WallpaperServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Wallpaper server on http://127.0.0.1:" + s.port() + "/");
    }

    public final int port() {
        return server.getAddress().getPort();
    }

    public final void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            Matcher m;
            if (path.equals("/wallpapers")) {
                sendJson(ex, items(page(base, 0, intParam(q, "page", 1))));
            } else if (path.equals("/categories")) {
                JsonArray list = new JsonArray();
                for (int i = 0; i < categories.size(); i++) {
                    JsonObject c = new JsonObject();
                    c.addProperty("id", i + 1);
                    c.addProperty("name", categories.get(i));
                    list.add(c);
                }
                sendJson(ex, list.toString());
            } else if ((m = CATEGORY.matcher(path)).matches()) {
                sendJson(ex, items(page(base, id(m), intParam(q, "page", 1))));
            } else if ((m = WALLPAPER.matcher(path)).matches()) {
                Entry e = byId.get(id(m));
                int w = intParam(q, "width", 0);
                int h = intParam(q, "height", 0);
                JsonArray items = new JsonArray();
                if (e != null && e.width >= w && e.height >= h) {
                    items.add(item(base, e, new int[]{w, h}));
                }
                sendJson(ex, items(items));
            } else if ((m = IMAGE.matcher(path)).matches() && byId.containsKey(id(m))) {
                Entry e = byId.get(id(m));
                send(ex, 200, "image/jpeg", draw(e, intParam(q, "width", e.width),
                        intParam(q, "height", e.height)));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A page of 10 (pages from 1) in catalogue order; category 0 means every category. */
    private JsonArray page(String base, int category, int page) {
        JsonArray items = new JsonArray();
        int index = 0;
        for (Entry e : entries) {
            if (category != 0 && e.category != category) continue;
            if (index / PAGE_SIZE == page - 1) {
                items.add(item(base, e, new int[]{e.width, e.height}));
            }
            index++;
        }
        return items;
    }

    private static String items(JsonArray items) {
        JsonObject page = new JsonObject();
        page.add("items", items);
        return page.toString();
    }

    private JsonObject item(String base, Entry e, int[] imageSize) {
        JsonObject media = new JsonObject();
        media.add("image", image(base, e, imageSize));
        media.add("thumbnail", image(base, e, fit(e, 270, 480)));
        media.add("original", image(base, e, new int[]{e.width, e.height}));
        JsonObject item = new JsonObject();
        item.addProperty("id", e.id);
        item.addProperty("title", e.title);
        item.add("media", media);
        return item;
    }

    private static JsonObject image(String base, Entry e, int[] size) {
        JsonObject dims = new JsonObject();
        dims.addProperty("width", size[0]);
        dims.addProperty("height", size[1]);
        JsonObject image = new JsonObject();
        image.addProperty("url", base + "/images/" + e.id + "?width=" + size[0]
                + "&height=" + size[1]);
        image.add("size", dims);
        return image;
    }

    /** The source size scaled down (aspect kept) to fit inside maxW x maxH. */
    private static int[] fit(Entry e, int maxW, int maxH) {
        double scale = Math.min(1.0, Math.min((double) maxW / e.width, (double) maxH / e.height));
        return new int[]{(int) Math.round(e.width * scale), (int) Math.round(e.height * scale)};
    }

    /** Two-tone picture (colour above, darker below) with the title in the middle, as JPEG. */
    private static byte[] draw(Entry e, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(e.colour);
        g.fillRect(0, 0, w, h);
        g.setColor(e.colour.darker());
        g.fillRect(0, h / 2, w, h - h / 2);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, w / 12)));
        FontMetrics fm = g.getFontMetrics();
        g.setColor(Color.WHITE);
        g.drawString(e.title, (w - fm.stringWidth(e.title)) / 2, h / 2 - fm.getDescent());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private static int id(Matcher m) {
        return Integer.parseInt(m.group(1));
    }

    /** The query's name=value pairs (every value the API takes is a plain number). */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) q.put(kv[0], kv[1]);
        }
        return q;
    }

    private static int intParam(Map<String, String> q, String name, int fallback) {
        return q.containsKey(name) ? Integer.parseInt(q.get(name)) : fallback;
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
