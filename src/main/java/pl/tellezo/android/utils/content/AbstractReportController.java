/*
 * Queues text reports in a local SQLite table and hands them to a subclass for delivery, all on
 * one background HandlerThread. report and sendReports only post messages. TaskHandler runs
 * doAddReport or doReportsSending on the worker thread, so inserts and send passes run one after
 * another in the order they were posted. A send pass reads one stored row at a time and deletes it
 * only after sendReport returns true. It stops at the first failure, leaving that row and the rest
 * for the next sendReports call.
 */
package pl.tellezo.android.utils.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

public abstract class AbstractReportController {

	private static final int DB_VERSION = 1;

	private static final String DEFAULT_DB_NAME = "reports.db";

	private static final String TAG = AbstractReportController.class.getSimpleName();

	protected static final String TABLE_NAME = "reports";

	private final SqliteHelper sqliteHelper;

	private final TaskHandler handler;

	protected AbstractReportController(final Context context) {
		this(context, DEFAULT_DB_NAME);
	}

	/**
	 * getLooper blocks until the new thread has prepared its looper, so the handler is always
	 * bound to a running loop.
	 */
	protected AbstractReportController(final Context context, final String dbName) {
		this.sqliteHelper = new SqliteHelper(context, dbName, DB_VERSION);
		HandlerThread handlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
		this.handler = new TaskHandler(this, handlerThread.getLooper());
	}

	/**
	 * Returns at once, and the insert happens later on the worker thread. A report posted before
	 * sendReports is therefore stored before that pass starts.
	 */
	public void report(final String report) {
		this.handler.addReport(report);
	}

	public void sendReports() {
		this.handler.sendReports();
	}

	private void doAddReport(final String report) {
		SQLiteDatabase db = this.sqliteHelper.getWritableDatabase();
		this.sqliteHelper.insertReport(db, report);
	}

	/**
	 * With stored rows A, B and C, if sending succeeds for A and fails for B, A is deleted and B
	 * is kept, and the loop ends without touching C. An empty table ends the loop on the first
	 * query.
	 */
	private void doReportsSending() {
		SQLiteDatabase db = this.sqliteHelper.getWritableDatabase();
		boolean isFinish = false;
		do {
			Report report = this.sqliteHelper.getNextReport(db);
			if (report != null) {
				if (this.sendReport(report.body)) {
					this.sqliteHelper.deleteReport(db, report.id);
				} else {
					isFinish = true;
				}
			} else {
				isFinish = true;
			}
		} while (!isFinish);
	}

	/**
	 * Runs on the worker thread. Return true only when delivery worked, because true deletes the
	 * row and false ends the current pass.
	 */
	protected abstract boolean sendReport(String report);

	private interface Columns {
		String ID = "_id";
		String REPORT = "report";
	}

	private static class Report {

		public final long id;
		public final String body;

		public Report(final long id, final String body) {
			this.id = id;
			this.body = body;
		}
	}

	private static class TaskHandler extends Handler {

		private static final int MSG_ADD_REPORT = 1;
		/**
		 * The two message codes must differ, here 1 and 2, because handleMessage switches on them.
		 */
		private static final int MSG_SEND_REPORTS = 1 << 1;

		private final AbstractReportController controller;

		public TaskHandler(final AbstractReportController controller, final Looper looper) {
			super(looper);
			this.controller = controller;
		}

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_ADD_REPORT:
				this.controller.doAddReport((String) msg.obj);
				break;
			case MSG_SEND_REPORTS:
				this.controller.doReportsSending();
				break;
			}
		}

		public void addReport(final String report) {
			this.sendMessage(Message.obtain(this, MSG_ADD_REPORT, report));
		}

		public void sendReports() {
			this.sendMessage(Message.obtain(this, MSG_SEND_REPORTS));
		}
	}

	private static class SqliteHelper extends SQLiteOpenHelper {

		public SqliteHelper(final Context context, final String name, final int version) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			// The AUTOINCREMENT _id is the key that deleteReport uses to remove the row just sent.
			String statement = "CREATE TABLE " + TABLE_NAME + " (" + Columns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ Columns.REPORT + " TEXT)";
			db.execSQL(statement);
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, int newVersion) {
		}

		public void insertReport(final SQLiteDatabase db, final String report) {
			ContentValues cv = new ContentValues();
			cv.put(Columns.REPORT, report);
			db.insert(TABLE_NAME, null, cv);
		}

		public void deleteReport(final SQLiteDatabase db, final long reportId) {
			String whereClause = Columns.ID + "=?";
			String[] whereArgs = new String[] { String.valueOf(reportId) };
			db.delete(TABLE_NAME, whereClause, whereArgs);
		}

		public Report getNextReport(final SQLiteDatabase db) {
			String[] columns = new String[] { Columns.ID, Columns.REPORT };
			// The limit "1" fetches a single row. With no ORDER BY, SQLite chooses which row that
			// is.
			Cursor cursor = db.query(TABLE_NAME, columns, null, null, null, null, null, "1");
			Report report = null;
			if (cursor.moveToFirst()) {
				report = new Report(cursor.getLong(0), cursor.getString(1));
			}
			cursor.close();
			return report;
		}
	}
}
