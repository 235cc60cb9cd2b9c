/*
 * Models one link between two vertex ports and draws it for the applet. calcEdge turns each
 * endpoint's position, port offset and port size into screen points, and paintLine, paintXOR and
 * inside all build on those points. Ordinary edges may show a label box at the midpoint, and
 * inside tests that box for double clicks. Edges of type 's' are drawn gray, as a full line or as
 * a gapped arrow depending on zoom. lastP1 and lastP2 remember the last XOR-drawn line so the next
 * paintXOR can erase it, and reset clears them. Serialization keeps only the two vertices and
 * multi, plus the Selectable state.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/****************************************************************
   Edge connect two Vertex objects
 ****************************************************************/
public class Edge extends Selectable implements Serializable {

    /**
     * type must not be empty, because only its first character is kept and an empty string throws.
     * severity is kept only when it is exactly one character; otherwise it stays ' ', which
     * paintLine leaves uncoloured.
     */
    public Edge(VertexApplet mw, String type, Vertex start, int p1,
            Vertex end, int p2, String l1, String l2, String l3,
            String severity) {
        applet = mw;
        this.start = start;
        startPos = p1;
        label = l1;
        label2 = l2;
        label3 = l3;
        this.severity = ' ';
        if (severity.length() == 1) {
            this.severity = severity.charAt(0);
        }
        endPos = p2;
        // edgeno takes the next value of the class-wide counter, so numbers follow construction
        // order within one run and are not saved with the edge.
        edgeno = edgecnt++;
        this.type = type.charAt(0);
        this.end = end;
        // Zero points mean no XOR line has been drawn yet; paintXOR only erases when lastP1.x is
        // positive.
        lastP1 = new Point(0, 0);
        lastP2 = new Point(0, 0);
        revalidate();
    }
    // **************************************************************************
    public int multi = 1;
    /**
     * Single severity digit for 'E' edges, or ' ' when none was given.
     */
    char severity;
    Vertex start;
    Vertex end;
    VertexApplet applet;
    String label;
    String label2; // for hideEdges
    String label3; // for hideEdges
    public char type;
    /**
     * Shared by all edges and bumped once per construction, including edges that Graph.addEdge
     * then uses to replace a duplicate.
     */
    static int edgecnt = 0;
    int edgeno;
    int w1;
    /**
     * Port index on the start vertex that is passed to portOffset; endPos plays the same role for
     * the end vertex.
     */
    int startPos;

    int endPos;
    Point lastP1; // for undraw
    Point lastP2; // for undraw

    public void reset() // handle resize
    {
        // Called on resize, so the next paintXOR treats nothing as drawn and does not try to erase
        // a line placed under the old size.
        lastP1.y = lastP2.y = lastP1.x = lastP2.x = 0;
    }

    // **************************************************************************
    /**
     * return "E" if point x,y is inside the label rectangle, otherwise null.
     *
     * @param x int
     * @param y int
     * @return String
     */
    public String inside(int x, int y) { // for double click on edge
        Point p1 = new Point();
        Point p2 = new Point();
        calcEdge(p1, p2);
        // The hit box is centred on the edge midpoint. It is 15x8 by default and 10x6 at zoom 2
        // and above; below zoom 2 it is widened to 7 pixels per label character. For label "ABC"
        // and midpoint (100,50), w becomes 21, rx = 90 and ry = 46, so x 90..115 and y 46..55 hit.
        int w = 15;
        int h = 8;
        if (applet.zoom >= 2) {
            w = 10;
            h = 6;
        } else {
            int w2 = label.length() * 7;
            if (w2 > w) {
                w = w2;
            }
        }
        int rx = (p1.x + p2.x) / 2 - w / 2;
        int ry = (p1.y + p2.y) / 2 - h / 2;
        if (x >= rx && x <= rx + w + 4) {
            if (y >= ry && y <= ry + h + 1) {
                return "E";
            }
        }
        return null;
    }

    // **************************************************************************
    public String info() { // info on edge when double clicked
        // Prints all four fields to standard output before building the text. A non-empty label2
        // means the edge carries its own three-part description. Otherwise the endpoints are
        // described by vertex label and port, for example "L A:3 <-> B:1".
        System.out.println("1=" + label + ",2=" + label2 + ",3=" + label3 + ",4=" +
            severity);
        if (label2.length() > 0) { // for hideEdges
            return label + " " + label2 + " " + label3;
        } else {
            String lpp = start.label + ":" + startPos + " <-> " + end.label + ":" +
                endPos;
            return label + " " + lpp;
        }
    }

