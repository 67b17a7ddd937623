/*
 * Checked IOException subtype whose three constructors pass a message, a cause or both straight to
 * IOException.
 */
package net.aldadex.assira.io;

import java.io.IOException;

public class PathConvertException extends IOException {

	public PathConvertException(Throwable cause) {
		super(cause);
	}

	public PathConvertException(String message, Throwable cause) {
		super(message, cause);
	}

	public PathConvertException(String message) {
		super(message);
	}
}
