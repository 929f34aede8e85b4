/*
 * Checks that a watch model is found by its key, and that an unknown or null key gives back the
 * default passed in.
 */
package co.caldevo.library.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WatchModelTest {

    @Test
    public void watchModelsAreFoundByKeyOrTheDefault() {
        assertEquals(WatchModel.MOTO_360, WatchModel.getByKey("moto_360", null));
        assertEquals(WatchModel.LG_G_WATCH, WatchModel.getByKey("unknown", WatchModel.LG_G_WATCH));
        assertEquals(WatchModel.LG_G_WATCH, WatchModel.getByKey(null, WatchModel.LG_G_WATCH));
    }
}
