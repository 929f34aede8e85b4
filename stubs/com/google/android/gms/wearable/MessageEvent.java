/* Stand-in for the wearable API's MessageEvent: a message sent to a node, with its path and bytes. */
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();
}
