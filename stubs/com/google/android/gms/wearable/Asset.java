/* Stand-in for the wearable API's Asset: a blob that a DataMap carries. */
package com.google.android.gms.wearable;

import java.io.Serializable;

public final class Asset implements Serializable {

    private static final long serialVersionUID = 1L;
}
