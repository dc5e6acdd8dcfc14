/*
 * Holds a growable list of strings as a public array plus a count of filled slots, which Var also
 * writes directly. addArray appends another list, layout drops duplicates and trims the array, and
 * reset empties it.
 */
package com.aldarex.util.formula;

import java.util.Enumeration;
import java.util.Hashtable;

public class NameArray {
  public String nameA[] = new String[0];
  public int used = 0;

  public NameArray() {
  }

  public void addArray(NameArray next) {
    int count = used + next.used;
    if (count >= nameA.length) {
      int amt = (int) (count * 1.5);
      String newNameA[] = new String[amt];
      System.arraycopy(nameA, 0, newNameA, 0, used);
      nameA = newNameA;
    }
    System.arraycopy(next.nameA, 0, nameA, used, next.used);
    used = count;
  }

  /**
   * When duplicates exist, survivors come back in Hashtable order and the original order is lost;
   * either way nameA.length ends equal to used.
   */
  public void layout() {
    Hashtable temp = new Hashtable(1);
    for (int i = 0; i < used; i++) {
      temp.put(nameA[i], nameA[i]);
    }
    if (temp.size() != used) {
      int i = 0;
      for (Enumeration e = temp.elements(); e.hasMoreElements(); ) {
        nameA[i] = (String) e.nextElement();
        i++;
      }
      used = i;
    }
    String newNameA[] = new String[used];
    System.arraycopy(nameA, 0, newNameA, 0, used);
    nameA = newNameA;
  }

  public void reset() {
    nameA = new String[0];
    used = 0;
  }


}
