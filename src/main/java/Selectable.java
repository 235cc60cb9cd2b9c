/*
 * Supplies the shared behaviour for anything the graph display can select and label: a selected
 * flag that swaps the drawing colour for selectedColor, and a text label (name) placed at a
 * baseline point. labelBounds caches the label rectangle. Any component equal to INVALID is stale,
 * and validateLabelBounds recomputes only those from labelBase and the current font metrics.
 * moveLabel, extendLabel, shortenLabel and setFont each fix or mark stale just the parts they
 * change. Custom writeObject and readObject persist the colour, label position, font, name and
 * sizes, and rebuild the transient bounds and metrics on read.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

/****************************************************************
Selectable: This is a base class that describes what it
means to be selectable within the graph display area.
*/
public class Selectable implements Serializable {
  /**
   * Static, so one colour applies to every selectable; readObject resets it to red.
   */
  public static Color selectedColor = Color.red;
  public boolean selected;
  public static Color defaultColor = Color.black;
  public Color color = defaultColor;                          // be remembered
  public int size = 10;
  public int width, height;
  public String name;
  public static Vector Cumul = new Vector(5,5);
//***************************************************************************
                                // serialized by writeObject
  private Font labelFont = new Font("SansSerif",Font.PLAIN,11); // to
  /**
   * Metrics for labelFont, kept in step by setFont; they are transient because they are recomputed
   * from the font after deserialization.
   */
  private transient FontMetrics labelFontMetrics            // be
    = Toolkit.getDefaultToolkit().getFontMetrics(labelFont);   // remembered
//***************************************************************************
                                                       // transient constants
  protected transient Rectangle labelBounds
    = new Rectangle (-1000, -1000, -1000, -1000);
  /**
   * Sentinel for an unknown bounds component; it equals the starting value of all four.
   */
  protected final static int INVALID = -1000;
  /**
   * Baseline point of the label. It is null until first placed, and validateLabelBounds uses that
   * to call defaultLabel.
   */
  public Point labelBase = null;              // not transient remember
//***************************************************************************
  public final void adjustFont (int dFontSize) {
    int fontSize = labelFont.getSize();
    int fontStyle = labelFont.getStyle();
    String fontName = labelFont.getName();
    // Keeps the font's name and style, so size 11 with dFontSize 2 becomes 13. setFont then marks
    // the bounds stale.
    Font newFont = new Font(fontName,fontStyle,fontSize + dFontSize);
    setFont(newFont);
  }
//***************************************************************************
  public void defaultLabel () {
    // Fallback placement; subclasses such as Edge compute their own.
    moveLabel(50,50);
  }
//***************************************************************************
  public double distance(double wx, double wy) {
    // Base objects report distance 0, so near is true for them with any positive threshold.
    return 0.;
  }
//***************************************************************************
  public final
      synchronized
      void extendLabel (char c) {
    // Control characters such as backspace or newline are ignored, and a null name is treated as
    // empty. Only the width depends on the text, so only the width is invalidated.
    if (Character.isISOControl(c))
      return;
    name = (name == null ? "" : name) + c;
    labelBounds.width = INVALID;
  }
//***************************************************************************
  protected final Color getColor(Color c) {
    // Selection overrides the given colour.
    if (selected)
      return selectedColor;
    return c;
  }
  //***************************************************************************
  public final Font getFont () {
    return labelFont;
  }
//***************************************************************************
  final public boolean hitLabel(int x, int y) {
    // Rectangle.contains is false while width or height is negative, as INVALID is, so call
    // validateLabelBounds first for an accurate hit test.
    return labelBounds.contains(x, y);
  }
//***************************************************************************
                                                 public final boolean isSelected()
                                                     {
                                                   return selected;
                                                 }
//***************************************************************************
  final public synchronized void moveLabel (int x, int y) {
    // labelBase holds the baseline and labelBounds the top-left corner, one ascent higher. With an
    // ascent of 11, moving to (100,60) sets the bounds top to 49. Width and height stay as they
    // were because the text and font are unchanged.
    if (labelBase == null) {
      labelBase = new Point (x, y);
      labelBounds.x = x;
      labelBounds.y = y - labelFontMetrics.getAscent() ;
    }
    else {
      labelBounds.x = x;
      labelBounds.y = y - labelFontMetrics.getAscent();
      labelBase.x = x;
      labelBase.y = y;
    }
  }
//************************* *************************************************
final public synchronized void moveLabelRelative (int dx, int dy) {
    // With no base yet, the offset is used as an absolute position.
    if (labelBase == null)
      moveLabel(dx, dy);
    else
      moveLabel(dx + labelBase.x, dy + labelBase.y);
  }
//***************************************************************************
  final public boolean near(int x, int y, double distance) {
    // The test is strictly less than, so a distance equal to the threshold is not near.
    return distance(x, y) < distance;
  }
//***************************************************************************
  public void paint (Graphics g) {
  }
//***************************************************************************
  private void readObject (ObjectInputStream stream)
      throws IOException, ClassNotFoundException {
    // Resets the shared static colour, and every object comes back unselected.
    selectedColor = Color.red;
    selected = false;
    color = (Color) stream.readObject();
    // labelBounds is transient and therefore null after reading, so it is rebuilt before setFont
    // writes into it; the reading order must match writeObject.
    labelBounds = new Rectangle (INVALID, INVALID, INVALID, INVALID);
    labelBase = (Point) stream.readObject();
    setFont ((Font) stream.readObject());
    name = (String) stream.readObject();
    size = stream.readInt();
    width = stream.readInt();
    height = stream.readInt();
  }
//***************************************************************************
                                                       final public void select()
                                                           {
                                                         selected = true;
                                                       }
//***************************************************************************
                                                       final public static void
                                                           select(Selectable obj) {
                                                         // Static form of select; obj must not be null.
                                                         obj.selected = true;
                                                       }
//***************************************************************************
  final public void setFont (Font theFont) {
    labelFont = theFont;
    // x is kept because it does not depend on the font; y, width and height are marked stale.
    labelFontMetrics
      = Toolkit.getDefaultToolkit().getFontMetrics(theFont);
    labelBounds.y = labelBounds.width = labelBounds.height
      = INVALID;
  }
  final public synchronized void shortenLabel() {
    // No-op on a null or empty name; otherwise drops the last character and marks the width stale.
    if (name == null || name.length() == 0)
      return;
    name = name.substring(0, name.length() - 1);
    labelBounds.width = INVALID;
  }
                                                          public String toString() {
                                                            return "Selectable";
                                                          }

