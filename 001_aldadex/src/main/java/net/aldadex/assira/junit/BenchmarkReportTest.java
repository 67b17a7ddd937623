/*
 * Feeds Caliper progress output to BenchmarkReport.print. It checks that each benchmark becomes
 * one line, with the name padded to 20 characters and a whole-number value. The summary table
 * after the blank line adds no rows.
 */
package net.aldadex.assira.junit;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Assert;
import org.junit.Test;

public class BenchmarkReportTest {

    @Test
    public void caliperOutput() {
        // Caliper's progress lines: sigma as printed in UTF-8, and as "?" with decimal commas
        String data = " 0% Scenario{vm=java, trial=0, benchmark=Loop} 1.50 ns; σ=0.01 ns @ 3 trials\n"
                + "33% Scenario{vm=java, trial=1, benchmark=Loop} 2,50 ns; ?=0,01 ns @ 3 trials\n"
                + "67% Scenario{vm=java, trial=0, benchmark=StringLength} 16.00 ns; σ=0.09 ns @ 3 trials\n"
                + "\n"
                + "   benchmark   ns linear runtime\n"
                + "        Loop 2.00 =\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BenchmarkReport.print(new PrintStream(out, true), data);

        // Loop's two trials, 1.50 and 2,50, come out as 2, and StringLength's single trial gives
        // 16.
        Assert.assertEquals(String.format("%-20s    =  2 ? 0%n%-20s    = 16 ? 0%n", "Loop", "StringLength"), out.toString());
    }
}
