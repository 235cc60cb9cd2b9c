/*
 * Models one device node on a topology canvas: its type letter, counts of ports and disks,
 * per-component status and info lists parsed from delimited strings, and its position in unscaled
 * canvas units. portOffset is the shared geometry engine. With i equal to 0 it returns the offset
 * of one port, or the overall port extents when no port matches, and with i above 0 it draws zoned
 * switch ports itself. paintVertex recomputes width, height and portSize from applet.zoom before
 * drawing, and inside() reuses those sizes to turn a click into a component code such as "e",
 * "dA3", "p5" or a letter of others. info() decodes codes of the same shapes from clickedComponent
 * into tooltip text. toC/toC2 emit pipe-delimited records, and custom serialization stores just
 * position, solid and loop.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The fields name, size, color and labelBounds and the calls moveLabel, validateLabelBounds,
 * getColor and getFont are used below without being declared here, so they come from Selectable.
 */
public class Vertex extends Selectable implements Serializable
{
  public VertexApplet applet;
  /**
   * max1 counts ports or controllers, max2 the first disk row and max3 the second row; status
   * holds -2 when its text was not numeric (see s2i); width, height and portSize are overwritten
   * on every paintVertex call.
   */
  public int loop=1, max1, max2,max3, height, width, status, portSize;
  /**
   * encInfo, portInfo, diskInfo and otherInfo are comma-separated lists indexed by component
   * number (read by getInfo); testInfo carries three comma-separated counts; zones encodes the
   * switch port layout parsed in portOffset.
   */
  public String encInfo,portInfo,diskInfo,otherInfo,testInfo,number,zones,ctrlNames;
  public char vertexType;
  public List portVertex;
  /**
   * Each element is a String: a single status code read by displayStatus, or "/"-separated
   * counters when maintained through mergePortStatus.
   */
  public Vector portStatus, diskStatus, otherStatus;
  /**
   * Each character of others names one auxiliary component, and longOthers holds "/"-separated
   * long names at the same indexes; prefix1 and prefix2 tag the two disk rows in component codes.
   */
  String code, Ecolor, gif, prefix1,prefix2,longPrefix1,longPrefix2,others,longOthers;
  public Point position, lastPosition;
  public boolean solid, done;
  public char orientation, org_orientation;
  public String clickedComponent,label,label2,label3;
  public static int FULL=60,DISK=10;
  /**
   * These three arrays are indexed by applet.zoom, so zoom must stay in 0..3; iconWidth[0] is also
   * the reference width when scaling gif images.
   */
  public static int iconWidth[] = new int[] {FULL,50,40,30};
  int iconPort[] = new int[] {9,8,6,5};
  int iconHeight[] = new int[] {90,75,60,45};

  /**
   * The type argument is not read; this builds a bare vertex at the origin with a solid icon and a
   * placed label.
   */
  Vertex(int type)
  {
    solid=true;
    position=new Point(0,0); lastPosition=new Point(0, 0);
    defaultLabel();
  }

  Vertex(VertexApplet applet0,
         String t,String c,String clr,String g,
         String p1,String p2,String l1,String l2,
         String os,String ls,
         int s1,int s2,int s3,int i,int j,char orientationC,
         String nm,
         String s,String ps,String ds,String os2,
         String ei,String pi,String di,String oi,String tsti,String zones,
         String name,String lab,String lab2,String lab3,
        String cns
         )
  {
    applet=applet0;
    // Drops the last four characters of g when it is longer than four, so "disk.gif" becomes
    // "disk"; anything of four characters or fewer gives an empty name.
    gif ="";if (g.length()>4) gif=g.substring(0,g.length()-4);
    // t must be non-empty, since its first character becomes the type letter that selects every
    // drawing and hit-test branch.
    vertexType=t.charAt(0);
    code=c; Ecolor=clr;
    prefix1=p1;
    prefix2=p2;
    longPrefix1=l1;
    longPrefix2=l2;
    others=os;longOthers=ls;
    max1=s1;max2=s2;max3=s3;
    org_orientation=orientationC;
    // The computed value is replaced on the next line, and paintVertex reassigns orientation from
    // applet.orientation on every paint anyway.
    orientation=  (applet.orientation=='h')?'h':'v';
    orientation='v';//keep all devices in the same orientation
    number=nm;
    ctrlNames=cns;
    status=s2i(s);
    this.name=name; this.label=lab; this.label2=lab2;this.label3=lab3;
    // All three status lists come from the same comma parser, so component n's status sits at
    // index n.
    portStatus=iValues(ps,",");
    diskStatus=iValues(ds,",");
    otherStatus=iValues(os2,",");
    encInfo=ei;portInfo=pi;diskInfo=di;otherInfo=oi;testInfo=tsti;
    this.zones=zones;
    // portVertex maps a port number to the neighbour vertex stored by addOutEdge; portOffset reads
    // it to decide which side a port faces.
    portVertex = new List(10,10);
    solid=true;
    position=new Point(i, j);
    lastPosition=new Point(0, 0);
    defaultLabel();
  }

  /**
   * Returns -2 for null or non-numeric text, for example "abc" gives -2 while "3" gives 3, and -2
   * matches no status colour in paintVertex or displayStatus.
   */
  public int s2i(String s){int i=-2;try{i=Integer.parseInt(s);}catch (Exception ie){i=-2;} return i;}

  public void setPosition(int x, int y){position = new Point(x, y);}

  /**
   * Zeroing lastPosition makes the next paintXOR skip its erase step, because it only redraws the
   * old rectangle when lastPosition.x is above 0.
   */
  public void reset(){ lastPosition.y=lastPosition.x=0;}
  /**
   * Replaces every status list with freshly parsed vectors instead of merging; use mergePortStatus
   * to accumulate counters.
   */
  public void changeStatus(String s,String ps,String ds,String os,String ei,String pi,String di,String oi)
  {
    status=s2i(s); portStatus=iValues(ps,","); diskStatus=iValues(ds,","); otherStatus=iValues(os,",");
    encInfo=ei; portInfo=pi; diskInfo=di; otherInfo=oi;
  }
  /**
   * With sum true, adds "/"-separated counters element by element; e.g. portSt ["1/2","5"] and
   * newInfo "3/1,2/4,7" become ["4/3","7/4","7"]. With sum false the vector is refilled.
   */
  public void mergePortStatus(Vector portSt,String newInfo,boolean sum)
  {
    if (sum)
    {
      Vector v1=iValues(newInfo,",");
      int max=v1.size();
      for (int x=0; x<max;x++)
      {
        if (x < portSt.size())
        {
          // An old counter that is not numeric makes Integer.parseInt throw out of the method,
          // because only the new counter's parse is guarded.
          Vector v2=iValues((String)portSt.elementAt(x),"/");
          Vector newCnt=iValues((String)v1.elementAt(x),"/");
          String result="";
          // This local max2 shadows the field of the same name and only spans the longer of the
          // two counter lists.
          int max2=(v2.size()>newCnt.size())?v2.size():newCnt.size();
          for (int y=0; y<max2;y++)
          {
              int old=(y >= v2.size())?0:Integer.parseInt((String)v2.elementAt(y));
              int sum2=old;
              // A missing or non-numeric new counter leaves the old value unchanged, so a shorter
              // update such as "4" against "1/2" gives "5/2".
              try{sum2=old+Integer.parseInt((String)newCnt.elementAt(y));}catch(Exception e2){}
              if (result.equals(""))
                result=String.valueOf(sum2);
              else
                result+="/"+sum2;
          }
          portSt.setElementAt(result,x);
        }
        else
          portSt.addElement(v1.elementAt(x));
      }
    }else
    {
      // The vector is emptied and refilled in place so a caller holding this same Vector, such as
      // portStatus, sees the new values.
      portSt.removeAllElements(); portSt.addAll(iValues(newInfo,","));
    }
  }

