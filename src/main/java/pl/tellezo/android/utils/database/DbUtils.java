/*
 * Dumps the rows of an SQLite table to the Android info log as a text grid. The public printTable
 * queries the requested columns and collects the header names and then each row's cell strings
 * into a list. The private overload then finds the widest cell per column, builds one format
 * string from those widths and applies it to every row, so columns line up.
 */
package pl.tellezo.android.utils.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class DbUtils {

	private static final char PERCENT = '%';
	private static final char S = 's';
	private static final char SPACE = ' ';

	public static void printTable(final String logTag, final SQLiteDatabase database, final String tableName,
			final String[] columns) {
		List<String[]> table = new LinkedList<String[]>();
		// Passing null for the selection, grouping and order arguments returns every row in
		// storage order.
		Cursor cursor = database.query(tableName, columns, null, null, null, null, null);
		int columnCount = cursor.getColumnCount();

		// The header goes in first, so it is printed first and its names also count toward the
		// column widths.
		table.add(cursor.getColumnNames());
		while (cursor.moveToNext()) {
			addRow(table, cursor, columnCount);
		}
		cursor.close();

		printTable(logTag, table, columnCount);
	}

	private static void printTable(final String logTag, final List<String[]> table, final int numberOfColumns) {
		int[] lengths = getMaxLengths(table, numberOfColumns);
		String format = getRowFormat(lengths);
		for (String[] row : table) {
			// The cast spreads the row array across the format's varargs instead of passing it as
			// a single argument.
			String formattedRow = String.format(Locale.US, format, (Object[]) row);
			Log.i(logTag, formattedRow);
		}
	}

	private static void addRow(final List<String[]> table, final Cursor cursor, final int numberOfColumns) {
		String[] row = new String[numberOfColumns];
		for (int index = 0; index < numberOfColumns; index += 1) {
			String cell = cursor.getString(index);
			row[index] = cell;
		}
		table.add(row);
	}

	private static String getRowFormat(final int[] lengths) {
		StringBuilder string = new StringBuilder();
		if (lengths.length > 0) {
			string.append(getFieldFormat(lengths[0]));
			for (int index = 1; index < lengths.length; index += 1) {
				string.append(SPACE).append(getFieldFormat(lengths[index]));
			}
		}
		return string.toString();
	}

	private static String getFieldFormat(final int maxLength) {
		// A widest cell of 5 characters gives "%6s", which right-aligns each value in 6 characters
		// and leaves at least one space of padding.
		return PERCENT + Integer.toString(maxLength + 1) + S;
	}

	private static int[] getMaxLengths(final List<String[]> table, final int numberOfColumns) {
		int[] lengths = new int[numberOfColumns];
		Arrays.fill(lengths, 0);
		for (String[] row : table) {
			for (int i = 0; i < numberOfColumns; i += 1) {
				// Null cells count as zero width.
				int length = row[i] == null ? 0 : row[i].length();
				if (length > lengths[i]) {
					lengths[i] = length;
				}
			}
		}
		return lengths;
	}

	/**
	 * The private constructor keeps this static helper from being instantiated.
	 */
	private DbUtils() {
		// hidden
	}
}
