/*
 * Drives the canvas as a user would and checks the results on device positions, sizes, selection
 * flags, zoom, orientation and the info field. Each test first opens either the embedded page or
 * the served demo site. It then finds devices by label and sends mouse presses, drags, button
 * presses, layout choices and popup picks through the inherited helpers. Tests that call openSite
 * rely on the folder and server it sets up, so edit and base work only after that call. The static
 * helpers work with either page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import org.junit.Test;

/** What the canvas does with the mouse, the layout choice and the toolbar. */
public class CanvasJobsTest extends Driver {
    /**
     * Choice.select changes the selection without notifying listeners, so the item event is also
     * dispatched by hand. Both steps run on the event thread, so the applet's layout listener has
     * run before the test reads positions.
     */
    static void choose(VertexApplet a, String item) throws Exception {
        Choice c = a.cLayout;
        onEdt(() -> {
            c.select(item);
            c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
        });
    }

    /** Clicks at a point of a device, given from its top left corner. */
    static void clickOn(VertexApplet a, int mods, Vertex v, int dx, int dy) throws Exception {
        // Positions are in unscaled device units and mouse events are in canvas pixels, so the
        // position is scaled and truncated before the pixel offset is added. At scale 0.5, a
        // device at (100, 40) clicked at offset (5, 20) gets (55, 40).
        click(a, mods, (int) (v.position.x * a.scale) + dx, (int) (v.position.y * a.scale) + dy);
    }

    @Test
    public void automaticLayoutPlacesDevicesByKindAndLinks() throws Exception {
        VertexApplet a = openSite("demo.html"); // demo holds a ZZ link
        // The new label ho:host12 starts with host1's label, yet the asserts below expect two
        // separate hosts in the first column at different heights.
        edit("|ho:host2|", "|ho:host12=Alpha|"); // a label that holds host1's, and comes first by name
        press(a, "Read");
        // Default sets zoom 2 and orientation v, with hosts in the column at x 15, their switches
        // in one shared column further right and the array beyond it.
        choose(a, "Default");
        assertEquals(2, a.zoom);
        Vertex h1 = find(a, "ho:host1"), h2 = find(a, "ho:host12"), s1 = find(a, "sw:switch1"), s2 = find(a, "sw:switch2");
        Vertex ar = find(a, "ar:array1");
        assertEquals(15, h1.position.x);
        assertEquals(15, h2.position.x);
        assertTrue(h1.position.y != h2.position.y);
        assertEquals(s1.position.x, s2.position.x); // switches of the hosts in the next column
        assertTrue(s1.position.x > 15 && ar.position.x > s1.position.x);
        assertEquals('v', a.orientation);
        // SE-Rack sets zoom 1 and orientation h, turning columns into rows. Hosts sit at y 15, the
        // switch without an array link at 120, the linked switch at 310 and the array at 410.
        choose(a, "SE-Rack");
        assertEquals(1, a.zoom);
        assertEquals('h', a.orientation);
        assertEquals(15, h1.position.y);
        assertEquals(15, h2.position.y);
        assertEquals(120, s2.position.y); // not linked to an array
        assertEquals(310, s1.position.y); // linked to the array
        assertEquals(410, ar.position.y);
    }

    @Test
    public void orientationRedrawsEveryDeviceTheOtherWay() throws Exception {
        VertexApplet a = open("stubs/site/embedded.html");
        Vertex sw = find(a, "sw:switch1");
        // Width and height are taken before the toggle so the swap can be checked after the
        // repaint.
        int w = sw.width, h = sw.height;
        // Per the asserts, this button sets orientation h on the applet and on every device. The
        // repaint then swaps each device's width and height.
        press(a, "Vertical");
        paint(a);
        assertEquals('h', a.orientation);
        for (int i = 0; i < a.graph.vertices.size(); i++) assertEquals('h', a.graph.vertex(i).orientation);
        assertEquals(h, sw.width);
        assertEquals(w, sw.height);
        press(a, "Horizontal");
        paint(a);
        assertEquals(w, sw.width);
    }

