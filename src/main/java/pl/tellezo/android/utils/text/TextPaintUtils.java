package pl.tellezo.android.utils.text;

import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection of some useful methods when measuring text.
 */
public final class TextPaintUtils {

	private static final char CHAR_NEW_LINE = '\n';
	private static final char CHAR_SPACE = ' ';
	private static final char CHAR_TAB = '\t';

	/**
	 * Breaks text into multiple lines so each line has width smaller or same as
	 * given width.
	 * 
	 * @param text
	 *            - text to split
	 * @param textPaint
	 *            - {@link TextPaint} with all settings needed to measure text.
	 * @param width
	 *            - maximum allowed width of every line.
	 * @return text split into lines, or null if some line cannot be broken.
	 */
	public static List<String> breakText(String text, TextPaint textPaint, float width) {
		List<String> lines;
		if (text != null) {
			lines = new ArrayList<String>();
			// String.split drops trailing empty strings, so "a\n\n" yields only "a", while ""
			// yields one empty line.
			String[] lns = text.split(String.valueOf(CHAR_NEW_LINE));
			for (String line : lns) {
				List<String> linebreak = breakLine(line, textPaint, width);
				// A single line that cannot be broken discards the whole result and makes the
				// method return null.
				if (linebreak == null) {
					// cannot break some line
					lines = null;
					break;
				}
				lines.addAll(linebreak);
			}
		} else {
			// Null text gives an empty list, never null.
			lines = new ArrayList<String>(0);
		}
		return lines;
	}

	/**
	 * Breaks one line of text into multiple lines so all have width smaller or
	 * same as given width.
	 * 
	 * @param line
	 *            - line to break.
	 * @param width
	 *            - maximum allowed width of every line.
	 * @return broken lines, or null if the line cannot be broken.
	 */
	private static List<String> breakLine(String line, TextPaint paint, float width) {
		ArrayList<String> lines = new ArrayList<String>();
		boolean end = false;
		int start = 0;
		int length = line.length();
		boolean possible = true;

		while (end == false) {
			// Counts how many characters from start fit within width when measuring forwards.
			int maxChars = paint.breakText(line, start, length, true, width, null);
			if (maxChars >= length - start) {
				// fits
				lines.add(line.substring(start, length));
				end = true;
			} else {
				// Searches back from the last fitting character, so the break falls at the
				// rightmost space or tab and that whitespace is dropped.
				int breakc = findCharToBreak(line, start, start + maxChars);
				if (breakc < 0) {
					// not found
					end = true;
					possible = false;
				} else {
					lines.add(line.substring(start, breakc));
					// continue right after the found whitespace
					start = breakc + 1;
					// Whitespace at the very end ends the loop without adding an empty line.
					if (start >= length) {
						end = true;
					}
				}
			}
		}

		return possible ? lines : null;
	}

	/**
	 * @param line
	 *            - cutting line.
	 * @param start
	 *            - start index to search.
	 * @param end
	 *            - end index to search.
	 * @return index of a char which can be used to break line, or -1 if none.
	 */
	private static int findCharToBreak(String line, int start, int end) {
		int b;

		// An empty range (maxChars of 0) or a word with no whitespace inside it returns -1.
		for (b = end - 1; b >= start; b--) {
			char c = line.charAt(b);
			if (c == CHAR_SPACE || c == CHAR_TAB) {
				return b;
			}
		}

		return -1;
	}

	private TextPaintUtils() {
	}
}
