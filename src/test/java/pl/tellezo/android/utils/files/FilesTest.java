/*
 * Tests FileMaker, which copies a stream into a destination through a ".tmp" file and reports
 * running byte totals, and CompressionHelper, which unpacks a zip stream into a folder. FileMaker
 * signals failure through its boolean result and an error kind read from getError. Extraction
 * signals failure by throwing IOException. Archives are built in memory so each test controls
 * entry names and contents exactly.
 */
package pl.tellezo.android.utils.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File writing and unzipping with progress. */
public class FilesTest {

    @Rule
    public final TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void fileMakerWritesThroughATemporaryFileWithProgress() throws Exception {
        final File destination = new File(mFolder.getRoot(), "data.bin");
        final FileMaker maker = new FileMaker();
        maker.setDestination(destination);
        final List<Long> progress = new ArrayList<>();
        maker.setOnProgressListener(progress::add);

        assertTrue(maker.write(new ByteArrayInputStream(new byte[2500])));

        assertEquals(2500, destination.length());
        // Each value is the total written so far. With 2500 bytes read in 1024-byte chunks the
        // listener gets 1024, then 2048, then 2048 + 452 = 2500.
        assertEquals("[1024, 2048, 2500]", progress.toString());
        // The temporary file is the destination path with ".tmp" appended, and it must be gone
        // after a successful write.
        assertFalse(new File(destination.getPath() + ".tmp").exists());
        assertEquals(FileMaker.ErrorType.NONE, maker.getError());
    }

    @Test
    public void fileMakerReportsWhatFailed() {
        final FileMaker maker = new FileMaker();
        // The parent folders do not exist, so opening the output fails before any byte is read.
        maker.setDestination(new File(mFolder.getRoot(), "missing/folder/data.bin"));
        assertFalse(maker.write(new ByteArrayInputStream(new byte[1])));
        assertEquals(FileMaker.ErrorType.FILE_NOT_FOUND_EXCEPTION, maker.getError());

        // The same maker is reused. The error kind from the previous write is replaced by the one
        // from this write.
        maker.setDestination(new File(mFolder.getRoot(), "data.bin"));
        // The first read throws, so this failure happens while reading and must be told apart from
        // a failure to open the destination.
        assertFalse(maker.write(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("broken");
            }
        }));
        assertEquals(FileMaker.ErrorType.ON_READ_IO_EXCEPTION, maker.getError());
    }

    @Test
    public void zipWithFoldersIsExtractedWithProgress() throws Exception {
        final ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // A name ending in "/" is a directory entry with no data, so it must become a folder
            // rather than an empty file.
            out.putNextEntry(new ZipEntry("faces/"));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("faces/odyssey.txt"));
            out.write("Odyssey".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("Hello".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        final File output = new File(mFolder.getRoot(), "out");
        final List<Long> progress = new ArrayList<>();

        new CompressionHelper().extract(new ByteArrayInputStream(zip.toByteArray()), output, CompressionHelper.Method.ZIP, progress::add);

        assertEquals("Odyssey", new String(Files.readAllBytes(new File(output, "faces/odyssey.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("Hello", new String(Files.readAllBytes(new File(output, "readme.txt").toPath()), StandardCharsets.UTF_8));
        // The last progress value is the sum of uncompressed bytes written: "Odyssey" gives 7 and
        // "Hello" gives 5, so 12. The directory entry adds nothing.
        assertEquals(12L, (long) progress.get(progress.size() - 1));
    }

    /**
     * An entry whose name climbs out of the output folder with ".." must make extract throw
     * instead of writing outside that folder.
     */
    @Test(expected = IOException.class)
    public void zipEntriesOutsideTheFolderAreRefused() throws Exception {
        final ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write(1);
            out.closeEntry();
        }
        // No progress listener is given because only the refusal is under test.
        new CompressionHelper().extract(new ByteArrayInputStream(zip.toByteArray()), mFolder.newFolder("out"), CompressionHelper.Method.ZIP, null);
    }
}
