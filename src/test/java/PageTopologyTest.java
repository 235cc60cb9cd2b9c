/*
 * Checks how the applet builds its graph from the object params of the embedded page. It covers
 * device and link kinds, names, the link box, port numbering and port colours, then shows that a
 * malformed line is dropped and that a repeated link number replaces the first link.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import org.junit.Test;

/** A topology given in the page's object params. */
public class PageTopologyTest extends Driver {
    /**
     * Joins each device's kind character, a slash, then each link's type character, in graph
     * order.
     */
    static String kinds(Graph g) {
        String s = "";
        for (int i = 0; i < g.vertices.size(); i++) s += g.vertex(i).vertexType;
        s += "/";
        for (int i = 0; i < g.edges.size(); i++) s += g.edge(i).type;
        return s;
    }

    @Test
    public void showsTheTopologyOfThePage() throws Exception {
        VertexApplet a = open("stubs/site/embedded.html");
        BufferedImage img = paint(a);
        Graph g = a.graph;
        assertEquals("hhsssagux/EEEsEEff", kinds(g));
        assertEquals("Web Server", g.vertex(0).name);
        assertEquals("ho:host1", g.vertex(0).label);
        assertEquals("app", g.vertex(0).label2);
        assertEquals("host2", g.vertex(1).name);
        Vertex box = g.vertex(8);
        assertEquals("", box.label);
        // The link box has an empty label and status 2. It ends link 4 and starts link 5,
        // splitting the one link in two.
        assertEquals(2, box.status);
        assertEquals(g.vertex(3), g.edge(4).start);
        assertEquals(box, g.edge(4).end);
        assertEquals(box, g.edge(5).start);
        assertEquals(g.vertex(5), g.edge(5).end);
        // ho and sw numbers keep their port, ar is shifted by one
        assertEquals(0, g.edge(0).startPos);
        assertEquals(1, g.edge(0).endPos);
        assertEquals(3, g.edge(3).startPos);
        assertEquals(1, g.edge(3).endPos);
        assertEquals(2, g.edge(5).endPos);
        for (int i = 0; i < g.vertices.size(); i++)
            assertTrue(g.vertex(i).label, g.vertex(i).width > 0 && g.vertex(i).height > 0);
        // each port of switch1 in the colour of its status: ok, warning, failed
        Vertex sw = g.vertex(2);
        // Ports with status ok, warning and failed paint green, yellow and light red, sampled 3
        // pixels inside each port.
        int[] colours = {0x00ff00, 0xffff00, 0xff7878};
        for (int p = 1; p <= 3; p++) {
            Point3 o = sw.portOffset(p, 0, 0, 0, null, null, null, null);
            assertEquals(colours[p - 1], pixel(img, sw.position.x + o.x + 3, sw.position.y + o.y + 3));
        }
    }

    @Test
    public void parseDataKeepsEmptyFields() {
        // An empty field between separators and one after a trailing separator are both kept:
        // a||b| gives four elements.
        Vector v = VertexApplet.parseData("a||b|", "|");
        assertEquals(4, v.size());
        assertEquals("", v.elementAt(1));
        assertEquals("", v.elementAt(3));
        assertEquals(1, VertexApplet.parseData("", ",").size());
    }

    @Test
    public void aMalformedLineIsSkippedAndALinkGivenTwiceReplacesTheFirst() throws Exception {
        File page = File.createTempFile("bad", ".html");
        String html = new String(Files.readAllBytes(new File("stubs/site/embedded.html").toPath()), "UTF-8");
        // The u device's line no longer parses, so it is dropped along with one f link.
        html = html.replace("hu01|v|u|", "hu01|v|h,,two|"); // and L1 again, from its other end
        // The added line reuses L1's number from the switch end, and it replaces link 0 instead of
        // adding a link.
        html = html.replace("</applet>", "<param name=\"object16\" value=\"e08|e|E|L1b,,,0|sw01,1|ho01,0\">\n</applet>");
        Files.write(page.toPath(), html.getBytes("UTF-8"));
        VertexApplet a = open(page.getPath());
        assertEquals("hhsssagx/EEEsEEf", kinds(a.graph));
        assertEquals("L1b", a.graph.edge(0).label);
    }
}
