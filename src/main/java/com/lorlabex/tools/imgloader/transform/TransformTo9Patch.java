/*
 * Scales a bitmap and wraps it as a NinePatchDrawable whose stretch ranges come from the subclass,
 * building the nine-patch chunk by hand.
 */
package com.lorlabex.tools.imgloader.transform;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Makes a NinePatchDrawable of a bitmap scaled by the given scale. getDivX and getDivY get the
 * scaled width and height and give the {start, end} of the part that stretches.
 */
public abstract class TransformTo9Patch {

    private static final int NO_COLOR = 0x00000001;
    private final float scale;

    public TransformTo9Patch(float scale) {
        this.scale = scale;
    }

    public abstract int[] getDivX(int width);

    public abstract int[] getDivY(int height);

    public NinePatchDrawable transform(Resources res, Bitmap source) {
        // At least one pixel on each side: a 100x40 source at scale 1.5 gives 150x60, and any side
        // that rounds to 0 becomes 1.
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true);
        int[] divX = getDivX(w);
        int[] divY = getDivY(h);
        // Res_png_9patch as serialized in a compiled PNG: the counts, three unused offsets, the
        // padding, the divs and one colour per patch.
        ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (divX.length + divY.length + 9)).order(ByteOrder.nativeOrder());
        // With two divs on each axis the buffer holds 32 + 4 * (2 + 2 + 9) = 84 bytes, written in
        // native byte order.
        chunk.put((byte) 1).put((byte) divX.length).put((byte) divY.length).put((byte) 9);
        chunk.putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0);
        for (int x : divX) {
            chunk.putInt(x);
        }
        for (int y : divY) {
            chunk.putInt(y);
        }
        // Nine colour slots match the 3 x 3 patches that one stretch range on each axis makes.
        for (int i = 0; i < 9; i++) {
            chunk.putInt(NO_COLOR);
        }
        // An empty Rect gives the drawable zero padding.
        return new NinePatchDrawable(res, bitmap, chunk.array(), new Rect(), null);
    }
}
