/*
 * Keeps the last capacity values and their running sum, so with capacity 5, adding 1 through 6
 * leaves 2 to 6, sum 20, average 4.
 */
package app.billing;

import java.util.LinkedList;

public class RollingAverage extends LinkedList<Integer> {
    public final int capacity;
    public int sum = 0;

    public RollingAverage(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean add(Integer value) {
        boolean result = super.add(value);
        this.sum += value.intValue();
        while (result && size() > this.capacity) {
            this.sum -= remove().intValue();
        }
        return result;
    }

    public int average() {
        // Integer division; needs at least one value, since an empty list divides by zero.
        return this.sum / size();
    }
}
