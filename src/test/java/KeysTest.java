/*
 * Checks what Up, Down and Delete do on the canvas, alone or with a modifier. Each test selects
 * devices or links with clicks, sends key presses through the driver and asserts on font sizes,
 * names and the graph's counts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import org.junit.Test;

/** Up, Down and Delete on the canvas, alone or with a modifier. */
public class KeysTest extends Driver {
    /**
     * Counts non-white pixels in a w by h box, as a rough measure of how much is drawn there.
     */
    static int ink(BufferedImage img, int x, int y, int w, int h) {
        int n = 0;
        for (int i = x; i < x + w; i++)
            for (int j = y; j < y + h; j++) if (pixel(img, i, j) != 0xffffff) n++;
        return n;
    }

    @Test
    public void upAndDownChangeTheSelectedOrAllLabelFonts() throws Exception {
        VertexApplet a = open("stubs/site/embedded.html");
        Vertex h1 = find(a, "ho:host1"), h2 = find(a, "ho:host2");
        Edge l1 = a.graph.edge(0);
        // The 150 by 20 box starting 22 pixels above host1 is where its larger name must add ink.
        int size = h1.getFont().getSize(), before = ink(paint(a), h1.position.x, h1.position.y - 22, 150, 20);
        click(a, LEFT, h1.position.x + 5, h1.position.y + 20);
        // Each Up grows only the selected host by one point, so host2 keeps its size.
        for (int i = 0; i < 6; i++) key(a, 0, KeyEvent.VK_UP);
        assertEquals(size + 6, h1.getFont().getSize());
        assertEquals(size, h2.getFont().getSize());
        assertTrue(ink(paint(a), h1.position.x, h1.position.y - 22, 150, 20) > before); // the name is drawn larger
        key(a, 0, KeyEvent.VK_DOWN);
        assertEquals(size + 5, h1.getFont().getSize());
        // Clicking the link alone moves the selection to it, so the next Up changes only the link.
        clickLink(a, LEFT, l1);
        key(a, 0, KeyEvent.VK_UP);
        assertEquals(size + 1, l1.getFont().getSize());
        assertEquals(size + 5, h1.getFont().getSize());
        // With Ctrl, Down shrinks every device and link by one point whether selected or not.
        // Shift with Up then grows them all back.
        key(a, InputEvent.CTRL_MASK, KeyEvent.VK_DOWN);
        assertEquals(size + 4, h1.getFont().getSize());
        assertEquals(size - 1, h2.getFont().getSize());
        assertEquals(size, l1.getFont().getSize());
        key(a, InputEvent.SHIFT_MASK, KeyEvent.VK_UP);
        assertEquals(size, h2.getFont().getSize());
    }

    @Test
    public void deleteShortensTheSelectedNames() throws Exception {
        VertexApplet a = open("stubs/site/embedded.html");
        Vertex h2 = find(a, "ho:host2"), box = a.graph.vertex(8);
        click(a, LEFT, h2.position.x + 5, h2.position.y + 20);
        // Delete drops the last character of each selected name, so host2 becomes host and host1
        // keeps its name.
        key(a, 0, KeyEvent.VK_DELETE);
        assertEquals("host", h2.name);
        assertEquals("Web Server", find(a, "ho:host1").name);
        // An empty name stays empty and a null link name stays null, so Delete must skip both.
        click(a, LEFT | InputEvent.SHIFT_MASK, box.position.x + 2, box.position.y + 2); // the link box has no name
        clickLink(a, LEFT | InputEvent.SHIFT_MASK, a.graph.edge(0)); // a link, whose name is unset
        key(a, 0, KeyEvent.VK_DELETE);
        assertEquals("", box.name);
        assertNull(a.graph.edge(0).name);
    }

    @Test
    public void deleteWithAModifierRemovesTheSelectedDeviceAndItsLinks() throws Exception {
        VertexApplet a = open("stubs/site/embedded.html");
        Vertex sw = find(a, "sw:switch1");
        click(a, LEFT, sw.position.x + 15, sw.position.y + 5);
        // With Ctrl, Delete removes switch1 and every link touching it. The page's 9 devices and 9
        // links drop to 8 and 6.
        key(a, InputEvent.CTRL_MASK, KeyEvent.VK_DELETE);
        assertNull(find(a, "sw:switch1"));
        assertEquals(8, a.graph.vertices.size());
        assertEquals(6, a.graph.edges.size());
        for (int i = 0; i < a.graph.edges.size(); i++) {
            assertTrue(a.graph.edge(i).start != sw && a.graph.edge(i).end != sw);
        }
        // The repaint must draw without reaching a removed device or link.
        paint(a);
    }
}
