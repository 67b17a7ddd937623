package net.aldadex.assira.io;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Pattern;

/**
 * File system routines.
 * This class provides facilities for listing files and directories elements.
 */
public final class DirectoryHelper {
    private DirectoryHelper() { }

    /**
     * The outer listing is used only to walk the tree: accept always returns false, so matches go
     * to target and the returned array is ignored.
     */
    private static List<File> recursiveListFiles(final List<File> target, 
            final File path, final FileFilter filter) {
        
        path.listFiles(new java.io.FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Filter and recursion are independent: a directory the filter rejects is still
                // descended into.
                if (filter.accept(pathname)) {
                    target.add(pathname);
                }
                    
                // Symbolic links to directories count as directories, so a link cycle recurses
                // until the stack overflows.
                if (pathname.isDirectory()) {
                    recursiveListFiles(target, pathname, filter);
                }
                
                return false;
            }
        });

        return target;
    }
    
    /**
     * Lists elements of given path applying filter.
     *
     * @param path directory to list
     * @param filter applied filter
     * @return list of accepted files
     */
    public static List<File> list(File path, FileFilter filter) {
        
        // RECURSIVE is checked only here; in flat mode the filter goes straight to File.listFiles.
        if (filter.getMode().contains(FileFilter.AcceptMode.RECURSIVE)) {
            final ArrayList<File> result = new ArrayList<File>();
            recursiveListFiles(result, path, filter);
            result.trimToSize();
            return result;            
        } else {
            // listFiles returns null when path is not a readable directory; that null makes
            // Arrays.asList throw a NullPointerException.
            return Arrays.asList(path.listFiles(filter));
        }
    }

    /**
     * Finds files with matching filename in given path.
     *
     * @param path directory to list
     * @param pattern file name pattern
     * @return list of files matched by pattern
     */
    public static List<File> listFiles(File path, Pattern pattern) {

        // Mode FILE alone: directories are never accepted, and only files whose names match are
        // listed.
        FileFilters.Regex filter = new FileFilters.Regex(EnumSet.of(FileFilter.AcceptMode.FILE));
        filter.include(pattern);
        return list(path, filter);
    }

    /**
     * Finds files with matching filename in given path.
     *
     * @param path directory to list
     * @param wildcard file name wildcard
     * @return list of files matched by wildcard
     */
    public static List<File> listFiles(File path, String wildcard) {

        FileFilters.Wildcard filter = new FileFilters.Wildcard(EnumSet.of(FileFilter.AcceptMode.FILE));
        filter.include(wildcard);
        return list(path, filter);
    }

    /**
     * Finds directories with matching name in given path.
     *
     * @param path directory to list
     * @param pattern directory name pattern
     * @return list of directories matched by pattern
     */
    public static List<File> listDirs(File path, Pattern pattern) {

        FileFilters.Regex filter = new FileFilters.Regex(EnumSet.of(FileFilter.AcceptMode.DIRECTORY));
        filter.include(pattern);
        return list(path, filter);
    }

    /**
     * Finds directories with matching name in given path.
     *
     * @param path directory to list
     * @param wildcard directory name wildcard
     * @return list of directories matched by wildcard
     */
    public static List<File> listDirs(File path, String wildcard) {

        FileFilters.Wildcard filter = new FileFilters.Wildcard(EnumSet.of(FileFilter.AcceptMode.DIRECTORY));
        filter.include(wildcard);
        return list(path, filter);
    }

    /**
     * Searches recursively directory structure for elements matched by filter.
     *
     * @param path directory to search recursively
     * @param filter element filter
     * @return list of files matched by filter
     */
    public static List<File> find(File path, final FileFilter filter) {

        // Accepts files and directories and recurses. The caller's own modes are ignored, and only
        // its acceptFile is consulted.
        return list(path, new FileFilter(EnumSet.of(
                FileFilter.AcceptMode.DIRECTORY, 
                FileFilter.AcceptMode.FILE,
                FileFilter.AcceptMode.RECURSIVE
                )) {
            @Override
            public boolean acceptFile(File file) {
                // Passes only the last name component, so the pattern matches names, not paths.
                return filter.acceptFile(new File(file.getName()));
            }
        });
    }

    /**
     * Searches recursively directory structure for elements matched by wildcard.
     *
     * @param path directory to search recursively
     * @param wildcard element name pattern
     * @return list of files matched by pattern
     */
    public static List<File> find(File path, String wildcard) {
        return find(path, new FileFilters.Wildcard().include(wildcard));
    }

    /**
     * Searches recursively directory structure for elements matched by regex.
     *
     * @param path directory to search recursively
     * @param pattern element name pattern
     * @return list of files matched by pattern
     */
    public static List<File> find(File path, Pattern pattern) {
        return find(path, new FileFilters.Regex().include(pattern));
    } 
}
