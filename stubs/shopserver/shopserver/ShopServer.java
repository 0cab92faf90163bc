// Stand-in for the app's shop server (api.shopserver.example), for development and tests; not the real server.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers the app's POST requests (application/x-www-form-urlencoded, see ServerRequest) with the
 * JSON the app's *RequestResult parsers read. All state lives in memory, seeded from seed.json.
 */
public class ShopServer implements HttpHandler {
    static final int PORT = 443;
    static final String PASSWORD = "changeit";

    // The keys each parser reads, in the types it reads them (values are copied from state).
    static final String[] CATEGORY_KEYS = {"id", "categoryname", "images", "flag", "version"};
    static final String[] CARE_KEYS = {"id", "carename", "images", "flag", "version"};
    static final String[] KNOWLEDGE_KEYS = {"id", "title", "images", "content", "careid", "flag", "version"};
    static final String[] PRODUCT_KEYS = {"id", "productname", "categoryid", "brandid", "description",
            "costprice", "tradeprice", "retailprice", "lowbuy", "unit", "invertory", "lowinvertory", "flag", "images"};
    static final String[] DETAIL_KEYS = {"id", "productname", "categoryid", "description", "costprice",
            "tradeprice", "retailprice", "lowbuy", "images", "unit", "invertory", "lowinvertory", "flag"};
    static final String[] CART_KEYS = {"productname", "costprice", "tradeprice", "retailprice", "lowbuy",
            "unit", "invertory", "description", "images"};
    static final String[] SHORTAGE_KEYS = {"id", "productname", "costprice", "tradeprice", "retailprice", "lowbuy", "invertory"};
    static final String[] LINE_KEYS = {"productname", "costprice", "tradeprice", "retailprice", "lowbuy", "unit", "images"};
    static final String[] ADVERTISE_KEYS = {"id", "title", "content", "productid", "url", "opened", "position", "images"};
    static final String[] ADDRESS_KEYS = {"id", "addrsn", "consignee", "phone", "area", "zipcode", "address", "current"};
    static final String[] ADDRESS_FIELDS = {"consignee", "phone", "area", "zipcode", "address"};
    static final String[] ORDER_KEYS = {"ordersn", "consignee", "address", "area", "zipcode", "orderamount", "phone",
            "orderstate", "createTime"};
    static final String[] TRACK_KEYS = {"content", "createTime", "player", "phone", "sentsn"};
    static final String[] COMMENT_KEYS = {"id", "productid", "ordersn", "content", "star", "username"};
    static final String[] CONSULT_KEYS = {"questionid", "productid", "content", "answer"};

    private final File baseDir;
    private final Object lock = new Object();
    private JSONArray vertical;
    private JSONArray horizontal;
    private final Map<Long, JSONObject> products = new LinkedHashMap<Long, JSONObject>();
    private final List<JSONObject> cares = new ArrayList<JSONObject>();
    private final List<JSONObject> knowledge = new ArrayList<JSONObject>();
    private final List<JSONObject> advertisements = new ArrayList<JSONObject>();
    private final List<String> sensitiveWords = new ArrayList<String>();
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, List<JSONObject>> addresses = new LinkedHashMap<String, List<JSONObject>>();
    private final Map<String, List<JSONObject>> carts = new LinkedHashMap<String, List<JSONObject>>();
    private final Set<String> loggedIn = new HashSet<String>();
    private final List<JSONObject> orders = new ArrayList<JSONObject>();
    private final List<JSONObject> comments = new ArrayList<JSONObject>();
    private final List<JSONObject> consults = new ArrayList<JSONObject>();
    private long nextId = 1000;

