/*
 * Runnable whose run method does nothing.
 */
package de.teldatix.android.eyeguidecf.util;

class EmptyRunnable implements Runnable{
	
	@Override
	public void run(){}
}
