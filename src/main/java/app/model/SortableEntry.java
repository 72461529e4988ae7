/*
 * Sorts favorites first, then by sortKey in natural String order; label takes no part. Comparing
 * other's flag before this one's is what puts true ahead of false.
 */
package app.model;

public class SortableEntry implements Comparable {
        public String sortKey;
        public String label;
        public boolean favorite;

        @Override
        public int compareTo(Object o) {
            var other = (SortableEntry) o;
            int c = Boolean.compare(other.favorite, favorite);
            if (c == 0) {
                c = sortKey.compareTo(other.sortKey);
            }
            return c;
        }
    }
