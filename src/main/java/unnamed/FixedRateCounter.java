/*
 * Turns elapsed time into whole units at a rate per 1000 time units and keeps the fractional
 * remainder between calls.
 */
package unnamed;

public final class FixedRateCounter {
    private int rate;
    private int remainder;

    public FixedRateCounter() {
    }

    public FixedRateCounter(int rate) {
        this.setRate(rate);
    }

    public final void setRate(int rate) {
        this.setRateAndReset(rate, true);
    }

    public final void setRateAndReset(int rate, boolean reset) {
        this.rate = rate;
        if (reset) {
            this.remainder = 0;
        }

    }

    public final int accumulate(int elapsed) {
        // Example: rate 30 and elapsed 50 give 1500, so it returns 1 and keeps 500; another 50
        // gives 2000, so it returns 2 and keeps 0.
        int whole = (this.remainder += this.rate * elapsed) / 1000;
        this.remainder %= 1000;
        return whole;
    }

    public final int getRate() {
        return this.rate;
    }
}
