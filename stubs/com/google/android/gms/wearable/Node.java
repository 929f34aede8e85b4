/* Stand-in for the wearable API's Node: a device of the wearable network. */
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
