/*
 * Keeps a Vector of Strings in ascending compareTo order by inserting each element at the place
 * found by binary search; the static sort helpers feed their input through it.
 */
package brileto.util;

import java.util.Enumeration;
import java.util.Vector;

public class StringSorter extends Vector {
  private static final boolean UNIQ  = true;
  private static final boolean NOUNIQ = false;

  private void addElementAndSort(String element, boolean uniq) {
    int start = 0;
    int end    = elementCount;
    int index  = elementCount/2;
      
    // Binary search over [start, end); e.g. inserting "c" into ["b","d"]: index 1 gives "d" and
    // end becomes 1, index 0 gives "b" and start becomes 1, so "c" is inserted at 1.
    while (start != end) {
      int result = element.compareTo((String)elementAt(index));

      if (result == 0) {
        // With uniq a duplicate is dropped; otherwise it goes in before the equal element.
        if (uniq) return;
        break;
      } else if (result < 0) {
        end = index;
      } else {
        start = index + 1;
      }
      index = (start + end)/2;
    }

    if (index == elementCount) {
      addElement(element);
    } else {
      insertElementAt(element, index);
    }
  }
  
  public void addElementAndSort(String element) {
    addElementAndSort(element, NOUNIQ);
  }

  public void addElementAndSortUniq(String element) {
    addElementAndSort(element, UNIQ);
  }

  public static String[] sort(String[] array) {
    // A null array gives null; the Vector and Enumeration overloads skip elements that are not
    // Strings.
    if (array == null) return null;

    StringSorter sorter = new StringSorter();

    for (int i = array.length; --i >= 0; ) {
      sorter.addElementAndSort(array[i]);
    }
    String[] a = new String[array.length];

    for (int i = array.length; --i >= 0; ) {
      a[i] = (String)sorter.elementAt(i);
    }
    return a;
  }

  public static Vector sort(Vector names) {
    StringSorter sorter = new StringSorter();

    for (Enumeration e = names.elements(); e.hasMoreElements(); ) {
      Object obj = e.nextElement();

      if (obj instanceof String) {
        String name = (String)obj;
        sorter.addElementAndSort(name);
      }
    }
    return sorter;
  }

  public static Enumeration sort(Enumeration e) {
    StringSorter sorter = new StringSorter();

    while (e.hasMoreElements()) {
      Object obj = e.nextElement();

      if (obj instanceof String) {
        String name = (String)obj;
        sorter.addElementAndSort(name);
      }
    }
    return sorter.elements();
  }
}
