package com.zaltatro.game.sdk.entity;

/**
 * A bonus tier of Game/Exchange: amounts from min to max get percent.
 */
public class PercentRange {
    private int min;
    private int max;
    /**
     * A double; nothing here checks that min is at most max or that tiers don't overlap.
     */
    private double percent;

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }
}
