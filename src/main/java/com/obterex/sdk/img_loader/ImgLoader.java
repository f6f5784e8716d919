package com.obterex.sdk.img_loader;

import android.view.View;

/**
 * The fun store's image requests, over com.lorlabex.tools.imgloader.ImgLoader: asBitmap() puts
 * the image into an ImageView, asDrawable() makes it the background of any view.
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
        request.asDrawable();
        return this;
    }

    public void into(View view) {
        request.into(view);
    }
}
