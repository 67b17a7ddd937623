/*
 * Sends each write, flush and close to every stream given at construction, in array order. A
 * failing stream does not stop the others. Each IOException or RuntimeException is wrapped in an
 * IOException that names its stream. Once all streams have been tried, the collected errors are
 * thrown together as one MultiException, and if none failed nothing is thrown.
 */
package net.aldadex.assira.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import net.aldadex.assira.trace.MultiException;

public abstract class MultiOutputStream extends OutputStream {

    private final OutputStream[] streams;
	
    /**
     * The varargs array is kept as passed, not copied.
     */
    public MultiOutputStream(final OutputStream... streams) {
		this.streams = streams;
	}

	@Override
	public void write(final int data) throws IOException {
		// Stays null until the first failure, which tells throwErrors that all streams succeeded.
		List<IOException> errors = null;
		
		for (OutputStream stream : this.streams) {
			try {
				stream.write(data);
			} catch (IOException cause) {
				errors = addErrors(errors, stream, cause);
			} catch (RuntimeException cause) {
				errors = addErrors(errors, stream, cause);
			}
		}

		throwErrors(errors);
	}

	@Override
	public void write(final byte[] data) throws IOException {
		List<IOException> errors = null;
		
		for (OutputStream stream : this.streams) {
			try {
				stream.write(data);
			} catch (IOException cause) {
				errors = addErrors(errors, stream, cause);
			} catch (RuntimeException cause) {
				errors = addErrors(errors, stream, cause);
			}
		}

		throwErrors(errors);
	}

	@Override
	public void write(final byte[] data, final int offset, final int length) throws IOException {
		List<IOException> errors = null;

		for (OutputStream stream : this.streams) {
			try {
				stream.write(data, offset, length);
			} catch (IOException cause) {
				errors = addErrors(errors, stream, cause);
			} catch (RuntimeException cause) {
				errors = addErrors(errors, stream, cause);
			}
		}

		throwErrors(errors);
	}

	@Override
	public void close() throws IOException {
		List<IOException> errors = null;

		for (OutputStream stream : this.streams) {
			try {
				stream.close();
			} catch (IOException cause) {
				errors = addErrors(errors, stream, cause);
			} catch (RuntimeException cause) {
				errors = addErrors(errors, stream, cause);
			}
		}

		throwErrors(errors);
	}

	@Override
	public void flush() throws IOException {
		List<IOException> errors = null;

		for (OutputStream stream : this.streams) {
			try {
				stream.flush();
			} catch (IOException cause) {
				errors = addErrors(errors, stream, cause);
			} catch (RuntimeException cause) {
				errors = addErrors(errors, stream, cause);
			}
		}

		throwErrors(errors);
	}

	private static List<IOException> addErrors(List<IOException> list, OutputStream stream, Throwable cause) throws IOException {
		// Creates the list on the first error and reuses it afterwards, keeping the errors in
		// stream order.
		List<IOException> result = (null != list) ? list : new LinkedList<IOException>();
		result.add(new IOException("Error in slave stream: " + stream, cause));
		return result;
	}

	private static void throwErrors(List<IOException> list) throws IOException {
		if (list == null) {
			return;
		}

		// Each wrapped error becomes one cause of the combined exception.
		MultiException exception = new MultiException("exception caused by one or more slave stream");
		for (IOException cause : list) {
			exception.addCause(cause);
		}

		throw exception;
	}
}
