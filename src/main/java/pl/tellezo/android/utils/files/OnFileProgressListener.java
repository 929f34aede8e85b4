/*
 * Receives FileMaker's progress as a running total of bytes written.
 */
package pl.tellezo.android.utils.files;

public interface OnFileProgressListener
{

	void onProgress(long bytesProceeded);
}
