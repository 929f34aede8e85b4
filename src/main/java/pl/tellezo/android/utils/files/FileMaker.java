/*
 * Copies an InputStream into a file by way of a sibling ".tmp" file. setDestination must be called
 * first to fix both paths. write then streams the data into the temporary file in 1024-byte chunks
 * and renames it to the destination only if reading and writing finished without error. The result
 * of the last write is kept for getError, and an optional listener gets the running byte total
 * after each chunk.
 */
package pl.tellezo.android.utils.files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileMaker {

	public enum ErrorType {
		ON_READ_IO_EXCEPTION, ON_WRITE_IO_EXCEPTION, FILE_NOT_FOUND_EXCEPTION, FILE_RENAME_EXCEPTION, NONE
	}

	private static final int DEFAULT_BUFFER_SIZE = 1024;
	private static final String TAG = FileMaker.class.getSimpleName();
	private static final boolean DEBUG = false;
	private static final String TMP_FILE_EXTENSION = ".tmp";
	private File destinationFile;
	private File temporaryFile;
	private ErrorType errorType = ErrorType.NONE;
	private OnFileProgressListener onProgressUpdate;

	public void setDestination(final String file) {
		setDestination(new File(file));
	}

	public void setDestination(final File file) {
		destinationFile = file;
		// For example, "/data/x.bin" gives "/data/x.bin.tmp".
		temporaryFile = new File(destinationFile.getAbsolutePath() + TMP_FILE_EXTENSION);
	}

	/**
	 * When append is true, new bytes go after whatever an earlier write left in the temporary
	 * file. Returns false with errorType set on any failure.
	 */
	public boolean write(final InputStream is, final boolean append) {

		boolean success = false;
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(temporaryFile, append);
		} catch (FileNotFoundException ex) {
			errorType = ErrorType.FILE_NOT_FOUND_EXCEPTION;
			return false;
		}
		// The error is reset only after the open succeeds, so a failed open leaves
		// FILE_NOT_FOUND_EXCEPTION.
		errorType = ErrorType.NONE;
		byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
		boolean isFinish = false;
		long bytesWritten = 0;
		do {
			int numBytesRead;
			try {
				numBytesRead = is.read(buf);
			} catch (IOException ex) {
				close(fos);
				// A null stream marks the failure, so the rename below is skipped and the partial
				// temporary file stays for deleteTmpFiles.
				fos = null;
				errorType = ErrorType.ON_READ_IO_EXCEPTION;
				break;
			}
			if (numBytesRead == -1) {
				isFinish = true;
				continue;
			}
			try {
				fos.write(buf, 0, numBytesRead);
			} catch (IOException ex) {
				close(fos);
				fos = null;
				errorType = ErrorType.ON_WRITE_IO_EXCEPTION;
				break;
			}

			bytesWritten += numBytesRead;

			if (onProgressUpdate != null) {
				// The count is cumulative, so three full chunks report 3072.
				onProgressUpdate.onProgress(bytesWritten);
			}

		} while (!isFinish);

		if (fos != null) {
			if (temporaryFile.renameTo(destinationFile)) {
				success = true;
			} else {
				errorType = ErrorType.FILE_RENAME_EXCEPTION;
			}
			close(fos);
		}
		return success;
	}

	private static void close(final FileOutputStream fos) {
		try {
			fos.close();
		} catch (IOException ex) {
			// Do nothing
		}
	}

	public boolean write(final InputStream is) {
		return write(is, false);
	}

	public ErrorType getError() {
		return errorType;
	}

	public void setOnProgressListener(final OnFileProgressListener listener) {
		onProgressUpdate = listener;
	}

	public void deleteDestinationFile() {
		if (destinationFile != null) {
			destinationFile.delete();
		}
	}

	public void deleteTmpFiles() {
		if (temporaryFile != null) {
			temporaryFile.delete();
		}
	}
}
