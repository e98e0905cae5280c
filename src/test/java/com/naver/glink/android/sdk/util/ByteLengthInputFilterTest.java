/*
 * Checks ByteLengthInputFilter with a 4-byte limit when pasting over a selection. Replacing all of
 * "abcd" frees four bytes, so the six pasted characters are cut to "vwxy".
 */
package com.naver.glink.android.sdk.util;

import static org.junit.Assert.assertEquals;

import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ByteLengthInputFilterTest {

    @Test
    public void textPastedOverASelectionIsCutToTheBytesLeft() {
        ByteLengthInputFilter filter = new ByteLengthInputFilter(4);
        // all of "abcd" selected and six bytes pasted over it: four of them fit
        assertEquals("vwxy", filter.filter("vwxyz!", 0, 6, new SpannableString("abcd"), 0, 4).toString());
    }
}