    @Test
    public void picturesAreDrawnFromTheCodeBase() throws Exception {
        VertexApplet a = openSite("demo.html");
        Vertex host = find(a, "ho:host1");
        int boxWidth = host.width;
        // With pictures on, the repaint records the picture paths it asks for in gif_names, one
        // per device kind. Turning the view adds the h variant for switches.
        press(a, "Turn-On");
        paint(a);
        assertTrue(a.gif_names.contains("TopoGif/host.gif"));
        assertTrue(a.gif_names.contains("TopoGif/switch.gif"));
        assertTrue(a.gif_names.contains("TopoGif/array.gif"));
        press(a, "Vertical");
        paint(a);
        assertTrue(a.gif_names.contains("TopoGif/switchh.gif"));
        // Images load asynchronously, so the tracker waits up to five seconds for all of them.
        // Only the paint after that sizes the host box to its picture's width.
        MediaTracker t = new MediaTracker(a);
        for (int i = 0; i < a.gif_images.size(); i++) t.addImage((Image) a.gif_images.elementAt(i), i);
        t.waitForAll(5000);
        assertFalse(t.isErrorAny());
        paint(a);
        assertEquals(((Image) a.gif_images.elementAt(0)).getWidth(null), host.width);
        assertTrue(host.width != boxWidth);
        press(a, "Turn-Off");
        paint(a);
        assertEquals(boxWidth, host.width);
    }

    @Test
    public void clickingAPartShowsItsInformation() throws Exception {
        VertexApplet a = open("stubs/site/embedded.html");
        Vertex host = find(a, "ho:host1"), sw = find(a, "sw:switch1"), ar = find(a, "ar:array1");
        // The trailing zeros and nulls ask only for the port's top left corner relative to the
        // device, and 2 pixels in lands inside it.
        Point3 p = host.portOffset(0, 0, 0, 0, null, null, null, null);
        clickOn(a, LEFT, host, p.x + 2, p.y + 2);
        assertEquals("ho: Web Server [host1]  [port-0]\nhba0 ok [monitored by monitor1]", a.tfInfo.getText());
        // A point just right of the bottom middle falls on the fan, whose text names the part Fan
        // and its monitor.
        clickOn(a, LEFT, host, host.width / 2 + 4, host.height - 3); // second of the others: F
        assertEquals("ho: Web Server [host1]  [Fan]\nfan failed [monitored by monitor1]", a.tfInfo.getText());
        p = sw.portOffset(3, 0, 0, 0, null, null, null, null);
        clickOn(a, LEFT, sw, p.x + 2, p.y + 2);
        assertEquals("sw: Core Switch [switch1]  [port-3]\nport3 failed", a.tfInfo.getText());
        // The fourth column and second row of the array hold the disk named A3.
        // insideNamesThePartUnderAPoint shows the second row is row A.
        clickOn(a, LEFT, ar, 3 * ar.portSize + 3, ar.portSize + 3);
        assertEquals("ar: Storage [array1]  [disk-A3]\nA3", a.tfInfo.getText());
        // Near the right edge the enclosure is hit, and the text has the device header and
        // enclosure name but no bracketed part.
        clickOn(a, LEFT, ar, ar.width - 6, ar.height / 2);
        assertEquals("ar: Storage [array1]  array1 enclosure", a.tfInfo.getText());
        // The click lands on the midpoint of the link's two end points. Its label and extra labels
        // are shown joined by single spaces.
        clickLink(a, LEFT, a.graph.edge(6)); // fc1, with a second and third label
        assertEquals("fc1 trunk A monitor2", a.tfInfo.getText());
        clickLink(a, LEFT, a.graph.edge(0));
        assertEquals("L1 ho:host1:0 <-> sw:switch1:1", a.tfInfo.getText());
    }