  public void clearStatus(){status=0;}

  /**
   * Keeps the number of counters but zeroes each one, e.g. "3/5/1" becomes "0/0/0"; a port index
   * past the vector's end throws from elementAt.
   */
  public void clearPortStatus(int port)
  {
    Vector v2=iValues((String)portStatus.elementAt(port),"/");
    String result="";
    for (int y=0; y<v2.size();y++)
    {
        if (result.equals(""))
          result="0";
        else
          result+="/0";
    }
    portStatus.setElementAt(result,port);
  }


   public void clearDiskStatus(int disk)
   {
     Vector v2=iValues((String)diskStatus.elementAt(disk),"/");
     String result="";
     for (int y=0; y<v2.size();y++)
       {
           if (result.equals(""))
             result="0";
           else
             result+="/0";
       }
       diskStatus.setElementAt(result,disk);
   }

  /**
   * Builds tooltip text from label, name and the component named in clickedComponent; any parse or
   * index failure is logged through applet.saveInfo and leaves info empty.
   */
  public String info()
  {
    String info="";
    int ix=label.indexOf(":") ;
    String type="s";
    // For label "sw:core1" the type is "sw" and label1 "core1"; without a colon ix is -1, label1
    // is the whole label and type stays "s", as it also does when the colon is first.
    String label1=label.substring(ix+1);
    if (ix > 0) type=label.substring(0, ix);
    String label0=type+": "+name;
    // With name "edge2" and label "sw:core1" this gives "sw: edge2 [core1] "; the bracket is left
    // out when name equals label1.
    if (!name.equals(label1))
      label0+=" ["+label1+"] ";
    // clickedComponent must be non-empty here, since this charAt(0) runs before the try block.
    char c=clickedComponent.charAt(0);
    try{
    if (c=='e') info=label0+" "+encInfo;
    else if (c=='d')
    {
      String c2=clickedComponent.substring(1);
      int disk;
      int l1=prefix1.length(),l2=prefix2.length();
      // Maps a disk code to its index in diskInfo/diskStatus: prefix2 disks follow the max2
      // first-row disks. With prefix1 "a", prefix2 "b" and max2 8, "db3" gives 3+8=11; an empty
      // prefix1 matches every code.
      if (c2.substring(0,l1).equals(prefix1))
        disk=Integer.parseInt(c2.substring(l1));
      else if (c2.substring(0,l2).equals(prefix2))
        disk=Integer.parseInt(c2.substring(l2))+max2;
      else
        disk=Integer.parseInt(c2.substring(1));
      info=label0+" [disk-"+clickedComponent.substring(1)+"]\n"+getInfo(diskInfo, disk, diskStatus);
    }
    else if (c=='p' || c=='h' || c=='s')
    {
      // Port codes from 's' (storage controllers, numbered from 1 in inside) are shifted to a
      // zero-based index, while 'p' and 'h' numbers are used as they are.
      int port=Integer.parseInt(clickedComponent.substring(1));
      String name;
      if (c=='h') name="port-"; //hba
      else if (c=='s'){ name="port-"; port--;}
      else name="port-";
      info=label0+" ["+name+clickedComponent.substring(1)+"]\n"+getInfo(portInfo, port, portStatus);
    }
    else
    {
      // A letter absent from others gives xx -1, and elementAt(-1) then throws into the catch, so
      // info stays empty.
      int xx=others.indexOf(c); String tx=String.valueOf(c);
      Vector v1=iValues(longOthers,"/");
      if (v1.size() > xx) tx=(String)v1.elementAt(xx);
      info=label0+" ["+tx+"]\n"+getInfo(otherInfo, xx, otherStatus);
    }
    }catch (Exception e){applet.saveInfo("Error in Vertex.info:"+e);}
    // The monitor note is appended even when an error left info empty.
    if (label3.length() >0)
      info+=" [monitored by "+label3+"]";
    return info;
  }


  /**
   * Decodes clickedComponent with the same branches as info(), building a local description
   * string.
   */
  public void clearComp(String s)
  {
    String info="";
    String c1=clickedComponent.substring(0,1);
    try{
    if (c1.equals("e")) //enclosure
      info=label+" "+encInfo;
    else if (c1.equals("d"))
    {
      // Only the single character after 'd' is compared with the prefixes, so this branch matches
      // prefix codes only when the prefixes are one letter long.
      String c2=clickedComponent.substring(1,2);
      int disk;
      if(c2.equals(prefix1))
          disk=Integer.parseInt(clickedComponent.substring(2));
        else if(c2.equals(prefix2))
          disk=Integer.parseInt(clickedComponent.substring(2))+max2;
        else
          disk=Integer.parseInt(clickedComponent.substring(1));
      info=label+" disk-"+clickedComponent.substring(1)+" "+getInfo(diskInfo, disk, diskStatus);
    }
    else if (c1.equals("p") || c1.equals("h") || c1.equals("s"))
    {
      int port=Integer.parseInt(clickedComponent.substring(1));
      String name;
      if (c1.equals("h")) name="hba-"; //hba
      else if (c1.equals("s")){ name="port-"; port--;}
      else name="port-";
      info=label+" "+name+clickedComponent.substring(1)+" "+getInfo(portInfo, port, portStatus);
    }
    }catch (Exception e){applet.saveInfo("Error in Vertex.info:"+e);}
  }



  /**
   * Returns field number port of the comma list info, e.g. "ok,fail,ok" with port 1 gives "fail";
   * an index past the end gives "".
   */
  public String getInfo(String info,int port,Vector v1)
  {
    String out="";
    Vector v=iValues(info,",");
    if (v.size() > port)
      out=(String)v.elementAt(port);
     return out;
  }

  /**
   * Draws one port square at offset (x,y) inside the vertex at (i,j), fills it from portStatus,
   * and adds its number only at zoom below 2 without gif images.
   */
  public void drawPort(int p,int x,int y,int i,int j, int w, Graphics g,Color edgeColor,Vector portStatus,FontMetrics fm)
  {
      g.drawRect(i+x,j+y,portSize,portSize);
    displayStatus(edgeColor,portStatus,g,p,i+x,j+y,portSize,portSize);
    if (applet.zoom < 2 && !applet.gif_flag)
    {

      if (orientation=='h')
        {  int of=1;
          // Two-digit numbers start one pixel further left so they stay centred over the square.
          if (p > 9) of=-1;//reposition for two digit numbers to line up properly
          // In horizontal layout y 0 is the top edge, so the number goes below the square;
          // otherwise it is drawn above the square.
          if (y == 0)
             g.drawString(String.valueOf(p), i + x+of, j + y+(portSize*2) );
          else
             g.drawString(String.valueOf(p), i + x+of, j + y );
        }
        else
        {
            // In vertical layout x 0 is the left column, so the number goes to the right of the
            // square; otherwise it is right-aligned to the square's left using the font width.
            if (x == 0)
                g.drawString(String.valueOf(p), i + x+portSize + 1, j + y+portSize  );
            else
                g.drawString(String.valueOf(p), i + x - fm.stringWidth(String.valueOf(p)) - 1, j + y+portSize  );
      }
    }
  }

