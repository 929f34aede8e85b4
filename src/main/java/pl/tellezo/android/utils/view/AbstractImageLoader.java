package pl.tellezo.android.utils.view;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Defines engine for fetching and caching bitmap loaded from different sources.
 * 
 * @param <Key>
 *            - key which will represent image, e.g. image name or identifier.
 */
public abstract class AbstractImageLoader<Key> {

	/**
	 * Maps keys to bitmaps, with sizes counted in bytes by sizeOf. Every access is made under
	 * synchronized(cache).
	 */
	private final LruCache<Key, Bitmap> cache;

	/**
	 * {@link AsyncTask} used for loading bitmap data.
	 * 
	 */
	static class BitmapLoaderTask extends AsyncTask<Object, Void, Bitmap> {

		/**
		 * Weak references keep a pending task from holding views alive.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private final WeakReference<View> progressReference;
		private final AbstractImageLoader<?> loader;

		/**
		 * Set only in doInBackground, so it stays null until the task starts. A queued task is
		 * therefore treated as a different key and cancelled.
		 */
		private Object key;

		public BitmapLoaderTask(ImageView imageView, View progressView, AbstractImageLoader<?> loader) {
			this.imageViewReference = new WeakReference<ImageView>(imageView);
			this.progressReference = new WeakReference<View>(progressView);
			this.loader = loader;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			key = params[0];
			return loader.doLoadBitmap(key);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled result is neither cached nor shown.
			if (isCancelled()) {
				bitmap = null;
			}

			if (bitmap != null) {
				loader.addBitmapToCache(key, bitmap);

				if (imageViewReference != null) {
					ImageView imageView = imageViewReference.get();
					View progressView = progressReference.get();
					// The view is updated only if its tag still points to this task. A recycled
					// view has a newer task, and a collected view yields null, so both are
					// skipped.
					BitmapLoaderTask bitmapLoaderTask = AbstractImageLoader.getBitmapLoaderTask(imageView);
					if (this == bitmapLoaderTask) {
						if (progressView != null) {
							progressView.setVisibility(View.GONE);
						}
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		}
	}

	/**
	 * Reference to {@link BitmapLoaderTask} associated with {@link ImageView}.
	 */
	static class LoaderTaskReference {

		/**
		 * Kept weak so the view's tag does not hold the task alive.
		 */
		private final WeakReference<BitmapLoaderTask> reference;

		public LoaderTaskReference(BitmapLoaderTask bitmapLoaderTask) {
			this.reference = new WeakReference<BitmapLoaderTask>(bitmapLoaderTask);
		}

		public BitmapLoaderTask getBitmapLoaderTask() {
			return reference.get();
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param cacheSize
	 *            - allowed size of RAM memory that cannot be exceeded.
	 */
	public AbstractImageLoader(int cacheSize) {
		// cacheSize is in bytes. A 100x100 ARGB_8888 bitmap counts 100 rows x 400 bytes = 40000.
		this.cache = new LruCache<Key, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(Key key, Bitmap value) {
				return value == null ? 0 : value.getHeight() * value.getRowBytes();
			}
		};
	}

	/**
	 * Loads bitmap into given {@link ImageView}. If bitmap is already in cache,
	 * will displays it immediately. If not, a new {@link AsyncTask} will be
	 * created.
	 * 
	 * @param key
	 *            - key representing image.
	 * @param imageView
	 *            - {@link ImageView} to display bitmap.
	 * @param progressView
	 *            - {@link View} which should be displayed while data is being
	 *            fetched.
	 */
	public void load(final Key key, final ImageView imageView, final View progressView) {
		// A null key skips the cache, and forceLoad then clears the view.
		Bitmap bitmap = key == null ? null : getBitmapFromCache(key);

		if (bitmap == null) {
			forceLoad(key, imageView, progressView);
		} else {
			// Cancels a pending load for another key so it cannot overwrite this cached bitmap
			// later.
			cancelPotentialLoad(key, imageView);
			if (progressView != null) {
				progressView.setVisibility(View.GONE);
			}
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * The same like {@link AbstractImageLoader#load(Object, ImageView, View)}
	 * but without progress view which will be displayed while data is being
	 * fetched.
	 */
	public void load(final Key key, final ImageView imageView) {
		load(key, imageView, null);
	}

	/**
	 * Starts loading bitmap for given <b>key</b> into given {@link ImageView}.
	 * If <b>key</b> is null, {@link ImageView} will be cleared. A new loader
	 * task is not started if one for the same <b>key</b> is already running.
	 * 
	 * @param key
	 *            - key representing image.
	 * @param imageView
	 *            - {@link ImageView} to display bitmap.
	 * @param progressView
	 *            - {@link View} which should be displayed while data is being
	 *            fetched.
	 */
	private void forceLoad(final Key key, final ImageView imageView, final View progressView) {
		if (key == null) {
			if (progressView != null) {
				progressView.setVisibility(View.GONE);
			}
			imageView.setImageDrawable(null);
			return;
		}
		// Returns false when a task for the same key is already attached. Nothing new starts then,
		// and the progress view is left as it is.
		if (cancelPotentialLoad(key, imageView)) {
			if (progressView != null) {
				progressView.setVisibility(View.VISIBLE);
			}
			final BitmapLoaderTask task = new BitmapLoaderTask(imageView, progressView, this);
			final LoaderTaskReference loadedDrawable = new LoaderTaskReference(task);
			// The tag is how later calls and onPostExecute find the current task. It replaces any
			// earlier tag.
			imageView.setTag(loadedDrawable);
			task.execute(key);
		}
	}

	/**
	 * Cancel order to load bitmap for given <b>key</b> if there is any. If
	 * bitmap is already loading, method will check if it will be bitmap under
	 * given <b>key</b>.
	 * 
	 * @param key
	 *            - key representing bitmap.
	 * @param imageView
	 *            - {@link ImageView} where bitmap will be displayed.
	 * @return True if new order for given <b>key</b> can be added or false if
	 *         order already exist.
	 */
	private boolean cancelPotentialLoad(final Key key, final ImageView imageView) {
		boolean doNewOrder = true;
		BitmapLoaderTask bitmapLoaderTask = getBitmapLoaderTask(imageView);
		if (bitmapLoaderTask != null) {
			Object bitmapKey = bitmapLoaderTask.key;
			if (bitmapKey != null && bitmapKey.equals(key)) {
				doNewOrder = false;
			} else {
				// Passing true lets the running loadBitmap be interrupted.
				bitmapLoaderTask.cancel(true);
			}
		}
		return doNewOrder;
	}

	/**
	 * Gets {@link BitmapLoaderTask} associated with given {@link ImageView}.
	 * 
	 * @param imageView
	 *            - self explanatory.
	 * @return {@link BitmapLoaderTask} or null if there is none.
	 */
	private static BitmapLoaderTask getBitmapLoaderTask(final ImageView imageView) {
		if (imageView != null) {
			// Assumes the tag holds a LoaderTaskReference, so a view carrying any other tag object
			// throws ClassCastException.
			final LoaderTaskReference loaded = (LoaderTaskReference) imageView.getTag();
			if (loaded != null) {
				return loaded.getBitmapLoaderTask();
			}
		}
		return null;
	}

	/**
	 * Bridge method for {@link BitmapLoaderTask#doInBackground(Object...)},
	 * change simple {@link Object} into explicit {@link Key} type.
	 * 
	 * @param key
	 *            - {@link Object}, explicit {@link Key}.
	 * @return newly loaded {@link Bitmap}.
	 */
	@SuppressWarnings("unchecked")
	private Bitmap doLoadBitmap(Object key) {
		return loadBitmap((Key) key);
	}

	/**
	 * Finish loading of bitmap and puts it into cache.
	 * 
	 * @param key
	 *            - identifier of bitmap in cache.
	 * @param bitmap
	 *            - bitmap.
	 */
	@SuppressWarnings("unchecked")
	private void addBitmapToCache(Object key, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (cache) {
				cache.put((Key) key, bitmap);
			}
		}
	}

	/**
	 * Gets bitmap for given <b>key</b> from cache.
	 * 
	 * @param key
	 *            - identifier of bitmap.
	 * @return {@link Bitmap} or null if there is no.
	 */
	private Bitmap getBitmapFromCache(Key key) {
		synchronized (cache) {
			return cache.get(key);
		}
	}

	/**
	 * Remove stored cache bitmap data.
	 */
	public void clearCache() {
		synchronized (cache) {
			cache.evictAll();
		}
	}

	/**
	 * Runs on a background thread. A null result is neither cached nor shown.
	 */
	protected abstract Bitmap loadBitmap(Key key);
}
