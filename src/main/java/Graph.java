/*
 * Holds the vertex and edge lists of the displayed graph, adds and removes members, and paints
 * them along with a rubber-band lasso for selection. addEdge keeps no two edges joining the same
 * pair of ports: a match in either direction is replaced in place. paint draws the canvas border,
 * then the vertices not of type 'x', then the edges, then the 'x' vertices, so those sit on top of
 * edge lines. Callers update lasso as a drag proceeds, paintLasso uses lastLasso to erase the
 * previous rectangle, and clearLasso resets both.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class Graph extends Selectable {
  public Graph(VertexApplet applet0) {
    applet = applet0;
    lasso = new Rectangle(0, 0, 0, 0);
    lastLasso = new Rectangle(0, 0, 0, 0);
  }

  public List vertices = new List(50, 50);
  public List edges = new List(50, 50);
  public VertexApplet applet;
  public Rectangle lasso; // for lasso select
  public Rectangle lastLasso; // for undraw

  // ****************************************************************************
  public final Edge addEdge(VertexApplet mw, String type, Vertex start,
      int p1, Vertex end, int p2, String l1, String l2, String l3, String severity) {
    // The new edge is built before the duplicate search, so it takes an edge number even when it
    // only replaces an old one.
    Edge e = new Edge(mw, type, start, p1, end, p2, l1, l2, l3, severity);
    int i = edges.size();
    // Reads the backing array directly; only the first size() slots are scanned.
    Object[] elems = edges.elements;
    for (int ix = 0; ix < i; ix++) {
      Edge e2 = (Edge) elems[ix];
      // An existing edge matches when it joins the same vertices and ports in either orientation;
      // for an existing A:1 to B:2, adding B:2 to A:1 hits the second test. The match is
      // overwritten at its index, and the vertices' outgoing links are not added again.
      if (e.start.equals(e2.start) && (p1 == e2.startPos) && (p2 == e2.endPos) &&
          e.end.equals(e2.end)) { // replace dups
        edges.setElementAt(e, ix);
        return e;
      } else if (e.start.equals(e2.end) && (p1 == e2.endPos) &&
                 (p2 == e2.startPos) &&
                 e.end.equals(e2.start)) { // replace dups
        edges.setElementAt(e, ix);
        return e;
      }
    }
    // Only a new pair of ports records the link on both vertices, each from its own port to the
    // other vertex.
    edges.addElement(e);
    start.addOutEdge(p1, end);
    end.addOutEdge(p2, start);
    return e;
  }

  // ****************************************************************************
  public final Vertex addVertex() {
    Vertex v = new Vertex(1);
    vertices.addElement(v);
    return v;
  }

  // ****************************************************************************
  public final Vertex addVertex(VertexApplet mw, String cat, String code,
                                String color,
                                String gif, String prefix1, String prefix2,
                                String longPrefix1, String longPrefix2, String others, String longOthers,
                                int max, int max2, int max3, int i, int j, char orientation,
                                String no, String status, String portStatus,
                                String diskStatus, String otherStatus, String encInfo,
                                String portInfo,
                                String diskInfo, String otherInfo, String testInfo,
                                String zones,
                                String name, String label, String label2, String label3,
                                String ctrlNames) {
    Vertex v = new Vertex(mw, cat, code, color, gif, prefix1, prefix2, longPrefix1, longPrefix2,
                          others, longOthers,
                          max, max2, max3, i, j, orientation,
                          no, status, portStatus,
                          diskStatus, otherStatus,
                          encInfo, portInfo, diskInfo, otherInfo, testInfo,
                          zones,
                          name, label, label2, label3,
                          ctrlNames);
    vertices.addElement(v);
    return v;
  }

  // ****************************************************************************
  public final Vertex addVertex(Vertex v) {
    vertices.addElement(v);
    return v;
  }

  // ****************************************************************************
  public final void delEdge(Edge e) {
    // Removes only from the edge list; the vertices' outgoing links are left as they are.
    edges.removeElement(e);
  }

  // ****************************************************************************
  public final void delVertex(Vertex v) {
    // Edges attached to this vertex remain in the edge list.
    vertices.removeElement(v);
  }

  // ****************************************************************************
  public final Edge edge(int i) {
    return (Edge) edges.elementAt(i);
  }

  // **************************************************************************
  public final void moveRelative(int dx, int dy) {
  }

  // ****************************************************************************
  public final void paintLasso(Graphics g) { // draw lasso square as move thru loop
    // In XOR mode, drawing the previous rectangle a second time erases it while the current one is
    // drawn. A rectangle with x of 0 or below counts as absent.
    g.setXORMode(Color.black);
    g.setColor(Color.gray);
    if (lasso.x > 0) {
      Rectangle r = normal(lasso);
      g.drawRect(r.x, r.y, r.width, r.height);
    }
    if (lastLasso.x > 0) {
      Rectangle r = normal(lastLasso);
      g.drawRect(r.x, r.y, r.width, r.height);
    }
    // The values are copied rather than the reference, so the next call erases exactly what was
    // just drawn.
    lastLasso.x = lasso.x; // for undraw
    lastLasso.y = lasso.y; // for undraw
    lastLasso.width = lasso.width; // for undraw
    lastLasso.height = lasso.height; // for undraw
    // Restore normal painting for whatever draws next.
    g.setPaintMode();
  }

  // **************************************************************************
  // the same rectangle with a positive width and height, whichever way it was dragged
  public static Rectangle normal(Rectangle r) {
    // For a drag from (50,40) back to (30,30), r is (50,40,-20,-10); add stretches the empty
    // rectangle to (30,30,20,10).
    Rectangle n = new Rectangle(r.x, r.y, 0, 0);
    n.add(r.x + r.width, r.y + r.height);
    return n;
  }

  // **************************************************************************
  public final void clearLasso() {
    // Zeroing both rectangles means the next paintLasso draws and erases nothing.
    lasso.x = 0;
    lasso.y = 0;
    lasso.width = 0;
    lasso.height = 0;
    lastLasso.x = 0;
    lastLasso.y = 0;
    lastLasso.width = 0;
    lastLasso.height = 0;
  }

  // **************************************************************************
  public final void paint(Graphics g) {
    // first the vertices not of type 'x', then the edges, then the 'x' vertices on top
    g.drawRect(0, 0, (int) (VertexApplet.canvas_W * applet.scale), (int) (VertexApplet.canvas_H * applet.scale));
    int i = vertices.size();
    for (int ix = 0; ix < i; ix++) {
      Vertex v = (Vertex) vertices.elementAt(ix);
      if (v.vertexType != 'x') {
        v.paint(g);
      }
    }
    i = edges.size(); // paint edges
    for (int ix = 0; ix < i; ix++) {
      Edge e = (Edge) edges.elementAt(ix);
      e.paint(g);
    }
    i = vertices.size();
    for (int ix = 0; ix < i; ix++) {
      Vertex v = (Vertex) vertices.elementAt(ix);
      if (v.vertexType == 'x') {
        v.paint(g);
      }
    }
  }
  
  // **************************************************************************
  public String toString() {
    // Nested text form: the two lists' own string forms wrapped in "(graph ... )".
    String out = "(graph\n";
    out += vertices.toString() + "\n";
    out += edges.toString();
    out += "\n)";
    return out;
  }

  // **************************************************************************

  public final Vertex vertex(int i) {
    return (Vertex) vertices.elementAt(i);
  }

} // end of Graph
