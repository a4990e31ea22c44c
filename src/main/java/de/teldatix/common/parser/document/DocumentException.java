package de.teldatix.common.parser.document;

/**
 * A document that cannot be read or written.
 */
public class DocumentException extends Exception {

	/**
	 * Keeps the JSON error as cause, so callers catch only this type.
	 */
	public DocumentException(Throwable cause) {
		super(cause);
	}
}
