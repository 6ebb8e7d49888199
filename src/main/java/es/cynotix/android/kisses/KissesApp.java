/*
 * Application subclass whose only member is a DEBUG flag fixed at false.
 */
package es.cynotix.android.kisses;

import android.app.Application;

public final class KissesApp extends Application {
	public static final boolean DEBUG = false;
}