    ShopServer(File baseDir) throws Exception {
        this.baseDir = baseDir;
        byte[] raw = Files.readAllBytes(new File(baseDir, "seed.json").toPath());
        JSONObject seed = new JSONObject(new String(raw, StandardCharsets.UTF_8));
        vertical = seed.getJSONArray("vertical");
        horizontal = seed.getJSONArray("horizontal");
        for (JSONObject p : list(seed.getJSONArray("products"))) products.put(p.getLong("id"), p);
        cares.addAll(list(seed.getJSONArray("cares")));
        knowledge.addAll(list(seed.getJSONArray("knowledge")));
        advertisements.addAll(list(seed.getJSONArray("advertisements")));
        JSONArray words = seed.getJSONArray("sensitiveWords");
        for (int i = 0; i < words.length(); i++) sensitiveWords.add(words.getString(i));
        for (JSONObject u : list(seed.getJSONArray("users"))) {
            String name = u.getString("username");
            users.put(name, u);
            addresses.put(name, list(u.getJSONArray("addresses")));
            carts.put(name, list(u.getJSONArray("cart")));
        }
        orders.addAll(list(seed.getJSONArray("orders")));
        comments.addAll(list(seed.getJSONArray("comments")));
        consults.addAll(list(seed.getJSONArray("consults")));
    }

