import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;

/** Drives the applet as a user does: opened through the host stand-in, its own buttons, mouse, keys and menus. */
public class Driver {
    static final int LEFT = InputEvent.BUTTON1_MASK, RIGHT = InputEvent.BUTTON3_MASK, SHIFT = InputEvent.SHIFT_MASK;

    static VertexApplet open(String page) throws Exception {
        VertexApplet a = AppletViewer.open(page);
        // The canvas is painted once on opening, before any test reads what was drawn.
        paint(a);
        return a;
    }

    HttpServer site;
    File folder; // the copy of stubs/site that the site stand-in serves

    /** Starts the site stand-in on a free port over a copy of stubs/site and opens its page. */
    VertexApplet openSite(String page) throws Exception {
        folder = Files.createTempDirectory("site").toFile();
        Path from = Paths.get("stubs/site");
        try (Stream<Path> all = Files.walk(from)) {
            // Files.walk visits a folder before its contents, so folders exist before their files
            // are copied. The root is skipped because the temp folder already exists.
            for (Path p : (Iterable<Path>) all::iterator)
                if (!p.equals(from)) Files.copy(p, folder.toPath().resolve(from.relativize(p).toString()));
        }
        // Port 0 takes any free port; base() reads the one chosen.
        site = TopologyServer.start(0, folder);
        return open(base() + page);
    }

    String base() {
        return "http://127.0.0.1:" + site.getAddress().getPort() + "/";
    }

    /** Rewrites a line of the served topology demo.txt. */
    void edit(String from, String to) throws Exception {
        Path p = folder.toPath().resolve("demo.txt");
        // Every match is replaced. If from is absent, the file is left as it was and the test goes
        // on with the old data.
        Files.write(p, new String(Files.readAllBytes(p), "UTF-8").replace(from, to).getBytes("UTF-8"));
    }

    @After
    public void closeWindows() {
        // Every window is disposed and the server stopped, so no test sees another's applet or
        // port.
        for (Frame f : Frame.getFrames()) f.dispose();
        if (site != null) site.stop(0);
    }

    static void onEdt(Runnable r) throws Exception {
        // invokeAndWait returns only after the event is handled, so asserts see its effects.
        // Calling it from the event thread itself throws.
        EventQueue.invokeAndWait(r);
    }

    /** The canvas paints itself now, as AWT does on an expose; returns a copy of what it drew. */
    static BufferedImage paint(VertexApplet a) throws Exception {
        BufferedImage copy = new BufferedImage(VertexApplet.canvas_W, VertexApplet.canvas_H, BufferedImage.TYPE_INT_RGB);
        onEdt(() -> {
            a.canvas.paint(a.canvas.getGraphics());
            copy.getGraphics().drawImage(a.canvas.img, 0, 0, null);
        });
        return copy;
    }

    static int pixel(BufferedImage img, int x, int y) {
        // The alpha byte is dropped so pixels compare as 0xRRGGBB.
        return img.getRGB(x, y) & 0xffffff;
    }

    static Vertex find(VertexApplet a, String label) {
        // The match is exact, so "ho:host1" never finds "ho:host12"; null when absent.
        for (int i = 0; i < a.graph.vertices.size(); i++)
            if (a.graph.vertex(i).label.equals(label)) return a.graph.vertex(i);
        return null;
    }

    static Button button(Container c, String label) {
        for (Component k : c.getComponents()) {
            // Labels are compared trimmed. Hidden buttons are skipped, so of a toggled pair like
            // Start and Stop Monitor only the one showing is found. Nested panels are searched
            // too.
            if (k instanceof Button && ((Button) k).getLabel().trim().equals(label) && k.isVisible()) return (Button) k;
            if (k instanceof Container && button((Container) k, label) != null) return button((Container) k, label);
        }
        return null;
    }

    /** Presses a button that the applet shows. */
    static void press(VertexApplet a, String label) throws Exception {
        Button b = button(a, label);
        if (b == null) throw new AssertionError("no button " + label);
        onEdt(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
    }

    static void mouse(VertexApplet a, int id, int mods, int x, int y) throws Exception {
        // One click, never a popup trigger; the button is told only by the modifiers.
        onEdt(() -> a.canvas.dispatchEvent(new MouseEvent(a.canvas, id, System.currentTimeMillis(), mods, x, y, 1, false)));
    }

    static void click(VertexApplet a, int mods, int x, int y) throws Exception {
        mouse(a, MouseEvent.MOUSE_PRESSED, mods, x, y);
        mouse(a, MouseEvent.MOUSE_RELEASED, mods, x, y);
    }

    static void drag(VertexApplet a, int mods, int x0, int y0, int x1, int y1) throws Exception {
        mouse(a, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1_MASK | mods, x0, y0);
        mouse(a, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1_MASK | mods, x1, y1);
        mouse(a, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1_MASK | mods, x1, y1);
    }

    /** Clicks the handle in the middle of a link. */
    static void clickLink(VertexApplet a, int mods, Edge e) throws Exception {
        Point p1 = new Point(), p2 = new Point();
        e.calcEdge(p1, p2);
        click(a, mods, (p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
    }

    static void key(VertexApplet a, int mods, int code) throws Exception {
        onEdt(() -> a.canvas.dispatchEvent(new KeyEvent(a.canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), mods, code, KeyEvent.CHAR_UNDEFINED)));
    }

    /** Picks the item of a popup menu whose label starts with the given text. */
    static void pick(PopupMenu m, String label, int mods) throws Exception {
        for (int i = 0; i < m.getItemCount(); i++) {
            MenuItem it = m.getItem(i);
            // Disabled items are skipped; the first enabled item whose label starts with the text
            // wins.
            if (it.isEnabled() && it.getLabel().startsWith(label)) {
                onEdt(() -> it.dispatchEvent(new ActionEvent(it, ActionEvent.ACTION_PERFORMED, it.getLabel(), mods)));
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** What the host stand-in printed while the action ran, where a browser would open a page. */
    static String printed(Callable action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            action.call();
        } finally {
            // System.out is restored even when the action throws.
            System.setOut(out);
        }
        return buf.toString();
    }

    interface Callable {
        void call() throws Exception;
    }
}
