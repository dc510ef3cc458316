package com.zalmemex.engine;

import android.content.Context;

/**
 * The Java side that the tvbus cores 1 to 5 (TVCore, CoreV2..CoreV5) share, shaped like CoreV6: each
 * public method hands the core's native handle to its native twin, which each core declares for its own
 * library, and swallows any Throwable.
 */
public abstract class CoreWrapper {

	protected long nativeHandle;
	private TVListener tvListener = null;

	/**
	 * Initialises the native side; false when it cannot be.
	 */
	protected boolean initialiseHandle() {
		try {
			// If the core's library did not load, the UnsatisfiedLinkError thrown here is caught
			// below.
			nativeHandle = initialise();
		} catch (Throwable t) {
			return false;
		}
		// A handle of 0 counts as a failed start.
		return nativeHandle != 0;
	}

	public int init(Context context) {
		try {
			return init(nativeHandle, context);
		} catch (Throwable t) {
			// Any Throwable becomes -1, so callers never see an exception from init.
			return -1;
		}
	}

	/**
	 * Like the setters, start and stop, quit drops any failure, so callers get no sign whether it
	 * took effect.
	 */
	public void quit() {
		try {
			quit(nativeHandle);
		} catch (Throwable t) {

		}
	}

	public int run() {
		try {
			return run(nativeHandle);
		} catch (Throwable t) {
			return -1;
		}
	}

	public void setRunningMode(int mode) {
		try {
			setRunningMode(nativeHandle, mode);
		} catch (Throwable t) {

		}
	}

	public void setServPort(int port) {
		try {
			setServPort(nativeHandle, port);
		} catch (Throwable t) {

		}
	}

	public void setPlayPort(int port) {
		try {
			setPlayPort(nativeHandle, port);
		} catch (Throwable t) {

		}
	}

	public void setTVListener(TVListener listener) {
		// The field keeps the listener referenced from Java even when the native call fails.
		tvListener = listener;
		try {
			setListener(nativeHandle, listener);
		} catch (Throwable t) {

		}
	}

	public void start(String url) {
		try {
			start(nativeHandle, url);
		} catch (Throwable t) {

		}
	}

	public void stop() {
		try {
			stop(nativeHandle);
		} catch (Throwable t) {

		}
	}

	//
	// native methods, declared by each core
	//

	protected abstract long initialise();

	/**
	 * Each core declares these as native for its own library, because JNI binds a native to the
	 * declaring class's name.
	 */
	protected abstract int init(long handle, Context ctx);

	protected abstract int run(long handle);

	protected abstract void quit(long handle);

	protected abstract void setRunningMode(long handle, int mode);

	protected abstract void setPlayPort(long handle, int port);

	protected abstract void setServPort(long handle, int port);

	protected abstract void setListener(long handle, TVListener listener);

	protected abstract void start(long handle, String url);

	protected abstract void stop(long handle);
}
