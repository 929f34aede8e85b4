/* Stand-in for the wearable API's DataItem: bytes stored under a URI. */
package com.google.android.gms.wearable;

import android.net.Uri;

public interface DataItem {
    Uri getUri();

    byte[] getData();
}
