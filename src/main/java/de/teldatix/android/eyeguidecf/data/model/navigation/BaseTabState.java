/*
 * Abstract parent of TabState that declares no fields or methods.
 */
package de.teldatix.android.eyeguidecf.data.model.navigation;

public abstract class BaseTabState {
}