    // ---------------------------------------------------------------- start-up

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "stubs/shopserver");
    }

    /** For the test suite: starts a server in this JVM unless something already listens on 443. */
    public static synchronized void ensureRunning(final String baseDir) {
        Socket probe = new Socket();
        try {
            probe.connect(new InetSocketAddress("127.0.0.1", PORT), 1000);
            return;
        } catch (IOException notListening) {
            // start one below
        } finally {
            try { probe.close(); } catch (IOException ignored) { }
        }
        final CountDownLatch started = new CountDownLatch(1);
        final Throwable[] failure = new Throwable[1];
        // The server's dispatcher thread inherits the daemon flag of the thread that starts it.
        Thread starter = new Thread(new Runnable() {
            public void run() {
                try {
                    start(baseDir);
                } catch (Throwable t) {
                    failure[0] = t;
                } finally {
                    started.countDown();
                }
            }
        }, "shopserver-start");
        starter.setDaemon(true);
        starter.start();
        try {
            started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) throw new IllegalStateException("shop stand-in did not start", failure[0]);
    }

    static HttpsServer start(String baseDir) throws Exception {
        File base = new File(baseDir);
        ShopServer handler = new ShopServer(base);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(new File(base, "server.p12"));
        try {
            keyStore.load(in, PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", handler);
        server.setExecutor(Executors.newFixedThreadPool(4, new java.util.concurrent.ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "shopserver-worker");
                t.setDaemon(true);
                return t;
            }
        }));
        server.start();
        System.out.println("shop stand-in listening on https://127.0.0.1:" + PORT + " (api.shopserver.example), data from "
                + base.getAbsolutePath());
        return server;
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/") && path.length() > 1) path = path.substring(0, path.length() - 1);
            if (path.equals("/help") || path.startsWith("/help/")) {
                help(ex, path);
                return;
            }
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> form = parseForm((query == null ? "" : query) + "&" + body);
            if (path.equals("/images") || path.startsWith("/images/")) {
                image(ex, path, form);
                return;
            }
            JSONObject reply;
            try {
                synchronized (lock) {
                    reply = dispatch(path.substring(1), form);
                }
            } catch (Exception badRequest) {
                reply = state(-1);
            }
            send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", "error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * Lenient form parsing: the app leaves most values unencoded. A piece without '=' is taken as
     * part of the previous value (a raw value that held '&'). Values that do not decode stay raw.
     */
    static Map<String, String> parseForm(String text) {
        Map<String, String> raw = new LinkedHashMap<String, String>();
        String lastKey = null;
        for (String piece : text.split("&")) {
            int eq = piece.indexOf('=');
            if (eq < 0) {
                if (lastKey != null && piece.length() > 0) raw.put(lastKey, raw.get(lastKey) + "&" + piece);
                continue;
            }
            lastKey = piece.substring(0, eq);
            raw.put(lastKey, piece.substring(eq + 1));
        }
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : raw.entrySet()) {
            String value = e.getValue();
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception keepRaw) {
                // not valid URL encoding: the app sent it raw
            }
            form.put(e.getKey(), value);
        }
        return form;
    }

    private void image(HttpExchange ex, String path, Map<String, String> form) throws IOException {
        String name = lastSegment(form.get("images"));
        if (name.isEmpty()) name = lastSegment(form.get("imagename"));
        if (name.isEmpty() || name.equals("images")) name = lastSegment(path);
        File file = new File(new File(baseDir, "images"), name);
        if (!name.matches("[A-Za-z0-9_-][A-Za-z0-9_.-]*") || !file.isFile()) {
            send(ex, 404, "text/plain; charset=UTF-8", new byte[0]);
            return;
        }
        send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    private static String lastSegment(String path) {
        if (path == null) return "";
        String p = path.trim();
        return p.substring(p.lastIndexOf('/') + 1);
    }

    private void help(HttpExchange ex, String path) throws IOException {
        String page;
        if (path.equals("/help")) {
            page = html("使用帮助", "<p>欢迎使用本商城，这里出售饲料、兽药、疫苗和养殖工具。</p>"
                    + "<h2>如何购物</h2><ol><li>在“分类”中挑选商品，点击“加入购物车”。</li>"
                    + "<li>在购物车中确认数量后提交订单，填写收货地址。</li>"
                    + "<li>在“我的订单”中查看物流，收货后可以评价商品。</li></ol>"
                    + "<p><a href=\"/help/faq\">常见问题</a></p>");
        } else if (path.equals("/help/faq")) {
            page = html("常见问题", "<h2>多久发货？</h2><p>付款后一般48小时内发货。</p>"
                    + "<h2>疫苗怎么运输？</h2><p>疫苗全程冷链运输，请收货后立即冷藏。</p>"
                    + "<h2>如何联系客服？</h2><p>在商品页面点击“咨询”留言，客服会尽快回复。</p>"
                    + "<p><a href=\"/help\">返回使用帮助</a></p>");
        } else {
            send(ex, 404, "text/plain; charset=UTF-8", new byte[0]);
            return;
        }
        send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------- requests

    JSONObject dispatch(String path, Map<String, String> f) throws Exception {
        int confirm = (int) num(f.get("confirm"), Integer.MIN_VALUE);
        if (path.equals("register")) return register(confirm, f);
        if (path.equals("login")) return login(confirm, f);
        if (path.equals("category")) {
            return state(0).put("vertical", pick(list(vertical), CATEGORY_KEYS).toString())
                    .put("horizontal", pick(list(horizontal), CATEGORY_KEYS).toString());
        }
        if (path.equals("care")) return result(pick(cares, CARE_KEYS));
        if (path.equals("knowledge")) return knowledge(f);
        if (path.equals("advertise")) return result(pick(advertisements, ADVERTISE_KEYS));
        if (path.equals("product") && confirm == 1) return listProducts(f);
        if (path.equals("product") && confirm == 2) return productDetail(f);
        JSONObject user = users.get(f.get("username"));
        if (path.equals("order") && confirm == 3) return orderLines(f);
        if (path.equals("order") && confirm == 4) return logistics(f);
        if (path.equals("assess") && confirm == 2) return listComments(f);
        if (path.equals("consult") && confirm == 2 && f.containsKey("productid")) {
            long productId = num(f.get("productid"), -1);
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject c : consults) if (c.getLong("productid") == productId) found.add(c);
            return result(pick(found, CONSULT_KEYS));
        }
        if (user == null) return state(-1);
        String name = user.getString("username");
        if (path.equals("trade")) return trade(confirm, name, f);
        if (path.equals("address")) return address(confirm, name, f);
        if (path.equals("order") && confirm == 1) return addOrder(name, f);
        if (path.equals("order") && confirm == 2) {
            List<JSONObject> mine = new ArrayList<JSONObject>();
            for (JSONObject o : orders) if (o.getString("username").equals(name)) mine.add(0, o);
            return result(pick(mine, ORDER_KEYS));
        }
        if (path.equals("assess") && confirm == 1) return commitComments(name, f);
        if (path.equals("consult") && confirm == 1) return commitConsult(name, f);
        if (path.equals("consult") && confirm == 2) {
            List<JSONObject> mine = new ArrayList<JSONObject>();
            for (JSONObject c : consults) if (c.getString("username").equals(name)) mine.add(c);
            return result(pick(mine, CONSULT_KEYS));
        }
        return state(-1);
    }

    private JSONObject register(int confirm, Map<String, String> f) throws Exception {
        if (confirm == 0) return state(0);
        String name = f.get("username");
        String password = f.get("password");
        if (confirm != 1 || empty(name) || empty(password)) return state(-1);
        if (users.containsKey(name)) return state(-10);
        JSONObject user = new JSONObject().put("username", name).put("password", password)
                .put("referrer", opt(f, "referrer")).put("integral", "0");
        users.put(name, user);
        addresses.put(name, new ArrayList<JSONObject>());
        carts.put(name, new ArrayList<JSONObject>());
        return state(0);
    }

    private JSONObject login(int confirm, Map<String, String> f) throws Exception {
        String name = f.get("username");
        JSONObject user = users.get(name);
        if (confirm == 1) {
            if (empty(name)) return state(-1);
            if (user == null) return state(-3);
            if (!user.getString("password").equals(f.get("password"))) return state(-4);
            if (!loggedIn.add(name)) return state(-10);
            return state(0);
        }
        if (user == null) return state(-1);
        if (confirm == -1) {
            loggedIn.remove(name);
            return state(0);
        }
        if (confirm == 2) return state(0).put("RESULT", new JSONObject().put("integral", user.getString("integral")).toString());
        return state(-1);
    }

    /** Paged as KnowledgeNode sends it: pagestart is the offset, pageend the page length. */
    private JSONObject knowledge(Map<String, String> f) throws Exception {
        long careId = num(f.get("careid"), -1);
        String word = opt(f, "carename");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject k : knowledge) {
            if (careId != -1 && k.getLong("careid") != careId) continue;
            if (!word.isEmpty() && !k.getString("title").contains(word) && !k.getString("content").contains(word)) continue;
            found.add(k);
        }
        int start = (int) num(f.get("pagestart"), 0);
        return result(pick(page(found, start, start + (int) num(f.get("pageend"), 20)), KNOWLEDGE_KEYS));
    }

    /** Paged as ProductNode sends it: pagestart is the offset, pageend the end index (exclusive). */
    private JSONObject listProducts(Map<String, String> f) throws Exception {
        long categoryId = num(f.get("categoryid"), -1);
        String word = opt(f, "productname");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject p : products.values()) {
            if (categoryId != -1 && p.getLong("categoryid") != categoryId) continue;
            if (!word.isEmpty() && !p.getString("productname").contains(word) && !p.getString("description").contains(word)) continue;
            found.add(p);
        }
        int start = (int) num(f.get("pagestart"), 0);
        return result(pick(page(found, start, (int) num(f.get("pageend"), start + 20)), PRODUCT_KEYS));
    }

    private JSONObject productDetail(Map<String, String> f) throws Exception {
        JSONObject p = products.get(num(f.get("productid"), -1));
        if (p == null) return state(-1);
        double stars = 0;
        int count = 0;
        for (JSONObject c : comments) {
            if (c.getLong("productid") != p.getLong("id")) continue;
            try {
                stars += Double.parseDouble(c.getString("star").trim());
            } catch (NumberFormatException notANumber) {
                stars += 5;
            }
            count++;
        }
        JSONObject product = copy(p, new JSONObject(), DETAIL_KEYS)
                .put("overallMerit", count == 0 ? 0 : (int) Math.round(stars / count))
                .put("assessTotal", String.valueOf(count));
        JSONArray gallery = new JSONArray();
        JSONArray images = p.getJSONArray("gallery");
        for (int i = 0; i < images.length(); i++) gallery.put(new JSONObject().put("images", images.getString(i)));
        return state(0).put("product", product).put("imagesList", gallery.toString());
    }

    private JSONObject trade(int confirm, String name, Map<String, String> f) throws Exception {
        List<JSONObject> cart = carts.get(name);
        if (confirm == 1) {
            JSONArray lines = new JSONArray();
            for (JSONObject line : cart) {
                JSONObject p = products.get(line.getLong("productid"));
                if (p != null) lines.put(copy(p, new JSONObject(), CART_KEYS)
                        .put("productid", p.getLong("id")).put("amount", line.getString("amount")));
            }
            return state(0).put("RESULT", lines.toString());
        }
        JSONObject p = products.get(num(f.get("productid"), -1));
        if (p == null) return state(-1);
        JSONObject line = null;
        for (JSONObject l : cart) if (l.getLong("productid") == p.getLong("id")) line = l;
        long amount = num(f.get("amount"), -1);
        if (confirm == 0 && line == null && amount > 0) {
            cart.add(new JSONObject().put("productid", p.getLong("id")).put("amount", String.valueOf(amount)));
            return state(0);
        }
        if (confirm == 2 && line != null) {
            cart.remove(line);
            return state(0);
        }
        if (confirm == 3 && line != null && amount > 0) {
            line.put("amount", String.valueOf(amount));
            return state(0);
        }
        return state(-1);
    }

    private JSONObject address(int confirm, String name, Map<String, String> f) throws Exception {
        List<JSONObject> list = addresses.get(name);
        if (confirm == 0) return result(pick(list, ADDRESS_KEYS));
        String sn = f.get("addrsn");
        if (empty(sn)) return state(-1);
        JSONObject found = null;
        for (JSONObject a : list) if (a.getString("addrsn").equals(sn)) found = a;
        if (confirm == 1) {
            if (found != null) return state(-10);
            JSONObject a = new JSONObject().put("id", nextId++).put("addrsn", sn).put("current", list.isEmpty() ? 1 : 0);
            for (String key : ADDRESS_FIELDS) a.put(key, opt(f, key));
            list.add(a);
            return state(0);
        }
        if (found == null) return state(-1);
        if (confirm == 2) {
            for (String key : ADDRESS_FIELDS) if (f.containsKey(key)) found.put(key, f.get(key));
            return state(0);
        }
        if (confirm == 3) {
            for (JSONObject a : list) a.put("current", a == found ? 1 : 0);
            return state(0);
        }
        if (confirm == -1) {
            list.remove(found);
            // keep one default while any address is left
            if (found.getInt("current") == 1 && !list.isEmpty()) list.get(0).put("current", 1);
            return state(0);
        }
        return state(-1);
    }

    private JSONObject addOrder(String name, Map<String, String> f) throws Exception {
        String sn = f.get("ordersn");
        if (empty(sn) || findOrder(sn) != null) return state(-1);
        JSONArray wanted = new JSONArray(f.get("product"));
        Map<Long, Long> counts = new LinkedHashMap<Long, Long>();
        for (int i = 0; i < wanted.length(); i++) {
            JSONObject w = wanted.getJSONObject(i);
            long id = w.getLong("id");
            long count = num(w.optString("count"), -1);
            if (!products.containsKey(id) || count <= 0) return state(-1);
            counts.put(id, count + (counts.containsKey(id) ? counts.get(id) : 0));
        }
        if (counts.isEmpty()) return state(-1);
        JSONArray shortage = new JSONArray();
        for (Map.Entry<Long, Long> e : counts.entrySet()) {
            JSONObject p = products.get(e.getKey());
            if (e.getValue() > num(p.getString("invertory"), 0)) {
                shortage.put(copy(p, new JSONObject(), SHORTAGE_KEYS).put("state", 1).put("count", String.valueOf(e.getValue())));
            }
        }
        if (shortage.length() > 0) return state(-10).put("RESULT", shortage.toString());
        JSONArray lines = new JSONArray();
        List<JSONObject> cart = carts.get(name);
        for (Map.Entry<Long, Long> e : counts.entrySet()) {
            JSONObject p = products.get(e.getKey());
            p.put("invertory", String.valueOf(num(p.getString("invertory"), 0) - e.getValue()));
            lines.put(new JSONObject().put("productid", e.getKey()).put("amount", String.valueOf(e.getValue())));
            for (JSONObject l : new ArrayList<JSONObject>(cart)) if (l.getLong("productid") == e.getKey()) cart.remove(l);
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        JSONObject order = new JSONObject().put("ordersn", sn).put("username", name).put("orderstate", 0)
                .put("createTime", now).put("followState", 0).put("lines", lines)
                .put("orderamount", opt(f, "orderamount"));
        for (String key : ADDRESS_FIELDS) order.put(key, opt(f, key));
        order.put("tracking", new JSONArray()); // nothing is tracked before the order ships
        orders.add(order);
        return state(0);
    }

    private JSONObject orderLines(Map<String, String> f) throws Exception {
        JSONObject order = findOrder(f.get("ordersn"));
        if (order == null) return state(-1);
        JSONArray out = new JSONArray();
        JSONArray lines = order.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject p = products.get(line.getLong("productid"));
            if (p == null) continue;
            out.put(copy(p, new JSONObject(), LINE_KEYS).put("ordersn", order.getString("ordersn"))
                    .put("amount", line.getString("amount")).put("productid", p.getLong("id")));
        }
        return state(0).put("RESULT", out.toString());
    }

    private JSONObject logistics(Map<String, String> f) throws Exception {
        JSONObject order = findOrder(f.get("ordersn"));
        if (order == null) return state(-1);
        JSONArray out = new JSONArray();
        // Entries are kept newest first: the app reads the first one as the latest.
        for (JSONObject e : list(order.getJSONArray("tracking"))) {
            out.put(copy(e, new JSONObject(), TRACK_KEYS).put("ordersn", order.getString("ordersn")));
        }
        return state(0).put("followState", order.getInt("followState")).put("detailList", out.toString());
    }

    private JSONObject listComments(Map<String, String> f) throws Exception {
        long productId = num(f.get("productid"), -1);
        if (productId == -1) return state(-1);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject c : comments) if (c.getLong("productid") == productId) found.add(c);
        return result(pick(found, COMMENT_KEYS));
    }

    private JSONObject commitComments(String name, Map<String, String> f) throws Exception {
        List<JSONObject> given = list(new JSONArray(f.get("contentList")));
        if (given.isEmpty()) return state(-1);
        for (JSONObject c : given) {
            if (!products.containsKey(c.getLong("productid"))) return state(-1);
            if (sensitive(c.optString("content"))) return state(-10).put("RESULT", String.valueOf(c.getLong("productid")));
        }
        for (JSONObject c : given) {
            String star = c.optString("star", "5");
            comments.add(new JSONObject().put("id", nextId++).put("productid", c.getLong("productid"))
                    .put("ordersn", opt(f, "ordersn")).put("username", name)
                    .put("star", star.isEmpty() ? "5" : star).put("content", c.optString("content")));
        }
        return state(0);
    }

    private JSONObject commitConsult(String name, Map<String, String> f) throws Exception {
        long productId = num(f.get("productid"), -1);
        String content = opt(f, "content");
        if (!products.containsKey(productId) || content.isEmpty()) return state(-1);
        if (sensitive(content)) return state(-10);
        String questionId = empty(f.get("questionid")) ? String.valueOf(System.currentTimeMillis()) + (nextId++) : f.get("questionid");
        consults.add(new JSONObject().put("questionid", questionId).put("productid", productId)
                .put("username", name).put("content", content).put("answer", ""));
        return state(0);
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject findOrder(String sn) throws Exception {
        for (JSONObject o : orders) if (o.getString("ordersn").equals(sn)) return o;
        return null;
    }

    private boolean sensitive(String text) {
        for (String w : sensitiveWords) if (text != null && text.contains(w)) return true;
        return false;
    }

    private static JSONObject state(int state) throws Exception {
        return new JSONObject().put("STATE", state);
    }

    private static JSONObject result(JSONArray array) throws Exception {
        return state(0).put("RESULT", array.toString());
    }

    private static JSONArray pick(List<JSONObject> items, String[] keys) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject item : items) out.put(copy(item, new JSONObject(), keys));
        return out;
    }

    private static JSONObject copy(JSONObject from, JSONObject to, String[] keys) throws Exception {
        for (String key : keys) to.put(key, from.get(key));
        return to;
    }

    private static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    private static <T> List<T> page(List<T> items, int start, int end) {
        start = Math.max(0, Math.min(start, items.size()));
        end = Math.max(start, Math.min(end, items.size()));
        return items.subList(start, end);
    }

    private static String opt(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null ? "" : v;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** A whole number from text such as "3", "3.0" or " 3 "; def when there is none. */
    static long num(String s, long def) {
        if (s == null) return def;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            try {
                return Math.round(Double.parseDouble(s.trim()));
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }
}
