/*
 * Displays a topology of vertices and edges that it reads as pipe-delimited text records, taken
 * either from numbered applet parameters or from a URL, and lets the user lay them out, zoom, save
 * positions back to a server and poll for live status. At startup, init builds the popup menus
 * from parameters, creates the VCanvas and takes its graph, and then calls reloadObj, which hands
 * the records to createObjects. After that, button clicks go through SymItem to the b*_ActionEvent
 * handlers, and popup-menu clicks go to actionPerformed. actionPerformed picks its branch from
 * whichever of selectedAlign, selectedVertex, selectedEdge or selectedZoom is set, and clears it
 * after use. The refresh thread and the handlers share graph, zoom, scale and orientation, and
 * each change ends with canvas.repaintGraph.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.ScrollPane;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.ImageObserver;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements ActionListener for the popup menu items, ImageObserver so that every image-loading
 * notification triggers a repaint, and Runnable for the status-refresh thread.
 */
public class VertexApplet extends Applet implements ActionListener,ImageObserver,Runnable {
    Button bRead;
    Button bWrite;
    Button bReset;
    Button bMove;
    Button bClear;
    Button bGif;
    Button bOrientation;
    Choice cLayout;
    /**
     * Multi-line info area. It is cleared by the Clear Info button and is placed in the layout
     * only when the textArea parameter is present.
     */
    public TextArea taInfo;
    Button bRefresh;
    Panel panel4;
    Panel panel1;
    Panel panel2;
    Panel panel3;
    Panel panel5;
    /**
     * One-line status area; every message goes through saveInfo, which caps it at 300 characters.
     */
    public TextArea tfInfo;
    public Graph graph;
    /**
     * Holds 'v' or 'h'. The orientation button flips it, the two automatic layouts force it, and
     * saveToUrl writes it into the header line.
     */
    public char orientation;
    /**
     * The refresh thread. run keeps looping only while this field still refers to the running
     * thread, so setting it to null ends the loop after the current sleep.
     */
    Thread timer;

