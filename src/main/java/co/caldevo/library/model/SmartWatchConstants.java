package co.caldevo.library.model;

public final class SmartWatchConstants {

    /** Path of the message that carries the temperature format's key (UTF-8) from the phone to the watch */
    public static final String PATH_TEMPERATURE_FORMAT = "/smartwatch_library_temperature_format";

    private SmartWatchConstants() {
        // Do nothing
    }

}
