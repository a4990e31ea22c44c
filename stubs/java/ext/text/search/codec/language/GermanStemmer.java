/*
 * Stand-in for the German stemmer that the search suggestions name
 * ext.text.search.codec.language.GermanStemmer: Lucene's GermanStemmer, with stem() made public.
 */
package ext.text.search.codec.language;

public class GermanStemmer extends org.apache.lucene.analysis.de.GermanStemmer {

    @Override
    public String stem(String term) {
        return super.stem(term);
    }
}
