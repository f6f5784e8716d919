/*
 * Converts design sizes to pixels by multiplying them by one shared factor. The first INSTANCE
 * call computes that factor from a 1280x720 reference. update replaces it with one for another
 * size, and every later realSize call, including those in views built afterwards, uses the new
 * value.
 */
package com.lorlabex.compliance.util;

import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.UIUtil;

public class ScaleUtil implements ICalRealScale {

    private float scale;
    private static ScaleUtil instance;

    public static ScaleUtil INSTANCE() {
        if (instance == null) {
            instance = new ScaleUtil();
            instance.calculateScale();
        }
        return instance;
    }

    @Override
    public float calculateScale() {
        scale = UIUtil.calculateScale(new int[]{1280, 720});
        return scale;
    }

    public void update(int[] size) {
        scale = UIUtil.calculateScale(size);
    }

    @Override
    public float currentScale() {
        return scale;
    }

    @Override
    public int realSize(float originSize) {
        // The cast truncates toward zero, so 25 units at scale 1.5 gives 37.5, which becomes 37
        // px.
        return (int) (originSize * scale);
    }

    @Override
    public float realSizeF(float originSize) {
        return originSize * scale;
    }
}
