package co.caldevo.library.model;

public final class SmartWatchConstants {

    private SmartWatchConstants() {
        // Do nothing
    }

}