    @Test
    public void selectAndMove() throws Exception {
        VertexApplet a = open("stubs/site/embedded.html");
        Vertex h1 = find(a, "ho:host1"), h2 = find(a, "ho:host2"), s2 = find(a, "sw:switch2"), s3 = find(a, "sw:switch3");
        clickOn(a, LEFT, h1, 5, 20);
        // Shift adds to the selection. A later plain click on host2 replaces it, leaving host1
        // unselected.
        clickOn(a, LEFT | SHIFT, h2, 5, 20);
        assertTrue(h1.selected && h2.selected);
        BufferedImage img = paint(a);
        // The left edge middle of a selected device paints pure blue, and that of an unselected
        // one black.
        assertEquals(0x0000ff, pixel(img, h1.position.x, h1.position.y + h1.height / 2)); // the selected colour
        assertEquals(0x000000, pixel(img, s2.position.x, s2.position.y + s2.height / 2));
        clickOn(a, LEFT, h2, 5, 20);
        assertFalse(h1.selected);
        assertTrue(h2.selected);
        // A drag from empty canvas selects each device inside the box and drops the earlier
        // selection of host2.
        drag(a, 0, 240, 220, 320, 480); // lasso on empty canvas around switch2 and switch3
        assertTrue(s2.selected && s3.selected);
        assertFalse(h2.selected || find(a, "sw:switch1").selected);
        // The box is drawn from bottom right to top left. Painting before the release checks that
        // its left side at x 240 is not white, and the release must select the same devices.
        mouse(a, java.awt.event.MouseEvent.MOUSE_PRESSED, LEFT, 320, 480); // the same box, drawn up and to the left
        mouse(a, java.awt.event.MouseEvent.MOUSE_DRAGGED, LEFT, 240, 220);
        assertTrue(pixel(paint(a), 240, 330) != 0xffffff); // its left side is drawn
        mouse(a, java.awt.event.MouseEvent.MOUSE_RELEASED, LEFT, 240, 220);
        assertTrue(s2.selected && s3.selected);
        Point from1 = new Point(h1.position), from2 = new Point(h2.position);
        clickOn(a, LEFT, h1, 5, 20);
        clickOn(a, LEFT | SHIFT, h2, 5, 20);
        // The drag uses raw positions as pixels. Starting it on a selected device moves both
        // selected hosts by the same (60, 30).
        drag(a, SHIFT, h1.position.x + 5, h1.position.y + 20, h1.position.x + 65, h1.position.y + 50);
        assertEquals(new Point(from1.x + 60, from1.y + 30), h1.position);
        assertEquals(new Point(from2.x + 60, from2.y + 30), h2.position);
    }

    @Test
    public void alignLinesTheSelectedDevicesUpOrOpensTheGroupPage() throws Exception {
        VertexApplet a = openSite("demo.html");
        Vertex h1 = find(a, "ho:host1"), h2 = find(a, "ho:host2"), s2 = find(a, "sw:switch2"), g = find(a, "gr:group1");
        clickOn(a, LEFT, h1, 5, 20);
        clickOn(a, LEFT | SHIFT, h2, 5, 20);
        // Shift with the right button on switch2 opens the align popup, and the horizontal item
        // gives both selected hosts switch2's y.
        clickOn(a, RIGHT | SHIFT, s2, 10, 5);
        pick(a.alignPopup, "Aligh Horizontal", 0);
        assertEquals(s2.position.y, h1.position.y);
        assertEquals(s2.position.y, h2.position.y);
        clickOn(a, RIGHT | SHIFT, s2, 10, 5);
        // The vertical item copies switch2's x in the same way.
        pick(a.alignPopup, "Aligh Vertical", 0);
        assertEquals(s2.position.x, h1.position.x);
        Point before = new Point(h1.position);
        clickOn(a, LEFT, h1, 5, 20);
        // With a group in the selection, the same pick moves nothing. It prints a showDocument
        // call whose enc lists each selected label followed by | and opens it in _blank.
        clickOn(a, LEFT | SHIFT, g, g.width / 2, g.height / 2);
        clickOn(a, RIGHT | SHIFT, h1, 5, 20);
        String shown = printed(() -> pick(a.alignPopup, "Aligh Horizontal", 0));
        assertTrue(shown, shown.contains("showDocument " + base() + "?INFO=demo.txt&enc=ho:host1|gr:group1| _blank"));
        assertEquals(before, h1.position);
    }

    @Test
    public void zoomSetsTheLevelAndScrollsToThePointClicked() throws Exception {
        VertexApplet a = open("stubs/site/embedded.html");
        // Levels are stepped from 3 down to 0, each picked from the zoom popup opened by a right
        // click. The scale is the level's icon width over 60, so an icon width of 120 would give
        // scale 2.
        for (int z = 3; z >= 0; z--) {
            click(a, RIGHT, 1500, 1200);
            pick(a.zoomPopup, z + ":", 0);
            assertEquals(z, a.zoom);
            assertEquals(Vertex.iconWidth[z] / 60f, a.scale, 0.0001);
        }
        // After zooming at (1500, 1200) the scroll pane has moved right toward that point. Going
        // back to level 3 returns it to the origin.
        assertTrue(a.scroll.getScrollPosition().x > 0); // zoomed in on the point clicked
        click(a, RIGHT, 1500, 1200);
        pick(a.zoomPopup, "3:", 0);
        assertEquals(new Point(0, 0), a.scroll.getScrollPosition());
    }

