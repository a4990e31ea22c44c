/*
 * Stand-in for the phonetic encoder that the search suggestions name
 * ext.text.search.codec.language.PhoneticEncoder: Commons Codec's Soundex under that name.
 */
package ext.text.search.codec.language;

import org.apache.commons.codec.language.Soundex;

public class PhoneticEncoder extends Soundex {
}
