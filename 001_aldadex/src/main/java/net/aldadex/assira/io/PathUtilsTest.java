/*
 * Exercises the PathUtils helpers that split a file name, swap its extension, turn URLs into
 * paths, normalize paths, find common prefixes and walk a directory tree. Tests ending in _W32 or
 * _NIX are skipped by Assume unless the host is, or is not, Windows, because a backslash is a
 * separator only on Windows. Elsewhere it is an ordinary name character. Each assertion pins down
 * the exact result for one input, so the expected values here act as the specification of
 * PathUtils.
 */
package net.aldadex.assira.io;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.junit.NewAssert;
import net.aldadex.assira.system.HostSystem;

import org.junit.Assert;
import org.junit.Assume;
import org.junit.Test;

public class PathUtilsTest {

    @Test
    public void testGetExtension() {
        // The long extension runs from the first dot of the last name to its end, so the extra dot
        // in "file.log.txt" yields ".log.txt".
        Assert.assertEquals(".txt", PathUtils.getLongExtension("file.txt"));
        Assert.assertEquals(".txt", PathUtils.getLongExtension("\\base\\file.txt"));
        Assert.assertEquals(".txt", PathUtils.getLongExtension("/base/file.txt"));
        Assert.assertEquals(".log.txt", PathUtils.getLongExtension("/base/file.log.txt"));
    }

    @Test
    public void testGetSimpleName() {
        Assert.assertEquals("file", PathUtils.getSimpleName("file.txt"));
        // The simple name stops at the first dot, so "file.info.txt" loses both ".info" and
        // ".txt".
        Assert.assertEquals("file", PathUtils.getSimpleName("file.info.txt"));

        Assert.assertEquals("file", PathUtils.getSimpleName("/ms/file.txt"));
        Assert.assertEquals("file", PathUtils.getSimpleName("/ms/file.info.txt"));

        // A name with no dot comes back unchanged, and the drive-like prefix plus forward slashes
        // are stripped like any directory part.
        Assert.assertEquals("file", PathUtils.getSimpleName("c:/ms/file"));
        Assert.assertEquals("file", PathUtils.getSimpleName("c:/ms/file.txt"));
    }

    @Test
    public void testGetSimpleName_W32() {
        Assume.assumeTrue(HostSystem.WINDOWS.detected());

        Assert.assertEquals("file", PathUtils.getSimpleName("c:\\ms\\file.txt"));
        Assert.assertEquals("file", PathUtils.getSimpleName("c:\\ms\\file.info.txt"));
    }

    @Test
    public void testGetSimpleName_NIX() {
        Assume.assumeFalse(HostSystem.WINDOWS.detected());

        // A trailing dot still ends the name at the first dot, giving "file" from "file.info.".
        Assert.assertEquals("file", PathUtils.getSimpleName("/root/ms/file.info."));
        Assert.assertEquals("file", PathUtils.getSimpleName("/root/ms/file.info.txt"));

        // On Unix "/c:" is just a directory called "c:", so only the last segment survives.
        Assert.assertEquals("file", PathUtils.getSimpleName("/c:/ms/file.info."));
        Assert.assertEquals("file", PathUtils.getSimpleName("/c:/ms/file.info.txt"));

        // Without backslash separators the whole string is one name, so only the text from the
        // first dot is dropped and the "c:\ms\" prefix stays.
        Assert.assertEquals("c:\\ms\\file", PathUtils.getSimpleName("c:\\ms\\file.txt"));
        Assert.assertEquals("c:\\ms\\file", PathUtils.getSimpleName("c:\\ms\\file.info.txt"));
    }

    @Test
    public void testChangeExtensionString() {
        Assert.assertEquals(Paths.get("file.txt"), PathUtils.changeLongExtension("file.txt", ".txt"));
        Assert.assertEquals(Paths.get("file.dat"), PathUtils.changeLongExtension("file.txt", ".dat"));

        // Everything from the first dot is replaced, so ".txt.info" becomes ".txt.dat" rather than
        // ".txt.txt.dat".
        Assert.assertEquals(Paths.get("file.txt.dat"), PathUtils.changeLongExtension("file.txt.info", ".txt.dat"));
        Assert.assertEquals(Paths.get("file.dat"), PathUtils.changeLongExtension("file.txt.info", ".dat"));

        // With no dot in the name the new extension is simply appended.
        Assert.assertEquals(Paths.get("file.dat"), PathUtils.changeLongExtension("file", ".dat"));
        Assert.assertEquals(Paths.get("base", "name", "file.txt"), PathUtils.changeLongExtension("base/name/file.txt", ".txt"));
    }

