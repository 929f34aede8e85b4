/*
 * Broadcasts page-list changes and load errors to every registered PageObserver, each time looping
 * over a copy of the observer list taken while holding its lock.
 */
package pl.tellezo.android.utils.collections;

import android.database.Observable;

import java.util.ArrayList;

public class PageObservable extends Observable<PageObserver> {
	public void notifyChanged(PagedList<?> pagedList) {
		synchronized(mObservers) {
			// Iterating a copy lets an observer unregister itself inside its callback without
			// disturbing the loop.
			ArrayList<PageObserver> observers = new ArrayList<PageObserver>(mObservers);
			for (PageObserver observer : observers) {
				observer.onChanged(pagedList);
			}
		}
	}
	
	public void notifyError() {
		synchronized(mObservers) {
			ArrayList<PageObserver> observers = new ArrayList<PageObserver>(mObservers);
			for (PageObserver observer : observers) {
				observer.onLoadError();
			}
		}
	}	
}