  /**
   * Routes item events: changes in cLayout start an automatic layout, and any other source only
   * repaints.
   */
  class SymItem2 implements java.awt.event.ItemListener {
    public	void itemStateChanged(java.awt.event.ItemEvent event) {
      Object object = event.getSource();
      if(object == cLayout) {
        cLayout_ItemStateChanged(event);
      } else {
          canvas.repaintGraph();
      }
    }
  }
  /**
   * Routes each button click to its handler by comparing the event source with the button fields.
   */
  class SymItem implements java.awt.event.ActionListener {
	public void actionPerformed(java.awt.event.ActionEvent event) {
            Object object = event.getSource();
	  if(object == bWrite) {
	    bWrite_ActionEvent(event);
	  }
	  else if(object == bRead) {
	    bRead_ActionEvent(event);
	    }
	  else if(object == bOrientation) {
	    bOrientation_ActionEvent(event);
	    }
	  else if(object == bReset) {
	    bReset_ActionEvent(event);
	    }
	  else if(object == bGif) {
	    bGif_ActionEvent(event);
	    }
	  else if(object == bMove) {
	    bMove_ActionEvent(event);
	    }
          else if(object == bClear) {
              taInfo.setText("");
	    }
          else if(object == bRefresh) {
              // Refresh does one status update at once and then toggles the background monitor.
              // The message shows the period in seconds, so 60000 ms appears as 60.
              saveInfo("refreshing"+urlRefresh+" ("+ (timeRefresh/1000) +")" );
              updateObjectsStatus(loadFromUrl(urlRefresh));
              canvas.repaintGraph();
              bRefreshActionEvent(event);
	    }
	  
	      }
  }
  public VertexApplet() {
  }
/**
 * Asks for a repaint within 2 ms on every notification. Returning true keeps the notifications
 * coming, so the canvas redraws as a GIF arrives in pieces.
 */
public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
     canvas.repaint(2);
     return true;
}
  /**
   * Splits only when the delimiter occurs after position 0, using StringTokenizer, which drops
   * empty tokens: "a||b" with "|" gives [a, b]. If the delimiter is absent or only at index 0, the
   * whole string becomes the single element.
   */
  public Vector valuesNU(String s,String del) {
    Vector v = new Vector();
    if(s.indexOf(del) > 0) {
      StringTokenizer st = new StringTokenizer(s,del);
      while(st.hasMoreTokens())
        v.addElement(st.nextToken());
      return(v);
    }
    else  {
       v.addElement(s);
       return(v);
    }
  }

    /**
     * Retorna uma string descritiva do applet.
     * @return Uma string informativa sobre o applet.
     * @see java.applet.Applet#getAppletInfo
     **/
     public String getAppletInfo() {
         return "Topology Viewer: Alex Sample: Example Corp 2001";
     }

  public String expandUrl(String source) {
    String s;

    //if it is a relative url, then make it absolute
     if(source.substring(0,1).equals("/")) {
            s = getDocumentBase().toString();
            int i = s.lastIndexOf("/");
            source = s.substring(0,i) + source;
     }

     else if(source.substring(0,1).equals("G")) {
            s = getDocumentBase().toString();
            int i = s.lastIndexOf("/");
            source = s.substring(0,i) + "/?" + source;
     }

     if( ! source.substring(0,4).equals("http")) { //cas ou on puisse omettre le http:
       source = (  "http://" + source);
     }
     return source;
  }

  /**
   * Fetches the whole body with caching off and puts "\n" before each line, so the lines "a" and
   * "b" come back as "\na\nb". On any exception it writes the error to the status line and returns
   * what it has read so far.
   */
  public String readFromUrl(String source) {
      URLConnection conn = null;
      String out = "";
      try {
          source = expandUrl(source);

	  URL u = new URL( source );
	  conn = u.openConnection();
  	  conn.setUseCaches(false);


	  BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	  String buffer;
	  while ((buffer = in.readLine()) != null) {
              out = out + "\n" + buffer;
	  }
	  in.close();
          return(out);

      } catch  (Exception e) {
          saveInfo( "Error:"+ source + ":" +  e);
      }
      return(out);
  }

    /**
     * Returns the raw record lines for createObjects or updateObjectsStatus. On error it returns
     * the records gathered so far and skips the count message.
     */
    public Vector loadFromUrl(String source) {
        Vector objs = new Vector();
        URLConnection conn = null;
        int cnt = 0;
        try {
            source = expandUrl(source);
            saveInfo("Loading:"+ source +"...");
            
	    URL u = new URL( source );
            
	    conn = u.openConnection();
  	    conn.setUseCaches(false);
            
	    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            
	    String buffer;
	    while ((buffer = in.readLine()) != null) {
                // Lines with no '|' cannot be records and are dropped.
                if (buffer.indexOf("|") >= 0) {
                    
                    objs.addElement(buffer);
                    // Lines whose first character is 'x' are kept in the result but left out of
                    // the count shown to the user.
                    if (buffer.charAt(0) != 'x') cnt++;
                }
            }
	    in.close();
            
        } catch  (Exception e) {
            saveInfo("Error:"+ source + ":" +  e);
            return(objs);
        }
        saveInfo( cnt + " objects read.");
        return(objs);
    }


  public void saveToUrl(String source) {
      URLConnection conn = null;
      OutputStream theControl = null;
      InputStream theData = null;
      if(saveURL!=null) {
          source = expandUrl(saveURL); //could also be relative
      } else {
          source = expandUrl(source);
          int i1 = source.indexOf("=");
          source = source.substring(0,i1 - 3) + "PUT=" +  source.substring(i1+1); //add "PUT"
      }
      
      saveInfo("Saving:"+ source+"...");
      URL u = null;
      try {
          u = new URL( source);
          conn = u.openConnection();
          conn.setDoOutput(true);
          // If opening fails, theControl stays null, so building the writer below fails as well
          // and the second error message replaces the first in the status line.
          theControl = conn.getOutputStream();
      } catch  (Exception e) {
          saveInfo( "Error opening: "+e);
      }
      
      // send POST data
      try {
          BufferedWriter out = new BufferedWriter(new OutputStreamWriter(theControl ));
          
          int j = graph.vertices.size();
          out.write( "z="+zoom+"|orient="+orientation+"|\n");
          for (int k = 0; k < j; k++) {
              Vertex v = (Vertex)graph.vertices.elementAt(k);
              out.write( v.toC2() + "\n");
              
          }
          
          out.close();
          
          theData = conn.getInputStream(); //must do after closing output stream
          BufferedReader in = new BufferedReader(new InputStreamReader(theData));
          
          String line;
          String ans = "";
          // Reply lines are joined with no separator and shown as the status message.
          while ((line = in.readLine()) != null) {
              ans += line;
          }
          saveInfo(ans);
          
          in.close();
      } catch  (Exception e) {
          saveInfo( "Error on post "+e);
      }
  }

  /**
   * Updates only records whose type field (index 1) is "v". It matches each record to the first
   * vertex whose label equals the first comma part of field 3, then passes fields 6-9 and, when
   * present, 10-13 to changeStatus. Each record has its own try, so a short or bad record is
   * reported with its 1-based index and the remaining records are still applied.
   */
  public void updateObjectsStatus(Vector objs) {
      int k = 0;
      int x0;

      for (x0 = 0; x0 < objs.size(); x0++) {
          try {
              Vector v = parseData( (String) objs.elementAt(x0), "|");
              String type = (String) v.elementAt(1);
              String category = (String) v.elementAt(2);
              String label = (String) v.elementAt(3);
              Vector vec1 = parseData(label, ",");
              label = (String) vec1.elementAt(0);
              if (type.equals("v")) {
                  String status = (String) v.elementAt(6);
                  String portStatus = (String) v.elementAt(7);
                  String diskStatus = (String) v.elementAt(8);
                  String otherStatus = (String) v.elementAt(9);
                  String encInfo = "";
                  String portInfo = "";
                  String diskInfo = "";
                  String otherInfo = "";
                  if (v.size() > 10) {
                      encInfo = (String) v.elementAt(10);
                      portInfo = (String) v.elementAt(11);
                      diskInfo = (String) v.elementAt(12);
                      otherInfo = (String) v.elementAt(13);
                  }
                  int i = graph.vertices.size();
                  boolean found = false;
                  for (k = 0; k < i; k++) {
                      Vertex vx1 = (Vertex) graph.vertices.elementAt(k);
                      if (vx1.label.equals(label)) {
                          vx1.changeStatus(status, portStatus, diskStatus,
                                  otherStatus, encInfo, portInfo, diskInfo,
                                  otherInfo);
                          found = true;
                          break;
                      }
                  }
                  if (!found) {
                      // A record whose label matches no vertex only reaches the console and
                      // changes nothing.
                      System.out.println("CAnnot find " + type + "," + label);
                  }
              } //vertex only
              
          } catch (Exception e) {
              saveInfo("ErrorX in parm " + (x0 + 1) + " " + e);
          }
      } //chaque objet
  }
  
  /**
   * Rebuilds the whole graph. In each record, field 0 is the number, 1 the type ("v" for a vertex,
   * anything else for an edge), 2 a comma list of category data and 3 a comma list of labels. A
   * vertex also has x and y at 4-5, status at 6-9 and info at 10-14. An edge has its endpoints at
   * 4-5 as "number[,port]". Edges can only reach vertices listed earlier in objs. Each record is
   * parsed in its own try, so a failure prints the record and moves on. The method always returns
   * true.
   */
  public boolean createObjects(Vector objs) {
        int x0;
        canvas.deleteAll();
        Vertex vertex;
        Vector all = new Vector();
        // Index 0 holds a plain Object, and findVertex starts its search at index 1, so this
        // element is never matched.
        all.addElement(new Object()); //cas ou il a 1 seul device 
        for (x0 = 0; x0 < objs.size(); x0++) {
            int maxpos = 1;
            int maxpos2 = 0, maxpos3 = 0;
            int x = 0;
            int y = 0;
            try {
                Vector v = parseData( (String) objs.elementAt(x0), "|");
                String no = (String) v.elementAt(0);
                String type = (String) v.elementAt(1);
                String category = (String) v.elementAt(2);
                String label = (String) v.elementAt(3);
                String label2 = "";
                String label3 = "";
                String label4 = "";
                String zones = "";
                String color = "F0F0F0";
                String gif = "";

                // The first comma part is the label. If it contains '=' after position 0, the text
                // after '=' is the name and the label keeps the part before: "sw01=Core" gives
                // label "sw01" and name "Core". Otherwise the name is the text after the first
                // ':', or the whole label when there is no ':', because indexOf returns -1 and -1
                // + 1 = 0.
                Vector vec1 = parseData(label, ",");
                label = (String) vec1.elementAt(0);
                String name = "";
                int f1 = label.indexOf("=");
                if (f1 > 0) {
                    String ll = label;
                    name = ll.substring(f1 + 1);
                    label = ll.substring(0, f1);
                } else {
                    String ll = label;
                    f1 = ll.indexOf(":");
                    name = ll.substring(f1 + 1);
                }
                if (vec1.size() >= 2) label2 = (String) vec1.elementAt(1);
                if (vec1.size() >= 3) label3 = (String) vec1.elementAt(2);
                if (vec1.size() >= 4) label4 = (String) vec1.elementAt(3);

                // After this split, part 0 is the category letter, part 1 the code, and the later
                // parts depend on the letter.
                vec1 = parseData(category, ",");
                category = (String) vec1.elementAt(0);

                int v1Pos = 1;
                int v2Pos = 1;
                String code = "";
                // This local shadows the orientation field, so each vertex gets 'x' unless an 's'
                // record supplies part 7.
                char orientation = 'x'; //non defini
                String prefix1 = "",prefix2 = "";
                String others = "";
                String longPrefix1 = "",longPrefix2 = "";
                String longOthers = "";
                String ctrlNames = "  ";
                      
                if (type.equals("v")) {
                    if (vec1.size() > 1) code = (String)vec1.elementAt(1);
                                       
                    // Category 'g' reads maxpos from part 2, fixes maxpos2 at 4, and takes an
                    // optional "color/gif" from part 4.
                    if (category.equals("g")) {
                        maxpos = Integer.parseInt((String)vec1.elementAt(2));
                        maxpos2 = 4; //long_prefix
                        zones = "";
                        color = "404040";
                        
                        if (vec1.size() > 4) {
                            // "C0C0FF/router" gives color "C0C0FF" and gif "router". The gif is
                            // set only when there are exactly two parts.
                            Vector vec2 = parseData((String)vec1.elementAt(4), "/");
                            color = (String)vec2.elementAt(0);
                            if (vec2.size() == 2) {
                                gif = (String)vec2.elementAt(1);
                            }
                        }
                        
                        
                    } else if (category.equals("s")) {
                        maxpos2 = Integer.parseInt( (String)vec1.elementAt(3));
                        zones = (String)vec1.elementAt(2);
                        color = "F0F0C0";
                        if (vec1.size() > 4) {
                            Vector vec2 = parseData((String)vec1.elementAt(4), "/");
                            color = (String)vec2.elementAt(0);
                            if (vec2.size() == 2) {
                                gif = (String)vec2.elementAt(1);
                            }
                        }
                        if (vec1.size() > 5) {
                            others = (String)vec1.elementAt(5);
                            longOthers = (String)vec1.elementAt(6);
                        }
                        if (vec1.size() > 7) {
                            String ss = (String)vec1.elementAt(7);
                            orientation = ss.charAt(0);
                        }
                    } else if (category.equals("h")) {
                        maxpos = Integer.parseInt((String)vec1.elementAt(2));
                        if (vec1.size() > 4) {
                            Vector vec2 = parseData((String)vec1.elementAt(4), "/");
                            color = (String)vec2.elementAt(0);
                            if (vec2.size() == 2) {
                                gif = (String)vec2.elementAt(1);
                            }
                        }
                        if (vec1.size() > 5) {
                            others = (String)vec1.elementAt(5);
                            longOthers = (String)vec1.elementAt(6);
                        }
                    
                    }
                    else if (category.equals("a")) {
                        Vector ctrl = parseData((String)vec1.elementAt(2),"/");
                        maxpos = Integer.parseInt((String)ctrl.elementAt(0));
                        if (ctrl.size() > 1) ctrlNames = (String)ctrl.elementAt(1);
                        maxpos2 = Integer.parseInt((String)vec1.elementAt(3)); 
                        String prefix = (String)vec1.elementAt(4);
                        Vector vv = parseData(prefix,"/");
                        prefix1 = (String)vv.elementAt(0);
                        if (vv.size() > 1) {prefix2 = (String)vv.elementAt(1);maxpos3 = maxpos2;}

                        others = (String)vec1.elementAt(5);
                        longOthers = (String)vec1.elementAt(6);
                        Vector vec2 = parseData((String)vec1.elementAt(7), "/");
                        color = (String)vec2.elementAt(0);
                        if (vec2.size() == 2) {
                            gif = (String)vec2.elementAt(1);
                        }
                    }                    

                    // A non-numeric x or y throws, and the whole record is skipped.
                    x = Integer.parseInt( (String) v.elementAt(4));
                    y = Integer.parseInt( (String) v.elementAt(5));

                    String status = "";
                    String portStatus = "";
                    String diskStatus = "";
                    String otherStatus = "";
                    // The four status fields are read as a group, and the info fields 10-13 as a
                    // second group with an optional test field at 14.
                    if(v.size() > 7 ) {
                        status = (String) v.elementAt(6);
                        portStatus = (String) v.elementAt(7);
                        diskStatus = (String) v.elementAt(8);
                        otherStatus = (String) v.elementAt(9);
                    }
                    String encInfo = "";
                    String portInfo = "";
                    String diskInfo = "";
                    String otherInfo = "";
                    String testInfo = "";
                    if (v.size() > 10) {
                        encInfo = (String) v.elementAt(10);
                        portInfo = (String) v.elementAt(11);
                        diskInfo = (String) v.elementAt(12);
                        otherInfo = (String) v.elementAt(13);
                        if (v.size() > 14) testInfo = (String) v.elementAt(14);
                    }
                    vertex = graph.addVertex(this, category, code,
                            color, gif, prefix1, prefix2, longPrefix1, longPrefix2, others, longOthers, maxpos,
                            maxpos2, maxpos3, x, y, orientation, no, status, portStatus, diskStatus, otherStatus,

                            encInfo, portInfo, diskInfo, otherInfo,testInfo, zones, name, label, label2,
                            label3, ctrlNames);

                    // Adding the vertex to all lets later edge records find it by number.
                    all.addElement(vertex);
                } else { //edges here
                    vec1 = parseData( (String) v.elementAt(4), ",");
                    String v1no = (String) vec1.elementAt(0);
                    if (vec1.size() == 2) {
                        v1Pos = Integer.parseInt( (String) vec1.elementAt(1));
                        if(INC_NODES.indexOf(v1no.substring(0,2)) < 0) v1Pos = v1Pos + 1; //occupé par tag
                    }
                    vec1 = parseData( (String) v.elementAt(5), ",");
                    String v2no = (String) vec1.elementAt(0);
                    if (vec1.size() == 2) {
                        v2Pos = Integer.parseInt( (String) vec1.elementAt(1));
                        if(INC_NODES.indexOf(v2no.substring(0,2)) < 0) v2Pos = v2Pos + 1; //occupé par tag
                    }

                    Vertex vertex1 = findVertex(all, v1no);
                    Vertex vertex2 = findVertex(all, v2no);
                    // If either endpoint has not been created yet, the edge is dropped without any
                    // message.
                    if (vertex1 != null && vertex2 != null) {

                        // "ZZ" draws a two-segment link through a new 'x' vertex placed midway
                        // between the two port points. With vertex1 at (100,50) plus offset (10,0)
                        // and vertex2 at (300,150) plus offset (-10,0), the link vertex lands at
                        // (200,100). The edge's label2 is passed in the status position, and two
                        // "E" edges join the ends through port 0 of the link vertex.
                        if (category.equals("ZZ")) { // equivalant de 2 E collés

                            int link_x,link_y;
                            Point3 off1,off2;
                            off1 = vertex1.portOffset(v1Pos,0,0,0,null,null,null,null);
                            off2 = vertex2.portOffset(v2Pos,0,0,0,null,null,null,null);

                            link_x = (vertex1.position.x + off1.x + vertex2.position.x + off2.x)/2;
                            link_y = (vertex1.position.y + off1.y + vertex2.position.y + off2.y)/2;

                            Vertex link_vx = graph.addVertex(this,"x", "", "F0F0F0",
                                    "", "", "", "", "", "", "",
                                    0, 0, 0, link_x, link_y, 'v', no, label2,
                                    "", "", "", "", "", "", "","", "", "", "","", "", "");

                            all.addElement(link_vx);
                            Edge link_ed1 = graph.addEdge(this,"E", vertex1, v1Pos, link_vx, 0,  "", "", "", "");
                            all.addElement(link_ed1);
                            Edge link_ed2 = graph.addEdge(this,"E", link_vx, 0, vertex2, v2Pos,  "", "", "", "");
                            all.addElement(link_ed2);

                        } else {


                            // Every other category becomes a single edge that carries the category
                            // and all four labels.
                            Edge ed1 = graph.addEdge(this,
                                    category, vertex1, v1Pos, vertex2, v2Pos, label, label2,
                                    label3,
                                    label4);
                            all.addElement(ed1);
                        }
                    }
                } //vertex edge
            } catch (Exception e) {
                System.out.println("Error in parm " + (x0 + 1) + " " + e +
                        objs.elementAt(x0));
            }
        } //chaque objet
        
        // all is needed only to resolve endpoints while this build runs.
        all.removeAllElements();
        canvas.repaintGraph();
        return true;
    }

    /**
     * Linear search from index 1. Only elements whose runtime class name is exactly "Vertex" are
     * checked, which skips edges and the placeholder. It returns the first vertex with a matching
     * number, or null.
     */
    Vertex findVertex(Vector all, String v1) {
      for (int x = 1 ; x < all.size(); x++) {
          if (all.elementAt(x).getClass().getName().equals("Vertex")) {
              Vertex v = (Vertex) all.elementAt(x);
              if (v.number.equals(v1))
                return v;
          }
      }
      return null;
    }
  
  
    /*************************Global variables ********************/
  	public String circleDevice = "";
    /**
     * Index into Vertex.iconWidth, 0 to 3. scale is always recomputed from it as iconWidth[zoom] /
     * FULL.
     */
    public int zoom;
    /**
     * When set from the parameter, it replaces the URL that saveToUrl would otherwise derive.
     */
    String saveURL;
    /**
     * Static, so its value is shared by every instance of this class in the same JVM.
     */
    public static boolean timerOn;
    String urlDetails;
    /**
     * Polled by the refresh thread. Without the urlRefresh parameter, the Start Monitor button is
     * hidden.
     */
    String urlRefresh;
    public boolean saveLayout = true;
    public String gifDir;
    /**
     * Milliseconds between refresh polls. An unparsable parameter falls back to 60000.
     */
    public int timeRefresh = 60000;
    public float scale = 1.0f;
    public int showLinkHandle = 0;
    public boolean alt = false;
    /**
     * Two-letter number prefixes, wrapped in commas. Ports of vertices whose numbers start with
     * one of these are used as written, and all other ports are shifted by one between the record
     * text and the graph.
     */
    public String INC_NODES = ",sw,ho,ve,br,";
    boolean graphicsButton;
    // On dimensionne le composant en fonction de la taille maximale De l'ecran
	public static int canvas_W = 1900;
	/**
	 * gif_names and gif_images are parallel: the image at an index belongs to the name at the same
	 * index.
	 */
	Vector gif_names;
    Vector gif_images;
	public boolean gif_flag = false;
	public static int canvas_H = 1500;
    public static Font smallFont = new Font("Dialog", Font.PLAIN,9);
    String browser = "";
    public static boolean statusSumMode = false; 

	
	/**
	 * The point, in the coordinates of the scale in use at that moment, that a zoom change brings
	 * to the centre of the viewport.
	 */
	public Point zoomPosition = new Point(0,0); //position when zoom is requested
	
    public ScrollPane scroll;
    public Edge selectedEdge;
    public Vertex selectedVertex;
    public Vertex selectedAlign;
    /**
     * A value above 0 means the next menu action is a zoom choice.
     */
    public int selectedZoom;
    public PopupMenu popup;
    public PopupMenu linkPopup;
    public PopupMenu zoomPopup;
    public PopupMenu alignPopup;
    
    public Canvas CANVAS;
    /**
     * Rows 1 to 10 hold label, target type, use flags and URL, and row 0 is unused. The matching
     * *Cnt is the highest row filled.
     */
    public String dropMenus[][];
    public String linkMenus[][];    
    public String alignMenus[][];    
    public int dropMenusCnt;
    public int linkMenusCnt;
    public int alignMenusCnt;
    
    
    VCanvas canvas;
    int h;
    int w;
    
    
	/*************************End global variables ********************/

    public void saveInfo(String s) {
        // Caps messages at 300 characters so that long server replies do not flood the status
        // line.
        if(s.length()>300)	tfInfo.setText(s.substring(0,300)); else tfInfo.setText(s);
    }
	
	/**
	 * Adds ".gif" after dropping one trailing 'v', so "routerv" and "router" both map to
	 * "router.gif". Results are cached by "TopoGif/" plus that name. On a miss, the name and the
	 * image are appended together to keep the indexes aligned, and the image comes from the code
	 * base. It may still be loading when returned, and imageUpdate repaints as it arrives. The
	 * name must be non-empty.
	 */
	public Image getImage(String name) {
	    if(name.substring(name.length()-1).equals("v"))  name = name.substring(0,name.length()-1);
	    name = name+".gif";
	    for (int x = 0; x < gif_names.size(); x++) {
	        if(gif_names.elementAt(x).toString().equals("TopoGif/"+name)) {
	            return (Image)gif_images.elementAt(x);
	        }
        }
        gif_names.addElement("TopoGif/"+name); //uniquement pour les pas trouvé
	    System.out.println("reading "+name);
	    URL u = this.getCodeBase();
        // This two-argument call resolves to Applet.getImage(URL, String), not to this method.
        Image i =  this.getImage(u,"TopoGif/"+name);
        gif_images.addElement(i);
        return i;
	}    
    
  /**
   * Runs once when the applet starts: menus, then the layout and parameters, then the initial
   * load, then the listeners. The canvas and graph must exist before reloadObj, because
   * createObjects uses both. reloadObj also hides buttons, so they must already be built.
   */
  public void init() {
      String v;
      MenuItem mi;
      
      // The sizes allow rows up to index 10, which the parameter loop below fills.
      dropMenus = new String[12][5];
      linkMenus = new String[11][5];
      alignMenus = new String[11][5];
      
      gif_names = new Vector(10);
      gif_images = new Vector(10);
      
      popup = new PopupMenu("Details");
      linkPopup = new PopupMenu("Details");
      zoomPopup = new PopupMenu("Zoom");
      alignPopup = new PopupMenu("Align");
      
      mi = new MenuItem("Aligh Horizontal");
      mi.addActionListener(this);
      alignPopup.add(mi);

      mi = new MenuItem("Aligh Vertical");
      mi.addActionListener(this);
      alignPopup.add(mi);
      
      zoom = 0;
      selectedZoom = 0;
      scale = 1.0f;
      // Labels the zoom items "index: percent". If iconWidth[x] is half of FULL, the label is "x:
      // 50%". actionPerformed reads the first character back as the zoom index.
      for (int x = 0 ; x <=3 ; x++) {
          v = x + ": "+(int)(((float)Vertex.iconWidth[x]/Vertex.FULL) * 100) + "%";
          mi = new MenuItem(v);
          mi.addActionListener(this);
          zoomPopup.add(mi);
      }

      // For each i, ldrop<i> and adrop<i> are read first. The loop then stops at the first missing
      // drop<i>, so link and align entries after that gap are ignored too. Each value must split
      // into exactly four "|" fields, or it is only reported on the console.
      for (int i = 1; i <= 10; i++) {
          if (getParameter("ldrop" + i) != null) {
              Vector vec1 = parseData(getParameter("ldrop" + i), "|");
              if(vec1.size()==4) { //lbl 1,type 2,use 3,url 4
                  linkMenus[i][0] =  (String)vec1.elementAt(0);
                  linkMenus[i][1] =  (String)vec1.elementAt(1);
                  linkMenus[i][2] =  (String)vec1.elementAt(2);
                  linkMenus[i][3] =  (String)vec1.elementAt(3);
                  linkMenusCnt = i;
                  v = "              .";

                  mi = new MenuItem(v);
                  mi.addActionListener(this);
                  linkPopup.add(mi);
              } else {
                  System.out.println("missing args in " + getParameter("ldrop" + i));
              }
          }             
          if (getParameter("adrop" + i) != null) {
              Vector vec1 = parseData(getParameter("adrop" + i), "|");
              if(vec1.size()==4) { //lbl 1,type 2,use 3,url 4
                  alignMenus[i][0] =  (String)vec1.elementAt(0);
                  alignMenus[i][1] =  (String)vec1.elementAt(1);
                  alignMenus[i][2] =  (String)vec1.elementAt(2);
                  alignMenus[i][3] =  (String)vec1.elementAt(3);
                  alignMenusCnt = i;
                  v = (String)vec1.elementAt(0);

                  mi = new MenuItem(v);
                  mi.addActionListener(this);
                  alignPopup.add(mi);
              } else {
                  System.out.println("missing args in " + getParameter("adrop" + i));
              }
          }             




          if (getParameter("drop" + i) == null)
              break;
          Vector vec1 = parseData(getParameter("drop" + i), "|");
          if(vec1.size()==4) { //lbl 1,type 2,use 3,url 4
              dropMenus[i][0] =  (String)vec1.elementAt(0);
              dropMenus[i][1] =  (String)vec1.elementAt(1);
              dropMenus[i][2] =  (String)vec1.elementAt(2);
              dropMenus[i][3] =  (String)vec1.elementAt(3);
              dropMenusCnt = i;
              v = "             .";

              mi = new MenuItem(v);
              mi.addActionListener(this);
              popup.add(mi);
          } else {
              System.out.println("missing args in " + getParameter("drop" + i));
          }
      }
      
      scroll = new ScrollPane();
      scroll.setBackground(Color.white);
      // The scroll pane starts at the applet's current size, and the canvas inside it is the
      // larger fixed size set below.
      Dimension d = this.getSize();
      scroll.setSize(d.width,d.height);
      
      panel1 = new Panel();
      panel2 = new Panel();
      panel3 = new Panel();
      panel4 = new Panel();
      panel5 = new Panel();
      add(popup);
      add(linkPopup);
      add(zoomPopup);
      add(alignPopup);
      enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK);
      
      setLayout(new BorderLayout());
      setBackground( new Color(220,220,220) );
      
      // graph is the same object as canvas.graph, so later changes through either are seen by
      // both.
      CANVAS = canvas = new VCanvas(this);
      graph = canvas.graph;
      canvas.setSize(canvas_W,canvas_H);
      
      scroll.add(canvas);
      panel2.setLayout( new FlowLayout( FlowLayout.CENTER, 2, 2));
      panel3.setLayout( new FlowLayout( FlowLayout.CENTER, 2, 2));
      panel1.setLayout( new BorderLayout());
      panel4.setLayout( new BorderLayout());
      panel1.setBackground( new Color(204,204,255));
      panel2.setBackground( new Color(204,204,255));

      
  	  // The orientation parameter is used only when it is exactly one character, otherwise 'v' is
  	  // kept.
  	  orientation = 'v';
  	  if (getParameter("orientation") != null) {
  			String s1 = getParameter("orientation");
  			if (s1.length() == 1) orientation = s1.charAt(0);
  	  }
  	  if (getParameter("browser") != null)
  			browser = getParameter("browser");
  		else
  			browser = "window";
  	  
  	  graphicsButton = false;
  	  saveLayout = true;   //normal
  	  // saveLayout turns off only for the value "0", and graphicsButton turns on only for "1".
  	  if(getParameter("saveLayout") != null && getParameter("saveLayout").equals("0"))
  		saveLayout = false;
  	  if(getParameter("graphicsButton") != null && getParameter("graphicsButton").equals("1"))
  		graphicsButton = true;

  	  if (getParameter("saveURL") != null)
  			saveURL = getParameter("saveURL");
  	  
  	  cLayout = new Choice();
  	  cLayout.add("[Change]");
  	  cLayout.add("Default");
  	  cLayout.add("SE-Rack");
  
  	  bRead = new Button("Read");
  	  bRefresh = new Button("Start Monitor");
  	  bWrite = new Button("Save");
  	  bOrientation = new Button("Vertical  "); //on rajoute des espaces pour avoir A.L. au besoin
  	  if (orientation == 'h')
  		bOrientation.setLabel("Horizontal");
  	  bReset = new Button("Reset");
  	  bMove = new Button("Clear XY");
  	  bGif = new Button("Turn-On");
          
          bClear = new Button("Clear Info");
          
  
	  // The text areas are sized in columns from the applet width. A 700-pixel applet gives 0.45 *
	  // 700 / 7 = 45 columns.
	  int w1 = (int) (0.45 * this.size().width / 7);

          tfInfo = new TextArea("", 2, w1, TextArea.SCROLLBARS_HORIZONTAL_ONLY);   
          taInfo = new TextArea(3, w1);
          
          tfInfo.setBackground(Color.white);
          tfInfo.setForeground(Color.blue);
          taInfo.setText("[Right Click] enclosures for more information.\n\n");
          taInfo.setBackground(Color.white);
          taInfo.setFont(new Font("SansSerif", Font.PLAIN, 10));
          
  	  Color c1;
  	  // With browser "sun", buttons get white text. Several buttons are set back to black just
  	  // below.
  	  if (browser.equals("sun"))
  		c1 = Color.white;
  	  else
  		c1 = Color.black;
          
  	  bRead.setForeground(c1);
  	  bWrite.setForeground(c1);
  	  bOrientation.setForeground(c1);
  	  bReset.setForeground(c1);
  	  bGif.setForeground(c1);
  	  bMove.setForeground(c1);
          bClear.setForeground(c1);
          bRefresh.setForeground(c1);
          
  	  if (saveLayout) {
  		Label lo = new Label("XY Layout:", Label.RIGHT);
  		panel2.add(lo);
                bWrite.setForeground(Color.black);
                panel2.add(bWrite);
  	  }
  	  if (graphicsButton) {
  		Label lo = new Label("Graphics:", Label.RIGHT);
                bGif.setForeground(Color.black);
  		panel2.add(lo);
  		panel2.add(bGif);
  	  }
          bOrientation.setForeground(Color.black);

  	  
  	  Label lo = new Label("Layout:",Label.RIGHT);
          cLayout.setForeground(Color.black);
          panel2.add(lo);
          panel2.add(cLayout);
          
          lo = new Label("",Label.RIGHT);
          panel2.add(lo);
          panel2.add(bOrientation);
          
          panel4.add("North",panel2);
          panel3.add(bRead);
          panel3.add(bReset);
          panel3.add(bMove);
          panel3.add(bRefresh);
          panel3.add(bClear);
          panel4.add("South",panel3);
          
          if(getParameter("hideInfo")==null ||getParameter("hideInfo").equals("0"))
          panel1.add("North", tfInfo);
          if(getParameter("textArea")!=null)
          panel1.add("East", taInfo);
          
  	  
          panel1.add("West",panel4); //encadrement en bas a gauche qui incluus les boutons
          add("South",panel1);
	  add(scroll);
          showLinkHandle = 0;
          // A non-numeric showLinkHandle value throws out of init.
          if (getParameter("showLinkHandle") != null)
              showLinkHandle = Integer.parseInt(getParameter("showLinkHandle"));
          Selectable.selectedColor = java.awt.Color.blue;
          
          urlDetails = getParameter("urlDetails");
          // The zoom parameter must be 0 to 3, because it indexes iconWidth.
          if (getParameter("zoom") != null) {
              zoom = Integer.parseInt(getParameter("zoom"));
              scale = (float)Vertex.iconWidth[zoom] / Vertex.FULL;
          }
          
          if (getParameter("circle") != null) {
              circleDevice = getParameter("circle");
          }

          statusSumMode = boolParameter("StatusSumMode",false); 
          
          if (getParameter("urlRefresh") != null) {
              urlRefresh = getParameter("urlRefresh");
          } else {
              bRefresh.setVisible(false);
          }
          
          if (getParameter("timeRefresh") != null) {
              try {
                  timeRefresh = Integer.parseInt(getParameter("timeRefresh")); 
              } catch(Exception e) {
                  timeRefresh = 60000;
              }
          }
          // Loads objects before the url check below, so that check only hides buttons and does
          // not affect the load.
          reloadObj();


          // Without a url parameter, the buttons that reload or save from the server are hidden.
          if (getParameter("url") == null) {
              bRead.setVisible(false);
              bWrite.setVisible(false);
              bReset.setVisible(false);
              bMove.setVisible(false);
          }
          // Listeners are attached last, after the initial load and after all buttons and the
          // choice exist.
          SymItem lSymItem = new SymItem();
          bRead.addActionListener(lSymItem);
  	  bWrite.addActionListener(lSymItem);
  	  bOrientation.addActionListener(lSymItem);
  	  bReset.addActionListener(lSymItem);
  	  bGif.addActionListener(lSymItem);
  	  bMove.addActionListener(lSymItem);
          bClear.addActionListener(lSymItem);
          bRefresh.addActionListener(lSymItem);
          
          SymItem2 lSymItem2 = new SymItem2();
          cLayout.addItemListener(lSymItem2);
  }
  
  /**
   * Inline parameters object1, object2 and so on, up to object301, take precedence over url.
   * Reading stops at the first missing index, and Reset and Clear XY are hidden in this mode.
   */
  public void reloadObj() {
          Vector objs;
        
          if (getParameter("object1") != null) {
              objs = new Vector();
              bReset.setVisible(false);
              bMove.setVisible(false);
              for (int x0 = 0; x0 <= 300; x0++) {
                  if (getParameter("object" + (x0 + 1)) == null) {
                      break;
                  }
                  objs.addElement(getParameter("object" + (x0 + 1)));
              }
              createObjects(objs);
              return;
          }
          
          
  	  if (getParameter("url") != null) {
  	    String source =  getParameter("url");
  	    createObjects(loadFromUrl(source));
  	  }
  }

        public boolean shift(int mod) {
            return (mod & ActionEvent.SHIFT_MASK) != 0;
        }
        
        /**
         * For "javascript:" types, "$1" is replaced by "/?" plus the source: "javascript:go('$1')"
         * with "GET=x" gives "javascript:go('/?GET=x')". Without "$1", "('/?source')" is appended
         * as a call. Other types expand the URL and use the type as the target window, or
         * "altWindow" while Shift is held. A malformed URL leaves url null.
         */
        public void send_to_browser(ActionEvent e, String type, String source) {
            URL url = null;
            
            
            if (type.length() > 11 && type.substring(0,11).equals("javascript:")) {
                try {
                    //replace $1 by source
                    int x1 = type.indexOf("$1");   
                    String u1;
                    if (x1 > 0)
                        u1 = type.substring(0, x1) + "/?" + source + type.substring(x1 + 2);
                    else
                        u1 = type + "('/?" + source + "')";
                    System.out.println("JS=" + u1);
                    this.getAppletContext().showDocument(new URL(u1));
                    
                } catch (MalformedURLException ex) {
                    System.out.println("JS.error=" + ex);
                }
                return;
            }
            
            
            source = expandUrl(source);
            try {
                url = new URL(source);
            } catch (MalformedURLException e1) {
            }

            int mod = e.getModifiers();
            if (shift(mod)) type = "altWindow";
            this.getAppletContext().showDocument(url, type);
        }
        
  /**
   * Every menu action first stops the refresh monitor. The selection fields are then checked in a
   * fixed order, and the first one set handles the command and is cleared before the method
   * returns.
   */
  public void actionPerformed(ActionEvent e) {
      String command = e.getActionCommand();                
      URL url = null;
      this.stopTimer();
      String source;
      
      // The anchor is the position of selectedAlign. If any selected vertex has type 'g', no
      // vertices move. Instead, the labels of all selected vertices are joined as "a|b|", sent
      // with "&enc=" to the URL in align row 1, and opened in that row's target.
      if(selectedAlign != null) { 
          int x = selectedAlign.position.x;
          int y = selectedAlign.position.y;
          int grouping = 0; // on permet un regroupement de equipement
          int k;
          for(k=0; k<graph.vertices.size();k++) {
              Vertex v = (Vertex)graph.vertices.elementAt(k);
              if(v.selected && v.vertexType == 'g') {grouping = 1; break;}
          }
          
          if(grouping==1) {
              
              String list = "";
              for(k=0; k<graph.vertices.size();k++) {
                  Vertex v = (Vertex)graph.vertices.elementAt(k);
                  if(v.selected) {
                      list = list + v.label + "|";
                  }
              }
              String url0 = alignMenus[1][3];
              source = url0 + "&enc="+ list;
              source = expandUrl(source);  
              
              System.out.println(source);
              
              try {
                  url = new URL(source);
              } catch (MalformedURLException e1) {}
              
              String type = alignMenus[1][1];
              
              this.getAppletContext().showDocument(url, type);
              
          } else {
              
              // Horizontal copies the anchor's y to every selected vertex, and Vertical copies its
              // x.
              if(command.indexOf("Horiz")>=0 || command.indexOf("Verti")>=0) {
                  for(k=0; k<graph.vertices.size();k++) {
                      Vertex v = (Vertex)graph.vertices.elementAt(k);
                      if(v.selected) {
                          if(command.indexOf("Horiz")>=0) v.position.y = y;
                          else v.position.x = x;
                      }
                  }
                  canvas.repaintGraph();
              }
          }
          selectedAlign = null;           
          return;
      }
      
      
      if(selectedVertex != null) { // action on a device
          // A row matches when the command starts with that row's label, and every matching row
          // fires. The enc value is the vertex label, ':', and the text between the first ':' and
          // the first ')' of the command. So "Ports (slot:3)" on "sw01" gives "&enc=sw01:3".
          for(int x1=1; x1 <= dropMenusCnt ; x1++) {
              int l = dropMenus[x1][0].length();
              if(command.substring(0,l).equals(dropMenus[x1][0])) {
                  int ix2=command.indexOf(":");
                  int ix3=command.indexOf(")");
                  
                  String url0 = dropMenus[x1][3];
                  source = url0 + "&enc=" + selectedVertex.label + ":" +  command.substring(ix2+1,ix3);
                  String type = dropMenus[x1][1];
                  
                  // An 'r' in the use column rebuilds the graph from the reply, type "t" shows the
                  // reply text in the status line, and any other type opens the URL in the
                  // browser.
                  if (dropMenus[x1][2].indexOf("r") >= 0) {
                      createObjects(loadFromUrl(source));
                  } else {
                      if(type.equals("t"))saveInfo(this.readFromUrl(source)); else this.send_to_browser(e,type,source);
                  }
              }
          }
          selectedVertex = null;
          return;
      }
      if(selectedEdge != null) { // action on link
          for(int x1=1; x1 <= linkMenusCnt ; x1++) {
              int l = linkMenus[x1][0].length();
              if(command.equals(linkMenus[x1][0])) {
                  String url0 = linkMenus[x1][3];
                  int p1 = selectedEdge.startPos;
                  int p2 = selectedEdge.endPos;
                  // This reverses the port shift that createObjects made. An "ar07" end stored as
                  // port 4 is reported as port 3, and "sw" ends are reported unchanged.
                  if(INC_NODES.indexOf(selectedEdge.start.number.substring(0,2)) < 0) p1 = p1 - 1; //occupé par tag
                  if(INC_NODES.indexOf(selectedEdge.end.number.substring(0,2)) < 0) p2 = p2 - 1; //occupé par tag
                  
                  source = url0+"&link=" + selectedEdge.label3 + "&start=" + 
                  selectedEdge.start.label + ":" + p1 +
                  "&end=" + selectedEdge.end.label + ":" + p2;
                  
                  String type = linkMenus[x1][1];
                  if (linkMenus[x1][2].indexOf("r")>=0) {
                      createObjects(loadFromUrl(source));
                  } else {
                      if(type.equals("t"))saveInfo(this.readFromUrl(source)); else this.send_to_browser(e,type,source);
                  }
              }
          }
          
          selectedEdge = null;
          return;
      }
      
      if (selectedZoom > 0) {
          int lastz = zoom;
          // The first character of the item label is the zoom index, so "2: 75%" selects zoom 2.
          zoom = Integer.parseInt(command.substring(0,1));
          scale = (float)Vertex.iconWidth[zoom] / Vertex.FULL;
          if (zoom != lastz) {
              canvas.repaintGraph();
              try {
                  if(zoom == 3) {
                      scroll.setScrollPosition(0,0);
                  } else {
                      // The saved point is converted from the old scale to the new one, and half
                      // the viewport is subtracted to centre it. With point (400,300), old scale
                      // 0.5, new scale 1.0 and a 600x400 viewport, the scroll position is
                      // (500,400). Zoom 3 simply scrolls to the origin, and scroll errors are
                      // ignored.
                      float scale0 = (float)Vertex.iconWidth[lastz] / Vertex.FULL;                    
                      
                      Dimension d = scroll.getViewportSize();
                      int x = (int)(zoomPosition.x / scale0 * scale)-d.width/2;
                      int y = (int)(zoomPosition.y / scale0 * scale)-d.height/2;
                      
                      scroll.setScrollPosition(x,y);                    
                  }
              } catch (Exception e1) {}
              
          }
          selectedZoom = 0;
      }
      
  }
  
  /**
   * The done flag ensures that each vertex lands in at most one column per layout run.
   */
  void layoutAdd(Vertex found,Vector A) {
      if(!found.done) {
          A.addElement(found);
          found.done = true;
      }
  }

  /**
   * Item 0, "[Change]", only resets the done flags. Item 1 places hosts, switches and arrays in
   * columns from left to right, and item 2 places them in rows. Widths are divided by the new
   * scale so that positions are in unscaled canvas units.
   */
  void cLayout_ItemStateChanged(java.awt.event.ItemEvent event) {
      int array_x;
      Vector A;
      Vector V;
      Vector H;
      Vector S1;
      Vector S2;

      
      System.out.println("layout="+cLayout.getSelectedIndex());
      int width = getSize().width - 20;
      int height  = getSize().height;
      A = new Vector();
      V = new Vector();
      H = new Vector();
      S1 = new Vector();
      S2 = new Vector();
      
      int k;
      for(k=0; k<graph.vertices.size();k++) {
          Vertex v = (Vertex)graph.vertices.elementAt(k);
          v.done = false;
      }
      
      if(cLayout.getSelectedIndex() == 1) { //default
          zoom = 2;
          
          scale = (float)Vertex.iconWidth[zoom] / Vertex.FULL;
          width = (int)((double)width / scale);

          // Pass 1: each 'h' vertex and its unplaced 's' neighbours (S1) and 'a' neighbours (A).
          // Each findNode call skips vertices already marked done, so every loop ends once all
          // such neighbours are placed.
          for(k=0; k<graph.vertices.size();k++) {
              Vertex v = (Vertex)graph.vertices.elementAt(k);
              if(!v.done && v.vertexType =='h') {
                  
                  layoutAdd(v, H);
                  Vertex found = findNode(v,'s',false);
                  while(found != null) {
                      layoutAdd(found, S1);
                      found = findNode(v,'s',false);
                  }
                  found = findNode(v,'a',false);
                  while(found != null) {
                      layoutAdd(found, A);
                      found = findNode(v,'a',false);
                  }
              }
          }

          // Pass 2: a switch that still has no column goes to S2 if it touches an 'a' vertex,
          // which then goes to A. This is the first such neighbour only.
          for(k=0; k<graph.vertices.size();k++) {
              Vertex v = (Vertex)graph.vertices.elementAt(k);
              if(!v.done && v.category("switch")) {
                  
                  Vertex found ;
                  if((found = findNode(v,'a',true)) != null) {
                      layoutAdd(v, S2);
                      layoutAdd(found, A);
                  } else {
                      // The 'a' test here repeats the one that has just returned null, so this
                      // branch turns on whether the switch has an 'h' neighbour. It then collects
                      // the switch's unplaced 's' neighbours.
                      if(findNode(v,'a',true) != null || findNode(v,'h',true) != null) {
                          layoutAdd(v, S1);
                          found = findNode(v,'s',false);
                          
                          while(found != null) {
                              System.out.println("v="+v.label+ ", found="+found.label);
                              if(found.category("switch")) {
                                  layoutAdd(found, S2);
                              } else {
                                  layoutAdd(found, V);
                              }
                              found = findNode(v,'s',false);
                          } 
                          
                      } else {
                          layoutAdd(v, S2);
                      }
                  }
              }
          }
          
          
          // Pass 3: anything still unplaced goes to V if it is an 's' vertex of category "ve", to
          // S2 if it is any other 's' vertex, and to A otherwise.
          for(k=0; k<graph.vertices.size();k++) {
              Vertex v = (Vertex)graph.vertices.elementAt(k);
              if(!v.done) { 
                  if(v.vertexType == 's') {
                      if(v.category("ve")) V.addElement(v); else S2.addElement(v);
                      
                  } else if(v.vertexType!='h')A.addElement(v);
              }
          }
          
          // With a V column the width is split into sixths, otherwise into quarters. For width
          // 1200, the sixths give S1 at 180, V at 380, S2 at 580 and the array column at 780. The
          // quarters give 280, 580 and 880.
          if(V.size()>0) {

              layoutV(H,height, H.size(), 15,40,false);
              layoutV(S1,height, S1.size(), width/6 -20,40,false); 
              layoutV(V,height, V.size(), 2*width/6 -20,40,false);
              layoutV(S2,height, S2.size(), 3*width/6 -20,40,false);
              
              array_x = 4 * width/ 6 - 20;
          } else {

              layoutV(H,height, H.size(), 15,40, false);
              layoutV(S1,height, S1.size(), width/4 -20,40,false);
              layoutV(S2,height, S2.size(), 2*width/4-20,40,false);
              array_x = 3 * width/ 4 - 20;
          }
          
          int array_y = 20;
          // Arrays go down the height in equal steps, while x swings out by sin(f) * width / 7 for
          // f from 0 to nearly 3.1. With 4 arrays, sin(f) is roughly 0, 0.70, 1.0 and 0.73, which
          // forms a bow.
          int array_inc = A.size() > 0 ? height/A.size() : 0;
          int i;
          for(i=0;i < A.size();i++) {
              Vertex v = (Vertex)A.elementAt(i);
              double f = i * 3.1 /  A.size() ;
              int x = array_x + (int)(Math.sin(f)* width / 7);
              v.setPosition(x,array_y);
              array_y = array_y + array_inc;
          }
          
          orientation = 'v';
          bOrientation.setLabel("Vertical  ");
          canvas.repaintGraph();
          return;

      } //layout 1
      
      // SE-Rack puts each group in its own row at a fixed y: hosts at 15, plain switches at 120,
      // "ve" switches at 210, array-attached switches at 310 and arrays at 410.
      if(cLayout.getSelectedIndex() == 2) { //SE-Rack
          zoom = 1;
          
          scale = (float)Vertex.iconWidth[zoom] / Vertex.FULL;
          width = (int)((double)width / scale);
          
          for(k=0; k<graph.vertices.size();k++) {
              Vertex v = (Vertex)graph.vertices.elementAt(k);
              if(v.vertexType =='h') H.addElement(v);
              else if(v.vertexType =='a') A.addElement(v);
              else if(v.vertexType =='s') {
                  if(v.category("ve")) V.addElement(v);
                  else if(findNode(v,'a',true) != null)  S2.addElement(v);
                  else  S1.addElement(v);
              }
          }
          layout(H,width, H.size(), 15,40);
          layout(S1,width, S1.size(), 120,40);
          layout(V,width, V.size(), 210,40);
          layout(S2,width, S2.size(), 310,40);
          layout(A,width, A.size(), 410, 40);
          
          orientation = 'h';
          bOrientation.setLabel("Horizontal");
          canvas.repaintGraph();
          return;
      } //layout 2
  }

  //recherche le voisin de type alarm voulu SAUF si il a deja été assigné
  Vertex findNode(Vertex v, char type, boolean doneok)  {
      Edge ed;
      int j;
      // Scans the edges in graph order and returns the other end of the first edge that touches v
      // and whose other end has the wanted type. Unless doneok is true, that end must not be
      // marked done. Returns null if no edge qualifies.
      for(j=0;j<graph.edges.size();j++) {
          ed = (Edge)graph.edges.elementAt(j);
          

          if(ed.start == v && ed.end.vertexType == type && (doneok || !ed.end.done)) return ed.end;
          if(ed.end == v && ed.start.vertexType == type && (doneok || !ed.start.done)) return ed.start;
      }
      return null;
  }
  
  /**
   * Spacing is height / cnt with a minimum of 100, and the first vertex sits at inc / 2 - off.
   * Height 600 with 3 vertices gives y = 60, 260 and 460 when off is 40. Ordered mode places
   * vertices by name, but every call here passes false and keeps the order of the vector.
   */
  void layoutV(Vector V,int height, int cnt, int x, int off,boolean ordered) {
   if(cnt == 0) return;
      
      int inc = height / cnt;
      if(inc < 100 ) inc = 100;
      int y = inc/2 - off;
      Vertex v;
      String done = "";
      
      if(ordered) {
          while(true) {
              int next = findNext(V,done);
              if(next == -1) return;
              v = (Vertex)V.elementAt(next);
              done = done + "," + v.label; //mark as done
              v.setPosition(x,y);
              y = y + inc;
          }
      } else {
          int i = 0;
          while(i < V.size()) {
              v = (Vertex)V.elementAt(i); //source
              v.setPosition(x,y);
              y = y + inc;
              i++;
          }
      }
  }
   
  /**
   * Places vertices from left to right in name order, starting a new row 100 lower when x passes
   * width - 30. For width 1000 and 4 vertices, inc is 250 and x runs 85, 335, 585, 835. The next
   * step would reach 1085, so the following vertex wraps.
   */
  void layout(Vector V,int width, int cnt, int y, int off) {
      
      String done = "";
      Vertex v;
      
      if(cnt == 0) return;

      int inc = width / cnt;
      if(inc < 100 ) inc = 100;
      int x = inc/2 - off;
      
      int x0 = x;
      while(true) {
          int next = findNext(V,done);
          if(next == -1) return;
          v = (Vertex)V.elementAt(next);
          done = done + "," + v.label; //mark as done
          v.setPosition(x,y);
          x = x + inc;
          if(x > width-30) {
              y = y + 100; //nouvelle ligne
              x = x0;
          }
      }
  }
  
  /**
   * Returns the index of the vertex with the smallest name whose label is not yet in the done
   * list, or -1. Appending ',' and searching for ",label," avoids matches on a prefix of a label.
   * Only names that sort below "zzz" are ever chosen, and all vertices sharing a label count as
   * done once one of them is placed.
   */
  int findNext(Vector V,String done) {
      
      Vertex v;
      int i = 0;
      int first_i = -1;
      String first = "zzz";
      while(i < V.size()) {
          v = (Vertex)V.elementAt(i); //source
          if((done + ",").indexOf("," + v.label + ",") < 0 && v.name.compareTo(first)<0) {
              first = v.name;
              first_i = i;
          }
          i++;
          
      }
      return first_i;
  }

  /**
   * The button label serves as the on/off state. Starting creates a new thread running run.
   */
  void bRefreshActionEvent(ActionEvent event) {
      if(bRefresh.getLabel().equals("Start Monitor")){                 
          bRefresh.setLabel("Stop Monitor");
          timerOn = true;
          timer = new Thread(this);
          timer.start();
      }
      else    {
          bRefresh.setLabel("Start Monitor");
          timerOn = false;
          timer.stop();
          timer = null;
      }
  }
  
        /**
         * Clearing timer does not interrupt a sleep, so run leaves its loop only when it next
         * checks the condition.
         */
        public void stopTimer() {
            bRefresh.setLabel("Start Monitor");
            // stop refresh thread
            timer = null;
            timerOn = false;
            System.out.println("timer stopped");
        }
        
        /**
         * Any exception, including an interrupt during the sleep, ends the polling loop.
         */
        public void run() {
            while (timerOn && timer == Thread.currentThread()) {
                try {
                    System.out.println("refreshing" + urlRefresh);
                    updateObjectsStatus(loadFromUrl(urlRefresh));
                    canvas.repaintGraph();
                    Thread.sleep(timeRefresh);
                } catch(Exception e) {
                    System.out.println("thread error: " + e);
                    break;
                }
            }
        }
  
  /**
   * The save runs on the event thread, so the button is disabled and the wait cursor shown until
   * the server replies.
   */
  void bWrite_ActionEvent(ActionEvent event) {
      String source;
      
      bWrite.setEnabled(false); 
      //save changed XY values
      this.canvas.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      source = getParameter("url");
      saveToUrl(source);
      
      bWrite.setEnabled(true); 
      this.canvas.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  void bRead_ActionEvent(ActionEvent event) {
      System.out.println("read");
      String source;
      source = getParameter("url");
      
      bRead.setEnabled(false); 
      createObjects(loadFromUrl(source));
      bRead.setEnabled(true); 
      bRead.requestFocus();
  }
  
  /**
   * Asks the server for a layout with positions cleared by appending "&option=clear", then
   * rebuilds the graph from the reply.
   */
  void bMove_ActionEvent(ActionEvent event) {
      String source;
      source = getParameter("url");
      createObjects(loadFromUrl(source+"&option=clear"));
  }

  /**
   * Builds the reset URL by adding the character "0" directly to the end of the url parameter.
   */
  void bReset_ActionEvent(ActionEvent event) {
      System.out.println("reset");
      String source;
      source = getParameter("url") + "0";
      createObjects(loadFromUrl(source));
  }
  
  /**
   * gif_flag is the state. The label names the action that the next click will perform.
   */
  void bGif_ActionEvent(ActionEvent event) {
      
      if (gif_flag) {
  	bGif.setLabel("Turn-On");
  	gif_flag = false;
      }
      else {
  	bGif.setLabel("Turn-Off");
  	gif_flag = true;
      }
      canvas.repaintGraph();
  }
  
  void bOrientation_ActionEvent(ActionEvent event) {
      
      if (orientation == 'v') {
  	bOrientation.setLabel("Horizontal");
  	orientation = 'h';
      }
      else {
  	bOrientation.setLabel("Vertical  ");
  	orientation = 'v';
      }
      canvas.repaintGraph();
  }
  /**
   * Splits on every occurrence of del and keeps empty fields, so "a||b|" gives ["a", "", "b", ""]
   * and "" gives [""]. The index moves one character past each match, which suits the
   * single-character delimiters used throughout this class.
   */
  public static Vector parseData(String s, String del) {
    Vector v = new Vector(20);
    int k = 0;
    while (k <= s.length()) {
      int i = s.indexOf(del, k);
      if (i < 0) i = s.length();
      String s1 = s.substring(k, i);
      v.addElement(s1);
      k = i + 1;
    }
    return v;
  }
  /** Look for boolean parameter, with default value
   *
   */
  public boolean boolParameter(String s, boolean def) {
      boolean b;
      b = def;
      try {
          if (getParameter(s) != null) {
              String s2 = getParameter(s);
              if (s2.equalsIgnoreCase("false") || s2.equalsIgnoreCase("0")) {
                  b = false;
              } else {
                  b = true;
              }
          }
      } catch (Exception e) {
          b = def;
        }
        return b;
    }  
}