    @Test
    public void testChangeExtensionString_W32() {
        Assume.assumeTrue(HostSystem.WINDOWS.detected());

        Assert.assertEquals(Paths.get("base", "name", "file.dat"), PathUtils.changeLongExtension("base\\name\\file.txt", ".dat"));
        Assert.assertEquals(Paths.get("c:", "base", "name", "file.dat"), PathUtils.changeLongExtension("c:\\base\\name\\file.txt", ".dat"));
        // Mixed separators are both honoured on Windows, so "name\file.txt" splits into two
        // elements under "/base".
        Assert.assertEquals(Paths.get("/base", "name", "file.dat"), PathUtils.changeLongExtension("/base/name\\file.txt", ".dat"));
    }

    @Test
    public void testChangeExtension_NIX() {
        Assume.assumeFalse(HostSystem.WINDOWS.detected());

        Assert.assertEquals(Paths.get("base", "name", "file.dat"), PathUtils.changeLongExtension("base/name/file.txt", ".dat"));
        Assert.assertEquals(Paths.get("c:", "base", "name", "file.dat"), PathUtils.changeLongExtension("c:/base/name/file.txt", ".dat"));
        Assert.assertEquals(Paths.get("/base", "name", "file.dat"), PathUtils.changeLongExtension("/base/name/file.txt", ".dat"));

        // On Unix each backslash path is a single element, and the expected Path is built from the
        // same single string.
        Assert.assertEquals(Paths.get("base\\fame\\file.dat"), PathUtils.changeLongExtension("base\\fame\\file.txt", ".dat"));
        Assert.assertEquals(Paths.get("base\\name\\file.dat"), PathUtils.changeLongExtension("base\\name\\file.txt", ".dat"));
        Assert.assertEquals(Paths.get("c:\\base\\name\\file.dat"), PathUtils.changeLongExtension("c:\\base\\name\\file.txt", ".dat"));
        // Only the forward slash splits here, leaving "name\file.dat" as one element under
        // "/base".
        Assert.assertEquals(Paths.get("/base", "name\\file.dat"), PathUtils.changeLongExtension("/base/name\\file.txt", ".dat"));
    }

    @Test
    public void testChangeExtensionPath() {
        // These repeat the String-overload cases through pce so both overloads are held to
        // identical results.
        Assert.assertEquals(Paths.get("file.txt"), pce("file.txt", ".txt"));
        Assert.assertEquals(Paths.get("file.dat"), pce("file.txt", ".dat"));

        Assert.assertEquals(Paths.get("file.txt.dat"), pce("file.txt.info", ".txt.dat"));
        Assert.assertEquals(Paths.get("file.dat"), pce("file.txt.info", ".dat"));

        Assert.assertEquals(Paths.get("file.dat"), pce("file", ".dat"));
        Assert.assertEquals(Paths.get("base", "name", "file.txt"), pce("base/name/file.txt", ".txt"));
    }

    @Test
    public void testChangeExtensionPath_W32() {
        Assume.assumeTrue(HostSystem.WINDOWS.detected());

        Assert.assertEquals(Paths.get("base", "name", "file.dat"), pce("base\\name\\file.txt", ".dat"));
        Assert.assertEquals(Paths.get("c:", "base", "name", "file.dat"), pce("c:\\base\\name\\file.txt", ".dat"));
        Assert.assertEquals(Paths.get("/base", "name", "file.dat"), pce("/base/name\\file.txt", ".dat"));
    }

    @Test
    public void testChangeExtensionPath_NIX() {
        Assume.assumeFalse(HostSystem.WINDOWS.detected());

        Assert.assertEquals(Paths.get("base", "name", "file.dat"), pce("base/name/file.txt", ".dat"));
        Assert.assertEquals(Paths.get("c:", "base", "name", "file.dat"), pce("c:/base/name/file.txt", ".dat"));
        Assert.assertEquals(Paths.get("/base", "name", "file.dat"), pce("/base/name/file.txt", ".dat"));

        Assert.assertEquals(Paths.get("base\\fame\\file.dat"), pce("base\\fame\\file.txt", ".dat"));
        Assert.assertEquals(Paths.get("base\\name\\file.dat"), pce("base\\name\\file.txt", ".dat"));
        Assert.assertEquals(Paths.get("c:\\base\\name\\file.dat"), pce("c:\\base\\name\\file.txt", ".dat"));
        Assert.assertEquals(Paths.get("/base", "name\\file.dat"), pce("/base/name\\file.txt", ".dat"));
    }

