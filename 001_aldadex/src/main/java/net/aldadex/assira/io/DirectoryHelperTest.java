package net.aldadex.assira.io;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static net.aldadex.assira.junit.NewAssert.*;

public class DirectoryHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void testListByName() throws IOException {
        // The wildcard names the file; the folder it stands in is not part of it.
        File report = tmp.newFile("report1.txt");
        tmp.newFile("notes.txt");
        File reports = tmp.newFolder("reports");
        assertEquals(List.of(report), DirectoryHelper.listFiles(tmp.getRoot(), "report*.txt"));
        assertEquals(List.of(reports), DirectoryHelper.listDirs(tmp.getRoot(), "report*"));
    }
}