    // **************************************************************************
    public final void defaultLabel() {
        revalidate();
        // labels are positioned in the middle of an edge
        Point3 s = start.portOffset(startPos, 0, 0, 0, null, null, null, null);
        Point3 e = end.portOffset(endPos, 0, 0, 0, null, null, null, null);
        // Uses the raw vertex positions without applet.scale, unlike calcEdge; the shift by one
        // halves the summed coordinates.
        int x = (start.position.x + s.x + end.position.x + e.x) >> 1;
        int y = (start.position.y + s.y + end.position.y + e.y) >> 1;
        moveLabel(x, y);
    }

    // **************************************************************************
    public final void moveRelative(double dx, double dy) {
        // Casting truncates toward zero, so a move of 0.9 in either direction leaves the label
        // where it is.
        super.moveLabelRelative((int) dx, (int) dy);
    }

    // **************************************************************************
    public final boolean nearEnd(int x, int y) {
        // The threshold grows with both the edge's size and the vertex's size; near succeeds only
        // when the vertex's distance to (x,y) is strictly below it.
        int distance = 10 + size + end.size;
        return end.near(x, y, distance);
    }

    // **************************************************************************
    public final boolean nearStart(int x, int y) {
        int distance = 10 + size + start.size;
        return start.near(x, y, distance);
    }

    // **************************************************************************
    public final void paint(Graphics g) {
        paintLine(g); // first paint the edge itself
    }

    // **************************************************************************
    public final void paintArrows(Graphics g) {
        revalidate();
        paintEndArrow(g);
    }

    // **************************************************************************
    public final void paintEndArrow(Graphics gr) {
    }

    // **************************************************************************
    public final void calcEdge(Point p1, Point p2) {
        Point ps = start.position;
        Point pe = end.position;
        // Fills the caller's two points in place. Only the vertex position is scaled; the port
        // offset and half the port size are added unscaled, and the sum is truncated. With scale
        // 0.5, position x 200, offset x 10 and port size 8, p1.x = 100 + 10 + 4 = 114.
        Point3 s = start.portOffset(startPos, 0, 0, 0, null, null, null, null);
        Point3 e = end.portOffset(endPos, 0, 0, 0, null, null, null, null);
        p1.x = (int) (applet.scale * ps.x +
            s.x + start.portSize / 2);
        p2.x = (int) (applet.scale * pe.x +
            e.x + end.portSize / 2);
        p1.y = (int) (applet.scale * ps.y +
            s.y + start.portSize / 2);
        p2.y = (int) (applet.scale * pe.y +
            e.y + end.portSize / 2);
    }

    // **************************************************************************
    public final void paintXOR(Graphics g) {
        // for move, paint the edge between square and original and new point
        Point p1 = new Point(0, 0);
        Point p2 = new Point(0, 0);
        calcEdge(p1, p2);
        // Drawing the same line twice cancels out only when g is in XOR mode, so the caller must
        // set that mode. The first call draws without erasing because lastP1.x is still 0.
        g.drawLine(p1.x, p1.y, p2.x, p2.y);
        // remove old one
        if (lastP1.x > 0) {
            g.drawLine(lastP1.x, lastP1.y, lastP2.x, lastP2.y);
        }
        // Remember this line so the next call can erase it; a line whose start x is 0 or negative
        // is treated as not drawn.
        lastP1.x = p1.x;
        lastP1.y = p1.y;
        lastP2.x = p2.x;
        lastP2.y = p2.y;
    }