    @Test
    public void testChangeSuffix() {
        // The short extension is only the part after the last dot. The expected string keeps
        // backslashes, which matches on both hosts: Windows prints them as separators and Unix
        // keeps them inside one name.
        Assert.assertEquals("c:\\ms\\root\\data.exe", PathUtils.changeShortExtension("c:\\ms\\root\\data.if", ".exe").toString());
    }

    @Test
    public void testFromURL() throws MalformedURLException {
        // Schemes with no installed file system provider, such as http and ftp, surface as
        // FileSystemNotFoundException from the path conversion.
        NewAssert.assertThrows(FileSystemNotFoundException.class, () -> PathUtils.fromURL(new URL("http://site.example/index.htm")));
        NewAssert.assertThrows(FileSystemNotFoundException.class, () -> PathUtils.fromURL(new URL("ftp://site.example/index.htm")));
        // A file URL carrying a query, here with "c:" in the authority position, is rejected with
        // IllegalArgumentException instead of being mapped to a path.
        NewAssert.assertThrows(IllegalArgumentException.class, () -> PathUtils.fromURL(new URL("file://c:/ms/index.htm?query")));

        Assert.assertEquals(Paths.get("/site.example/index.htm"), PathUtils.fromURL(new URL("file:///site.example/index.htm")));
    }

    @Test
    public void testFromURL_W32() throws MalformedURLException {
        Assume.assumeTrue(HostSystem.WINDOWS.detected());

        Assert.assertEquals(Paths.get("c:/ms/index.htm"), PathUtils.fromURL(new URL("file:///c:/ms/index.htm")));
    }

    @Test
    public void testFromURL_NIX() throws MalformedURLException {
        Assume.assumeFalse(HostSystem.WINDOWS.detected());

        // On Unix the "c:" of a file URL is an ordinary directory under the root.
        Assert.assertEquals(Paths.get("/c:/ms/index.htm"), PathUtils.fromURL(new URL("file:///c:/ms/index.htm")));
        Assert.assertEquals(Paths.get("/site.example/index.htm"), PathUtils.fromURL(new URL("file:///site.example/index.htm")));
    }

    @Test
    public void canonnical_W32() {
        Assume.assumeTrue(HostSystem.WINDOWS.detected());

        Assert.assertEquals(Paths.get("c:/ms/Home"), PathUtils.normalize(Paths.get("c:/ms/Home")));
        Assert.assertEquals(Paths.get("c:/ms/Home"), PathUtils.normalize(Paths.get("C:\\ms\\home")));
        // Path comparison on Windows ignores case, so the normalized path starts with "c:/MS" even
        // though the input spells it "ms".
        NewAssert.assertTrue(PathUtils.normalize(Paths.get("C:\\ms\\home")).startsWith((Paths.get("c:/MS"))));

        Assert.assertEquals(Paths.get("c:/dir/other/end"), PathUtils.normalize(Paths.get("c:/dir/something/../other/./end")));
        // Path.startsWith compares whole elements, so unresolved ".." and "." elements keep the
        // raw path from matching the prefix. After normalize they do match.
        NewAssert.assertFalse(Paths.get("c:/dir/something/../other/./end").startsWith("c:/dir/other"));
        NewAssert.assertTrue(PathUtils.normalize(Paths.get("c:/dir/something/../other/./end")).startsWith("c:/dir/other"));

        // A relative input comes back absolute, so normalize resolves against the working
        // directory as well as collapsing dot segments.
        NewAssert.assertTrue(PathUtils.normalize(Paths.get("other/./end")).isAbsolute());
    }

    @Test
    public void canonnical_NIX() {
        Assume.assumeFalse(HostSystem.WINDOWS.detected());

        Assert.assertEquals(Paths.get("/c/ms/Home"), PathUtils.normalize(Paths.get("/c/ms/Home")));

        Assert.assertEquals(Paths.get("/root/dir/other/end"), PathUtils.normalize(Paths.get("/root/dir/something/../other/./end")));
        NewAssert.assertFalse(Paths.get("/root/dir/something/../other/./end").startsWith("/root/dir/other"));
        NewAssert.assertTrue(PathUtils.normalize(Paths.get("/root/dir/something/../other/./end")).startsWith("/root/dir/other/end"));

        NewAssert.assertTrue(PathUtils.normalize(Paths.get("other/./end")).isAbsolute());
    }

