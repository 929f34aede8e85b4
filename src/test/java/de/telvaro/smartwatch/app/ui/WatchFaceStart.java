package de.telvaro.smartwatch.app.ui;

import android.graphics.Bitmap;

import de.telvaro.smartwatch.app.WatchApplication;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the watch face as the Wear host does, on a round 320x320 screen, prints what an active and an ambient frame show
 * and writes them to target/watch-face-active.png and target/watch-face-ambient.png. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchApplication.class, qualifiers = "w320dp-h320dp-round-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceStart {

    /**
     * One host draws both frames, so the ambient frame is the same face after the mode switch.
     */
    @Test
    public void start() throws IOException {
        final FaceHost host = new FaceHost(true);
        show("active", host.draw());
        host.engine.onAmbientModeChanged(true);
        show("ambient", host.draw());
    }

    private static void show(String mode, FaceHost.Frame frame) throws IOException {
        // The path is relative to the working directory. If the target directory is missing,
        // FileOutputStream throws FileNotFoundException.
        final String file = "target/watch-face-" + mode + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored.
            frame.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Watch face (" + mode + ") shows " + frame.texts + "; frame written to " + file);
    }
}
