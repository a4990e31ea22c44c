/*
 * Kinds of installable pack; UNDEFINED marks names the installer does not recognize.
 */
package de.teldatix.android.eyeguidecf.update;

public enum PackType {
	
	UNDEFINED, 
	DATABASE, 
	PICTURES, 
	WEB
	
}