    @Test
    public void portOffsetPlacesPortsByZoneFormatAndKind() throws Exception {
        VertexApplet a = open("stubs/site/embedded.html");
        Vertex ab = find(a, "sw:switch1"), z = find(a, "sw:switch2"), colon = find(a, "sw:switch3");
        int ps = ab.portSize;
        // In switch1's a-b/c-d format, ports 1 and 2 share the first row at y 3, on the left and
        // right edges. Port 3 starts the next row one port size lower.
        assertOffset(0, 3, ab, 1); // a-b/c-d: a zone a row, a on the left, b on the right
        assertOffset(ab.width - ps, 3, ab, 2);
        assertOffset(0, ps + 3, ab, 3);
        // A port number the format does not place gets x -1.
        assertEquals(-1, ab.portOffset(9, 0, 0, 0, null, null, null, null).x);
        // For switch3's a:b format, ports before the colon stack down the left edge and those
        // after it start again at the top of the right edge.
        assertOffset(0, 3, colon, 1); // a:b: left ports before the colon, right ones after it
        assertOffset(0, ps + 3, colon, 2);
        assertOffset(colon.width - ps, 3, colon, 3);
        assertOffset(0, 2 * ps + 6, colon, 5);
        // For switch2's Z format, the side follows the linked device, so ports 4 and 5 share a row
        // but sit on opposite edges.
        assertOffset(0, 3, z, 1); // Z: each port on the side of what it links to
        assertOffset(z.width - z.portSize, 3 * ps + 6, z, 4);
        assertOffset(0, 3 * ps + 6, z, 5);
        Vertex h1 = find(a, "ho:host1"), h2 = find(a, "ho:host2");
        // Host ports stack one port size apart from y 2 on the edge facing switch1. Moving host1
        // to x 400 brings port 0 to the left edge.
        assertOffset(h1.width - ps, 2, h1, 0);
        assertOffset(h1.width - ps, 2 + ps, h1, 1);
        assertEquals(-1, h2.portOffset(2, 0, 0, 0, null, null, null, null).x); // status -1: no port
        h1.position.x = 400; // now switch1 lies to its left
        assertOffset(0, 2, h1, 0);
        Vertex ar = find(a, "ar:array1");
        // Array ports count up from the bottom in steps of ps + 1: port 1 is one step above the
        // bottom row and port 2 two steps. Port 3 is one column right of port 1.
        assertOffset(0, ar.height - ps - 2 - (ps + 1), ar, 1);
        assertOffset(0, ar.height - ps - 2 - 2 * (ps + 1), ar, 2);
        assertOffset(ps, ar.height - ps - 2 - (ps + 1), ar, 3);
    }

    /**
     * Only x and y of the returned point are compared, and the message names the device and port.
     */
    static void assertOffset(int x, int y, Vertex v, int port) {
        Point3 p = v.portOffset(port, 0, 0, 0, null, null, null, null);
        assertEquals(v.label + " port " + port, new Point(x, y), new Point(p.x, p.y));
    }

    @Test
    public void insideNamesThePartUnderAPoint() throws Exception {
        VertexApplet a = open("stubs/site/embedded.html");
        Vertex ar = find(a, "ar:array1"), sw = find(a, "sw:switch1"), g = find(a, "gr:group1");
        int x = ar.position.x, y = ar.position.y, ps = ar.portSize;
        Point3 c = ar.portOffset(1, 0, 0, 0, null, null, null, null);
        // inside takes canvas coordinates and returns a short code for the part hit, or null
        // outside the device.
        assertEquals("s1", ar.inside(x + c.x + 2, y + c.y + 2));
        // The slot one port size right of array port 1 is port 3, matching the column order
        // portOffset gives.
        assertEquals("s3", ar.inside(x + c.x + ps + 2, y + c.y + 2));
        // Disks are named by row letter and column, with row B on top and row A below it.
        assertEquals("dB2", ar.inside(x + 2 * ps + 2, y + 2));
        assertEquals("dA2", ar.inside(x + 2 * ps + 2, y + ps + 2));
        assertEquals("P", ar.inside(x + ar.width / 2 - ps, y + ar.height - 2));
        assertEquals("e", ar.inside(x + ar.width - 4, y + ar.height / 2));
        assertNull(ar.inside(x - 2, y));
        Point3 p = sw.portOffset(4, 0, 0, 0, null, null, null, null);
        assertEquals("p4", sw.inside(sw.position.x + p.x + 2, sw.position.y + p.y + 2));
        assertEquals("F", sw.inside(sw.position.x + sw.width / 2 + 4, sw.position.y + sw.height - 2));
        // The top left corner of the group is its port 1.
        assertEquals("p1", g.inside(g.position.x + 2, g.position.y + 2));
    }
}
