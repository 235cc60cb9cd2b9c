import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.After;

/** Drives the applet as a user does: opened through the host stand-in, its own buttons, mouse, keys and menus. */
public class Driver {
    static VertexApplet open(String page) throws Exception {
        VertexApplet a = AppletViewer.open(page);
        paint(a);
        return a;
    }

    @After
    public void closeWindows() {
        for (Frame f : Frame.getFrames()) f.dispose();
    }

    static void onEdt(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
    }

    /** The canvas paints itself now, as AWT does on an expose. */
    static void paint(VertexApplet a) throws Exception {
        onEdt(() -> a.canvas.paint(a.canvas.getGraphics()));
    }

    static int pixel(VertexApplet a, int x, int y) {
        return ((BufferedImage) a.canvas.img).getRGB(x, y) & 0xffffff;
    }

    static Button button(Container c, String label) {
        for (Component k : c.getComponents()) {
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
        onEdt(() -> a.canvas.dispatchEvent(new MouseEvent(a.canvas, id, System.currentTimeMillis(), mods, x, y, 1, false)));
    }

    static void click(VertexApplet a, int mods, int x, int y) throws Exception {
        mouse(a, MouseEvent.MOUSE_PRESSED, mods, x, y);
        mouse(a, MouseEvent.MOUSE_RELEASED, mods, x, y);
    }

    static void key(VertexApplet a, int mods, int code) throws Exception {
        onEdt(() -> a.canvas.dispatchEvent(new KeyEvent(a.canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), mods, code, KeyEvent.CHAR_UNDEFINED)));
    }

    /** Picks the item of a popup menu whose label starts with the given text. */
    static void pick(PopupMenu m, String label, int mods) throws Exception {
        for (int i = 0; i < m.getItemCount(); i++) {
            MenuItem it = m.getItem(i);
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
            System.setOut(out);
        }
        return buf.toString();
    }

    interface Callable {
        void call() throws Exception;
    }
}
