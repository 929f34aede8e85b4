/*
 * Adds a chainable append that puts a span on just the text it appends.
 */
package pl.tellezo.android.utils.text;

import android.text.SpannableStringBuilder;

public final class SpannableBuilder extends SpannableStringBuilder {

    public SpannableBuilder append(Object what, CharSequence text, int flags) {
        append(text);
        if (what != null) {
            int length = length();
            // Appending 4 characters to 6 gives a length of 10, so the span covers 6 to 10.
            this.setSpan(what, length - text.length(), length, flags);
        }

        return this;
    }
}
