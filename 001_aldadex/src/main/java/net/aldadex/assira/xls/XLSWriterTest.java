/*
 * Writes a workbook with XLSWriter into a temporary folder and reads it back with XLSReader, once
 * with a header and two rows and once left empty.
 */
package net.aldadex.assira.xls;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XLSWriterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writeAndReadBack() throws IOException {
        File file = new File(folder.getRoot(), "fruit.xlsx");
        // The writer is closed by try-with-resources before reading, so the reader sees the
        // finished file.
        try (XLSWriter writer = new XLSWriter(file.toPath())) {
            // Rows may be given as an array or a list; both come back as lists of text.
            writer.header(Arrays.asList("name", "qty"))
                    .appendRow(new String[]{"apple", "3"})
                    .appendRow(Arrays.asList("pear", "5"));
        }

        XLSReader reader = new XLSReader(file.toPath());
        Assert.assertEquals(Arrays.asList("name", "qty"), XLSUtils.text(reader.header(true)));
        Assert.assertEquals(Arrays.asList(Arrays.asList("apple", "3"), Arrays.asList("pear", "5")),
                reader.skipHeader(true).cells().list());
    }

    @Test
    public void emptySheetHasNoHeader() throws IOException {
        File file = new File(folder.getRoot(), "empty.xlsx");
        // A writer closed with no header or rows still leaves a readable file, whose header is
        // absent.
        new XLSWriter(file.toPath()).close();

        Assert.assertFalse(new XLSReader(file.toPath()).header().isPresent());
    }
}
