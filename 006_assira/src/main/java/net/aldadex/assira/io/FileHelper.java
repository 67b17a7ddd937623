/*
 * Static helpers for files and streams: recursive delete, whole-file reads, quiet closing, stream
 * copying and comparing, resource extraction and temporary files. The stream methods share an
 * ownership rule. append always closes its input and leaves the output open, while copy runs
 * append and then closes the output too, so after copy both streams are closed. extractResource
 * builds on copy. Both createTempFile variants place files in a folder under java.io.tmpdir that
 * is derived from the given class's package.
 */
package net.aldadex.assira.io;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.MissingResourceException;

import net.aldadex.assira.generic.PrivilegedActions;
import net.aldadex.assira.generic.ValueUtils;
import net.aldadex.assira.trace.StackInspector;

public final class FileHelper {

    private static final int BUFFER_SIZE = 4096;

    private FileHelper() {

    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings({"DLS_DEAD_LOCAL_STORE"})
    public static boolean delete(File file) {

        if (!file.exists()) {
            return true;
        }

        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    delete(files[i]);
                }
            }
            return file.delete();
        } catch (SecurityException _e) {
            return false;
        }

    }

    public static byte[] getContent(File file) throws IOException {
        RandomAccessFile istream = new RandomAccessFile(file, "r");
        // The array is sized from the length at open time, and readFully fills it exactly,
        // throwing EOFException if fewer bytes arrive.
        byte[] content = new byte[(int) istream.length()];
        istream.readFully(content);
        istream.close();
        return content;
    }

    public static byte[] getContent(String file) throws IOException {
        return getContent(new File(file));
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings({"DLS_DEAD_LOCAL_STORE"})
    public static boolean close(Closeable object) {
        try {
            if (null != object) {
				object.close();
			}
            return true;
        } catch (IOException _e) {
            return false;
        }
    }

    public static void copy(OutputStream output, InputStream input, int bufsize) throws IOException {
        try {
            append(output, input, bufsize);
        } finally {
            close(output);
        }
    }

    public static void copy(OutputStream output, InputStream input) throws IOException {
        copy(output, input, BUFFER_SIZE);
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings({"OBL_UNSATISFIED_OBLIGATION_EXCEPTION_EDGE", "OBL_UNSATISFIED_OBLIGATION"})
    public static void copy(File output, File input) throws IOException {
        copy(new FileOutputStream(output), new FileInputStream(input));
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings({"OBL_UNSATISFIED_OBLIGATION_EXCEPTION_EDGE", "OBL_UNSATISFIED_OBLIGATION"})
    public static void copy(String output, String input) throws IOException {
        copy(new FileOutputStream(output), new FileInputStream(input));
    }

    public static void append(OutputStream output, InputStream input, int bufsize) throws IOException {
        try {
            byte[] buffer = new byte[bufsize];
            int n;
            // Stops when read returns 0 or -1; with the 4096-byte default, 10000 bytes from a file
            // usually arrive as writes of 4096, 4096 and 1808.
            while ((n = input.read(buffer)) > 0) {
				output.write(buffer, 0, n);
			}
        } finally {
            // Closed here so callers can append several inputs in turn to one output, which stays
            // open.
            close(input);
        }
    }

    public static void append(OutputStream output, InputStream input) throws IOException {
        append(output, input, BUFFER_SIZE);
    }

    /**
     * Reads up to bufsize bytes from each stream in lockstep. Different counts in the same round
     * mean unequal, and a count of 0 or less on both means both ended equal. Neither stream is
     * closed.
     */
    public static boolean equals(InputStream left, InputStream right, int bufsize) throws IOException {
    	byte[] bleft = new byte[bufsize];
    	byte[] bright = new byte[bufsize];
    	
    	while (true)
    	{
    		int ileft = left.read(bleft, 0, bufsize);
    		int iright = right.read(bright, 0, bufsize);
    		
    		if (ileft != iright)
    		{
    			return false;
    		}
    		
    		if (ileft <= 0)
    		{
    			return true;
    		}
    		
    		if (!Arrays.equals(bleft, bright))
    		{
    			return false;
    		}
    	}
    }
    
    public static boolean equals(InputStream left, InputStream right) throws IOException {
    	return equals(left, right, BUFFER_SIZE);
    }
    
    
    /**
     * Class.getResourceAsStream resolves the name against clazz, so a leading '/' means an
     * absolute classpath name. A missing resource raises the unchecked MissingResourceException,
     * and an existing file at path is overwritten.
     */
    public static void extractResource(Class<?> clazz, String resource, File path) throws IOException {
        InputStream istream = clazz.getResourceAsStream(resource);

        if (null == istream) {
            throw new MissingResourceException("", clazz.getName(), resource);
        }

        try {
            OutputStream ostream = new BufferedOutputStream(new FileOutputStream(path));
            try {
                copy(ostream, istream);
            } finally {
                ostream.close();
            }
        } finally {
            close(istream);
        }
    }

    public static void extractResource(String resource, File path) throws IOException {
        // Uses the class that StackInspector.frameClass(2) reports from the current call stack as
        // the base for the resource lookup.
        extractResource(StackInspector.frameClass(2), resource, path);
    }

    private static final class TempLocation {

        private static final File LOCATION = new File(PrivilegedActions.getProperty("java.io.tmpdir"));

        public static String path() {
            return LOCATION.getPath();
        }

        public static File location(String name) {
            return new File(LOCATION.getPath() + File.separator + name);
        }

        public static File location() {
            return LOCATION;
        }
    }

    /**
     * File.createTempFile adds a unique part to the name. For example, class
     * net.aldadex.assira.io.FileHelper with prefix "-x" and suffix ".bin" yields
     * FileHelper-x<unique>.bin in <tmpdir>/net/aldadex/assira/io. The folder chain is created if
     * absent, and a non-directory in its place raises IOException.
     */
    public static File createTempFile(String prefix, String suffix, Class<?> clazz) throws IOException {

        String dir = getClassDir(clazz);
        File file = TempLocation.location(dir);

        if (!file.exists() && !file.mkdirs()) {
            throw new IOException("can't create directory: " + file);
        }

        if (!file.isDirectory()) {
            throw new IOException("path is not a directory: " + file);
        }

        return File.createTempFile(clazz.getSimpleName() + prefix, suffix, file);

    }

    public static File createTempFile(String suffix, Class<?> clazz) throws IOException {

        String dir = getClassDir(clazz);
        File file = TempLocation.location(dir);

        if (!file.exists() && !file.mkdirs()) {
            throw new IOException("can't create directory: " + file);
        }

        if (!file.isDirectory()) {
            throw new IOException("path is not a directory: " + file);
        }

        // The name is fixed, not unique: every call for the same class and suffix returns the same
        // file, with ".tmp" as the suffix that ValueUtils.or falls back on. An existing file is
        // reused as it is and is not cleared.
        File result = new File(TempLocation.path() + File.separator + dir + File.separator + clazz.getSimpleName() + ValueUtils.or(suffix, ".tmp"));

        if (!result.exists() && !result.createNewFile()) {
            throw new IOException("can't create file: " + file);
        }

        return result;

    }

    private static String getClassDir(Class<?> clazz) {
        // For example, package net.aldadex.assira.io becomes net/aldadex/assira/io with the '/'
        // separator.
        return clazz.getPackage().getName().replace(".", File.separator);
    }

}
