package de.teldatix.android.eyeguidecf;

/**
 *
 * Type of performing file I/O operation
 */
public enum FileAction {
    /**
     * Copy file action
     */
    COPY,
    /**
     * Extract file action
     */
    EXTRACT
}
