/*
 * Checks PathUtils wildcard matching. list matches only the direct entries of a folder, so
 * sub/c.txt is left out, while walk also descends into subfolders.
 */
package net.aldadex.assira.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static net.aldadex.assira.junit.NewAssert.*;

public class PathUtilsWildcardTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void testListWalk() throws IOException {
        Path dir = tmp.getRoot().toPath();
        Files.createDirectories(dir.resolve("sub"));
        // Two of the three files end in .txt, and one of those sits in the subfolder.
        for (String name : new String[] {"a.txt", "b.log", "sub/c.txt"}) {
            Files.createFile(dir.resolve(name));
        }

        assertEquals(List.of(dir.resolve("a.txt")), PathUtils.list(dir, "*.txt").list());
        assertEquivalent(Arrays.asList(dir.resolve("a.txt"), dir.resolve("sub/c.txt")), PathUtils.walk(dir, "*.txt").list());
    }
}
