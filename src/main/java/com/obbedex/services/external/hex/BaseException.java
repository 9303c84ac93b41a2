/*
 * Abstract base for checked exceptions here; the final fillInStackTrace override records no
 * frames, so subclasses never capture a stack trace.
 */
package com.obbedex.services.external.hex;

public abstract class BaseException extends Exception {

	protected static final boolean IS_TEST_ENV = System.getProperty("surefire.test.class.path") != null;

	protected static final StackTraceElement[] EMPTY_STACK_TRACE = new StackTraceElement[0];

	BaseException() {
		super();
	}

	BaseException(Throwable cause) {
		super(cause);
	}

	@Override
	public final synchronized Throwable fillInStackTrace() {
		return null;
	}


}
