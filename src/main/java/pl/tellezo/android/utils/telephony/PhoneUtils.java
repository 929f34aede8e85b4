/*
 * Wraps a phone number in a view intent with a "tel:" URI, after the platform's global-number
 * check.
 */
package pl.tellezo.android.utils.telephony;

import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

public class PhoneUtils {
    
    private static final String INTENT_CALL_PREFIX = "tel:";
    
    public static Intent call(String number) {
        // A rejected number yields null, so callers must check before starting the intent.
        if (!isCorrectNumber(number)) {
            return null;
        }
        return new Intent(Intent.ACTION_VIEW).setData(Uri.parse(INTENT_CALL_PREFIX + number));
    }

    public static boolean isCorrectNumber(String number) {
        return PhoneNumberUtils.isGlobalPhoneNumber(number);
    }
}
