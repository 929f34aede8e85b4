/* Stand-in for the wearable API's DataEventBuffer. */
package com.google.android.gms.wearable;

public interface DataEventBuffer extends Iterable<DataEvent> {
}