  /**
   * Returns the offset of port pos inside the vertex, or (-1, highest port number, vertical
   * extent) when no port matches. For type 's' with i above 0 it draws every port instead of
   * returning early; i 0 means lookup only.
   */
  public Point3 portOffset(int pos,int i,int j, int w, Graphics g,Color edgeColor,Vector portStatus0,FontMetrics fm)
   {
     int offsetMax=0,portMax=2;
     if (vertexType=='g') return new Point3((width-portSize)/2,(height-portSize)/2,portSize);
     if (vertexType=='u') return new Point3(portSize,portSize, portSize);
     else if (vertexType=='a')
     {
       int x=0;
       // Controllers 1 and 2 stack upward from the bottom in the first column and 3 and 4 reuse
       // those rows one square to the right; e.g. height 60 and portSize 9 put pos 1 at y 39, pos
       // 2 at y 29 and pos 3 at (9,39).
       int pos2=pos;if (pos2 > 2) pos2=pos2-2;
       int y=height-portSize-2-(pos2*(portSize+1));
       if (pos > 2)
         x+=portSize;
       return new Point3(x,y, portSize);
     }
     else if (vertexType=='x') return new Point3(5,5,5);
     else if (vertexType=='h')
     {
       int posx=0,posy=2;
       // Walks ports 0..max1 and reads the portStatus field, not the parameter; a port whose
       // status starts with '-' takes no row, while missing entries default to 'X' and still take
       // one.
       for (int x=0; x<=max1;x++)
       {
           posx = width-portSize;
         char status='X';
         if (x < portStatus.size())
         {
           String s=(String)portStatus.elementAt(x);
           if (s.length() >= 1) status=s.charAt(0);
         }
           if (status != '-')
           {
        	  Vertex v2=null;

        	  if (pos==x)
        	  {
        		  if (x < portVertex.size()) v2=(Vertex)portVertex.elementAt(x);
                  if (v2 != null)
                  {
                    // A port normally sits on the right edge, but moves to x 0 when its connected
                    // vertex lies to the left, so links do not cross the icon.
                    if (v2.position.x < position.x) posx=0;
                  }
        	  		   return new Point3(posx,posy, portSize);
        	  }
        	  posy+=portSize;
          }
       }
       // No match returns x -1 with posy equal to the stacked height of all visible ports, which
       // paintVertex uses to size 'h' devices.
       return new Point3(-1,posy, portSize);
     }
     else if (vertexType=='s')
     {
         int d1=0, d2=0;
         String plist=",";
         // zones must be non-empty here, since the first character picks one of three formats: "Z"
         // groups, "left:right" groups, or "p-q-r" groups separated by "/".
         Vector z=iValues(zones,"/");
         // In "Z" format each group lists ports joined by "-" and each port faces the side of its
         // connected vertex; left and right rows are counted separately and o adds a 3-pixel gap
         // per group.
         if (zones.substring(0, 1).equals("Z"))
         {
           int lefty=1,righty=1,o=3;
           z=iValues(zones.substring(1),"/");
          for (int x=0; x<z.size();x++)
          {
            Vector vzone=iValues((String)z.elementAt(x),"-");

            for (int y=0; y<vzone.size();y++)
            {
              String s1=(String)vzone.elementAt(y);
              if (s1.equals("")) break;
              int p1=Integer.parseInt(s1);
          	   Vertex v2=null;
          	   if (p1 < portVertex.size()) v2=(Vertex)portVertex.elementAt(p1);

                int posx, posy;
                if (orientation=='h')
                {
                    if (v2 != null)
                    {
                      // In horizontal layout a neighbour below puts the port on the bottom edge
                      // and counts it with lefty; any other case uses the top edge and righty.
                      if (v2.position.y > position.y) { posy=height-portSize; posx=(lefty-1)*portSize+o; lefty++;}
                      else { posy=0; posx=(righty-1)*portSize+o; righty++;}
                    }else  {posy=0; posx=(righty-1)*portSize+o; righty++;}
                 }else
                 {
                  if (v2 != null)
                  {
                      // In vertical layout a neighbour to the right puts the port on the right
                      // edge; otherwise, including no neighbour, it goes on the left edge.
                      if (v2.position.x > position.x) { posx=width-portSize; posy=(righty-1)*portSize+o; righty++;}
                      else { posx=0; posy=(lefty-1)*portSize+o; lefty++;}
                   }else  {posx=0; posy=(lefty-1)*portSize+o; lefty++;}
                 }

                   if (p1 > portMax) portMax=p1;
                // i above 0 means draw mode, so every port is painted and the loop keeps going; in
                // lookup mode a match returns at once.
                if (i > 0)
                   drawPort(p1,posx,posy,i,j,w,g,edgeColor,portStatus,fm);
                else if (pos==p1) return new Point3(posx,posy, portSize);
              }
             // Both row counters jump to the taller column so the next group starts below
             // everything placed so far.
             righty=lefty=Math.max(righty,lefty);
             if (lefty > offsetMax) offsetMax=lefty;
             o+=3;
             // A separator line between groups is drawn only in draw mode and not over gif images.
             if (i > 0 && !applet.gif_flag)
             {
            	 if (orientation=='h')
            	 {
                int xx=i+(lefty-1)*portSize+o;
                g.drawLine(xx-1, j+portSize+2, xx-1, j+height-portSize-2);
            	 }
            	 else
            	 {
                 int yy=j+(lefty-1)*portSize+o;
                 g.drawLine(i+portSize+2, yy-1, i+w-portSize-2, yy-1);
            	 }
             }
           }
           // Converts the row count into pixels, e.g. 4 rows, portSize 9 and two groups (o 9) give
           // 3*9+9=36.
           offsetMax=(offsetMax-1)*portSize+o;
         }
         else if (zones.indexOf(":") >= 0)
          {
           // In ":" format each group is "left-ports:right-ports"; left ports sit at x 0 and right
           // ports at width-portSize, each side counting its own rows.
           int lefty=1,righty=1,o=3;
           for (int x=0; x<z.size();x++)
          {
            String xx=(String)z.elementAt(x);
            Vector vp=iValues(xx,":");
            Vector vleft=iValues((String)vp.elementAt(0),"-");
            Vector vright=iValues((String)vp.elementAt(1),"-");
            int y;
            for (y=0; y<vleft.size();y++)
            {
                String s1=(String)vleft.elementAt(y);
                if (s1.equals("")) break;
                int p1=Integer.parseInt(s1);
                if (i > 0)
                  drawPort(p1,0,((lefty-1)*portSize)+o,i,j,w,g,edgeColor,portStatus,fm);
                else if (pos==p1) return new Point3(0,((lefty-1)*portSize)+o, portSize);
                if (p1 > portMax) portMax=p1;
              lefty++;
            }
            for (y=0; y<vright.size();y++)
            {
                String s1=(String)vright.elementAt(y);
                if (s1.equals("")) break;
                int p1=Integer.parseInt(s1);
                if (i > 0)
                  drawPort(p1,width-portSize,(((righty-1)*portSize)+o),i,j,w,g,edgeColor,portStatus,fm);
                else if (pos==p1) return new Point3(width-portSize,(((righty-1)*portSize)+o), portSize);
                if (p1 > portMax) portMax=p1;
              righty++;
            }
            // Both sides continue from the deeper column so groups do not overlap.
            if (righty > lefty) lefty=righty;
             if (lefty > offsetMax) offsetMax=lefty;
             o+=3;
             if (i > 0)
             {
               int yy=j+(lefty-1)*portSize+o;
               g.drawLine(i+portSize+2, yy-1, i+w-portSize-2, yy-1);
             }
           }
           offsetMax=(offsetMax-1)*portSize+o;
        }
        else
        {

        // In the last format each group "p-q-r" puts p on the left at row d1, and q, r on the
        // right, where a port already seen in plist reuses its row.
        for (int x=0; x<z.size();x++)
        {
          String xx=(String)z.elementAt(x);
          Vector vp=iValues(xx,"-");
          if (vp.size() >= 2)
          {
           d1++;
           int y0=(d1-1)*portSize+3;
           if (y0 > offsetMax) offsetMax=y0;

           int p1=Integer.parseInt((String)vp.elementAt(0));
            if (p1 > portMax) portMax=p1;
        	   if (pos==p1) return new Point3(0,y0, portSize);
         
           for (int y=1; y<vp.size();y++)
           {
             String c0=(String)vp.elementAt(y);
             // plist holds ",q,r," of right-side ports already seen; e.g. zones "1-5/2-5-6" puts 5
             // in right row 1 twice and 6 in row 2, with port 2 in left row 2.
             if (plist.indexOf(","+c0+",") < 0) d2++;
             plist+=(c0+",");
           y0=(d2-1)*portSize+3;
           if (y0 > offsetMax) offsetMax=y0;
           int pos1=0;  
           try{  
             	   // A non-numeric right-side entry leaves pos1 0, so it is counted for rows but
             	   // matches only pos 0.
             	   pos1=Integer.parseInt((String)vp.elementAt(y));
             	   if (pos1 > portMax) portMax=pos1;
        	   }catch (Exception e){}
        	   if (pos==pos1) return new Point3(width-portSize,y0, portSize);
           }
          }
        }
       }
     }
    // Callers read y as the highest port number and the third component as the vertical extent; in
    // this last format the extent is already a pixel y value.
    return new Point3(-1,portMax,offsetMax);
  }


