package com.zalmemex.engine;

import android.content.Context;

/**
 * JNI wrapper of tvbus core 2 (urls "tvbus2:" and channels of type 2): the Java side is CoreWrapper's, the natives are this core's library's.
 */
public class CoreV2 extends CoreWrapper {

	private static CoreV2 inst = null;

	static {
		try {
			// A failed load is swallowed. The natives then throw UnsatisfiedLinkError, which
			// initialiseHandle catches, so getInstance returns null.
			System.loadLibrary("corev2");
		} catch (Throwable t) {
		}
	}

	/**
	 * Returns null when the native side cannot be initialised.
	 */
	public static CoreV2 getInstance() {
		// The class lock makes sure only one handle is created, even when several threads call
		// first.
		synchronized (CoreV2.class) {
			if (inst==null) {
				inst = new CoreV2();
				if (!inst.initialiseHandle()) {
					// A failed start is not cached: the next call tries again.
					inst = null;
					return null;
				}
			}

			return inst;
		}
	}

	//
	// native methods
	//

	protected native long initialise();

	/**
	 * JNI binds natives to the declaring class's name, so these stay in this class and this
	 * library.
	 */
	protected native int init(long handle, Context ctx);

	protected native int run(long handle);

	protected native void quit(long handle);

	protected native void setRunningMode(long handle, int mode);

	protected native void setPlayPort(long handle, int port);

	protected native void setServPort(long handle, int port);

	protected native void setListener(long handle, TVListener listener);

	protected native void start(long handle, String url);

	protected native void stop(long handle);
}
