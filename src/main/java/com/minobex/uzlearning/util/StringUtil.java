package com.minobex.uzlearning.util;

public class StringUtil {

	/**
	 * Option letters by position: 0 is "A".
	 */
	public static final String[] OPTION_LABELS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	/**
	 * True for null, "" and text of only blanks, such as the blank answer "  ".
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	/**
	 * The padding put on both sides of a gap number in a passage.
	 */
	public static String getLinkMarker() {
		// Three no-break spaces, so a line is never broken between the number and its padding.
		return "\u00a0\u00a0\u00a0";
	}
}
