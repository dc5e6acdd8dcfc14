/*
 * Keeps a growable list of int ids whose live entries are the first used slots of idA; addItem and
 * addArray append, layout drops duplicates and trims idA to used, and reset empties it.
 */
package com.aldarex.util.formula;

import java.util.Enumeration;
import java.util.Hashtable;

public class IdArray {

	public int[] idA = new int[0];

	public int used = 0; // idA[ ] 中已经被赋值的条目数量；

	public void addArray(IdArray next) {
		int old = used;
		used += next.used;
		// Grows only when the combined count reaches capacity: 8 used merged into length 8 gives a
		// new length of 12.
		if (used >= idA.length) {
			// 为idA扩充长度
			int[] newIda = new int[(int) (used * 1.5)];
			System.arraycopy(idA, 0, newIda, 0, old);
			idA = newIda;
		}
		// 追加next中的条目
		System.arraycopy(next.idA, 0, idA, old, next.used);
	}

	public void addItem(int index) {
		if (used == idA.length) {
			// Up to one slot grows to 6 slots, more grow by 1.5×, e.g. 6 → 9 → 13.
			int len = used < 2 ? 6 : ((int) (used * 1.5));
			int[] newIda = new int[len];
			System.arraycopy(idA, 0, newIda, 0, idA.length);
			idA = newIda;
		}
		idA[used++] = index;

	}

	public void layout() {

		Hashtable temp = new Hashtable(1);
		for (int i = 0; i < used; i++) {
			temp.put(new Integer(idA[i]), new Integer(idA[i]));
		}
		// Hashtable enumeration order differs from insertion order, so removing duplicates can
		// reorder the ids; with no duplicates the order is kept.
		if (temp.size() != used) {
			// 说明有重复条目
			// 只取不重复的
			Enumeration e = temp.elements();
			int i = 0;
			while (e.hasMoreElements()) {
				idA[i] = ((Integer) e.nextElement()).intValue();
				i++;
			}
			used = i;
		}
		int[] newIda = new int[used];
		System.arraycopy(idA, 0, newIda, 0, used);
		idA = newIda;
	}

	public void reset() {
		idA = new int[0];
		used = 0;
	}
}
