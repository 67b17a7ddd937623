/*
 * Runs a Caliper benchmark class with three trials and prints a summary of its results. run first
 * swaps System.out for a ConsoleObserver tee, so everything written there during the Caliper run
 * both reaches the console and is buffered; the buffer is then decoded and handed to
 * BenchmarkReport.print, whose own output goes through the same redirected stream.
 */
package net.aldadex.assira.junit;

import com.google.caliper.Runner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.IllegalCharsetNameException;

public final class BenchmarkRunner {

    private BenchmarkRunner() {

    }

    public static void run(Class<?> clazz) {
        // Must come before the Runner call, or the benchmark output would not be captured for the
        // report.
        OutputStream console = ConsoleObserver.get();
        new Runner().run(new String[]{"--trials", "3", clazz.getName()});
        BenchmarkReport.print(System.out, console.toString());
    }

    static final class ConsoleObserver extends OutputStream {

        private final PrintStream stdout;

        private final ByteArrayOutputStream stream;

        private ConsoleObserver(PrintStream stdout) {
            this.stdout = stdout;
            this.stream = new ByteArrayOutputStream();
        }

        public static ConsoleObserver get() {
            ConsoleObserver observer = new ConsoleObserver(System.out);
            // Replaces the global stream; only close puts the saved stream back.
            System.setOut(new PrintStream(observer));
            return observer;
        }

        @Override
        public void write(int data) throws IOException {
            // Every write goes to the original stream first and then to the buffer, so the console
            // still shows output as it happens.
            stdout.write(data);
            stream.write(data);
        }

        @Override
        public void write(byte[] data) throws IOException {
            stdout.write(data);
            stream.write(data);
        }

        @Override
        public void write(byte[] data, int offset, int length) throws IOException {
            stdout.write(data, offset, length);
            stream.write(data, offset, length);
        }

        @Override
        public void close() throws IOException {
            stream.close();
            System.setOut(stdout);
        }

        @Override
        public void flush() throws IOException {
            stdout.flush();
            stream.flush();
        }

        @Override
        public String toString() {
            return toString("UTF-8");
        }

        public String toString(String charset) throws IllegalCharsetNameException {
            try {
                return stream.toString(charset);
            } catch (UnsupportedEncodingException cause) {
                // An unknown charset surfaces as an unchecked exception that keeps the original
                // cause.
                throw (IllegalCharsetNameException) new IllegalCharsetNameException(charset).initCause(cause);
            }
        }

    }
}
