package com.zalmemex.engine;

/**
 * Callbacks of a tvbus core. Each argument is the JSON text that the core reports with the event.
 */
public interface TVListener {
	/**
	 * Each callback gets only the core's raw JSON text, and the implementer parses it.
	 */
	void onInited(String result);

	void onStart(String result);

	void onPrepared(String result);

	void onInfo(String result);

	void onStop(String result);

	void onQuit(String result);
}
