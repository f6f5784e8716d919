/*
 * Wraps the tools image loader for the fun store; the kind methods only return this, and the view
 * type alone decides how the image is set.
 */
package com.obterex.sdk.img_loader;

import android.view.View;
import android.widget.ImageView;

/**
 * The fun store's image requests, over com.lorlabex.tools.imgloader.ImgLoader. asBitmap() and
 * asDrawable() name the kind of image; either way it becomes the image of an ImageView and the
 * background of any other view.
 */
public final class ImgLoader {

    private final com.lorlabex.tools.imgloader.ImgLoader request;

    private ImgLoader(String url) {
        request = com.lorlabex.tools.imgloader.ImgLoader.load(url);
    }

    public static ImgLoader load(String url) {
        return new ImgLoader(url);
    }

    public ImgLoader asBitmap() {
        return this;
    }

    public ImgLoader asDrawable() {
        return this;
    }

    public void into(View view) {
        if (!(view instanceof ImageView)) {
            // Views other than ImageView get asDrawable, so the image becomes their background.
            request.asDrawable();
        }
        request.into(view);
    }
}
