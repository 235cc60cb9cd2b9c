public class Point3 {
//  fields and constructor are package private
  Point3(int x0, int y0, int h0) {
    x = x0;
    y = y0;
    h = h0;
  }
  int x;
  int y;
  int h;
}
//end of Point3
