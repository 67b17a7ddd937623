/*
 * Names the resource files used by tests as relative paths, which resolve against the process
 * working directory, so that directory must be the one holding src. The reflective method,
 * constructor and field directories are picked once by the running Java version, and the numbered
 * files inside them follow that choice. The jar, XML and walker paths are fixed. Lombok's
 * @UtilityClass keeps the class from being instantiated.
 */
package net.aldadex.test;

import java.io.File;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.system.RuntimeUtils;

@UtilityClass
public final class TestFiles {
    public static final File JAR_TEST = new File("src/test/resources/jars/assira.test.jar");
    public static final File JAR_RULES = new File("src/test/resources/jars/assira.rules.jar");
    
    
    public static final File XML_INPUT = new File("src/test/resources/xml/input.xml");
    public static final File XML_1 = new File("src/test/resources/xml/writer1.xml");
    public static final File XML_2 = new File("src/test/resources/xml/writer2.xml");
    public static final File XML_3 = new File("src/test/resources/xml/writer3.xml");
    public static final File XML_4 = new File("src/test/resources/xml/writer4.xml");
    public static final File XML_5 = new File("src/test/resources/xml/writer5.xml");
    public static final File XML_ELEMENTS = new File("src/test/resources/xml/elements.xml");
    public static final File XML_CONTENT = new File("src/test/resources/xml/content.xml");
    
    public static final File XSL_USERS = new File("src/test/resources/xml/users.xslt");
    public static final File XML_USERS = new File("src/test/resources/xml/users.xml");
    
    /**
     * Both JDK-specific document files are defined side by side; unlike the reflective directories
     * below, nothing here chooses between them by version.
     */
    public static final File XML_DOC_JDK8 = new File("src/test/resources/xml/doc-jdk8.xml");
    public static final File XML_DOC_JDK11 = new File("src/test/resources/xml/doc-jdk11.xml");
    
    public static final File XML_ATTR = new File("src/test/resources/xml/attr.xml");
    
    
    /**
     * Any version below 11 uses the jdk8 folder, so a reported version of 9 or 10 also reads jdk8
     * expectations, and 11 or later reads jdk11.
     */
    public static final File METHODS_DIR = RuntimeUtils.getJavaVersion() < 11
            ? new File("src/test/resources/reflective/methods-jdk8") 
            : new File("src/test/resources/reflective/methods-jdk11");
    
    /**
     * Built against METHODS_DIR, which must stay declared above these because static fields
     * initialize in textual order.
     */
    public static final File METHODS_1 = new File(METHODS_DIR, "1.txt");
    public static final File METHODS_2 = new File(METHODS_DIR, "2.txt");
    public static final File METHODS_3 = new File(METHODS_DIR, "3.txt");
    public static final File METHODS_4 = new File(METHODS_DIR, "4.txt");
    public static final File METHODS_5 = new File(METHODS_DIR, "5.txt");

    /**
     * Same version rule as METHODS_DIR: below 11 selects constructors-jdk8.
     */
    public static final File CONSTRUCT_DIR = RuntimeUtils.getJavaVersion() < 11
            ? new File("src/test/resources/reflective/constructors-jdk8") 
            : new File("src/test/resources/reflective/constructors-jdk11");
    
    public static final File CONSTRUCT_1 = new File(CONSTRUCT_DIR, "1.txt");
    public static final File CONSTRUCT_2 = new File(CONSTRUCT_DIR, "2.txt");
    public static final File CONSTRUCT_3 = new File(CONSTRUCT_DIR, "3.txt");
    public static final File CONSTRUCT_4 = new File(CONSTRUCT_DIR, "4.txt");
    public static final File CONSTRUCT_5 = new File(CONSTRUCT_DIR, "5.txt");

    /**
     * Same rule again, with only three numbered field files named under it.
     */
    public static final File FIELDS_DIR = RuntimeUtils.getJavaVersion() < 11
            ? new File("src/test/resources/reflective/fields-jdk8") 
            : new File("src/test/resources/reflective/fields-jdk11");
    
    public static final File FIELDS_1 = new File(FIELDS_DIR, "1.txt");
    public static final File FIELDS_2 = new File(FIELDS_DIR, "2.txt");
    public static final File FIELDS_3 = new File(FIELDS_DIR, "3.txt");

    /**
     * The walker directory has no version split, so the same expectation files are used on every
     * Java version.
     */
    public static final File WALK_DIR = new File("src/test/resources/reflective/walker");

    public static final File WALK_BASIC = new File(WALK_DIR, "walkBasic.txt");
    public static final File WALK_VISITORS = new File(WALK_DIR, "walkVisitors.txt");
    public static final File WALK_RECURSIVE = new File(WALK_DIR, "walkRecursive.txt");

    /**
     * Each print file has a collect counterpart below except printFormatRules, and collectFlat has
     * no print counterpart.
     */
    public static final File WALK_PRINT_FORMAT = new File(WALK_DIR, "printFormat.txt");
    public static final File WALK_PRINT_RULES = new File(WALK_DIR, "printFormatRules.txt");
    public static final File WALK_PRINT_RECURSIVE = new File(WALK_DIR, "printRecursive.txt");
    public static final File WALK_PRINT_ARRAYS = new File(WALK_DIR, "printArrays.txt");
    public static final File WALK_PRINT_MATCH_TEXT = new File(WALK_DIR, "printMatchText.txt");
    
    public static final File WALK_COLLECT_FORMAT = new File(WALK_DIR, "collectFormat.txt");
    public static final File WALK_COLLECT_FLAT = new File(WALK_DIR, "collectFlat.txt");
    public static final File WALK_COLLECT_RECURSIVE = new File(WALK_DIR, "collectRecursive.txt");
    public static final File WALK_COLLECT_ARRAYS = new File(WALK_DIR, "collectArrays.txt");
    public static final File WALK_COLLECT_MATCH_TEXT = new File(WALK_DIR, "collectMatchText.txt");
}