    @Test
    public void canonnicalString_W32() {
        Assume.assumeTrue(HostSystem.WINDOWS.detected());

        // The String overload returns the platform form, turning forward slashes into backslashes
        // on Windows.
        Assert.assertEquals("c:\\ms\\Home", PathUtils.normalize("c:/ms/Home"));
        // String equality is case-sensitive, unlike Path equality on Windows, so the input's
        // differing case makes the two strings unequal.
        NewAssert.assertNotEquals("c:\\ms\\Home", PathUtils.normalize("C:\\ms\\home"));
        NewAssert.assertTrue(PathUtils.normalize("c:\\ms\\home").startsWith("c:\\ms"));
        NewAssert.assertFalse(PathUtils.normalize("C:\\ms\\home").startsWith("c:\\MS"));

        Assert.assertEquals("c:\\dir\\other\\end", PathUtils.normalize("c:/dir/something/../other/./end"));
        NewAssert.assertTrue(PathUtils.normalize("c:/dir/something/../other/./end").startsWith("c:\\dir\\other"));

        NewAssert.assertTrue(new File(PathUtils.normalize("other/./end")).isAbsolute());
    }

    @Test
    public void canonnicalString_NIX() {
        Assume.assumeFalse(HostSystem.WINDOWS.detected());

        Assert.assertEquals("/root/ms/Home", PathUtils.normalize("/root/ms/Home"));
        // Unix names are case-sensitive, so normalizing "home" must not produce the "Home"
        // spelling.
        NewAssert.assertNotEquals("/root/ms/Home", PathUtils.normalize("/root/ms/home"));
        NewAssert.assertTrue(PathUtils.normalize("/root/ms/home").startsWith("/root/ms"));
        NewAssert.assertFalse(PathUtils.normalize("/root/ms/home").startsWith("/root/MS"));

        Assert.assertEquals("/root/dir/other/end", PathUtils.normalize("/root/dir/something/../other/./end"));
        NewAssert.assertTrue(PathUtils.normalize("/root/dir/something/../other/./end").startsWith("/root/dir/other"));

        // As with the Path overload, a relative string comes back as an absolute path.
        NewAssert.assertTrue(new File(PathUtils.normalize("other/./end")).isAbsolute());
    }

    @Test
    public void testCommon_W32() {
        Assume.assumeTrue(HostSystem.WINDOWS.detected());

        // The common result is the longest run of leading elements shared by every path, here
        // "foo/here", because "dir" and "not" diverge.
        Path home = PathUtils.common(Arrays.asList(Paths.get("foo/here/dir/file1"), Paths.get("foo/here/dir/file2"), Paths.get("foo/here/not/file3")));
        Assert.assertEquals("foo\\here", home.toString());
        // Relativizing a member against the common path yields the remainder of that member,
        // confirming the prefix is a proper ancestor.
        Assert.assertEquals("dir\\file1", home.relativize(Paths.get("foo/here/dir/file1")).toString());

        Path a = PathUtils.common(Arrays.asList(Paths.get("d:\\where\\directory\\first"), Paths.get("q:\\where\\directory\\second"), Paths.get("d:\\where\\directory\\third")));
        Path b = PathUtils.common(Arrays.asList(Paths.get("d:\\where\\directory\\first"), Paths.get("d:\\where\\directory\\second"), Paths.get("d:\\where\\directory\\third")));
        Path c = PathUtils.common(Arrays.asList(Paths.get("first"), Paths.get("second"), Paths.get("third")));
        // Paths on different drives share no root, so the common path is empty. Relative names
        // with no shared first element in c also give an empty path.
        Assert.assertEquals("", a.toString());
        Assert.assertEquals("d:\\where\\directory", b.toString());
        Assert.assertEquals("", c.toString());
    }

    /**
     * Routes through the Path overload of changeLongExtension so the Path tests can reuse the
     * String test inputs unchanged.
     */
    private static Path pce(String path, String ext) {
        return PathUtils.changeLongExtension(Paths.get(path), ext);
    }

    @Test
    public void walk() {
        // Relies on the working directory being the project root that contains "src". The walk is
        // fetched once and the same result is queried three times below.
        CQuery<Path> found = PathUtils.walk(Paths.get(".", "src")).fetch();

        // The counts are lower bounds rather than exact figures, so the test keeps passing as
        // files are added to the source tree.
        NewAssert.assertTrue(found.filter(Files::isDirectory).size() > 20);
        NewAssert.assertTrue(found.discard(Files::isDirectory).size() > 200);
        // Counts non-directory entries whose names do not end in ".java", so the tree must hold
        // more than 30 other files.
        NewAssert.assertTrue(found.discard(Files::isDirectory).discard(p -> p.toString().endsWith(".java")).size() > 30);
    }

}
