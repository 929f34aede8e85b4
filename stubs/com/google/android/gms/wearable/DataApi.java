/* Stand-in for the wearable API's DataApi: only the result type that callers receive. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;

public interface DataApi {

    interface DataItemResult extends Result {
    }
}
