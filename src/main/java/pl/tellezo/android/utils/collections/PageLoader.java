/*
 * Supplies the elements for a given page number, wrapped in a Page that also says whether it is
 * the last one.
 */
package pl.tellezo.android.utils.collections;

public interface PageLoader<E> {
	public Page<E> loadPage(int pageNumber);
}
