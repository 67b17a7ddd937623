package net.aldadex.assira.io;

import java.io.File;
import java.util.EnumSet;
import java.util.Set;

/**
 * File filter - used as directory as file filter. If used as directory filter
 * acceptFile method is be called only for files.
 * 
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings({
    "NM_SAME_SIMPLE_NAME_AS_INTERFACE",
    "NM_SAME_SIMPLE_NAME_AS_SUPERCLASS"
})
public abstract class FileFilter extends javax.swing.filechooser.FileFilter implements java.io.FileFilter {

    /**
     * Accept mode values.
     */
    public static enum AcceptMode {

        /**
         * Accept files matching filter.
         */
        FILE,
        /**
         * Accept all files.
         */
        ANY_FILE,
        /**
         * Accept directories matching filter.
         */
        DIRECTORY,
        /**
         * Accept all directories.
         */
        ANY_DIRECTORY,
        /**
         * Recursive application of filter.
         */
        RECURSIVE,
    }
    // Same mode as the no-argument constructor; every constructor sets it again from its argument.
    private EnumSet<AcceptMode> mode = EnumSet.of(AcceptMode.ANY_DIRECTORY, AcceptMode.FILE);
    private String description = "(anonymous filter)";

    public abstract boolean acceptFile(File file);

    /**
     * Creates filter accepting any directories and matching files.
     */
    public FileFilter() {
        this(EnumSet.of(AcceptMode.ANY_DIRECTORY, AcceptMode.FILE));
    }

    /**
     * Creates anonymous filter with given mode.
     * 
     * @param mode filter mode(s)
     */
    public FileFilter(Set<AcceptMode> mode) {
        this("(anonymous filter)", mode);
    }

    /**
     * Creates filter with given mode.
     * 
     * @param description filer description
     * @param mode filter mode(s)
     */
    public FileFilter(String description, Set<AcceptMode> mode) {
        // Defensive copy; EnumSet.copyOf throws IllegalArgumentException for an empty set that is
        // not an EnumSet.
        this.mode = EnumSet.copyOf(mode);
        this.description = description;
    }

    @Override
    public final String getDescription() {
        return this.description;
    }

    /**
     * Sets filter display description.
     * 
     * @param description filer description
     */
    public final void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns filter mode(s).
     * 
     * @return filter modes set
     */
    public EnumSet<AcceptMode> getMode() {
        // Returns the live set, so changes made by callers alter this filter's behavior.
        return mode;
    }

    /**
     * Sets filter accept mode(s).
     * 
     * @param mode filter mode(s)
     */
    public void setMode(Set<AcceptMode> mode) {
        this.mode = EnumSet.copyOf(mode);
    }

    // ANY_ takes priority over the matching mode of the same kind; with neither mode set, that
    // kind of entry is always rejected.
    @Override
    public final boolean accept(File file) {

        // A path that does not exist is not a directory, so the file rules apply to it.
        if (file.isDirectory()) {
            if (this.mode.contains(AcceptMode.ANY_DIRECTORY)) {
                return true;
            } else if (this.mode.contains(AcceptMode.DIRECTORY)) {
                return this.acceptFile(file);
            } else {
                return false;
            }

        } else {
            if (this.mode.contains(AcceptMode.ANY_FILE)) {
                return true;
            } else if (this.mode.contains(AcceptMode.FILE)) {
                return this.acceptFile(file);
            } else {
                return false;
            }
        }
    }
}
