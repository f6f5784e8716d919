/*
 * Builds one image request through fluent setters, then into() fetches the bitmap and sets it on
 * the view. bitmap() looks in a shared cache keyed by url and size; on a miss it opens the asset,
 * decodes it, scales it and stores it. A TransformTo9Patch, when set, turns the bitmap into a
 * stretchable drawable.
 */
package com.lorlabex.tools.imgloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.imgloader.transform.TransformTo9Patch;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an image of the assets, named android_asset://folder/file.png, into a view: as the image
 * of an ImageView, or as the background of any view with asDrawable(). Bitmaps are scaled to the
 * size when one is given and kept in a memory cache unless skipMemoryCache() is called.
 */
public final class ImgLoader {

    public static final String ASSET_SCHEME = "android_asset://";
    /**
     * Shared by all requests and counted in entries, so it keeps at most 32 bitmaps.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(32);

    private final String url;
    private boolean asDrawable;
    private int width;
    private int height;
    private boolean skipMemoryCache;
    private TransformTo9Patch transform;

    private ImgLoader(String url) {
        this.url = url;
    }

    public static ImgLoader load(String url) {
        return new ImgLoader(url);
    }

    public ImgLoader asDrawable() {
        asDrawable = true;
        return this;
    }

    public ImgLoader size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ImgLoader size(int size) {
        return size(size, size);
    }

    public ImgLoader skipMemoryCache() {
        skipMemoryCache = true;
        return this;
    }

    public ImgLoader transformDrawable(TransformTo9Patch transform) {
        this.transform = transform;
        return this;
    }

    public void into(View view) {
        Bitmap bitmap = bitmap(view.getContext());
        if (bitmap == null) {
            // Unsupported urls and failed decodes leave the view untouched.
            return;
        }
        // A cached bitmap is shared between every view that shows it.
        Drawable drawable = transform != null ? transform.transform(view.getResources(), bitmap)
                : new BitmapDrawable(view.getResources(), bitmap);
        if (!asDrawable && view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    private Bitmap bitmap(Context context) {
        String key = url + "@" + width + "x" + height;
        Bitmap bitmap = skipMemoryCache ? null : CACHE.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        if (url == null || !url.startsWith(ASSET_SCHEME)) {
            KGLog.w("[sdk-log]", "[ImgLoader|load]==> unsupported url: ", url);
            return null;
        }
        try (InputStream in = context.getAssets().open(url.substring(ASSET_SCHEME.length()))) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            KGLog.w("[sdk-log]", "[ImgLoader|load]==> ", url, e);
            return null;
        }
        // Only when both sides are positive; size(0) or a missing size keeps the decoded size.
        if (bitmap != null && width > 0 && height > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        // A null bitmap is never cached, and skipMemoryCache neither reads nor writes the cache.
        if (bitmap != null && !skipMemoryCache) {
            CACHE.put(key, bitmap);
        }
        return bitmap;
    }
}
