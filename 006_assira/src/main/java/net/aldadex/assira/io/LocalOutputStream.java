/*
 * Wraps an OutputStream together with a File that names its target, and forwards every write,
 * flush and close to the wrapped stream unchanged. The factories open a real file, wrap any
 * stream, return a shared null stream, or collect bytes in memory so that toString decodes them as
 * text. Streams made without a path carry a File named "anonymous", which is never opened.
 */
package net.aldadex.assira.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import net.aldadex.assira.text.Charsets;

public class LocalOutputStream extends OutputStream {

	/**
	 * One shared instance serves every toNull call, and closing it forwards close to
	 * IOStreams.NULL.
	 */
	public static final LocalOutputStream NULL_STREAM = toStream(IOStreams.NULL);

	private final File file;

	private final OutputStream delegate;

	protected LocalOutputStream(File file, OutputStream delegate) {
		this.file = file;
		this.delegate = delegate;
	}

	public static LocalOutputStream toFile(File file) throws FileNotFoundException {
		// FileOutputStream opens and truncates the file here, throwing FileNotFoundException if it
		// cannot.
		return new LocalOutputStream(file, new FileOutputStream(file));
	}

	public static LocalOutputStream toText() {
		return toText(new File("anonymous"));
	}

	public static LocalOutputStream toText(Charset charset) {
		return toText(new File("anonymous"), charset);
	}

	public static LocalOutputStream toText(File path) {
		return new LocalOutputStream(path, new StrStream(Charsets.UTF8));
	}

	public static LocalOutputStream toText(File path, Charset charset) {
		return new LocalOutputStream(path, new StrStream(charset));
	}

	public static LocalOutputStream toStream(OutputStream ostream) {
		return toStream(new File("anonymous"), ostream);
	}

	public static LocalOutputStream toStream(File path, OutputStream ostream) {
		return new LocalOutputStream(path, ostream);
	}

	public static LocalOutputStream toNull() {
		return NULL_STREAM;
	}

	public File file() {
		return file;
	}

	@Override
	public void write(int ibyte) throws IOException {
		this.delegate.write(ibyte);
	}

	@Override
	public void write(byte[] bytes) throws IOException {
		this.delegate.write(bytes);
	}

	@Override
	public void write(byte[] bytes, int offset, int length) throws IOException {
		this.delegate.write(bytes, offset, length);
	}

	@Override
	public void flush() throws IOException {
		this.delegate.flush();
	}

	@Override
	public void close() throws IOException {
		this.delegate.close();
	}

	@Override
	public String toString() {
		// For the text streams this yields the decoded content; other delegates give their own
		// toString.
		return delegate.toString();
	}

	private static final class StrStream extends ByteArrayOutputStream {

		private final Charset charset;

		public StrStream(Charset charset) {
			this.charset = charset;
		}

		@Override
		public String toString() {
			// Writing the bytes 0x68 0x69 with UTF-8 gives "hi". The checked
			// UnsupportedEncodingException of toString(String) is rethrown as an
			// UncheckedIOException.
			try {
				return this.toString(charset.name());
			} catch (UnsupportedEncodingException cause) {
				throw new UncheckedIOException(cause);
			}
		}
	}
}
