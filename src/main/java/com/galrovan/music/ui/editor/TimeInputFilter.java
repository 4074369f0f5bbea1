/*
 * Checks each edit to a time field against the whole text it would leave, read as seconds, and
 * drops the edit by returning an empty replacement. Because the full text is rebuilt first, a
 * paste or a deletion in the middle is judged the same way as typing at the end.
 */
package com.galrovan.music.ui.editor;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a time field hold only seconds with up to two decimals, from minMs up to a second past
 * maxMs (milliseconds), since the waveform may run a part-frame past the player's length. An
 * empty field or a number still being typed ("3.") passes.
 */
public class TimeInputFilter implements InputFilter {
    private final double mMinMs;
    private final double mMaxMs;

    public TimeInputFilter(double minMs, double maxMs) {
        mMinMs = minMs;
        mMaxMs = maxMs;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // An empty return drops the edit; "12.345" fails here for its third decimal, "1.2.3" for
        // its second point.
        if (!result.matches("\\d*\\.?\\d{0,2}")) {
            return "";
        }
        // Returning null keeps the edit as typed; these two texts pass unchecked because
        // Double.parseDouble cannot read them.
        if (result.isEmpty() || result.equals(".")) {
            return null;
        }
        double ms = Double.parseDouble(result) * 1000;
        // With maxMs 60000, "61" (61000 ms) passes and "61.01" (61010 ms) is dropped; with minMs
        // 5000, "4" is dropped.
        return ms >= mMinMs && ms <= mMaxMs + 1000 ? null : "";
    }
}
