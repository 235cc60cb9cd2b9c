/*
 * Checks the applet against the demo site served from a copy of the site folder. Tests rewrite
 * demo.txt through edit, press the toolbar buttons and menu items, and compare what is shown with
 * the file and with what Save stored. A position left by Save outlives Reset but not Clear XY. The
 * monitor timer rereads status until Stop Monitor or a menu action ends it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.List;
import org.junit.Test;

/** The applet against the site stand-in. */
public class SiteJobsTest extends Driver {
    /**
     * Returns the first line of the served demo.txt that starts with the object number and a bar,
     * or null.
     */
    String line(String number) throws Exception {
        for (String l : Files.readAllLines(folder.toPath().resolve("demo.txt")))
            if (l.startsWith(number + "|")) return l;
        return null;
    }

    /** Drags host2 by (30, 40) and saves the layout; returns where it was left. */
    static java.awt.Point moveAndSave(VertexApplet a) throws Exception {
        Vertex v = find(a, "ho:host2");
        // The drag grabs host2 at its top middle, 4 pixels down.
        int x = v.position.x + v.width / 2, y = v.position.y + 4;
        drag(a, 0, x, y, x + 30, y + 40);
        java.awt.Point left = new java.awt.Point(v.position);
        press(a, "Save");
        // Save reports failure in the info field with a text starting with Error.
        assertFalse(a.tfInfo.getText(), a.tfInfo.getText().startsWith("Error"));
        return left;
    }

    @Test
    public void loadsTheTopologyFromTheSiteAndReadsItAgain() throws Exception {
        VertexApplet a = openSite("demo.html");
        List<String> lines = Files.readAllLines(folder.toPath().resolve("demo.txt"));
        // Every line of demo.txt counts as one object read, both on load and after Read.
        assertEquals(lines.size() + " objects read.", a.tfInfo.getText());
        assertEquals(7, a.graph.vertices.size()); // six devices and a link box
        edit("ho02|v|h,,2,,F0F0F0/host.gif|ho:host2|20|260|", "ho02|v|h,,2,,F0F0F0/host.gif|ho:host2|20|333|");
        press(a, "Read");
        assertEquals(333, find(a, "ho:host2").position.y);
        assertEquals(lines.size() + " objects read.", a.tfInfo.getText());
    }

    @Test
    public void saveThenReadShowsTheDeviceWhereItWasLeft() throws Exception {
        VertexApplet a = openSite("demo.html");
        java.awt.Point left = moveAndSave(a);
        // The drag moved host2 below its file y of 260, so the saved position differs from the
        // file.
        assertTrue(left.y > 260);
        press(a, "Read");
        assertEquals(left, find(a, "ho:host2").position);
    }

    @Test
    public void resetShowsTheFilePositionAndKeepsTheSavedOne() throws Exception {
        VertexApplet a = openSite("demo.html");
        java.awt.Point left = moveAndSave(a);
        // Reset shows the file position, but the saved one is still what Read brings back.
        press(a, "Reset");
        assertEquals(new java.awt.Point(20, 260), find(a, "ho:host2").position);
        press(a, "Read");
        assertEquals(left, find(a, "ho:host2").position);
    }

    @Test
    public void clearXYForgetsTheSavedPosition() throws Exception {
        VertexApplet a = openSite("demo.html");
        moveAndSave(a);
        // Clear XY also discards the saved position, so Read now shows the file position too.
        press(a, "Clear XY");
        assertEquals(new java.awt.Point(20, 260), find(a, "ho:host2").position);
        press(a, "Read");
        assertEquals(new java.awt.Point(20, 260), find(a, "ho:host2").position);
    }

    @Test
    public void monitorReadsStatusNowAndEveryTimeRefreshUntilStopped() throws Exception {
        VertexApplet a = openSite("demo.html");
        Vertex host2 = find(a, "ho:host2");
        // host2 gets status 2 and port status 1. Start Monitor reads the file at once, so both are
        // checked without waiting.
        edit("|ho:host2|20|260|0|0,0|", "|ho:host2|20|260|2|0,1|");
        press(a, "Start Monitor");
        assertEquals(2, host2.status);
        assertEquals("1", host2.portStatus.elementAt(1));
        edit("|ho:host2|20|260|2|", "|ho:host2|20|260|1|");
        // The timer's next read is awaited by polling for up to eight seconds.
        long end = System.currentTimeMillis() + 8000;
        while (host2.status != 1 && System.currentTimeMillis() < end) Thread.sleep(100);
        assertEquals(1, host2.status);
        press(a, "Stop Monitor");
        assertTrue(button(a, "Start Monitor") != null);
        edit("|ho:host2|20|260|1|", "|ho:host2|20|260|3|");
        // One refresh interval plus a second passes after stopping, and the status must stay 1
        // despite the file now saying 3.
        Thread.sleep(a.timeRefresh + 1000);
        assertEquals(1, host2.status);
        // a menu action stops it too
        press(a, "Start Monitor");
        // Picking a zoom level while the monitor runs stops the timer and brings back the Start
        // Monitor button.
        click(a, RIGHT, 800, 450);
        pick(a.zoomPopup, "1:", 0);
        assertFalse(VertexApplet.timerOn);
        assertTrue(button(a, "Start Monitor") != null);
    }

    @Test
    public void clearInfoEmptiesTheTextArea() throws Exception {
        VertexApplet a = openSite("demo.html");
        assertFalse(a.taInfo.getText().isEmpty());
        press(a, "Clear Info");
        assertEquals("", a.taInfo.getText());
    }

