package com.lorlabex.tools;

/**
 * Turns design units into pixels by a scale.
 */
public interface ICalRealScale {

    float calculateScale();

    float currentScale();

    int realSize(float originSize);

    float realSizeF(float originSize);
}
