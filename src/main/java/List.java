/*
 * Stores objects in a growable array. addElement and setElementAt call expandBy when an index
 * falls past the end of elements. size counts the slots in use and bounds the searches in contains
 * and indexOf. removeElement uses indexOf to find the first equal element.
 */
import java.io.Serializable;

public class List implements Serializable { // This is a simple unsynchronized vector like container
    public List(int d, int incre) {
        elements = new Object[d];
        inc = incre;
        size = 0;
    }

    public Object[] elements;
    public int size;
    /**
     * Growth step for addElement, and the minimum growth for setElementAt.
     */
    int inc;

    // **************************************************************************
    public final void expandBy(int q) {
        // Allocates an array q slots longer and copies every old slot, so existing indexes keep
        // their values.
        int d = elements.length;
        Object[] newbuff = elements;
        elements = new Object[d + q];
        System.arraycopy(newbuff, 0, elements, 0, newbuff.length);
    }

    // **************************************************************************
    public final void addElement(Object s) {
        if (size >= elements.length) {
            expandBy(inc);
        }
        elements[size] = s;
        size++;
    }

    // **************************************************************************
    public final void setElementAt(Object s, int ix) {
        if (ix >= elements.length) {
            // Grows just enough to hold ix, but by at least inc: with length 10, inc 5 and ix 12,
            // incBy is 3, raised to 5, giving length 15.
            int incBy = ix - elements.length + 1;
            if (incBy < inc) {
                incBy = inc; // expand by at least inc
            }
            expandBy(incBy);
        }
        elements[ix] = s;
        // Writing past size extends it, so skipped slots between the old size and ix count as in
        // use and hold null.
        if (ix >= size) {
            size = ix + 1;
        }
    }
    // **************************************************************************
    public final void removeAllElements () {
        // The new array always has 50 slots, whatever capacity the constructor was given.
        elements = new Object[50];
        size = 0;
    }
    // **************************************************************************
    public final Object elementAt(int x) {
        return elements[x];
    }

    // ****************************************************************************
    public final int size() {
        return size;
    }

    // ****************************************************************************

    public final boolean contains(Object obj) {
        for (int i = 0; i < size; i++) {
            if (obj.equals(elements[i])) {
                return true;
            }
        }
        return false;
    }

    // **************************************************************************
    public final int indexOf(Object obj) {
        for (int i = 0; i < size; i++) {
            if (obj.equals(elements[i])) {
                return i;
            }
        }
        return -1;
    }

    // ****************************************************************************
    public final void removeElement(Object obj) {
        int i = indexOf(obj);
        if (i == -1) {
            return;
        }
        // Shifts later elements left by one to close the gap.
        for (int j = i + 1; j < size; j++) {
            elements[j - 1] = elements[j];
        }
        size--;
    }

}