    @Test
    public void deviceMenu() throws Exception {
        VertexApplet a = openSite("demo.html");
        Vertex host1 = find(a, "ho:host1");
        int x = host1.position.x + 4, y = host1.position.y + host1.height / 2;
        click(a, RIGHT, x, y);
        // The first item names the device and the clicked part, here the enclosure of host1.
        assertEquals("Details host1 (ho:e)   ", a.popup.getItem(0).getLabel());
        // A host has 4 enabled items. The array clicked below has 5.
        assertEquals(4, enabled(a)); // Disks is hidden for hosts
        pick(a.popup, "Details", 0);
        // Details shows host1's line from the file but no other device's.
        assertTrue(a.tfInfo.getText().contains(line("ho01")));
        assertFalse(a.tfInfo.getText().contains(line("sw01")));
        click(a, RIGHT, x, y);
        String shown = printed(() -> pick(a.popup, "Open", 0));
        // Open prints a showDocument call for the INFO page in _blank. With Shift the target
        // becomes altWindow, and Page wraps the same query in a javascript showDevice call.
        assertTrue(shown, shown.contains("showDocument " + base() + "?INFO=demo.txt&enc=ho:host1:e _blank"));
        click(a, RIGHT, x, y);
        shown = printed(() -> pick(a.popup, "Open", SHIFT));
        assertTrue(shown, shown.contains("&enc=ho:host1:e altWindow"));
        click(a, RIGHT, x, y);
        shown = printed(() -> pick(a.popup, "Page", 0));
        assertTrue(shown, shown.contains("showDocument javascript:showDevice('/?INFO=demo.txt&enc=ho:host1:e')"));
        Vertex array = find(a, "ar:array1");
        click(a, RIGHT, array.position.x + array.width - 2, array.position.y + array.height / 2);
        assertEquals(5, enabled(a));
        click(a, RIGHT, x, y);
        // Show only leaves just the clicked device in the graph.
        pick(a.popup, "Show only", 0);
        assertEquals(1, a.graph.vertices.size());
        assertEquals("ho:host1", a.graph.vertex(0).label);
    }

    static int enabled(VertexApplet a) {
        int n = 0;
        for (int i = 0; i < a.popup.getItemCount(); i++) if (a.popup.getItem(i).isEnabled()) n++;
        return n;
    }

    @Test
    public void linkMenu() throws Exception {
        VertexApplet a = openSite("demo.html");
        Edge l1 = a.graph.edge(0); // host1 port 0 to switch1 port 1
        clickLink(a, RIGHT, l1);
        assertEquals("Link details", a.linkPopup.getItem(0).getLabel());
        pick(a.linkPopup, "Link details", 0);
        assertTrue(a.tfInfo.getText().contains(line("ho01")));
        assertTrue(a.tfInfo.getText().contains(line("sw01")));
        assertFalse(a.tfInfo.getText().contains(line("ar01")));
        // Details of a link ending at the link box include array1's line but not switch2's.
        clickLink(a, RIGHT, a.graph.edge(4)); // ZZ link: its link box to array1 port 1
        pick(a.linkPopup, "Link details", 0);
        assertTrue(a.tfInfo.getText().contains(line("ar01")));
        assertFalse(a.tfInfo.getText().contains(line("sw02")));
        clickLink(a, RIGHT, l1);
        // Link only keeps just the link's two end devices.
        pick(a.linkPopup, "Link only", 0);
        assertEquals(2, a.graph.vertices.size());
    }

    @Test
    public void sevenLinkItemsAndThreeAlignItems() throws Exception {
        openSite("demo.html");
        java.nio.file.Path page = folder.toPath().resolve("demo.html");
        // Extra drop, ldrop and adrop params are added to the served page, which is then reopened.
        // The link popup then holds 7 items and the align popup 5.
        String more = "<param name=\"drop6\" value=\"Six|t||/?INFO=demo.txt\">\n";
        for (int i = 3; i <= 7; i++) more += "<param name=\"ldrop" + i + "\" value=\"Link " + i + "|t||/?INFO=demo.txt\">\n";
        for (int i = 2; i <= 3; i++) more += "<param name=\"adrop" + i + "\" value=\"Align " + i + "|_blank||/?INFO=demo.txt\">\n";
        Files.write(page, new String(Files.readAllBytes(page), "UTF-8").replace("</applet>", more + "</applet>").getBytes("UTF-8"));
        VertexApplet a = open(base() + "demo.html");
        assertEquals(7, a.linkPopup.getItemCount());
        assertEquals(5, a.alignPopup.getItemCount()); // Aligh Horizontal, Aligh Vertical and three items
        clickLink(a, RIGHT, a.graph.edge(0));
        // The added link item acts like Link details and shows switch1's line.
        pick(a.linkPopup, "Link 7", 0);
        assertTrue(a.tfInfo.getText().contains(line("sw01")));
    }

    @Test
    public void aSiteThatDoesNotAnswerLeavesNothingDrawn() throws Exception {
        VertexApplet a = openSite("demo.html");
        // With the server stopped, Read leaves an empty graph and an error starting with Error and
        // the site address.
        site.stop(0);
        press(a, "Read");
        assertEquals(0, a.graph.vertices.size());
        assertTrue(a.tfInfo.getText(), a.tfInfo.getText().startsWith("Error:" + base()));
    }

    @Test
    public void expandUrlMakesSiteAddressesAbsolute() throws Exception {
        VertexApplet a = openSite("demo.html");
        // A leading slash joins the path to the site base. A bare query gets the base and a
        // question mark, a host path gets an http scheme, and a full URL stays as it is.
        assertEquals(base() + "x.txt", a.expandUrl("/x.txt"));
        assertEquals(base() + "?GET=demo", a.expandUrl("GET=demo"));
        assertEquals("http://other/x", a.expandUrl("other/x"));
        assertEquals("http://other/x", a.expandUrl("http://other/x"));
    }
}
