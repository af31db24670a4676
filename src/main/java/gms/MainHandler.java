/*
 * Exposes one shared static instance built on the main looper, whose handler field holds the
 * ChartStyle passed in.
 */
package gms;

import android.os.Looper;

import common.ChartStyle;

public final class MainHandler {
	public static final MainHandler MAIN_HANDLER = new MainHandler(new ChartStyle(20), Looper.getMainLooper());
	public final ChartStyle handler;

	public MainHandler(ChartStyle handler2, Looper looper) {
		handler = handler2;
	}
}
