package de.teldatix.android.eyeguidecf.fragments;

import de.teldatix.text.StringDistance;

/**
 * Raw Comparable: compareTo casts, so comparing with anything but a SearchResultItem throws
 * ClassCastException.
 */
class SearchResultItem implements Comparable {

    public SearchResultItem(SuggestionsFragment owner, String title, String subtitle) {
        this.source = owner;
        this.title = title;
        this.subtitle = subtitle;
    }
    final SuggestionsFragment source;
    private String title;
    private String subtitle;

    /**
     * Compares how close this item's title and the other item's title
     * are to the current query.
     * 
     * @param other compared element
     * @return negative if this item's title is closer to the query than the
     * other's, positive if it is farther away, and the case-insensitive
     * order of the titles if both are equally close.
     */
    public int compareSimilarity(SearchResultItem other) {
        // The query and both titles are lowercased, so case never changes the distance; a null
        // title throws. For distances 2 (this) and 5 (other) the result is -3, sorting this item
        // first.
        int scoreB = StringDistance.distance(source.query.toLowerCase(), other.getTitle().toLowerCase());
        int score = StringDistance.distance(source.query.toLowerCase(), this.getTitle().toLowerCase());
        int delta = Math.abs(scoreB - score);
        if (scoreB > score) {
            return -delta;
        } else if (scoreB == score) {
            // if same distance order alphabetically
            return String.CASE_INSENSITIVE_ORDER.compare(this.title, other.getTitle());
        } else {
            return delta;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public int compareTo(Object another) {
        return this.compareSimilarity((SearchResultItem) another);
    }
}
