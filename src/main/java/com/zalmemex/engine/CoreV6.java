/*
 * Wraps the native library "corev6" in a lazily created singleton whose one native handle, kept in
 * a static field, is passed as the first argument to every native call. Callers obtain the
 * instance with getInstance, set ports, running mode, credentials, options and listener, then call
 * init with a Context and afterwards run; quit, stop and the start overloads act on that same
 * handle. Every public wrapper catches any Throwable, so a missing library or native failure never
 * reaches the caller. Value-returning wrappers fall back to "" or -1, and void wrappers do
 * nothing.
 */
package com.zalmemex.engine;

import android.content.Context;

public class CoreV6 {
	
	/**
	 * Zero means no usable native instance; assigned only inside getInstance, under the class
	 * lock, from initialise's result.
	 */
	private static long nativeHandle;	
	private static CoreV6 inst = null;
	private TVListener tvListener = null;
	private String mkBroker = null;
	
	
	/**
	 * Values for setRunningMode; package-private, so only classes in this package, such as
	 * V6Service, can name them.
	 */
	static final int RM_STANDALONE 	= 0;
	static final int RM_MASTER 	= 1;
	static final int RM_CLIENT 	= 2;
	
	static {
		// A load failure is swallowed here; the first native call, initialise in getInstance, then
		// throws UnsatisfiedLinkError, which getInstance catches and turns into a null result.
		try {
			System.loadLibrary("corev6");
		} catch (Throwable t) {
		}
	}
	
	public static CoreV6 getInstance() {
		// Locking on the class object lets concurrent first callers create and initialise at most
		// one instance; a failed attempt clears inst so a later call starts over.
		synchronized (CoreV6.class) {
			if (inst==null) {
				inst = new CoreV6();
				try {
					// If initialise throws or yields a zero handle, this call returns null, so
					// callers must check the result; the next call tries again.
					nativeHandle = inst.initialise();
				} catch (Throwable t) {
					inst = null;
					return null;
				}
				// A handle of zero is treated like an exception: the new instance is discarded.
				if (nativeHandle == 0) {
					inst = null;
					return null;
				}
			}
			
			return inst;
		}		
	}
	
	public String description() {
		try {
			return description(nativeHandle);
		} catch (Throwable t) {
			return "";
		}
		
	}
	
	public void diagnose() {
		try {
			diagnose(nativeHandle);
		} catch (Throwable t) {
			
		}
	}
	
	/**
	 * Turns a numeric result code, such as one returned by init or run, into text via the native
	 * side; yields "" if that call throws.
	 */
	public String err2String(int ret) {
		try {
			return err2String(nativeHandle, ret);
		} catch (Throwable t) {
			return "";
		}
		
	}

	public String getVersion() {
		try {
			return getVersion(nativeHandle);
		} catch (Throwable t) {
			return "";
		}		
	}
	
	/**
	 * Yields -1 when the native call throws, so a caller testing for 0, as the services do, sees
	 * that as a failed init.
	 */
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
	
	
	public void setPassword(String pwd) {
		try {
			setPassword(nativeHandle, pwd);
		} catch (Throwable t) {
			
		}
	}
	
	public void setUsername(String username) {
		try {
			setUsername(nativeHandle, username);
		} catch (Throwable t) {
			
		}
	}
	
	public void setDomainSuffix(String suffix) {
		try {
			setDomainSuffix(nativeHandle, suffix);
		} catch (Throwable t) {
			
		}		
	}
	
	public void setRunningMode(int mode) {
		try {
			setRunningMode(nativeHandle, mode);
		} catch (Throwable t) {
			
		}
	}
	
	/**
	 * Unlike the silent setters, this one and setTotalConns print the stack trace when the native
	 * call throws.
	 */
	public void setInboundConns(int count) {
		try {
			setInboundConns(nativeHandle, count);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public void setTotalConns(int count) {
		try {
			setTotalConns(nativeHandle, count);
		} catch (Throwable t) {
			t.printStackTrace();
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
		// Assigned before the native call, so the Java field holds the listener even if
		// setListener throws.
		tvListener = listener;
		try {
			setListener(nativeHandle, listener);
		} catch (Throwable t) {
			
		}		
	}
	
	public void setAuthUrl(String authUrl) {
		try {
			setAuthUrl(nativeHandle, authUrl);
		} catch (Throwable t) {
			
		}
	}
	
	public void setAuthItems(String items, String checksum, String token) {
		try {
			setAuthItems(nativeHandle, items, checksum, token);
		} catch (Throwable t) {
			
		}
	}
	
	public void setMKBroker(String broker) {
		try {
			setMKBroker(nativeHandle, broker);
		} catch (Throwable t) {
			
		}
	}
	
	public void setOption(String optName, String optValue) {
		try {
			setOption(nativeHandle, optName, optValue);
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
	
	/**
	 * Two-argument form goes to the separate native start2; stop(int) likewise maps to stop2.
	 */
	public void start(String url, String repUrl) {
		try {
			start2(nativeHandle, url, repUrl);
		} catch (Throwable t) {
			
		}		
	}
	
	// parameter: taskId, identify the task 
	public void stop(int taskId) {
		try {
			stop2(nativeHandle, taskId);
		} catch (Throwable t) {
			
		}		
	}
	
	
	//
	// native methods
	//
	
	private native long initialise();
	
	/**
	 * Each native method takes the handle as a leading long, so Java overload resolution keeps
	 * these apart from the public wrappers of the same name.
	 */
	private native void diagnose(long handle);
	
	private native String description(long handle);
	
	private native String getVersion(long handle);	
	
	private native int init(long handle, Context ctx);
	
	private native int run(long handle);
	
	private native void quit(long handle);
	
	private native void setPassword(long handle, String pwd);
	
	private native void setUsername(long handle, String userName);
	
	private native void setDomainSuffix(long handle, String suffix); 
	
	private native void setRunningMode(long handle, int mode); 
		
	private native void setInboundConns(long handle, int count);
	
	private native void setTotalConns(long handle, int count);
	
	private native void setPlayPort(long handle, int port);	
	
	private native void setServPort(long handle, int port);
	
	private native void setListener(long handle, TVListener listener);
	
	private native void setAuthUrl(long handle, String authUrl);
	
	private native void setAuthItems(long handle, String items, String checksum, String token);
 
	private native void setMKBroker(long handle, String broker);
	
	private native void setOption(long handle, String optName, String optVal);
	
	private native void start(long handle, String url);
	
	private native void stop(long handle);
	
	private native void start2(long handle, String url, String repUrl);
	
	private native void stop2(long handle, int taskId);
	
	private native String err2String(long handle, int ret);

	
}
