import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/*
    VCanvas.java - Canvas for displaying the vertices and edges of a graph
*/

class VCanvas extends Canvas implements FocusListener, ActionListener,
KeyListener, MouseListener, MouseMotionListener, ComponentListener {

	/**
	 * Static, so every VCanvas shares one drag offset and one dragged vertex; the offset is from
	 * the vertex's scaled screen position to the press point.
	 */
	static int deltaX, deltaY; // used to export during a vertexDrag
        public Graph graph;       // the graph being displayed
        private int mode;         // the current behavior mode
	protected static final int EDIT = 1;  // the only mode supported

        public Image img;         // offscreen copy of canvas
        public VertexApplet applet;
        public static Vertex saveVertex; // the one being dragged
	private Dimension imageSize;
	Point labelOffset;


	// constructor

        public VCanvas (VertexApplet app) {
                graph = new Graph(app);
		mode = EDIT;
                applet = app;
                img = null;
		imageSize = new Dimension(0,0);
		labelOffset = null;
                try {
			initListen();
		} catch (NullPointerException e) {
		}
        }


	// take appropriate action on actions

        public void actionPerformed(ActionEvent e) { }
        public void adjustFont(int i){
		for (int k=0; k<graph.vertices.size(); ++k)
			if (graph.vertex(k).selected) graph.vertex(k).adjustFont(i);
		for (int k=0; k<graph.edges.size(); ++k)
			if (graph.edge(k).selected) graph.edge(k).adjustFont(i);
		repaint(0);
	}
        public void adjustFonts(int i){
		for (int k=0; k<graph.vertices.size(); ++k)
			graph.vertex(k).adjustFont(i);
		for (int k=0; k<graph.edges.size(); ++k)
			graph.edge(k).adjustFont(i);
		repaint(0);
	}
	public void deleteAll() {
		graph.vertices.removeAllElements();
		graph.edges.removeAllElements();
		repaint(0);
	}


	// component events: only a resize matters

        public void componentHidden(ComponentEvent e){}
        public void componentMoved(ComponentEvent e){}
        public void componentResized(ComponentEvent e) {
                img = null;   // offscreen image is rebuilt at the new size
        }
        public void componentShown(ComponentEvent e){}


	// take proper action on these keys

	public void deleteChar() {
		for (int k=0; k<graph.vertices.size(); ++k)
			if (graph.vertex(k).selected) graph.vertex(k).shortenLabel();
		for (int k=0; k<graph.edges.size(); ++k)
			if (graph.edge(k).selected) graph.edge(k).shortenLabel();
		repaint(0);
	}
	public void deleteObject() {
		// Walk backwards because deleting shifts later indices down. Edges go first, including any
		// whose end vertex is selected, so no remaining edge refers to a removed vertex.
		for (int k=graph.edges.size()-1; k>=0; --k) {
			Edge e = graph.edge(k);
			if (e.selected || e.start.selected || e.end.selected) graph.delEdge(e);
		}
		// Backwards for the same reason: removal shifts the elements after it.
		for (int k=graph.vertices.size()-1; k>=0; --k)
			if (graph.vertex(k).selected) graph.delVertex(graph.vertex(k));
		repaint(0);
	}


        public void focusGained(FocusEvent e) {
            repaint(0);
        }
        public void focusLost(FocusEvent e){ }
	 
	 
	// find the Edge that has the eventPoint(x,y) in its label
          
	public final Edge hitEdgeLabel(int hitx, int hity) {
        Edge e;
        int i, cnt;
		cnt = graph.edges.size();
                for (i=0; i<cnt; i++) {
			e = (Edge) graph.edges.elementAt(i);
			if (e.hitLabel(hitx,hity)) {
				return e;
			}
                }
                return null;
	}
	 
	         
	// find the vertex that has the eventPoint(x,y) inside
	 
        public final Vertex hitVertex(int hitx, int hity) {
        Vertex v;
        int i, cnt;
		cnt = graph.vertices.size();
                for (i=0; i<cnt; i++) {
			v = (Vertex) graph.vertices.elementAt(i);
  			String s = null;
			// The first vertex in list order that reports a hit wins, and the part it reports is
			// kept for building the popup label.
			if ((s = v.inside(hitx,hity))  != null) {
				v.clickedComponent = s;
				return v;
			}
                }
                return null;
	}

        public final Edge hitErrorEdge(int hitx, int hity) {
        Edge e;
        int i, cnt;
		cnt = graph.edges.size();
                for (i=0; i<cnt; i++) {
			e = (Edge) graph.edges.elementAt(i);
			if ((e.inside(hitx,hity))  != null) {
				return e;
			}
                }
                return null;
	}

	

	// listen to events

	private final void initListen() {
        	addFocusListener(this);
        	addKeyListener(this);
        	addMouseListener(this);
        	addMouseMotionListener(this);
        	addComponentListener(this);
	}

        public void keyPressed(KeyEvent e) {

            switch (e.getKeyCode()) {
		// With no modifier only selected items change size; with any modifier held, all items do.
		case KeyEvent.VK_UP:     if (e.getModifiers() == 0) {
                			adjustFont(+1);
                		} else {
                			adjustFonts(+1);
                		}
				break;
		case KeyEvent.VK_DOWN:   if (e.getModifiers() == 0) {
                			adjustFont(-1);
                		} else {
                			adjustFonts(-1);
                		}
				break;
                case KeyEvent.VK_DELETE:
				// Plain Delete shortens labels; Delete with any modifier removes the selected
				// objects.
				if (e.getModifiers() == 0) {
					deleteChar();
				} else {
					deleteObject();
				}
				break;
			}
	}

        public void keyReleased(KeyEvent e) { }
        public void keyTyped(KeyEvent e) { }

	// mouse events
	 
        public void mouseClicked(MouseEvent e) { }

        public void mouseDragged(MouseEvent e) {
                 int x = e.getX(), y = e.getY();

		// if a vertex is selected
		 
                 if (mouseDraggedVertex(x, y, e)) return;
		 
		// if a selection box is defined (x != 0)
		 
                 if (graph.lasso.x != 0) {
                         // A lasso x of 0 means no lasso is active, so a press at x = 0 never
                         // starts one.
                         graph.lasso.width = x - graph.lasso.x;
                         graph.lasso.height = y - graph.lasso.y;
			 repaint(0);
                 }
         }

	// watch the dragging of an Edge

        public final boolean mouseDraggedEdge(int x, int y, MouseEvent e) {
        	return false;
	}
        
	// report the dragging of a Vertex

        public final boolean mouseDraggedVertex(int x, int y, MouseEvent e) {

		// Only a press on a vertex sets saveVertex, so without one the drag goes to the lasso
		// instead.
		if (saveVertex == null) return false;
		Graphics g;
		g = img.getGraphics();
		// This local deltaX shadows the static one and holds how far the dragged vertex has moved
		// on screen. With scale 2, position (10,10) and a press at (23,25), the offset is (3,5);
		// dragging to (43,45) gives 43-3-20 = 20, so every other selected vertex is drawn 20
		// pixels further right.
		int deltaX = x - VCanvas.deltaX
		                    - (int)(applet.scale*saveVertex.position.x);
		int deltaY = y - VCanvas.deltaY
		                    - (int)(applet.scale*saveVertex.position.y);
		Vertex v;
		for (int i=0; i<graph.vertices.size(); ++i) {
			v = (Vertex) graph.vertices.elementAt(i);
			if (v.selected) {
				if (v == saveVertex) {
					// The dragged vertex follows the pointer minus the press offset, so it does
					// not jump to put its origin under the cursor.
					v.paintXOR(g, x-VCanvas.deltaX,
						      y-VCanvas.deltaY);
				} else {
					v.paintXOR(g, 
	                          (int)(v.position.x*applet.scale) + deltaX,
		                  (int)(v.position.y*applet.scale) + deltaY);
				}
			}

		}
		// The graphics object from img is disposed on every drag step.
		g.dispose();
		repaint(0);
		return true;
	}
        public void mouseEntered(MouseEvent e) { }

	// the mouse has exited the canvas

        public void mouseExited(MouseEvent e) {
		labelOffset = null;
	}
        public void mouseMoved(MouseEvent e) { }


	// unselect all vertices and edges

	public void clearAllSelected() {
        Vertex v;
        Edge e;
                for (int i=0; i<graph.vertices.size(); ++i) {
			v = (Vertex) graph.vertices.elementAt(i);
			v.selected = false;
		}
		for (int i=0; i<graph.edges.size(); ++i) {
			e = (Edge) graph.edges.elementAt(i);
			e.selected = false;
		}
		repaint(0);
	}

	// report the pressing of a Mouse Key on the canvas
	 
        public void mousePressed(MouseEvent e) {

                int x = e.getX(), y = e.getY();

                if ((e.getModifiers() & InputEvent.SHIFT_MASK) == 0) {

			// this is an addition to any already selected
			// only while the shift key is down

			clearAllSelected();
		}

		// handle any vertex pressing

                Vertex v;
                // With shift up, the selection was cleared above, so this press selects just this
                // vertex. The offset is stored in screen pixels, which is why the position is
                // multiplied by the scale.
                if (pressedOnVertex(v = hitVertex(x,y),e)) {
                	deltaX = (int)(x - v.position.x*applet.scale);
                	deltaY = (int)(y - v.position.y*applet.scale);
			saveVertex = v;
			applet.saveInfo(v.info());
			return;
                }

		// if not a vertex pressed and not a popup,
		// deselect all and start a new lasso

                if (e.getModifiers() != InputEvent.BUTTON3_MASK) {
			clearAllSelected();
			saveVertex = null;
			deltaX = deltaY = 0;
                	graph.lasso.x = x;
                	graph.lasso.y = y;
		}

		// if an edge was pressed, report its info

		Edge se;
                if (pressedOnErrorEdge(se = hitErrorEdge(x,y),e)) {
			String info = se.info();
			applet.saveInfo(info);
			return;
                }
		
	}
        String describe(String lab)
	{
		String ret = lab;

        	// The label must not be empty, because substring(0,1) throws on an empty string. An
        	// unknown first letter returns the label unchanged.
        	String s = lab.substring(0,1);
        	if (s.equals("p"))
        	   ret = "Port " + lab.substring(1);
        	else if (s.equals("d"))
        	   ret = "Disk " +  lab.substring(1);
        	else if (s.equals("h"))
        	   ret = "Hba " +  lab.substring(1);
        	else if (s.equals("s"))
        	   ret = "Ses " +  lab.substring(1);

		return ret;
	}

	/*
	 * Input Event help
	 */
	public boolean shift (int mod)
	{
		return ((mod & InputEvent.SHIFT_MASK) != 0);
	}

	public boolean ctrl (int mod)
	{
		return ((mod & InputEvent.CTRL_MASK) != 0);
	}

	public boolean buttonLeft (int mod)
	{
		return ((mod & InputEvent.BUTTON1_MASK) != 0);
	}

	public boolean buttonRight (int mod)
	{
		return ((mod & InputEvent.BUTTON3_MASK) != 0);
	}

	// report the releasing of a Mouse Key on the canvas
	 
        public void mouseReleased(MouseEvent e) {
                Vertex v = null;
                Edge ze;
		// Cleared first, so a popup action cannot act on a target left from an earlier click.
		applet.selectedVertex = null;
		applet.selectedEdge   = null;
		applet.selectedAlign  = null;
		applet.selectedZoom   = 0;

                int x = e.getX(), y = e.getY();
        	String label;
            	int row;
            	String type;
		String enc_label;


		int mod = e.getModifiers();
		if (buttonLeft(mod)) {

                        // lasso now defined 
			// select anything inside its rectangle

			if (graph.lasso.x != 0) {        
                        // The lasso is kept in screen pixels and converted to graph units here;
                        // width and height may be negative when dragged up or left.
                        Rectangle r = Graph.normal(new Rectangle(
                                (int)(graph.lasso.x/applet.scale),
                                (int)(graph.lasso.y/applet.scale),
                                (int)(graph.lasso.width/applet.scale),
                                (int)(graph.lasso.height/applet.scale)));

				// find any vertices whose position is inside
				// the rectangle
				for (int i=0; i<graph.vertices.size(); ++i) {
					v = (Vertex) graph.vertices.elementAt(i);
					// Strict comparisons, so a vertex exactly on the lasso edge is not selected.
					if (v.position.x > r.x && v.position.y > r.y &&
					   v.position.x < r.x+r.width && 
					   v.position.y < r.y+r.height) {
						v.selected = true;
					}
				}

				graph.clearLasso();
				repaint(0);
			}

			if (saveVertex != null) {
				// Ending the drag lets paint redraw the whole graph again.
				saveVertex = null;
				repaint(0);
			}

		// additional selection to ALIGN VERTICES (shift + right button)

		} else if (shift(mod) && buttonRight(mod)) {
			if (saveVertex != null) {
			applet.selectedAlign = saveVertex;
			applet.alignPopup.show(e.getComponent(), x, y);
			return;
			}
		} else  if (!shift(mod) && buttonRight(mod)) {

			// is mouse on a Vertex
                	if ((v = hitVertex(x,y)) != null) {
				applet.popup.setLabel(v.label);
                		label = v.label;
                		row = 1;
				// A label without a colon gets no popup, although the popup title has already been
				// set above.
				int colon = label.indexOf(":") ;
				if (colon < 0)
				   return;
                		char vertexType = v.vertexType;
                                type = v.label.substring(0,colon);

                                enc_label = v.name + " (" + type + ":" + v.clickedComponent + ")";

				applet.selectedVertex = v;
				int ct = 0;
                		// Menu rows start at 1. Column 2 lists vertex types that hide the row.
                		// Shown rows are packed into the first items, so the popup needs at least
                		// dropMenusCnt items.
                		for (row = 1; row <= applet.dropMenusCnt; ++row) { 
					if (applet.dropMenus[row][2].length() > 0 && applet.dropMenus[row][2].indexOf(vertexType) >= 0)
					continue;
					applet.popup.getItem(ct).setEnabled(true);
                        		applet.popup.getItem(ct).setLabel(applet.dropMenus[row][0] + " " + enc_label + "   ");
					ct++ ;
                		}
				// Items left over after hidden rows are disabled and blanked, so earlier labels do
				// not show.
				for (; ct < applet.dropMenusCnt; ct++)
				{
					applet.popup.getItem(ct).setEnabled(false);
                        		applet.popup.getItem(ct).setLabel("   ");
                		}
				applet.popup.show(e.getComponent(), x, y);
				return;
					
			}

			// is mouse on a link
                	if ((ze = hitErrorEdge(x,y)) != null) {
				applet.linkPopup.setLabel("Link Info");
                		// Link menu rows also start at 1 and map to item row-1.
                		for (row = 1; row <= applet.linkMenusCnt; ++row) { 
					applet.linkPopup.getItem(row-1).
				          setLabel(applet.linkMenus[row][0]);
                		}
				applet.selectedEdge = ze;
				applet.linkPopup.show(e.getComponent(), x, y);
				return;
					
			}

			// popup the ZOOM

			applet.zoomPopup.setLabel("Zoom="  + applet.zoom);
			// Marks that the zoom popup is open; the click point is kept in screen pixels.
			applet.selectedZoom = 1;
			applet.zoomPosition.x = x;
			applet.zoomPosition.y = y;
			applet.zoomPopup.show(e.getComponent(), x, y);
		}
	}


        // re-paint the current drawing state

        public final void paint(Graphics g) {
		// A resize sets img to null, so it is rebuilt at the current size; paintParts fills
		// imageSize, which must match.
		if (img == null) {
			imageSize = getSize();
                	img = createImage(imageSize.width, imageSize.height);
		}
		Graphics newG = img.getGraphics();

		// but only if there aren't any Vertices selected and moving
                if (saveVertex == null) {
			// While a vertex is being dragged, img is not redrawn, so the drag marks drawn into it
			// stay visible until saveVertex is cleared.
			if (graph.lasso.x > 0)
                        	graph.paintLasso(newG);
			else
				paintParts(newG);
		}
		newG.dispose();

                g.drawImage(img,0,0,null);
        }

	// re-paint the vertices and edges onto img

        private final void paintParts(Graphics g) {
		g.setColor(Color.white);
		g.fillRect(0,0,imageSize.width,imageSize.height);
		graph.paint(g);
	}


	// allow selecting of a Edge

        public boolean pressedOnEdge(Edge v, MouseEvent e) {
        if (v == null) return false;

			select(v);
			repaint(0);
			return true;
	}


	// allow selecting of a Edge label

        public boolean pressedOnEdgeLabel(Edge v, MouseEvent e) {
        	if (v == null) return false;
                labelOffset = new Point(e.getX()-v.labelBase.x,
		                        e.getY()-v.labelBase.y);
		select(v);
		repaint(0);
		return true;
	}


	// permit a Vertex to be selected

        public final boolean pressedOnVertex(Vertex v, MouseEvent e) {
        	if (v == null) return false;

		// with shift held, add to the current selection

                if ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0) {
			v.selected = true;
		} else {
			clearAllSelected();
			v.selected = true;
		}
		repaint(0);
		return true;
	}

        public final boolean pressedOnErrorEdge(Edge se, MouseEvent e) {
        if (se == null) return false;

			select(se);
			repaint(0);
			return true;
	}


	public boolean pressedOnVertexLabel(Vertex v, MouseEvent e) {
        	return false;
	}


	// mark a selectable object as selected

        private final void select (Selectable obj) {
        	Selectable.select(obj);
	}

	// turn on EDIT mode!

        public void setEditMode() {
		mode = EDIT;
	}


	// turn off EDIT mode!

        public void setViewMode() {
		mode = 0;
	}


	// re-paint the graph with current information all resets


        public void repaintGraph() {
                resetVertices();
		repaint(0);
        }


	// paint directly, without clearing the canvas first

        public final void update(Graphics g) {
                paint(g);
        }


	// reset vertices and selections

        public final void resetVertices() {
        Vertex v;
                saveVertex = null;
		deltaX = deltaY = 0;
                for (int i=0; i<graph.vertices.size(); ++i) {
			v = (Vertex) graph.vertices.elementAt(i);
			v.reset();
		}
	}
}
