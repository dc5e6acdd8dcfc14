/*
 * Collects numeric ids and string names into an IdArray and a NameArray, writing to their public
 * arrays and counts directly. addItem appends one entry and grows the array when full, addArray
 * merges another Var, layout compacts both lists and reset empties them.
 */
package com.aldarex.util.formula;

public class Var {
  IdArray fieldIdArray = null;
  NameArray envVarNameArray = null;

  public Var() {
    fieldIdArray = new IdArray();
    envVarNameArray = new NameArray();
  }

  void addArray(Var next) {
    fieldIdArray.addArray(next.fieldIdArray);
    envVarNameArray.addArray(next.envVarNameArray);
  }

  public void addItem(int i) {
    if (fieldIdArray.used == fieldIdArray.idA.length) {
      // Up to one slot grows to 6 slots, more grow by half, e.g. 6 to 9.
      int amt = (fieldIdArray.used < 2) ? 6 : (int) (fieldIdArray.used * 1.5);
      int newIda[] = new int[amt];
      // At this point idA.length equals used, so copying the whole old array keeps every entry.
      System.arraycopy(fieldIdArray.idA, 0, newIda, 0,
                       fieldIdArray.idA.length);
      fieldIdArray.idA = newIda;
    }
    fieldIdArray.idA[fieldIdArray.used++] = i;
  }

  public void addItem(String s) {
    // After layout, nameA.length equals used, so the next add always grows, e.g. 4 names become a
    // 6-slot array.
    if (envVarNameArray.used == envVarNameArray.nameA.length) {
      int amt = (envVarNameArray.used < 2) ? 6 :
          (int) (envVarNameArray.used * 1.5);
      String newNameA[] = new String[amt];
      System.arraycopy(envVarNameArray.nameA, 0, newNameA, 0,
                       envVarNameArray.nameA.length);
      envVarNameArray.nameA = newNameA;
    }
    envVarNameArray.nameA[envVarNameArray.used++] = s;
  }

  public IdArray getIdArray() {
    return fieldIdArray;
  }

  public NameArray getNameArray() {
    return envVarNameArray;
  }

  /**
   * Reports the larger of the two counts, never below 0.
   */
  public int getUsed() {
    int result = (fieldIdArray.used > envVarNameArray.used) ? fieldIdArray.used :
        envVarNameArray.used;
    return (result > 0) ? result : 0;
  }

  public void layout() {
    fieldIdArray.layout();
    envVarNameArray.layout();
  }

  public void reset() {
    fieldIdArray.reset();
    envVarNameArray.reset();
  }
}