  public final void addOutEdge(int pos,Vertex v)
  {
     // Stores v as the neighbour on port pos; portOffset consults it to choose the side for that
     // port.
     portVertex.setElementAt(v,pos);
  }


  /**
   * Switches between the full icon and the small circle form and repositions the label for the new
   * shape.
   */
  public final void alter()
  {
    solid = !solid;
    defaultLabel();
  }

  /**
   * A solid vertex puts its label 2 units above position; otherwise the label is first measured,
   * then centred on the point. E.g. bounds 21 by 11 shift it 9 left and 4 down.
   */
  public final void defaultLabel()
  {
    int i=position.x;
    int j=position.y;
    if(solid)
    {
    moveLabel(i,j-2);
    }else
    {
    moveLabel(i, j);
    validateLabelBounds();
    if(labelBounds.width > 2)
    {
      i-=(labelBounds.width-1)/2 - 1;
      j+=(labelBounds.height-1)/2 - 1;
      moveLabel(i, j);
    }
    }
  }

  /**
   * Euclidean distance in unscaled canvas units, so callers must pass model coordinates, not
   * screen pixels.
   */
  public final double distance(double i, double j)
  {
    double dx = i - position.x;
    double dy = j - position.y;
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Hit-tests screen point (x,y) and returns a component code, "e" for the enclosure, or null when
   * outside. It uses width, height and portSize from the last paintVertex and allows 10*scale
   * pixels below the icon.
   */
  public String inside(int x, int y)
  {
    int i = (int)(position.x * applet.scale);
    int j = (int)(position.y * applet.scale);
    if(x >= i && x <=i+width+0)
    {
      if (y < j || y > j+height+10 * applet.scale) return null;
      if (vertexType=='g') return "p1";
      else if (vertexType=='a')
      {
        // Auxiliary letters sit centred in a strip along the bottom edge, spaced portSize+1 apart,
        // matching what others() draws.
        int start=width/2-(others.length()*(portSize+1))/2;
        for (int x1=0;x1 < others.length();x1++)
        {
          int posx=i+start;
          if (x >= posx && x <=posx+portSize && y > j+height-portSize && y < j+height)
          {
            return others.substring(x1,x1+1);
          }
          start+=(portSize+1);
        }
        for (int x1=1;x1<=max1;x1++)
        {
          Point3 p=portOffset(x1,0,0,0,  null,null,null,null);
          if (x >= i+p.x && x <=i+p.x+portSize)
          {
            if (y >= j+p.y && y <=j+p.y+portSize) return "s"+String.valueOf(x1);
          }
          // With more than two port status entries a second square sits beside each controller,
          // which maps to code s(x1+2) as in paintVertex.
          if (portStatus.size() > 2)
            if ( x >= i+p.x+portSize && x <=i+p.x+portSize+portSize)
            {
              if (y >= j+p.y && y <=j+p.y+portSize) return "s"+String.valueOf(x1+2);
            }
        }

        // First-row disks sit one square below the top, and second-row disks (max3 above 0) sit at
        // the top, giving codes like "dA0" and "dB0".
        for (int y1=0;y1<max2;y1++)
        {
          int posx=i+y1*(portSize);
          if (x >= posx && x <= posx+portSize)
          {
            if (y >= j+portSize && y <=j+portSize+portSize) return "d"+prefix1+""+y1;
          }
        }
        if (max3 > 0)
        {
          for (int y1=0;y1<max3;y1++)
          {

            int posx=i+y1*(portSize);
            if (x >= posx && x <= posx+portSize)
            {
              if (y >= j &&y <=j+portSize) return "d"+prefix2+""+y1;

            }
          }
          return "e";
        }return "e";
      }
      else if (vertexType=='x')
      {
    	    Point3 p=portOffset(0,0,0,0,null,null,null,null);
            if (x >= i+p.x && x <=i+p.x+portSize)
            {
              if (y >= j+p.y && y <=j+p.y+portSize) return "x0";
            }
      }
      else if (vertexType=='h')
      {

          for (int x1=0; x1<max1;x1++)
          {
        	  // Ports are numbered from 0 here, matching portOffset's 'h' loop, and each port's
        	  // offset comes from that same layout.
        	  Point3 p=portOffset(x1,0,0,0,  null,null,portStatus,null);

              if (x >= i+p.x && x <=i+p.x+portSize)
              {
                if (y >= j+p.y && y <=j+p.y+portSize) return "h"+String.valueOf(x1);
              }
          }
          int start=width/2-(others.length()*(portSize+1))/2;

          for (int x1=0;x1 < others.length();x1++)
          {
            int posx=i+start;
            if (x >= posx && x <=posx+portSize && y > j+height-portSize && y < j+height)
            {
              return others.substring(x1,x1+1);
            }
            start+=(portSize+1);
          }
      }
      else if (vertexType=='s')
      {
        if (orientation=='h')
        {
          // In horizontal layout the auxiliary letters run down the right edge instead of along
          // the bottom.
          int posy=height/2-(others.length()*(portSize+1))/2;

          for (int x1=0;x1 < others.length();x1++)
          {
            if (y >= j+posy && y <=j+posy+portSize && x > i+width-portSize && x < i+width)
            {
              return others.substring(x1,x1+1);
            }
            posy+=(portSize+1);
          }
        }else
        {
          int posx=width/2-(others.length()*(portSize+1))/2;

          for (int x1=0;x1 < others.length();x1++)
          {
        	if (x >= i+posx && x <=i+posx+portSize)
            {
              if (y > j+height-portSize && y < j+height)
                return others.substring(x1,x1+1);
            }
            posx+=(portSize+1);
          }
        }
        // Tries port numbers 1 through 2*max2, skipping any that portOffset reports as absent with
        // x -1.
        for (int i1 = 1; i1 <= max2+max2; i1++)
        {
          Point3 p=portOffset(i1,0,0,0,  null,null,null,null);
          if (p.x != -1)
        	  if (x >= i+p.x && x <=i+p.x+portSize)
        	  {
        		  if (y >= j+p.y && y <=j+p.y+portSize)  return "p"+String.valueOf(i1);
        	  }
        }
      }
      return "e"; //enclosure
    }return null;
  }



  /**
   * Converts a screen point to model units by dividing by scale, then clamps x to [5, width-40]
   * and y to [10, height-50]. E.g. scale 2 and x 6 give 3, raised to 5. The upper clamps run last,
   * so they win on a tiny canvas.
   */
  public final void calcPosition(int x, int y)
  {
    Dimension canvasSize = applet.CANVAS.getSize();
    position.x = (int)(x/applet.scale);
    position.y = (int)(y/applet.scale);
    if(position.x < 5)
      position.x = 5;
    if(position.x + 40 > canvasSize.width)
      position.x = canvasSize.width - 40;
    if(position.y < 10)
      position.y = 10;
    if(position.y + 50 > canvasSize.height)
      position.y = canvasSize.height - 50;
  }

  /**
   * Draws a drag outline in XOR mode: drawing the previous rectangle again erases it, since XOR
   * twice restores the pixels. lastPosition keeps screen coordinates for the next call.
   */
  public final void paintXOR(Graphics g, int x, int y)
  {
    calcPosition(x, y);
    g.setXORMode(Color.gray);
    int i = (int)(position.x * applet.scale);
    int j = (int)(position.y * applet.scale);
    g.drawRect(i, j, width, height);
    if(lastPosition.x > 0)g.drawRect(lastPosition.x, lastPosition.y, width, height);
    lastPosition.x = i;
    lastPosition.y = j;
    g.setPaintMode();
  }

  public final void move(int i, int j)
  {
    calcPosition(i, j);

    defaultLabel();
  }

  /**
   * Shifts the model position without calling defaultLabel, so the label stays where it was until
   * the next move or alter.
   */
  public final void moveRelative(int dx, int dy)
  {
    position.x+=dx; position.y+=dy;
  }

  public final void paint(Graphics g)
  {
	  paintVertex(g);
  }

  /**
   * Sizes the icon for the current zoom and type, then draws the status frame, body, ports, disks,
   * auxiliary boxes, test badge and labels; a size of 0 or less draws nothing.
   */
  public final void paintVertex(Graphics g)
  {
    if ( size <= 0) return;
    int portMax=2;
    Image im=null;
    int i = (int)(position.x * applet.scale);
    int j = (int)(position.y * applet.scale);
    int k = 2 * size + 2;
    // orientation is refreshed from the applet on every paint, so set_wh and portOffset below use
    // the current layout.
    orientation= (applet.orientation=='h')?'h':'v';
    if (vertexType=='h')
   	{
   		width = (int)(iconWidth[applet.zoom] * 0.8 );
   		portSize=iconPort[applet.zoom];
    	// Port 10000 matches no port, so portOffset returns the stacked port height in y.
    	Point3 p1=portOffset(10000,0,0,0,  null,null,portStatus,null);
    	height=p1.y+portSize;
    	// Enforces a minimum height of 1.5 times the width; e.g. at zoom 0 width 48 and a port
    	// span of 39 give height 72.
    	if (height < width) height=width+width/2;
        if (applet.gif_flag)
        {
            im = applet.getImage(gif);
            // Scales the image's natural width by iconWidth[zoom]/iconWidth[0]; e.g. a 100-pixel
            // image at zoom 2 becomes 40*100/60 = 66 wide, and height keeps the image's aspect
            // ratio.
            width=iconWidth[applet.zoom]*im.getWidth(applet)/iconWidth[0];
            int h2=width*im.getHeight(applet)/im.getWidth(applet);
            
            if (height < h2) height=h2;
        }
    }
     else if (vertexType=='s')
    {
 	 portSize=iconPort[applet.zoom];
 	 // The body is 80% of the icon width, or 60% with gif images; set_wh swaps the two sides in
 	 // horizontal layout.
 	 int fac=8;if (applet.gif_flag) fac=6;
     Point3 p1=portOffset(10000,0,0,0,  null,null,null,null);
     // The height is the port extent from portOffset plus room for one port row at top and bottom
     // and 3 spare pixels.
     set_wh((iconWidth[applet.zoom]*fac)/10,p1.h+portSize+portSize+3);
     if (applet.gif_flag)
     {
         im = applet.getImage(gif+orientation);
         int w2=iconWidth[applet.zoom]*im.getWidth(applet)/iconWidth[0];
         if (w2 > width)
           width= w2;
         height=width*im.getHeight(applet)/im.getWidth(applet);
     }
     // portMax is the highest switch port number, which bounds the per-port drawing loop below.
     portMax=p1.y;
    }else if (vertexType=='g')
    {
    	// At zoom 0 both variants get height 60+20=80 and portSize 9+4=13; "SE" is 40 wide and the
    	// other 53.
    	if (code.equals("SE"))
    	{
          height = iconWidth[applet.zoom]; height=height+height/3;
          portSize=iconPort[applet.zoom];
          width = height/2;
          portSize=portSize+portSize/2;    		
    	}else
    	{
          height = iconWidth[applet.zoom]; height=height+height/3;
          width = 2*height/3;
          portSize=iconPort[applet.zoom];
          portSize=portSize+portSize/2;
    	}
    }else if (vertexType=='a')
	{
		if (applet.gif_flag)
		{
              im = applet.getImage(gif);
			  portSize=iconPort[applet.zoom];
			  width = portSize*max2;
			  int w2=iconWidth[applet.zoom]*im.getWidth(applet)/iconWidth[0];
			  if (w2 > width)
				   width= w2;
			  height=width*im.getHeight(applet)/im.getWidth(applet);
		}else
		{
		  height = iconWidth[applet.zoom];
		  portSize=iconPort[applet.zoom];
		  // Without images an array is one port square wide per first-row disk, or a full icon
		  // width for one disk or none.
		  if (max2 <= 1)
			  width = iconWidth[applet.zoom];
		  else
			  width = portSize*max2;
		}
	}else if (vertexType=='x')
	{
      width=iconWidth[applet.zoom]/2;
 	  height=width;
        portSize=iconPort[applet.zoom]/3;
	}
    else
    {
      width=iconWidth[applet.zoom]/2;
 	  height=width;
  	  portSize=iconPort[applet.zoom]/2;
  	}
    Font f2=getFont();
    FontMetrics fm2=g.getFontMetrics(f2);
    FontMetrics fm=g.getFontMetrics(applet.smallFont);
    if (applet.zoom >2)
      	{
  		   f2=applet.smallFont;
  		   fm2=fm;
  		}
    int PS=portSize;     //port size
      // Ecolor holds six hex digits RRGGBB, so "FF8000" gives 255,128,0; any part that fails to
      // parse keeps 250.
      int cr=250,cg=250,cb=250;
      try{
	       cr=Integer.parseInt(Ecolor.substring(0,2),16);
	       cg=Integer.parseInt(Ecolor.substring(2,4),16);
	       cb=Integer.parseInt(Ecolor.substring(4,6),16);
	      }catch (Exception e){}
	                           
      // A red component of exactly 242 gives gray edges; any other value uses the inherited color.
      Color edgeColor =((cr == 242) ?Color.gray	 : color);
      g.setColor(getColor(edgeColor));
      // A solid vertex draws the full icon; otherwise only the small circle further down is drawn.
      if(solid)
      {
          int w=width;
          // The status frame is red for 2 or 3, yellow for 1 and green for 0; other values, such
          // as -2 from unparsable text, draw no frame.
          if (status==2 ||status==3)
          {
    		  g.setColor(Color.red);
              g.drawRect(i-2,j-2,w+5,height+5);
              g.drawRect(i-3,j-2,w+7,height+5);
          }
          else if (status==1)
          {
              g.setColor(Color.yellow);
              g.drawRect(i-2,j-2,w+5,height+5);
              g.drawRect(i-3,j-2,w+7,height+5);
          }
          else if (status==0)
          {
    		  g.setColor(Color.green);
              g.drawRect(i-2,j-2,w+5,height+5);
              g.drawRect(i-3,j-2,w+7,height+5);
          }
          if (vertexType=='u')//hub
          {
              g.setColor(new Color(200,200,200));
              g.fillRoundRect(i+1,j+1,w-1, height-1,w,height);
              g.setColor(getColor(color));
              g.drawRoundRect(i,j,w,height,w,height);
              g.setFont(applet.smallFont);
              g.drawString("Hub",i+2,j+height-2);

          }
          else if (vertexType=='g')
          {
            if (code.equals("SE"))
            {
          	  int r=2;
              g.setColor(getColor(color));
              g.drawRoundRect(i-1,j+3,w+2, height-6,r,r);
              g.setColor(new Color(cr,cg,cb));
              g.fillRoundRect(i+1,j,w-1, height,r,r);
              g.setColor(getColor(color));
              g.drawRoundRect(i,j,w,height,r,r);
        	  int step=height/5;
              g.drawRect(i+3, j+step-3, w-6, 4);
              g.drawRect(i+3, j+step+step-4, w-6, 4);
              g.drawRect(i+3, j+step*3-1, w-6, 4);
              g.drawRect(i+3, j+step*4-2, w-6, 4);
            }
            else
            {
          	  int r=w/2;
              g.setColor(getColor(color));
              g.drawRoundRect(i-1,j,w+2, height,r,r);
              g.setColor(new Color(cr,cg,cb));
              g.fillRoundRect(i,j,w,height,r,r);
              g.setColor(getColor(color));
              g.drawRoundRect(i,j,w,height,r,r);
            }
            g.setFont(f2);
            // max1 is printed as a number near the bottom of the body.
            g.drawString(String.valueOf(max1),i+(w/2)-5,j+height-1);
            Point3 p=portOffset(1,0,0,0,  null,null,null,null);
            if (p.x!=-1)
            {
              g.drawRect(i+p.x,j+p.y,PS,p.h);
        	  displayStatus(edgeColor,portStatus,g,1,i+p.x,j+p.y,PS,p.h);
            }
          }
           else if (vertexType=='a')
          {
          if (applet.gif_flag)
          {
                g.drawImage(im, i, j, w,height,applet);
            g.setColor(getColor(edgeColor));
          }else
            {
          g.setColor(new Color(cr,cg,cb));
          g.fillRect(i+1,j+1,w-1,height-1);
          g.setColor(getColor(edgeColor));
          g.drawRect(i,j,w,height);
            g.drawLine(i+w+1,j+1,i+w+1,j+height);
            g.drawLine(i+1,j+height+1,i+w+1,j+height+1);
            }
          g.setFont(applet.smallFont);
          int PS2=PS;
          int o1=0;
          // With more than two port statuses a second column of squares exists, so o1 pushes the
          // controller letter past it.
          if (portStatus.size() > 2)
          {
            o1=PS;
            PS2=PS;
          }
          for (int x=1;x<=max1;x++)
          {
            Point3 p=portOffset(x,0,0,0,  null,null,null,null);
            g.drawRect(i+p.x,j+p.y,PS2,PS );
            displayStatus(edgeColor,portStatus,g,x-1,i+p.x,j+p.y,PS2,PS);
            // Controller x uses status index x-1 and its partner uses x+1; with max1 2 and four
            // entries, controller 1 shows 0 and 2 and controller 2 shows 1 and 3.
            if (portStatus.size() > x+1)
            {
              g.drawRect(i+p.x+PS2,j+p.y,PS2,PS );
              displayStatus(edgeColor,portStatus,g,x+1,i+p.x+PS2,j+p.y,PS2,PS);
            }
            // ctrlNames must hold at least max1 characters, one letter per controller.
            String ss=ctrlNames.substring(x-1,x);//controller name
            if (applet.zoom < 3 && !applet.gif_flag)
            {
              if (p.x > 0)
                g.drawString(ss,i+p.x-PS,j+p.y+PS);
              else
                g.drawString(ss,i+p.x+PS+2+o1,j+p.y+PS);
            }
          }
          // A code containing "tape" draws two reels and a line instead of the disk row.
          if (code.indexOf("tape")<0)
          {
              for (int y=0;y<max2;y++)
              {
                int posx=i+(y*PS);
                int posy=j+(1*PS);
                // With gif images the outlines are skipped, but status fills are still painted
                // over the image.
                if (!applet.gif_flag)
                    g.drawRect(posx,posy,PS,PS);
                displayStatus(edgeColor,diskStatus,g,y,posx,posy,PS,PS);
              }
          }
          else if (!applet.gif_flag)
          {
              int c=width/2;
              g.drawOval(i+1,j+1,c-2,c-2);
              g.drawOval(i+c,j+1,c-2,c-2);
              g.drawLine(i+(c/2),j+c,i+c+(c/2),j+c);
          }
          if (max3>0)
          {
            for (int y=0;y<max3;y++)
            {
              int posx=i+(y*PS);
              int posy=j+(0*PS);
        	  if (!applet.gif_flag)
                g.drawRect(posx,posy,PS,PS);
        		  // Second-row disks read status indexes after the max2 first-row ones, matching
        		  // the numbering info() uses for prefix2 codes.
        		  displayStatus(edgeColor,diskStatus,g,y+max2,posx,posy,PS,PS);
        	  
            }
          }
          others(edgeColor,g,others,i,j,'v');
          if (!prefix2.equals("") && max3 > 0)
           if (applet.zoom<2 && !applet.gif_flag)
           {
              g.drawString(prefix1.toUpperCase(),i+w+3,j+PS+PS);
              g.drawString(prefix2.toUpperCase(),i+w+3,j+PS);
          }
          }
        else if (vertexType=='h')
        {
          if (applet.gif_flag)
          {
        	  g.drawImage(im, i, j, w,height,applet);
              g.setColor(getColor(edgeColor));
          }else
          {
            g.setColor(new Color(cr,cg,cb));
            g.fillRect(i+1,j+1,w-1,height-1);
            g.setColor(getColor(edgeColor));
            g.drawRect(i,j,w,height);
            g.drawLine(i+w+1,j+1,i+w+1,j+height);
            g.drawLine(i+1,j+height+1,i+w+1,j+height+1);
          }
          g.setFont(applet.smallFont);
          for (int x=0; x<max1;x++)
          {
        	  int status=-2;
              // A port whose status parses to -1 is not drawn at all, matching portOffset, which
              // skips entries starting with '-'.
              try{status=Integer.parseInt((String)portStatus.elementAt(x));}catch(Exception e){}
            	  if (status!=-1)
            	  {
    		   Point3 p=portOffset(x,0,0,0,  null,null,portStatus,null);
    		   if (p.x!=-1)
    		   {
    		    g.drawRect(i+p.x,j+p.y,PS,p.h);
    		    int off;
    		    if (p.x==0)
    		    	off=PS+2;
    		    else
    		    {
    		    	// Right-side numbers are placed two squares in from the right edge, and single
    		    	// digits move 3 pixels further right to align with double digits.
    		    	off=w-PS-PS-3;
    		    	if (x < 10) off+=3;
    		    }
                    if (applet.zoom<2 && !applet.gif_flag)
    		  g.drawString(String.valueOf(x),i+off,j+p.y+p.h);
    		  displayStatus(edgeColor,portStatus,g,x,i+p.x,j+p.y,PS,p.h);
    		   }
            	  }
          }
          others(edgeColor,g,others,i,j,'v');
        }
        else if (vertexType=='x')
        {
          g.setColor(Color.white);
          g.fillRect(i+1,j+1,w-1,height-1);
          g.setColor(new Color(250,0,0));
          g.drawRect(i,j,w,height);
          g.drawString(label2,i+3,j+height-2);
        }
        else if (vertexType=='s')
        {
         Color c1=new Color(cr,cg,cb);
         if (applet.gif_flag)
         {
        	 g.drawImage(im, i, j, w,height,applet);
         }
         else
         {
          g.setColor(c1);
          g.fillRect(i+1,j+1,w-1,height-1);
          g.setColor(getColor(edgeColor));
          g.drawRect(i,j,w,height);
          g.drawLine(i+w+1,j+1,i+w+1,j+height);
          g.drawLine(i+1,j+height+1,i+w+1,j+height+1);
         }
         g.setFont(applet.smallFont);
         others(edgeColor,g,others,i,j,orientation);
          // The plain "p-q-r" zone format is drawn here through per-port lookups; the other two
          // formats are drawn by portOffset in draw mode.
          if (zones.indexOf(":") < 0 && !zones.substring(0, 1).equals("Z"))
          {
              for (int x=1;x<=portMax;x++)
              {
               Point3 p=portOffset(x,0,0,0,g,null,null,null);
            	 if (p.x!=-1)
            	 {
         		    if (!applet.gif_flag)
            	      g.drawRect(i+p.x,j+p.y,PS,portSize);
        		   displayStatus(edgeColor,portStatus,g,x,i+p.x,j+p.y,PS,portSize);
                    if (applet.zoom<2  && !applet.gif_flag)
                    {
                     if (p.x == 0)
                      g.drawString(String.valueOf(x),i+p.x+PS+3,j+p.y+portSize);
         		    else
                       g.drawString(String.valueOf(x),i+p.x-fm.stringWidth(String.valueOf(x))-1 ,j+p.y+portSize);//x,y
                    }
            	 }
              }
            }
            else
            {
              // Passing the screen x as i puts portOffset into draw mode, where it paints every
              // port and its group separators.
              portOffset(1,i,j,w, g,edgeColor,portStatus,fm);
            }
        }
         // testInfo must hold at least three comma-separated integers (open, ok, fail), and
         // non-zero counts are drawn below the icon as white, green and light red numbers on a
         // black strip.
         if (!testInfo.equals(""))
         {

          g.setFont(new Font(f2.getName(),Font.BOLD,f2.getSize()));
          Vector tests=iValues(testInfo,",");
          int open=Integer.parseInt((String)tests.elementAt(0));
          int ok=Integer.parseInt((String)tests.elementAt(1));
          int fail=Integer.parseInt((String)tests.elementAt(2));
          if (open > 0 || ok > 0 || fail> 0)
          {
            int py=j+height+fm2.getHeight()-2;
            int offx=i+2;
            int open_off=0,ok_off=0,fail_off=0;
            // Each present count reserves its text width plus a gap, so the black background is
            // exactly as wide as the numbers drawn.
            if (open > 0) open_off=fm2.stringWidth(String.valueOf(open))+4;
            if (ok > 0) ok_off=fm2.stringWidth(String.valueOf(ok))+4;
            if (fail> 0) fail_off=fm2.stringWidth(String.valueOf(fail))+3;
            g.setColor(Color.black);
            g.fillRect(i,py+2,open_off+ok_off+fail_off+3,fm2.getHeight());
            if (open > 0)
            {
              g.setColor(Color.white);
              g.drawString(String.valueOf(open),offx,py+fm2.getHeight());
              offx+=open_off;
            }
            if (ok > 0)
            {
              g.setColor(Color.green);
              g.drawString(String.valueOf(ok),offx,py+fm2.getHeight());
              offx+=ok_off;
            }
            if (fail> 0)
            {
              g.setColor(new Color(255,100,100));
              g.drawString(String.valueOf(fail),offx,py+fm2.getHeight());
              offx+=fail_off;
            }
            g.setColor(Color.black);
          }
         }
        g.setFont(f2);
        g.setColor(Color.black);
        if (vertexType!='x')
        {
          if (name.length() > 0) g.drawString(name,i,j-2);
          if (label2.length() > 0) g.drawString(label2,i,j+height+fm2.getHeight()-(2));
        }
        // The device whose label equals applet.circleDevice gets a gray oval three port sizes
        // wider on every side.
        if (label.equals(applet.circleDevice))
        {
        	g.setColor(Color.gray);
        	g.drawOval(i-PS*3,j-PS*3,w+PS*6,height+PS*6);
        }

    }
    else
    {
      g.setColor(Color.white);
      // Non-solid vertices are circles of diameter 2*size+2 centred on the position; the outline
      // is one pixel smaller so it sits inside the fill.
      g.fillArc(i - size, j - size, k, k, 0, 360);
      g.setColor(getColor(color));
      k--;
      g.drawArc(i - size, j - size, k, k, 0, 360);
    }
    g.setFont(f2);

  }

  /**
   * In horizontal layout the given width and height trade places, so a vertical 48x80 switch
   * becomes 80x48.
   */
  public void set_wh(int w,int h)
  {
      if (orientation=='h')
      {
          height=w;
          width=h;
      } else
      {
          height=h;
          width=w;
      }
  }

  /**
   * Draws one small box per character of list, centred along the bottom edge (orient 'v') or down
   * the right edge ('h'), each filled from otherStatus at the same index. E.g. width 48, two
   * letters and ps 10 start at x offset 14.
   */
  public void others(Color edgeColor,Graphics g,String list,int i,int j,char orient)
  {
	  int len=list.length();
	  int posx,posy;
	  int ps=portSize+1;
	  int start;
      if (orient=='h')
          start=height/2-(len*(ps))/2;
      else
          start=width/2-(len*(ps))/2;
      for (int c=0; c < len; c++)
      {
    	  posx=0;   posy=0;
          int y2=0;
                  if (orient=='h')
                  {
                      posx=i+width-ps; posy=j+start;
                      y2=posy+ps-1;
                      start+=(ps);
                  }
                  else
                  {
                     posx=i+start; posy=j+height-ps;
                     y2=j+height-1;
                     start+=(ps);
                  }
                if (!applet.gif_flag)
                     g.drawRect(posx,posy-((orient=='h')?0:1),ps,ps+((orient=='h')?0:1));
                 displayStatus(edgeColor,otherStatus,g,c,posx,posy,ps,ps);
                    if (applet.zoom<2 && !applet.gif_flag)
                        g.drawString(list.substring(c,c+1),posx+2,y2);//x,y
    	  
      }
  }

  /**
   * Fills one component box from status v[pos]: -1 draws a black cross (not over gif images), 2 or
   * 3 light red, 1 yellow and 0 green, while other values leave it empty. A pos past the list
   * draws nothing.
   */
  public void displayStatus(Color edgeColor,Vector v,Graphics g, int pos,int x,int y, int w, int h)
  {
		  if (pos >= v.size()) return;
	          int status=-2;
	          // Boxes 2 pixels wide or less are enlarged to 4 by 4 so the status stays visible at
	          // small zoom.
	          if (w <= 2) {h=4;w=4;}
	          try{status=Integer.parseInt((String)v.elementAt(pos));}catch(Exception e){}
		  if (status==-1 && !applet.gif_flag)
		  {
		 	  g.setColor(Color.black);
			  g.drawLine(x, y, x+w, y+h);
			  g.drawLine(x+w, y, x, y+h);
				  
		  }
                 else if (status==2 ||status==3)
		  {
		    g.setColor(new Color(255,120,120));
	                g.fillRect(x+1,y+1,w-1,h-1);
		  	  
		  }
                 else if (status==1)
		  {
		    g.setColor(Color.yellow);
	                g.fillRect(x+1,y+1,w-1,h-1);
		  	  
		  }
                 else if (status==0)
		  {
		    g.setColor(Color.green);
	            g.fillRect(x+2,y+1,w-3,h-1);
		  	  
		  }
		  // Restores the edge colour so callers can keep drawing outlines after this call.
		  g.setColor(getColor(edgeColor));
  }

  public void displayCounters(Vector v,Graphics g, int pos,int x,int y, int w, int h)
  {
		  int tot=0;
		  if (pos >= v.size()) return;
                  try{
                     Vector v1=iValues((String)v.elementAt(pos),"/");
                     tot=0;for (int z=0; z<v1.size();z++) {}
                     if (tot > 0)
                     {
                            g.setColor(Color.red);
                            g.fillRect(x+2,y+1,w-3,h-1);

                     }else if (tot <  0) //status unknown
                     {
                            g.setColor(Color.black);
                            g.drawLine(x,y,x+w,y+h);
                            g.drawLine(x+w,y,x,y+h);

                     }
                  }catch (Exception e){}
		  g.setColor(getColor(color));
  }

  /**
   * Reads exactly the three values writeObject writes, in the same order: position, solid, loop.
   */
  private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
  {
    position=(Point)stream.readObject();
    solid=stream.readBoolean();
    loop=stream.readInt();
  }

  /**
   * Returns the whole string as one element unless del occurs after index 0; otherwise
   * StringTokenizer splits it and drops empty tokens, so "a,,b" gives [a,b] while ",a" stays
   * [",a"]. Null input is caught and gives an empty vector.
   */
  public static Vector iValuesNU(String var,String del)
  {
    Vector v=new Vector();
    try{
    if (!(var.indexOf(del)>0)) {v.addElement(var); return v;}
    StringTokenizer st=new StringTokenizer(var,del);
    while(st.hasMoreTokens()) {v.addElement(st.nextToken());}
    }catch (Exception e){System.out.println("failed to iValues "+var+" "+e);}
    return v;
  }

  /**
   * All parsing in this class goes through this method, so changing VertexApplet.parseData changes
   * how every status and info list is split.
   */
  public static Vector iValues(String var,String del)
  {
    return VertexApplet.parseData(var,del);
  }

  public String toString()
  {
   String s=("(Vertex ");
   s += String.valueOf(hashCode());
   s += (" " +position);
   s += (" " + solid);
   s += (" "+super.toString()+" ");
   s += (" )");
   return s;
  }

  /**
   * Emits number|v|type,counts|status|ports|disks|label|x|y|portInfo|diskInfo|encInfo; switches
   * ('s') write max1,max2 and other types write only max1. The label loses its text up to the
   * first colon, so "sw:core1" is written as "core1".
   */
  public String toC()
  {
    String m;
    if (vertexType=='s') //multiple parameter
        m=max1+","+max2;
    else
        m=String.valueOf(max1);
    String lb=label;
    int x=label.indexOf(":");
    if (x > 0) lb=label.substring(x+1);//strip off device label
    String s=(number+"|v|"+vertexType+","+m+"|"+status+"|"+iVectorToString(portStatus)+"|"+iVectorToString(diskStatus)+"|"+lb+"|"+position.x+"|"+position.y+"|"+portInfo+"|"+diskInfo+"|"+encInfo);
    return s;
  }

  public String toC2()
  {
    // A shorter record that keeps the full label, including any "type:" part.
    String s=(number+"|v|"+vertexType+"|"+label+"|"+position.x+"|"+position.y);
    return s;
  }


  /**
   * Joins elements with commas, e.g. ["0","1/2"] gives "0,1/2"; an empty vector gives "".
   */
  String iVectorToString(Vector v)
  {
    String s="";
    for (int x=0; x<v.size();x++)
      if (x==0) s=String.valueOf(v.elementAt(x));
      else s+=","+v.elementAt(x);
    return s;
  }


  /**
   * Stores only position, solid and loop; every other field must be supplied again after reading.
   */
  private void writeObject(ObjectOutputStream stream) throws IOException {
    stream.writeObject(position);
    stream.writeBoolean(solid);
    stream.writeInt(loop);
  }

  public boolean category(String cat)
  {
    // Case-insensitive prefix test: label "SW:core" matches "sw" and "Sw:", and a cat longer than
    // the label never matches.
    if (label.regionMatches(true,0,cat,0,cat.length()))
      return true;
    return false;
  }
}
