/*
 * Holds one loaded page of elements together with a flag telling whether no further page follows
 * it.
 */
package pl.tellezo.android.utils.collections;

import java.util.List;

public class Page<E>{

	private final List<E> elements;
	private final boolean isLast;

	public Page(List<E> elements, boolean isLast) {
		super();
		this.elements = elements;
		this.isLast = isLast;
	}

	public List<E> getElements() {
		return elements;
	}

	public boolean isLast() {
		return isLast;
	}
}
