package pl.tellezo.android.utils.location;

/**
 * <h3>Purpose:</h3><br/>
 * Utility class that helps to convert coordinates between
 * decimal degrees (<b>DD.dddddddd</b>), degrees minutes
 * (<b>DDMM.mmmm</b>), and degrees minutes seconds
 * (<b>DDMM'ss"</b>).
 * 
 * Speed converter also available on
 * {@link #convert(pl.tellezo.android.utils.location.CoordinateConverter.Speed, pl.tellezo.android.utils.location.CoordinateConverter.Speed, double)}
 * 
 */
public class CoordinateConverter {

    private static final double ONE_METER_PER_SECOND_TO_KNOTS = 1.943844;

    public static enum Coordinates {
        DECIMAL_DEGREES,
        DEGREES_MINUTES,
        DEGREES_MINUTES_SECONDS,
    }

    public static enum Speed {
        METERS_PER_SECOND,
        KNOTS,
    }

    public static double convert(Speed from, Speed to, double value) {
        if (from != to) {
            switch (from) {
                case KNOTS: {
                    switch (to) {
                        case METERS_PER_SECOND: {
                            value /= ONE_METER_PER_SECOND_TO_KNOTS;
                            break;
                        }
                        default: {
                            throw new UnsupportedOperationException();
                        }
                    }
                    break;
                }
                case METERS_PER_SECOND: {

                    switch (to) {
                        case KNOTS: {
                            value *= ONE_METER_PER_SECOND_TO_KNOTS;
                            break;
                        }
                        default: {
                            throw new UnsupportedOperationException();
                        }
                    }

                    break;
                }
                default: {
                    throw new UnsupportedOperationException();
                }
            }
        }
        return value;
    }

    /**
     * Converts the coordinates to the other form.
     * 
     * @param from
     *            Coordinates currently in
     * @param to
     *            Coordinates which you want to convert to
     * @param value
     *            The value to convert
     * @return Converted value.
     */
    public static double convert(Coordinates from, Coordinates to, double value) {
        switch (from) {
            case DECIMAL_DEGREES: {
                switch (to) {
                    case DEGREES_MINUTES: {
                        final int degrees = (int) value;
                        final double diff = value - degrees;
                        final double minutes = 60 * diff;
                        return degrees * 100 + minutes;
                    }
                    default: {
                        throw new UnsupportedOperationException();
                    }
                }
            }
            default: {
                throw new UnsupportedOperationException();
            }
        }

    }

}
