package pl.tellezo.android.utils.collections;

import java.util.Collection;
import java.util.List;

/** 
 * Implementation of a PagedList that consists of just a single page. 
 * You can add new elements as if this list is a List (but using {@code add()} method). 
 * <br>Registered observers are never notified, {@code hasMorePages()} always returns false and 
 * {@code loadNextPage()} basically does nothing.
 */
public class SinglePagePagedList<E> implements PagedList<E> {
	
	private final List<E> elements;
	private final PageObservable observable;
	
	public SinglePagePagedList(List<E> elements) {
		this.elements = elements;
		this.observable = new PageObservable();
	}

	@Override
	public void registerObserver(PageObserver observer) {
		try {
			observable.registerObserver(observer);
		} catch (IllegalStateException e){}
	}

	@Override
	public void unregisterObserver(PageObserver observer) {
		try {
			observable.unregisterObserver(observer);
		} catch (IllegalStateException e){}
	}

	@Override
	public void unregisterAllObservers() {
		observable.unregisterAll();	
	}

	@Override
	public boolean hasMorePages() {
		return false;
	}

	@Override
	public int getSize() {
		return elements.size();
	}

	@Override
	public void loadNextPage() {
	}

	@Override
	public void add(int position, E item) {
		elements.add(position, item);
	}
	
	@Override
	public void addAll(int position, Collection<? extends E> collection) {
		elements.addAll(position, collection);
		
	}

	@Override
	public E getItem(int index) {
		return elements.get(index);
	}
	
	@Override
	public void clear() {
		elements.clear();
	}

	@Override
	public boolean isEmpty() {
		return elements.isEmpty();
	}
}
