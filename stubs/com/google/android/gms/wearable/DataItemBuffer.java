/* Stand-in for the wearable API's DataItemBuffer. */
package com.google.android.gms.wearable;

public interface DataItemBuffer extends Iterable<DataItem> {
    void close();
}
