/*
 * Unpacks a ZIP archive from a file or stream into a folder and reports the running byte count to
 * an optional listener. Both extract overloads lead to unzip, which walks the entries, rejects any
 * whose resolved path leaves the output folder, creates parent folders and copies the data through
 * a 1K buffer. The stopExtraction flag lets another call end both loops after the current read.
 * unzip resets the flag at its start, so a stop requested before extraction begins is ignored.
 */
package pl.tellezo.android.utils.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CompressionHelper
{

	private final static String TAG = CompressionHelper.class.getSimpleName();
	private final static int BUFFER_SIZE = 1024; // 1K
	private final static boolean DEBUG = false;

	private boolean stopExtraction;

	public enum Method
	{
		ZIP
	}

	public void extract(final File compressedFile, final File outputFolder, final Method method,
		final OnFileProgressListener listener) throws IOException
	{
		// The opened stream is closed by unzip when it closes the wrapping ZipInputStream.
		extract(new FileInputStream(compressedFile), outputFolder, method, listener);
	}

	public void extract(final InputStream input, final File outputFolder, final Method method,
		final OnFileProgressListener listener) throws IOException
	{
		switch (method)
		{
			case ZIP :
				unzip(input, outputFolder, listener);
				break;
		}
	}

	private void unzip(final InputStream input, final File outputFolder,
		final OnFileProgressListener listener) throws IOException
	{
		byte[] buffer = new byte[BUFFER_SIZE];
		// The total runs across all entries; for example, entries of 1500 and 300 bytes give a
		// last report of 1800.
		long bytesWritten = 0;
		stopExtraction = false;
		ZipInputStream zis = new ZipInputStream(input);

		try
		{
			// create output directory if not exists
			if (!outputFolder.exists())
			{
				outputFolder.mkdir();
			}

			ZipEntry ze = zis.getNextEntry();

			while (!stopExtraction && ze != null)
			{
				String fileName = ze.getName();
				File newFile = new File(outputFolder + File.separator + fileName);

				// reject entries that would be written outside the output folder
				String outputPath = outputFolder.getCanonicalPath() + File.separator;
				if (!newFile.getCanonicalPath().startsWith(outputPath))
				{
					throw new IOException("Zip entry outside of output folder: " + fileName);
				}

				// create all non exists folders
				// else you will hit FileNotFoundException for compressed folder
				new File(newFile.getParent()).mkdirs();

				// Directory entries only create the folder and move to the next entry without
				// copying any data.
				if (ze.isDirectory())
				{
					newFile.mkdirs();
					ze = zis.getNextEntry();
					continue;
				}

				FileOutputStream fos = new FileOutputStream(newFile);

				try
				{
					while (!stopExtraction)
					{
						// A return of -1 marks the end of the current entry and ends the copy
						// loop.
						int len = zis.read(buffer);
						if (len > 0)
						{
							fos.write(buffer, 0, len);
							bytesWritten += len;
							if (listener != null)
							{
								listener.onProgress(bytesWritten);
							}
						}
						else
						{
							break;
						}
					}
				}
				finally
				{
					fos.close();
				}
				// When stopped, the entry is not advanced, so the outer loop exits.
				if (!stopExtraction)
				{
					ze = zis.getNextEntry();
				}
			}
		}
		catch (IOException ex)
		{
			throw ex;
		}
		finally
		{
			zis.close();
		}
	}

	public void stopExtraction()
	{
		stopExtraction = true;
	}
}