  //***************************************************************************
                                                       final public void unselect()
                                                           {
                                                         selected = false;
                                                       }
  //***************************************************************************
                                                       final public synchronized
                                                           void validateLabelBounds() {
                                                         // defaultLabel, both here and in Edge, sets
                                                         // labelBase through moveLabel, so the lines below
                                                         // can read it. Each part is recomputed only if still
                                                         // INVALID: x from the baseline, y one ascent above
                                                         // it, width as the pixel width of name (empty if
                                                         // null), and height as ascent plus descent.
                                                         if (labelBase == null)
                                                           defaultLabel();
                                                         if (labelBounds.x == INVALID)
                                                           labelBounds.x = labelBase.x;
                                                         if (labelBounds.y == INVALID)
                                                           labelBounds.y = labelBase.y
                                                             - labelFontMetrics.
                                                             getAscent();
                                                         if (labelBounds.width == INVALID)
                                                           labelBounds.width = labelFontMetrics.
                                                             stringWidth(name == null ? "" : name);
                                                         if (labelBounds.height == INVALID)
                                                         {
                                                           labelBounds.height = labelFontMetrics.
                                                             getAscent();
                                                           labelBounds.height += labelFontMetrics.
                                                               getDescent();
                                                         }
                                                       }
//***************************************************************************
  private void writeObject (ObjectOutputStream stream)
      throws IOException {
    // This order is the contract with readObject: colour, baseline, font, name, then size, width
    // and height. selected and labelBounds are not written.
    stream.writeObject(color);
    stream.writeObject(labelBase);
    stream.writeObject(labelFont);
    stream.writeObject(name);
    stream.writeInt(size);
    stream.writeInt(width);
    stream.writeInt(height);
  }

}
// end of Selectable
