/*
 * Final class whose only member is a static instance field that starts as null.
 */
package de.teldatix.android.eyeguidecf.database.session;

public final class AppSession {

	private static AppSession instance = null;
}
