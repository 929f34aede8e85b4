package pl.tellezo.android.utils.collections;

public interface PageObserver {
	/** called if list has been changed */
	public void onChanged(PagedList<?> list);
	/** called when error encountered */
	public void onLoadError();
}
