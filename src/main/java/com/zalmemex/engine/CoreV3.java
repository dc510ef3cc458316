package com.zalmemex.engine;

import android.content.Context;

/**
 * JNI wrapper of tvbus core 3 (urls "tvbus3:" and channels of type 3), shaped like CoreV6: each public method hands nativeHandle to its native
 * twin and swallows any Throwable.
 */
public class CoreV3 {

	private static long nativeHandle;
	private static CoreV3 inst = null;
	private TVListener tvListener = null;

	static {
		try {
			System.loadLibrary("corev3");
		} catch (Throwable t) {
		}
	}

	/**
	 * Returns null when the native side cannot be initialised.
	 */
	public static CoreV3 getInstance() {
		synchronized (CoreV3.class) {
			if (inst==null) {
				inst = new CoreV3();
				try {
					nativeHandle = inst.initialise();
				} catch (Throwable t) {
					return null;
				}
				if (nativeHandle == 0)
					return null;
			}

			return inst;
		}
	}

	public int init(Context context) {
		try {
			return init(nativeHandle, context);
		} catch (Throwable t) {
			return -1;
		}
	}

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
	// native methods
	//

	private native long initialise();

	private native int init(long handle, Context ctx);

	private native int run(long handle);

	private native void quit(long handle);

	private native void setRunningMode(long handle, int mode);

	private native void setPlayPort(long handle, int port);

	private native void setServPort(long handle, int port);

	private native void setListener(long handle, TVListener listener);

	private native void start(long handle, String url);

	private native void stop(long handle);
}
