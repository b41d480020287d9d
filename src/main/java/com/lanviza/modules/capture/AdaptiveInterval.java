/*
 * Holds a delay that doubles after a capture took over 150 and halves after one took under 150,
 * kept between the constructor minimum and 32000.
 */
package com.lanviza.modules.capture;

public class AdaptiveInterval {
    private final long minValue;
    private long value;

    public AdaptiveInterval(long minValue) {
        this.minValue = minValue;
        this.value = minValue;
    }

    public void adjust(long timeToTake) {
		// Example: value 4000 with timeToTake 200 becomes 8000, with 100 becomes 2000; exactly 150
		// matches neither branch and leaves it unchanged.
		if (timeToTake > 150) {
			value = Math.min(32000, 2 * value);
		} else if (timeToTake < 150) {
			value = Math.max(minValue, value / 2);
		}
    }

    public long getValue() {
        return value;
    }
}
