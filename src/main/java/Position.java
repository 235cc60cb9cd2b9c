/*
 * Holds integer x, y, z coordinates; the two-argument constructor sets z to 0.
 */
import java.io.Serializable;

public class Position implements Serializable {
  public Position(int x0, int y0) {
    x = x0;
    y = y0;
    z = 0;
  }
  public Position(int x0, int y0, int z0) {
    x = x0;
    y = y0;
    z = z0;
  }
  public
  int x;
  public int y;
  public int z;
} // end of Position
