/*
 * Checks the IOUtils helpers for closing resources and converting exceptions, using SFile and
 * CFile, whose close always throws. The plain close and closeAny forms report whether something
 * was closed and let close failures escape with their original type. The forms that take a
 * consumer hand each failure to it instead, and with a null consumer IOUtils logs a WARN.
 * LogObserver captures log lines so that this output can be asserted.
 */
package net.aldadex.assira.io;

import java.io.Closeable;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.aldadex.assira.events.EventListener;
import net.aldadex.assira.events.Events;
import net.aldadex.assira.junit.LogObserver;
import net.aldadex.assira.trace.LoggerUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.Logger;

import static net.aldadex.assira.junit.NewAssert.*;

public class IOUtilsTest {

    private static final Logger LOGGER = LoggerUtils.getLogger();

    @Before
    public void init() {
        // reset(true) before and reset(false) after bracket log capture for each test.
        LogObserver.reset(true);
    }

    @After
    public void release() {
        LogObserver.reset(false);
    }

    @Test
    public void testClose_Object() throws Exception {
        List<Integer> out = new ArrayList<>();

        // Null is not an error here; it only returns false.
        assertFalse(IOUtils.closeAny(null));

        assertTrue(IOUtils.closeAny((Closeable) () -> out.add(7)));
        assertTrue(IOUtils.closeAny((AutoCloseable) () -> out.add(8)));
        assertEquals(Arrays.asList(7, 8), out);

        assertThrows(IOException.class, () -> IOUtils.closeAny(new CFile("IO")));
        // A checked exception other than IOException is not wrapped: SFile's SQLException arrives
        // unchanged.
        assertThrows(SQLException.class, () -> IOUtils.closeAny(new SFile()));
    }

    @Test
    public void testClose_Closeable() throws IOException {
        List<Integer> out = new ArrayList<>();

        assertFalse(IOUtils.close(null));
        assertTrue(IOUtils.close(() -> out.add(7)));
        assertEquals(Arrays.asList(7), out);
        assertThrows(IOException.class, () -> IOUtils.close(new CFile("IO")));

    }

    @Test
    public void testClose_Consumer() {
        List<Throwable> errors = new ArrayList<>();

        @SuppressWarnings("CodeBlock2Expr")
        EventListener<Events.Failure> listener = failure -> {
            errors.add(failure.cause());
        };

        // Events::failure turns each Throwable into a Failure event whose cause the listener
        // records, so these two calls add the IO and SQL exceptions.
        IOUtils.close(new CFile("IO"), listener.consumer(Events::failure));
        IOUtils.closeAny(new SFile(), listener.consumer(Events::failure));
        IOUtils.closeAny(new CFile("NC"), errors::add);
        // Only the first three calls feed errors: the empty consumer drops its exception, the null
        // consumer makes IOUtils log a WARN, and the last consumer logs an ERROR through this
        // test's logger.
        IOUtils.closeAny(new SFile(), e -> {
        });
        IOUtils.closeAny(new SFile(), null);
        IOUtils.closeAny(new SFile(), e -> LOGGER.error("close!", e));

        List<String> expected = Arrays.asList("java.io.IOException: IO", "java.sql.SQLException: SQL", "java.io.IOException: NC");

        List<String> errstr = errors.stream()
                .map(Object::toString)
                .collect(Collectors.toList());

        assertEquals(expected, errstr);

        assertTrue("WARN expected", LogObserver.match(m -> m.text().equals("[main] WARN net.aldadex.assira.io.IOUtils - Exception ignored on #close @ java.sql.SQLException: SQL")));
        assertTrue("ERROR expected", LogObserver.match(m -> m.text().equals("[main] ERROR net.aldadex.assira.io.IOUtilsTest - close! @ java.sql.SQLException: SQL")));
    }

    @Test
    public void testWrap() {

        // A non-IO exception comes back wrapped in a new IOException, while an IOException is
        // returned as the same instance.
        assertEquals(IOException.class, IOUtils.wrap(new SQLException()).getClass());

        IOException e = new IOException();
        assertSame(e, IOUtils.wrap(e));
    }

    @Test
    public void testRethrow() {
        // rethrow's result is the operand of throw; for both an SQLException and an IOException
        // the lambda ends in an IOException.
        assertThrows(IOException.class, () -> {
            throw IOUtils.rethrow(new SQLException());
        });
        assertThrows(IOException.class, () -> {
            throw IOUtils.rethrow(new IOException());
        });
    }

    private static final class SFile implements AutoCloseable {
        @Override
        public void close() throws Exception {
            throw new SQLException("SQL");
        }
    }

    /**
     * Throws an IOException carrying the given message, which tells the CFile("IO") and
     * CFile("NC") failures apart in the error list.
     */
    private static final class CFile implements Closeable {
        private final String msg;

        public CFile(String msg) {
            this.msg = msg;
        }

        @Override
        public void close() throws IOException {
            throw new IOException(msg);
        }
    }
}
