/*
 * Wraps a single inner layer and passes each lifecycle call to it after handling the call itself.
 * A null inner layer is replaced by the empty layer, so the forwarding calls never need a null
 * check. Subclasses can run setup between their own init and the inner layer's init.
 */
package co.caldevo.library.ui.views.layers;

import android.annotation.SuppressLint;
import android.graphics.Canvas;

import co.caldevo.library.ui.WatchFace;

/**
 * Lint warns on direct onDraw calls, and forwarding to the inner layer needs exactly such calls.
 */
@SuppressLint("WrongCall")
public class WrapperLayer extends BasicLayer {
	private BasicLayer mWrappedLayer = BasicLayer.EMPTY;
	
	public WrapperLayer() {
	}
	
	protected void setWrappedLayer(BasicLayer wrappedLayer) {
		mWrappedLayer = (wrappedLayer != null) ? wrappedLayer : BasicLayer.EMPTY;
	}
	
	protected BasicLayer getWrappedLayer() {
		return mWrappedLayer;
	}
	
	@Override
	public void init(WatchFace watchFace) {
		super.init(watchFace);
		
		preWrappedLayerInit(watchFace);
		mWrappedLayer.init(watchFace);
	}
	
	/**
	 * Empty hook. It runs after this layer's own init but before the inner layer is initialised.
	 */
	protected void preWrappedLayerInit(WatchFace watchFace) {
	}
	
	@Override
	public void onDestroy(WatchFace watchFace) {
		super.onDestroy(watchFace);
		
		mWrappedLayer.onDestroy(watchFace);
	}
	
	@Override
	public boolean isVisible(WatchFace watchFace) {
		// The pair counts as visible only when both this layer and the inner layer are visible.
		return super.isVisible(watchFace) && mWrappedLayer.isVisible(watchFace);
	}
	
	@Override
	public void onDraw(WatchFace watchFace, Canvas canvas) {
		super.onDraw(watchFace, canvas);
		
		// Restoring to the saved count undoes every save or transform the inner layer made, even
		// unbalanced ones, so later layers draw on an unchanged canvas.
		final int count = canvas.save();
		mWrappedLayer.onDraw(watchFace, canvas);
		canvas.restoreToCount(count);
	}
	
	@Override
	public void onWatchStateChanged(WatchFace watchFace, WatchFace.WatchState watchState) {
		super.onWatchStateChanged(watchFace, watchState);
		mWrappedLayer.onWatchStateChanged(watchFace, watchState);
	}
}