    // **************************************************************************
    public final void paintLine(Graphics g) {
        validate();
        g.setColor(getColor(color));
        Point p1 = new Point();
        Point p2 = new Point();
        calcEdge(p1, p2);
        // The label box always uses this 9-point font, not the Selectable label font.
        Font lFont = new Font("Dialog", Font.PLAIN, 9);
        FontMetrics lFont_metrics = g.getFontMetrics(lFont); // for label
        // Label box size by zoom: 15x8 below zoom 2, 10x8 at zoom 2, 10x6 above.
        int w = 15;
        int h = 8;
        if (applet.zoom == 2) {
            w = 10;
            h = 8;
        } else if (applet.zoom > 2) {
            w = 10;
            h = 6;
        }
        if (type == 's') // draw SAN Edge
        {
            // Gray replaces the colour just set, so a selected 's' edge is not drawn red.
            g.setColor(Color.gray);
            // Below zoom 2 the line leaves a 16-pixel gap before whichever endpoint has the larger
            // x, and a 4-pixel tick marks that endpoint. With p1.x 100 and p2.x 40 it draws x
            // 84..40 and 96..100. The long part is skipped when the endpoints are 16 pixels or
            // less apart in x.
            int ic = 16;
            if (applet.zoom >= 2) { // draw as line
                g.drawLine(p1.x, p1.y, p2.x, p2.y);
            } else {
                //just draw arrow
                if (p1.x > p2.x) {
                    if (p1.x - ic > p2.x) {
                        g.drawLine(p1.x - ic, p1.y, p2.x, p2.y);
                    }
                    g.drawLine(p1.x, p1.y, p1.x - 4, p1.y);
                } else {
                    if (p2.x - ic > p1.x) {
                        g.drawLine(p1.x, p1.y, p2.x - ic, p2.y);
                    }
                    g.drawLine(p2.x - 4, p2.y, p2.x, p2.y);
                }
            }
        } else
        {
            int showAlways = 0;
            // Top-left corner of the label box, centred on the midpoint.
            int rx = (p1.x + p2.x) / 2 - w / 2;
            int ry = (p1.y + p2.y) / 2 - h / 2;
            // Type 'E' edges are coloured by their severity digit and always show the box; any
            // other severity keeps the selection-aware colour. All other types show the box only
            // when the applet's showLinkHandle is 1.
            if (type == 'E') {
                if (severity == '2') // ERROR
                {
                    g.setColor(Color.red);
                } else if (severity == '1') // WARNING
                {
                    g.setColor(Color.yellow);
                } else if (severity == '0') // INFO
                {
                    g.setColor(Color.green);
                }
                showAlways = 1;
            } else {
                showAlways = applet.showLinkHandle;
            }
            g.drawLine(p1.x, p1.y, p2.x, p2.y);
            if (showAlways == 1) {
                int w2 = w;
                if (applet.zoom >= 0 && applet.zoom < 3) // zoom levels 0 to 2
                {
                    // At zoom 0 to 2 the box is widened to fit the label plus 3 pixels; a 30-pixel
                    // label gives a 33-pixel box.
                    int labelw = lFont_metrics.stringWidth(label) + 3;
                    if (labelw > w2) {
                        w2 = labelw;
                    }
                }
                // The outline is drawn in the edge colour, then the interior is filled white and
                // the label drawn in black with its baseline on the box's bottom edge. The
                // previous font is restored so later drawing is unaffected.
                g.drawRect(rx, ry, w2, h);
                g.setColor(Color.white);
                g.fillRect(rx + 1, ry + 1, w2 - 1, h - 1);
                g.setColor(Color.black);
                if (applet.zoom >= 0 && applet.zoom < 3) // zoom levels 0 to 2
                {
                    Font save = g.getFont();
                    g.setFont(lFont);
                    g.drawString(label, rx + 1, ry + h);
                    g.setFont(save);
                }
            }
        }
    }

    // **************************************************************************
    private void readObject(ObjectInputStream s) throws
        IOException, ClassNotFoundException { // only read persistent objects
        // Must read in the same order that writeObject writes. Fields not read here, such as the
        // labels, ports, type and applet, keep Java defaults after deserialization; the Selectable
        // part is restored by its own readObject.
        start = (Vertex) s.readObject();
        end = (Vertex) s.readObject();
        multi = s.readInt();
    } // end of readObject

    // **************************************************************************
    public final void revalidate() {
        validate();
    }

    // **************************************************************************
    public String toString() {
        String out = "(Edge";
        // Identifies endpoints by hash code, giving text such as "(Edge 123 456 1 Selectable  )".
        out += " " + String.valueOf(start.hashCode());
        out += " " + String.valueOf(end.hashCode());
        out += " " + multi;
        out += " " + super.toString() + " ";
        out += " )";
        return out;
    }

    // **************************************************************************
    public String toC() {
        // Builds a pipe-separated record: a fixed prefix, the label, then each endpoint as vertex
        // number and port. Label "L" from vertex 3 port 2 to vertex 5 port 0 gives
        // "1|e|f|0|0|0|L|3,2|5,0".
        String out = "1|e|f|0|0|0|"+label+"|"+start.number+","+startPos+"|"+end.number+","+endPos;
        return out;
    }

    // **************************************************************************
    public final void validate() {
    }

    // **************************************************************************
    private void writeObject(ObjectOutputStream s)
        throws IOException { // now write all persistent objects
        // Only these three values go into the stream, in the order readObject expects.
        s.writeObject(start);
        s.writeObject(end);
        s.writeInt(multi);
    } // end of writeObject

} // end of Edge
