/*
 * STAND-IN for the web site that serves the applet's page, topology data and pictures
 * (the real site can't be had here). It answers what the applet sends and nothing more:
 *   a plain path            the file of the site folder (pages, TopoGif/ pictures)
 *   /?GET=<name>...         the lines of <name>.txt, each device at the x and y saved for <name>,
 *                           unless the query holds xy=0; option=clear forgets the saved ones first
 *   POST /?PUT=<name>...    keeps x and y of each "number|v|kind|label|x|y" line for <name>
 *   /?INFO=<name>&...       the device lines of <name> whose label is the one in enc=, start= or end=
 * Positions are kept while it runs. Usage: java TopologyServer <port> <site folder>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class TopologyServer {
    final File site;
    final Map<String, Map<String, String[]>> saved = new HashMap<>(); // name -> number -> x, y

    TopologyServer(File site) {
        this.site = site;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    /** Serves the site folder on 127.0.0.1 at the port (0: a free one). */
    public static HttpServer start(int port, File site) throws IOException {
        TopologyServer s = new TopologyServer(site);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", x -> {
            try {
                s.answer(x);
            } catch (RuntimeException e) {
                s.reply(x, 500, ("Error: " + e).getBytes("UTF-8"));
            }
        });
        http.start();
        return http;
    }

    synchronized void answer(HttpExchange x) throws IOException {
        String query = x.getRequestURI().getRawQuery();
        if (query == null) {
            File f = new File(site, URLDecoder.decode(x.getRequestURI().getRawPath(), "UTF-8"));
            if (f.isFile()) reply(x, 200, Files.readAllBytes(f.toPath()));
            else reply(x, 404, "Not found".getBytes("UTF-8"));
            return;
        }
        Map<String, String> q = new HashMap<>();
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            q.put(i < 0 ? pair : pair.substring(0, i), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        String out = "";
        if (q.containsKey("PUT")) {
            Map<String, String[]> xy = saved.computeIfAbsent(q.get("PUT"), k -> new HashMap<>());
            int n = 0;
            for (String line : new String(x.getRequestBody().readAllBytes(), "UTF-8").split("\n")) {
                String[] f = line.split("\\|", -1);
                if (f.length >= 6 && f[1].equals("v")) {
                    xy.put(f[0], new String[] {f[4], f[5]});
                    n++;
                }
            }
            out = "Saved " + n + " positions for " + q.get("PUT") + "\n";
        } else if (q.containsKey("GET")) {
            if ("clear".equals(q.get("option"))) saved.remove(q.get("GET"));
            Map<String, String[]> xy = "0".equals(q.get("xy")) ? null : saved.get(q.get("GET"));
            for (String line : lines(q.get("GET") + ".txt")) {
                String[] f = line.split("\\|", -1);
                String[] p = xy == null || f.length < 6 ? null : xy.get(f[0]);
                if (p != null && f[1].equals("v")) {
                    f[4] = p[0];
                    f[5] = p[1];
                    line = String.join("|", f);
                }
                out += line + "\n";
            }
        } else if (q.containsKey("INFO")) {
            for (String line : lines(q.get("INFO"))) {
                String[] f = line.split("\\|", -1);
                if (f.length < 4 || !f[1].equals("v")) continue;
                String label = f[3].split("[,=]")[0];
                for (String key : new String[] {"enc", "start", "end"}) {
                    String part = q.get(key);
                    if (part != null && part.lastIndexOf(':') > 0 && part.substring(0, part.lastIndexOf(':')).equals(label)) {
                        out += line + "\n";
                        break;
                    }
                }
            }
        }
        reply(x, 200, out.getBytes("UTF-8"));
    }

    String[] lines(String name) throws IOException {
        return new String(Files.readAllBytes(new File(site, name).toPath()), "UTF-8").split("\r?\n");
    }

    void reply(HttpExchange x, int code, byte[] body) throws IOException {
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(body);
        }
    }
}
