package pl.tellezo.android.utils.collections;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Class to simplify asynchronous access through API calls <br>
 * Keeps current list and can load next pages <br>
 * Every change to list notify {@code PageObserver.onChanged()} */
public class AsyncLoadPagedList<E> implements PagedList<E>{
	private final ArrayList<E> elements;
	private final PageLoader<E> pageLoader;
	private final PageObservable observable = new PageObservable() ;
	
	private AsyncPageLoad asyncPageLoad;
	
	private boolean hasMore;
	private int pageCount;
	
	private boolean countEmptyPages = false;
	
	/** Create instance which keeps loaded pages internally <br>
	 * @param firstElements - first loaded elements 
	 * @param currentPageCount - which page elements it is (for paged API) 
	 * @param pageLoader - executed object when calls next page */
	public AsyncLoadPagedList(List<E> firstElements, int currentPageCount, PageLoader<E> pageLoader) {
		super();
		// The list is copied, so later changes to the caller's list do not reach this one.
		this.elements = new ArrayList<E>(firstElements);
		this.pageLoader = pageLoader;
		this.hasMore = true;
		this.pageCount = currentPageCount;
	}

	/** Create empty element and execute loading first page when called {@code loadNextPage()} <br> 
	 * Create instance which keeps loaded pages internally <br>
	 * @param pageLoader - executed object when calls next page */
	public AsyncLoadPagedList(PageLoader<E> pageLoader) {
		this(new ArrayList<E>(), pageLoader);
	}

	/** Create instance which keeps loaded pages internally <br>
	 * @param pageLoader - executed object when calls next page 
	 * @param firstElements - first loaded elements */
	public AsyncLoadPagedList(List<E> firstElements, PageLoader<E> pageLoader) {
		// A non-empty first list counts as one loaded page, so the first load asks for page 1; an
		// empty list makes it ask for page 0.
		this(firstElements, firstElements.isEmpty() ? 0 : 1, pageLoader);
	}	
	
//	interface methods -------------------------------------------------------------------------------------
	
	@Override
	public void registerObserver(PageObserver observer) {
		// An IllegalStateException from the observable is swallowed, so this call never fails.
		try {
			observable.registerObserver(observer);
		} catch (IllegalStateException e) {}
	}

	@Override
	public void unregisterObserver(PageObserver observer) {
		try {
			observable.unregisterObserver(observer);
		} catch (IllegalStateException e) {}
	}
	
	@Override
	public void unregisterAllObservers() {
		observable.unregisterAll();
	}

	@Override
	public int getSize() {
		synchronized (elements) {
			return elements.size();
		}
	}

	@Override
	public void add(int position, E item) {
		synchronized (elements) {
			elements.add(position, item);
		}
		observable.notifyChanged(this);
	}
	
	@Override
	public void addAll(int position, Collection<? extends E> collection) {
		synchronized (elements) {
			elements.addAll(position, collection);
		}
		observable.notifyChanged(this);
	}

	@Override
	public E getItem(int index) {
		synchronized (elements) {
			return elements.get(index);
		}
	}
	
	@Override
	public boolean hasMorePages() {
		return hasMore;
	}
	
	/** Execute {@code PageLoader} if {@code hasMorePages()} is true and {@code loadNextPage} wasn't executed 
	 * before it's complete or caled {@code cancelLoad()} */
	@Override
	public synchronized void loadNextPage() {
		// Only one load runs at a time: a call while a load is pending does nothing, and after the
		// last page nothing loads until clear().
		if(hasMore && asyncPageLoad==null) {
			// The page number is fixed when the load starts; pageCount counts loaded pages, so
			// after one page the next request is loadPage(1).
			asyncPageLoad = new AsyncPageLoad(pageCount);
			asyncPageLoad.execute(pageLoader);
		}
	}

	/** Cancel executed {@code loadNextPage() } - stop executing {@code PageLoader} */
	public void cancelLoad() {
		if(asyncPageLoad!=null) {
			asyncPageLoad.cancel(true);
			asyncPageLoad = null;
		}
	}

	@Override
	public void clear() {
		cancelLoad();
		elements.clear();
		hasMore = true;
		pageCount = 0;
		observable.notifyChanged(this);
	}

	@Override
	public boolean isEmpty() {
		return elements.isEmpty();
	}

	/**
	 * Loading runs on a background thread; the result is handled on the main thread.
	 */
	private class AsyncPageLoad extends AsyncTask<PageLoader<E>, Void, Page<E>> {
		private final int pageNumber;

		public AsyncPageLoad(int pageNumber) {
			super();
			this.pageNumber = pageNumber;
		}

		@Override
		protected Page<E> doInBackground(PageLoader<E>... params) {
			final PageLoader<E> loader = params[0];
			return loader.loadPage(pageNumber);
		}

		@Override
		protected void onPostExecute(Page<E> result) {
			super.onPostExecute(result);
			// The reference is cleared before observers are notified, so an observer may call
			// loadNextPage() from its callback to start the next page.
			asyncPageLoad = null;
			if(result!=null) {
				setPage(result);
			}else {
				// A null page counts as failure: hasMore and pageCount stay as they were, so the
				// next loadNextPage() asks for the same page again.
				notifyError();
			}				
		}
	}

	private void setPage(Page<E> page) {
		hasMore = !page.isLast();
		final List<E> pageElements = page.getElements();
		if(!pageElements.isEmpty()) {
			synchronized (elements) {
				elements.addAll(pageElements);
			}
		}
		// By default an empty page does not advance the counter, so the same page number is
		// requested next time.
		if(!pageElements.isEmpty() || countEmptyPages)
			pageCount++;
		observable.notifyChanged(this);
	}

	public void setCountEmptyPages(boolean countEmptyPages) {
		this.countEmptyPages = countEmptyPages;
	}

	private void notifyError() {
		observable.notifyError();		
	}
}
