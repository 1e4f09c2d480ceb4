// Stand-in for the app's servers (file host, push registration, dispatch log feeds, live incident
// pages): one local HTTP server, reached through http.proxyHost/http.proxyPort, answering by host.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DispatchServer {
    /** The data file, relative to the working directory (the repository root under Maven). */
    public static final Path DATA_FILE = Paths.get("stubs/server/dispatches.txt");
    private static final String FEED_LINK = "http://log.dispatchfeed.example/pdw.rss";
    private static final DateTimeFormatter DATA_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter PUB_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

    record Dispatch(String code, String feed, LocalDateTime time, String municipality, String type,
                    String text, String address, String map) {
    }

    record Incident(String section, String number, String time, String box, String type, String street,
                    String apt, String intersection, String location, List<String[]> units) {
        String link() {
            return "incident.aspx?id=" + number;
        }
    }

    private final HttpServer http;
    private final List<String> stations = new ArrayList<>();
    private final List<Dispatch> dispatches = new ArrayList<>();
    private final List<Incident> incidents = new ArrayList<>();
    private final Map<String, String> subscriptions = new ConcurrentHashMap<>();

    private DispatchServer() throws IOException {
        readData();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on a free port of 127.0.0.1. */
    public static DispatchServer start() throws IOException {
        return new DispatchServer();
    }

    /** Starts the server and points every HttpURLConnection request of this JVM at it. */
    public static DispatchServer startAsProxy() throws IOException {
        DispatchServer s = start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        System.setProperty("http.nonProxyHosts", "");
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The station list last registered for this user (push.example), or null. */
    public String subscription(String user) {
        return subscriptions.get(user);
    }

    private void readData() throws IOException {
        String section = "";
        for (String line : Files.readAllLines(DATA_FILE, StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.isBlank())
                continue;
            if (line.startsWith("[")) {
                section = line.trim();
                continue;
            }
            String[] f = line.split("\\|");
            for (int i = 0; i < f.length; i++)
                f[i] = f[i].trim();
            switch (section) {
                case "[stations]" -> stations.add(line);
                case "[dispatches]" -> dispatches.add(new Dispatch(f[0], f[1], LocalDateTime.parse(f[2], DATA_TIME),
                        f[3], f[4], f[5], none(f[6]), none(f[7])));
                case "[active]" -> {
                    List<String[]> units = new ArrayList<>();
                    if (!f[9].equals("-"))
                        for (String u : f[9].split(";"))
                            units.add(u.split("=", 2));
                    incidents.add(new Incident(f[0], f[1], f[2], none(f[3]), f[4], f[5], none(f[6]), f[7], f[8], units));
                }
                default -> throw new IOException("Line outside a section: " + line);
            }
        }
        dispatches.sort(Comparator.comparing(Dispatch::time).reversed());
    }

    private static String none(String field) {
        return field.equals("-") ? "" : field;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
                if (host.indexOf(':') > 0)
                    host = host.substring(0, host.indexOf(':'));
            }
            String path = uri.getPath();
            String query = uri.getRawQuery();
            switch (host.toLowerCase(Locale.US)) {
                case "files.example" -> {
                    if (path.equals("/stations.txt")) {
                        send(ex, 200, "text/plain; charset=utf-8", String.join("\n", stations) + "\n");
                        return;
                    }
                }
                case "push.example" -> {
                    if (path.equals("/pushuser.au3")) {
                        Map<String, String> q = query(query);
                        if (q.get("user") == null) {
                            send(ex, 400, "text/plain; charset=utf-8", "missing user");
                            return;
                        }
                        subscriptions.put(q.get("user"), q.getOrDefault("sta", ""));
                        send(ex, 200, "text/plain; charset=utf-8", "OK");
                        return;
                    }
                }
                case "log.dispatchfeed.example" -> {
                    String rss = path.endsWith(".rss") ? rss(path.substring(1, path.length() - 4)) : null;
                    if (rss != null) {
                        send(ex, 200, "application/rss+xml; charset=utf-8", rss);
                        return;
                    }
                }
                case "livewatch.lebanonema.org" -> {
                    if (path.equals("/") && query == null) {
                        send(ex, 200, "text/html; charset=utf-8", livePage());
                        return;
                    }
                    String link = path.substring(1) + (query == null ? "" : "?" + query);
                    for (Incident in : incidents) {
                        if (in.link().equals(link)) {
                            send(ex, 200, "text/html; charset=utf-8", unitsPage(in));
                            return;
                        }
                    }
                }
                default -> {
                }
            }
            send(ex, 404, "text/plain; charset=utf-8", "Not Found");
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null)
            return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The paged text: "<municipality> <incident type> <street address> <text>". */
    static String pageText(Dispatch d) {
        return d.municipality() + " " + d.type() + " " + (d.address().isEmpty() ? "" : d.address() + " ") + d.text();
    }

    /** RSS 2.0 of one feed ("County-Wide" has all), newest first; null for an unknown feed. */
    private String rss(String rawFeed) {
        String feed = URLDecoder.decode(rawFeed, StandardCharsets.UTF_8);
        boolean all = feed.equals("County-Wide");
        StringBuilder items = new StringBuilder();
        boolean known = all;
        for (Dispatch d : dispatches) {
            if (!all && !d.feed().equals(feed))
                continue;
            known = true;
            String description = d.code() + ", " + d.municipality() + ", " + d.type()
                    + (d.address().isEmpty() ? "" : ", " + d.address());
            items.append("<item>\n")
                    .append("<title>").append(esc(pageText(d))).append("</title>\n")
                    .append("<link>").append(esc(d.map().isEmpty() ? FEED_LINK : d.map())).append("</link>\n")
                    .append("<description>").append(esc(description)).append("</description>\n")
                    .append("<pubDate>").append(d.time().atZone(ZoneId.of("America/New_York")).format(PUB_DATE)).append("</pubDate>\n")
                    .append("<guid isPermaLink=\"false\">").append(esc(d.address().isEmpty() ? "empty" : d.address())).append("</guid>\n")
                    .append("</item>\n");
        }
        if (!known)
            return null;
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n"
                + "<title>Lebanon County Dispatch Log - " + esc(feed) + "</title>\n"
                + "<link>" + FEED_LINK + "</link>\n"
                + "<description>911 dispatches of " + esc(feed) + "</description>\n"
                + items + "</channel>\n</rss>\n";
    }

    /** The active incidents: per section a span header and a table; each row a link cell (th) and 8 cells. */
    private String livePage() {
        StringBuilder sb = new StringBuilder("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n"
                + "<html><head><title>Lebanon County LiveWatch</title></head>\n<body>\n"
                + "<h1>Lebanon County LiveWatch</h1>Active incidents<br>\n");
        String[][] sections = {{"fire", "fireheader", "Active Fire/EMS Incidents"}, {"misc", "mischeader", "Active Police/Misc Incidents"}};
        for (String[] s : sections) {
            List<Incident> rows = incidents.stream().filter(i -> i.section().equals(s[0])).toList();
            if (rows.isEmpty())
                continue;
            sb.append("<span id=\"").append(s[1]).append("\" class=\"").append(s[1]).append("\">")
                    .append(s[2]).append("</span>\n<table class=\"incidents\">\n")
                    .append("<tr><th>&nbsp;</th><th>Incident #</th><th>Time</th><th>Box</th><th>Type</th>"
                            + "<th>Street</th><th>Apt</th><th>Nearest Intersection</th><th>Location</th></tr>\n");
            for (Incident in : rows) {
                sb.append("<tr><th><a href=\"").append(esc(in.link())).append("\">Units</a></th>");
                for (String cell : new String[]{in.number(), in.time(), in.box(), in.type(), in.street(), in.apt(),
                        in.intersection(), in.location()})
                    sb.append("<td>").append(cell.isEmpty() ? "&nbsp;" : esc(cell)).append("</td>");
                sb.append("</tr>\n");
            }
            sb.append("</table>\n");
        }
        if (incidents.isEmpty())
            sb.append("<p>No active incidents</p>\n");
        return sb.append("</body></html>\n").toString();
    }

    /** One incident's units page: a table with id UnitsGrid of unit name and description cells. */
    private static String unitsPage(Incident in) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n"
                + "<html><head><title>Incident " + esc(in.number()) + "</title></head>\n<body>\n"
                + "<h2>Incident " + esc(in.number()) + "</h2>\n<p>" + esc(in.type()) + "<br>"
                + esc(in.street()) + ", " + esc(in.location()) + "</p>\n"
                + "<table id=\"UnitsGrid\">\n<tr><th>Unit</th><th>Status</th></tr>\n");
        for (String[] u : in.units())
            sb.append("<tr><td>").append(esc(u[0])).append("</td><td>").append(esc(u.length > 1 ? u[1] : ""))
                    .append("</td></tr>\n");
        return sb.append("</table>\n</body></html>\n").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
