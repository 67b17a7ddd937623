/*
 * Measures with JMH what it costs to read the call stack in several ways. It compares fetching one
 * frame or all frames from TraceUtils against the stack trace of a new Exception, and calls three
 * FStackWalker8 test methods (names, callee, caller) with each of four resolver constants. Every
 * benchmark returns an int computed from its result (a line number, a sum, a list size or a string
 * length), so JMH consumes the value and the stack work cannot be removed as dead code. The main
 * method passes the class to BenchmarkRunner.run.
 */
package net.aldadex.assira.trace;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.aldadex.benchmark.app.BenchmarkName;
import net.aldadex.benchmark.app.BenchmarkRunner;

import org.openjdk.jmh.annotations.Benchmark;
import org.openjdk.jmh.runner.RunnerException;

public class StackInspectorBenchmark {

    @Benchmark
    @BenchmarkName("frame[1]: native")
    public int frameNative() {
        // Only the entry at index 1 is read, so this measures obtaining the list plus one lookup;
        // an empty or one-entry list would throw here.
        return TraceUtils.getFrames().get(1).getLineNumber();
    }

    @Benchmark
    @BenchmarkName("frame[1]: default")
    public int frameDefault() {
        // In the list from getFramesArray, index 0 is getFramesArray itself and index 1 is this
        // method, so the value returned is the line of the getFramesArray call above.
        return getFramesArray().get(1).getLineNumber();
    }

    @Benchmark
    @BenchmarkName("frames: native")
    public int frameListNative() {
        // Summing every frame's line number forces the whole list to be walked, unlike the
        // single-index benchmarks.
        int ret = 0;
        for (StackTraceElement e : TraceUtils.getFrames()) {
            ret += e.getLineNumber();
        }
        return ret;
    }

    @Benchmark
    @BenchmarkName("frames: default")
    public int frameListDefault() {
        int ret = 0;
        for (StackTraceElement e : getFramesArray()) {
            ret += e.getLineNumber();
        }
        return ret;
    }

    @Benchmark
    @BenchmarkName("names: SecurityManager")
    public int listSecurityManager() {
        // The four names benchmarks differ only in the resolver constant passed, so their scores
        // compare resolvers directly.
        return FStackWalker8.test_getNames(FStackWalker8.RESOLVER_SECURITY).size();
    }

    @Benchmark
    @BenchmarkName("names: thread")
    public int listThread() {
        return FStackWalker8.test_getNames(FStackWalker8.RESOLVER_THREAD).size();
    }

    @Benchmark
    @BenchmarkName("names: sun.reflect")
    public int listSunReflect() {
        return FStackWalker8.test_getNames(FStackWalker8.RESOLVER_SUN).size();
    }

    @Benchmark
    @BenchmarkName("names: exception")
    public int listException() {
        return FStackWalker8.test_getNames(FStackWalker8.RESOLVER_EXCEPT).size();
    }

    @Benchmark
    @BenchmarkName("callee: SecurityManager")
    public int calleeSecurityManager() {
        // length() of the returned name serves as the consumed value; a null name would throw
        // here.
        return FStackWalker8.test_getCalleeName(FStackWalker8.RESOLVER_SECURITY).length();
    }

    @Benchmark
    @BenchmarkName("callee: thread")
    public int calleeThread() {
        return FStackWalker8.test_getCalleeName(FStackWalker8.RESOLVER_THREAD).length();
    }

    @Benchmark
    @BenchmarkName("callee: sun.reflect")
    public int calleeSunReflect() {
        return FStackWalker8.test_getCalleeName(FStackWalker8.RESOLVER_SUN).length();
    }

    @Benchmark
    @BenchmarkName("callee: exception")
    public int calleeException() {
        return FStackWalker8.test_getCalleeName(FStackWalker8.RESOLVER_EXCEPT).length();
    }

    @Benchmark
    @BenchmarkName("caller: SecurityManager")
    public int callerSecurityManager() {
        return FStackWalker8.test_getCallerName(FStackWalker8.RESOLVER_SECURITY).length();
    }

    @Benchmark
    @BenchmarkName("caller: thread")
    public int callerThread() {
        return FStackWalker8.test_getCallerName(FStackWalker8.RESOLVER_THREAD).length();
    }

    @Benchmark
    @BenchmarkName("caller: sun.reflect")
    public int callerSunReflect() {
        return FStackWalker8.test_getCallerName(FStackWalker8.RESOLVER_SUN).length();
    }

    @Benchmark
    @BenchmarkName("caller: exception")
    public int callerException() {
        return FStackWalker8.test_getCallerName(FStackWalker8.RESOLVER_EXCEPT).length();
    }

    private static List<StackTraceElement> getFramesArray() {
        // Creating the Exception captures the current thread's stack, and Arrays.asList wraps that
        // array as a fixed-size list without copying it.
        return Arrays.asList(new Exception().getStackTrace());
    }

    public static void main(String[] args) throws RunnerException, IOException {
        BenchmarkRunner.run(StackInspectorBenchmark.class);
    }
}
