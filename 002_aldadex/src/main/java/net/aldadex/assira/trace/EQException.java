/*
 * Exception whose text is formatted with MessageFormat and whose uid joins the JVM runtime name
 * with a shared counter, giving each instance its own id within one JVM.
 */
package net.aldadex.assira.trace;

import java.lang.management.ManagementFactory;
import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicInteger;

public class EQException extends NSTException {
	private static final AtomicInteger COUNTER = new AtomicInteger(0);

	// holder class: the VM name is looked up only on first use
	private static final class VmInfo {
		public static final String VMNAME = ManagementFactory.getRuntimeMXBean().getName();
	}

	private final String uid;
	private final String text;

	public EQException(String pattern, Object... params) {
		this.text = MessageFormat.format(pattern, params);
		// The first instance gets the suffix @1, since the counter increments before its value is
		// read.
		this.uid = VmInfo.VMNAME + "@" + COUNTER.incrementAndGet();
	}

	@Override
	public String toString() {
		return "EMException{ " + uid + " : " + text + " }";
	}

	public String getUid() {
		return uid;
	}
}
