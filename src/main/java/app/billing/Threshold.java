/*
 * Keeps a sliding window of the latest capacity levels and drops the oldest from the head on each
 * add. exceeds compares a level with 1.5 times the window's mean.
 */
package app.billing;

import java.util.LinkedList;

/**
 * The last few levels of one band; a level well above their average is a beat.
 */
public class Threshold extends LinkedList<Double> {
    public final int capacity;

    public Threshold(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean add(Double value) {
        boolean result = super.add(value);
        while (size() > capacity) {
            // With capacity 0 the list is emptied again after every add.
            remove();
        }
        return result;
    }

    public boolean exceeds(double value) {
        if (isEmpty()) {
            return false;
        }
        double sum = 0;
        for (double level : this) {
            sum += level;
        }
        // Example: levels 2, 4 and 6 have mean 4, so only a value above 6 counts.
        return value > 1.5 * sum / size();
    }
}
