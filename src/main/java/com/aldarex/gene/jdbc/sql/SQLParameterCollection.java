/*
 * A List of SQL parameters that forwards every List operation to an internal ArrayList, adding
 * only an id label and a typed add method. SQLDefine stores instances as its input and output
 * lists, and SQLExecService reads them by position.
 */
package com.aldarex.gene.jdbc.sql;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SQLParameterCollection implements List {
	
	private String id;
	/**
	 * Order matters: the executor walks this list from index 0 and casts each element to
	 * SQLParameter, so any other object added through the untyped methods fails only at execution
	 * time.
	 */
	private ArrayList parameters = new ArrayList();
	
	public SQLParameterCollection() {
		super();
	}
	
	public void setId(String value) {
		this.id = value;
	}
	public String getId() {
		return id;
	}	
	
	public void addSQLParameter(SQLParameter parameter) {
		parameters.add(parameter);
	}
	public int size() {
		return parameters.size();
	}
	public void clear() {
		parameters.clear();
	}
	public boolean isEmpty() {
		return parameters.isEmpty();
	}
	public Object[] toArray() {
		return parameters.toArray();
	}
	public Object get(int index) {
		return parameters.get(index);
	}
	public Object remove(int index) {
		return parameters.remove(index);
	}
	public void add(int index, Object element) {
		parameters.add(index, element);
	}
	public int indexOf(Object o) {
		return parameters.indexOf(o);
	}
	public int lastIndexOf(Object o) {
		return parameters.lastIndexOf(o);
	}
	public boolean add(Object o) {
		return parameters.add(o);
	}
	public boolean contains(Object o) {
		return parameters.contains(o);
	}
	public boolean remove(Object o) {
		return parameters.remove(o);
	}
	public boolean addAll(int index, Collection c) {
		return parameters.addAll(index, c);
	}
	public boolean addAll(Collection c) {
		return parameters.addAll(c);
	}
	public boolean containsAll(Collection c) {
		return parameters.containsAll(c);
	}
	public boolean removeAll(Collection c) {
		return parameters.removeAll(c);
	}
	public boolean retainAll(Collection c) {
		return parameters.retainAll(c);
	}
	/**
	 * Iterators come straight from the internal list and follow ArrayList's fail-fast rules if the
	 * collection changes while iterating.
	 */
	public Iterator iterator() {
		return parameters.iterator();
	}
	/**
	 * Returns the ArrayList's view, so changes made through it write through to this collection.
	 */
	public List subList(int fromIndex, int toIndex) {
		return parameters.subList(fromIndex, toIndex);
	}
	public ListIterator listIterator() {
		return parameters.listIterator();
	}
	public ListIterator listIterator(int index) {
		return parameters.listIterator(index);
	}
	public Object set(int index, Object element) {
		return parameters.set(index, element);
	}
	public Object[] toArray(Object[] a) {
		return parameters.toArray(a);
	}

}
