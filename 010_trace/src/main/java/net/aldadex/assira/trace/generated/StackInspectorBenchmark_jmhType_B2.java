/*
 * Holds six volatile int flags, one for setup and one for teardown at each of the trial, iteration
 * and invocation levels. Each flag is paired with a static AtomicIntegerFieldUpdater, which allows
 * atomic compare-and-set on that field without a separate AtomicInteger per instance. Every flag
 * starts at zero.
 */
package net.aldadex.assira.trace.generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class StackInspectorBenchmark_jmhType_B2 extends StackInspectorBenchmark_jmhType_B1 {

   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   /**
    * newUpdater looks the field up by this exact name and requires it to be a volatile int, so
    * renaming the field or dropping volatile makes class initialization fail.
    */
   public static final AtomicIntegerFieldUpdater<StackInspectorBenchmark_jmhType_B2> setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(StackInspectorBenchmark_jmhType_B2.class, "setupTrialMutex");
   public static final AtomicIntegerFieldUpdater<StackInspectorBenchmark_jmhType_B2> tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(StackInspectorBenchmark_jmhType_B2.class, "tearTrialMutex");

   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public static final AtomicIntegerFieldUpdater<StackInspectorBenchmark_jmhType_B2> setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(StackInspectorBenchmark_jmhType_B2.class, "setupIterationMutex");
   public static final AtomicIntegerFieldUpdater<StackInspectorBenchmark_jmhType_B2> tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(StackInspectorBenchmark_jmhType_B2.class, "tearIterationMutex");

   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public static final AtomicIntegerFieldUpdater<StackInspectorBenchmark_jmhType_B2> setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(StackInspectorBenchmark_jmhType_B2.class, "setupInvocationMutex");
   public static final AtomicIntegerFieldUpdater<StackInspectorBenchmark_jmhType_B2> tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(StackInspectorBenchmark_jmhType_B2.class, "tearInvocationMutex");


}
