/*
 * Describes a list that fills page by page: callers read its size and items, add or clear entries,
 * ask whether more pages exist and trigger loading the next one, while registered PageObservers
 * hear of changes.
 */
package pl.tellezo.android.utils.collections;

import java.util.Collection;

public interface PagedList<E> {

	public abstract void registerObserver(PageObserver observer);

	public abstract void unregisterObserver(PageObserver observer);

	public abstract void unregisterAllObservers();

	public abstract int getSize();

	public abstract void add(int position, E item);
	
	public abstract void addAll(int position, Collection<? extends E> collection);

	public abstract E getItem(int index);

	public abstract boolean hasMorePages();

	public abstract void loadNextPage();

	public abstract void clear();
	
	public abstract boolean isEmpty();

}
