/*
 * Checks ThreadDump against the locks the current thread holds, built up from a ReentrantLock and
 * nested synchronized blocks on marker classes. Expected lines in DUMP use '*' wildcards, matched
 * by Wildcard::match, for the parts that vary; monitors appear innermost first, each with the
 * method that entered it.
 */
package net.aldadex.assira.trace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import net.aldadex.assira.junit.NewAssert;
import net.aldadex.assira.text.Wildcard;

import org.junit.Assert;
import org.junit.Test;

public class ThreadUtilsTest {

    //@formatter:off
    List<String> DUMP = Arrays.asList(
    		"THREAD: main 0x00000001 (monitors=3, locks=1)",
    		" - MONITOR : net.aldadex.assira.trace.ThreadUtilsTest$Lock3 * @ *net.aldadex.assira.trace.ThreadUtilsTest.itestDump(ThreadUtilsTest.java:*)",
    		" - MONITOR : net.aldadex.assira.trace.ThreadUtilsTest$Lock2 * @ *net.aldadex.assira.trace.ThreadUtilsTest.testDump(ThreadUtilsTest.java:*)",
    		" - MONITOR : net.aldadex.assira.trace.ThreadUtilsTest$Lock1 * @ *net.aldadex.assira.trace.ThreadUtilsTest.testDump(ThreadUtilsTest.java:*)",
    		" - LOCK : java.util.concurrent.locks.ReentrantLock$NonfairSync *",
    		"1 ...",
    		"THREAD: main 0x00000001 (monitors=3, locks=1)",
    		" - MONITOR : net.aldadex.assira.trace.ThreadUtilsTest$Lock3 * @ *net.aldadex.assira.trace.ThreadUtilsTest.itestDump(ThreadUtilsTest.java:*)",
    		" - MONITOR : net.aldadex.assira.trace.ThreadUtilsTest$Lock2 * @ *net.aldadex.assira.trace.ThreadUtilsTest.testDump(ThreadUtilsTest.java:*)",
    		" - MONITOR : net.aldadex.assira.trace.ThreadUtilsTest$Lock1 * @ *net.aldadex.assira.trace.ThreadUtilsTest.testDump(ThreadUtilsTest.java:*)",
    		" - LOCK : java.util.concurrent.locks.ReentrantLock$NonfairSync *",
    		"2 ...",
    		"3 ...");
    //@formatter:on

    @Test
    public void testLocks() {
        final ReentrantLock a = new ReentrantLock();

        try {
            a.lock();

            synchronized( new Lock1() ) {
                synchronized( new Lock2() ) {
                    
                    // 4 is the three monitors plus the ReentrantLock, the same totals the dump
                    // header reports as monitors=3, locks=1.
                    Assert.assertEquals(4, itestLocks());
                }
            }
        } finally {
            a.unlock();
        }
    }

    private int itestLocks() {
        synchronized( new Lock3() ) {
            // Counted inside the third monitor, so all four are held at the call.
            return new ThreadDump().locks();
        }
    }
    
    @Test
    public void testDump() {
        final ReentrantLock a = new ReentrantLock();

        try {
            a.lock();

            synchronized( new Lock1() ) {
                synchronized( new Lock2() ) {
                    itestDump();
                }
            }
        } finally {
            a.unlock();
        }
        
        // With everything released, printIf(true) is expected to write no lines at all.
        List<String> out = new ArrayList<>();
        ThreadDump.printIf(true, out::add);
        Assert.assertEquals(Arrays.asList(), out);
    }

    private void itestDump() {
        // Lock3 is entered in this separate method so its dump line names itestDump, while Lock1
        // and Lock2 name testDump, as DUMP expects.
        synchronized( new Lock3() ) {
            List<String> out = new ArrayList<>();

            new ThreadDump().print(out::add);

            out.add("1 ...");
            // printIf(true) repeats the full dump after the marker, while printIf(false) below
            // adds nothing, so "3 ..." directly follows "2 ..." in DUMP.
            ThreadDump.printIf(true, out::add);

            out.add("2 ...");
            ThreadDump.printIf(false, out::add);

            out.add("3 ...");

            NewAssert.assertMatch(DUMP, out, Wildcard::match);
        }
    }

    /**
     * Empty marker classes give each monitor a distinct class name in the dump; fresh instances
     * suffice since no other thread touches them.
     */
    private static class Lock1 {
    }

    private static class Lock2 {
    }

    private static class Lock3 {
    }

}
