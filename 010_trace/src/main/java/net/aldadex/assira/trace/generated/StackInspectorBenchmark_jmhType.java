/*
 * Concrete end of the class chain through B3; declares nothing itself.
 */
package net.aldadex.assira.trace.generated;

public class StackInspectorBenchmark_jmhType extends net.aldadex.assira.trace.generated.StackInspectorBenchmark_jmhType_B3 {
}
