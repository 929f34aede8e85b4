/*
 * Layer that passes init, destroy, draw and state changes on to its child layers in the order they
 * were added, so a face can take a whole group as one layer. The group's own visibility gates all
 * its children, and each child's visibility is checked again when drawing.
 */
package co.caldevo.library.ui.views.layers;

import android.graphics.Canvas;

import co.caldevo.library.ui.WatchFace;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of layers drawn in the order they were added.
 */
public class CompoundBasicLayer extends BasicLayer {

    private final List<BasicLayer> mLayers = new ArrayList<>();

    public void addLayer(BasicLayer layer) {
        // A child added after the group's init has run doesn't get initialised by the group.
        mLayers.add(layer);
    }

    @Override
    public void init(WatchFace watchFace) {
        super.init(watchFace);
        for (BasicLayer layer : mLayers) {
            layer.init(watchFace);
        }
    }

    @Override
    public void onDestroy(WatchFace watchFace) {
        super.onDestroy(watchFace);
        for (BasicLayer layer : mLayers) {
            layer.onDestroy(watchFace);
        }
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);
        for (BasicLayer layer : mLayers) {
            if (layer.isVisible(watchFace)) {
                layer.onDraw(watchFace, canvas);
            }
        }
    }

    @Override
    public void onWatchStateChanged(WatchFace watchFace, WatchFace.WatchState watchState) {
        super.onWatchStateChanged(watchFace, watchState);
        for (BasicLayer layer : mLayers) {
            layer.onWatchStateChanged(watchFace, watchState);
        }
    }
}
