/*
 * Limits an editable text field to a maximum number of bytes, where bytes are counted as the
 * text's length in the KSC5601 character set. filter builds the text that an edit would produce.
 * It then chooses one of three results: accept the edit whole (null), drop it (""), or keep only a
 * leading part of the inserted slice. getRemainingBytes and getFittableLength supply the numbers
 * for that choice.
 */
package com.naver.glink.android.sdk.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class ByteLengthInputFilter implements InputFilter {
	private static final String TAG = "ByteLengthInputFilter";
	private int maxBytes;

	public ByteLengthInputFilter(int maxBytes) {
		this.maxBytes = maxBytes;
	}

	/**
	 * Returns 0 for null or empty text, and also when the charset is not supported.
	 */
	public static int getByteLength(final String text) {
		if (TextUtils.isEmpty(text)) {
			return 0;
		}

		try {
			return text.getBytes("KSC5601").length;
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "exception: " + e);
		}

		return 0;
	}

	public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest,
			final int dstart, final int dend) {

		try {
			String temp;
			temp = new String();

			temp += dest.subSequence(0, dstart);
			temp += source.subSequence(start, end);
			temp += dest.subSequence(dend, dest.length());

			// keep is the remaining byte allowance minus the characters of dest that the edit
			// leaves untouched.
			int keep = getRemainingBytes(temp) - (dest.length() - (dend - dstart));

			if(keep < 0) {
				keep = 0;
			}

			// The fit is taken against dest without the range that the edit replaces.
			int fitLength = getFittableLength(new StringBuilder(dest).delete(dstart, dend).toString(),
					source.subSequence(0, end).toString(), start);

			// Example: maxBytes 4, dest "ab", and "가나" typed at the end. keep = (4 - (6 - 4)) - 2
			// = 0. fitLength is 1. The last branch returns "가", and the field then holds 4 bytes.
			if (keep <= 0 && fitLength <= 0) {
				return "";
			} else if(keep >= end - start) {
				return null;
			} else if (dest.length() == 0 && fitLength <= 0) {
				return source.subSequence(start, start + keep);
			} else if(fitLength <= 0) {
				return "";
			} else {
				return source.subSequence(start, start + fitLength);
			}
		} catch(StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Counts down from all characters of source after start, and returns how many of them fit into
	 * maxBytes minus the bytes of dest.
	 */
	protected int getFittableLength(final String dest, final String source, final int start) {
		int length = source.length() - start;
		int charLength = maxBytes - getByteLength(dest);

		// Shrinks from the whole slice after start until it fits the bytes left after dest.
		while (getByteLength(source.subSequence(start, start + length).toString()) > charLength) {
			length--;
		}

		return length;
	}

	protected int getRemainingBytes(final String inputText) {
		if (getByteLength(inputText) == 0) {
			return 0;
		}
		// Subtracts from maxBytes only the bytes above one per character. For example, maxBytes 10
		// with "ab가" (4 bytes, 3 chars) gives 9.
		return maxBytes - (getByteLength(inputText) - inputText.length());
	}
}
