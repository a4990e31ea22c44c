package de.teldatix.android.eyeguidecf.util;

public interface CopyProgressListener {
	void onChanged(Object sender, int current, int total);
}
