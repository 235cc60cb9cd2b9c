/*
 * STAND-IN for the browser that hosts the applet (no applet host for Java 17 can be had here).
 * It does the host's part and no more: reads the page, takes the <applet> tag's width and height
 * and its <param> tags, creates VertexApplet, acts as its AppletStub and AppletContext, sizes it,
 * puts it in a Frame and calls init() then start(); on closing the window stop(), destroy() and exit.
 * showDocument prints the URL and target on standard output, where a browser would open it.
 * Usage: java AppletViewer <page URL or file path>
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer implements AppletStub, AppletContext {
    static boolean javascriptUrls;
    static final Pattern TAG = Pattern.compile("<(applet|param)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    final URL page;
    final Map<String, String> params = new HashMap<>();
    Applet applet;

    AppletViewer(URL page) {
        this.page = page;
    }

    public static void main(String[] args) throws Exception {
        open(args[0]);
    }

    /** Opens the page as a browser does and returns the running applet. */
    public static VertexApplet open(String where) throws Exception {
        if (!javascriptUrls) { // a browser accepts javascript: URLs; only let them be made
            URLStreamHandler pageScript = new URLStreamHandler() {
                protected URLConnection openConnection(URL u) throws IOException {
                    throw new IOException("a javascript: URL is run by the page");
                }
            };
            URL.setURLStreamHandlerFactory(p -> p.equals("javascript") ? pageScript : null);
            javascriptUrls = true;
        }
        URL page = where.contains("://") ? new URL(where) : new File(where).getAbsoluteFile().toURI().toURL();
        AppletViewer host = new AppletViewer(page);
        String html;
        try (InputStream in = page.openStream()) {
            html = new String(in.readAllBytes(), "UTF-8");
        }
        int width = 800, height = 600;
        Matcher tag = TAG.matcher(html);
        while (tag.find()) {
            Map<String, String> attrs = new HashMap<>();
            Matcher a = ATTR.matcher(tag.group(2));
            while (a.find()) {
                String v = a.group(3) != null ? a.group(3) : a.group(4) != null ? a.group(4) : a.group(5);
                attrs.put(a.group(1).toLowerCase(), v);
            }
            if (tag.group(1).equalsIgnoreCase("applet")) {
                width = Integer.parseInt(attrs.getOrDefault("width", "800"));
                height = Integer.parseInt(attrs.getOrDefault("height", "600"));
            } else if (attrs.containsKey("name")) {
                host.params.put(attrs.get("name").toLowerCase(), attrs.get("value"));
            }
        }
        VertexApplet applet = new VertexApplet();
        host.applet = applet;
        applet.setStub(host);
        applet.setSize(width, height);
        applet.setPreferredSize(new Dimension(width, height));
        Frame frame = new Frame("Applet: " + page);
        frame.add(applet);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                System.exit(0);
            }
        });
        applet.init();
        frame.pack();
        frame.setVisible(true);
        applet.start();
        return applet;
    }

    // AppletStub
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return page; }
    public URL getCodeBase() {
        try {
            return new URL(page, ".");
        } catch (IOException e) {
            return page;
        }
    }
    public String getParameter(String name) { return params.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { applet.setSize(width, height); }

    // AppletContext
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }
    public void showStatus(String status) { }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
