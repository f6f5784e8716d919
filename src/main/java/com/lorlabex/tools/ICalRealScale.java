/*
 * Converts design sizes to pixels by multiplying them by the implementer's current scale.
 */
package com.lorlabex.tools;

/**
 * Turns design units into pixels by a scale.
 */
public interface ICalRealScale {

    float calculateScale();

    float currentScale();

    default int realSize(float originSize) {
        // The cast truncates toward zero, so 50 at a scale of 1.25 gives 62, not 63.
        return (int) (originSize * currentScale());
    }

    default float realSizeF(float originSize) {
        return originSize * currentScale();
    }
}
