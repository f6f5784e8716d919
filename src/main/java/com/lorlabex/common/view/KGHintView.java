/*
 * Base of the two-button hint pop-ups. Construction fixes the scale, and a subclass supplies the
 * views in initView() and fills them from the stored texts in layoutViews(), which show() calls
 * just before adding the view through KGWindowManager. The setters only store values and return
 * this for chaining. Button listeners default to closing the window, and a null listener restores
 * that default.
 */
package com.lorlabex.common.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;

/**
 * A hint window on the host's activity: a title, a message and two buttons, sized by the scale
 * that calculateScale() gives. A caller hands in the texts and the listeners, then calls show();
 * a listener left unset closes the view.
 */
public abstract class KGHintView extends KGViewGroup implements ICalRealScale {

    public interface OnBtnClickListener {
        void onClick(KGHintView view, View v);
    }

    /**
     * The default action for every button: it removes this pop-up from the window manager and from
     * its parent.
     */
    private static final OnBtnClickListener CLOSE = (view, v) -> view.closeCurrentWindow();

    protected String mTitleText = "";
    protected CharSequence mContent = "";
    protected String mFirstBtnText = "";
    protected String mSecondBtnText = "";
    /**
     * Starting at CLOSE means a button always does something, even when no listener was set.
     */
    protected OnBtnClickListener mFirstBtnListener = CLOSE;
    protected OnBtnClickListener mSecondBtnListener = CLOSE;
    protected OnBtnClickListener mCloseBtnListener = CLOSE;

    protected TextView tv_title;
    protected TextView tv_message;
    protected TextView tv_first_btn;
    protected TextView tv_second_btn;
    protected ImageView iv_close;
    /**
     * Final, so realSize() and realSizeF() use the same scale for the whole life of the view, even
     * if the orientation changes later.
     */
    private final float scale;

    /**
     * On the host's current activity; the scale is computed before any view is made.
     */
    public KGHintView() {
        super(KGTools.getActivity());
        scale = calculateScale();
    }

    /**
     * Makes the views; called once from the constructor of the base of each kind of view.
     */
    protected abstract void initView();

    /**
     * Puts the texts handed in into the views; called by show().
     */
    protected abstract void layoutViews();

    /**
     * layoutViews() runs first, so the texts are in place before the window is attached.
     */
    public void show() {
        layoutViews();
        KGTools.showKGView(this);
    }

    /**
     * Passed to the listeners so that they receive the pop-up, not the clicked child view.
     */
    protected KGHintView self() {
        return this;
    }

    public KGHintView setTitle(String title) {
        mTitleText = title;
        return this;
    }

    public KGHintView setContent(CharSequence content) {
        mContent = content;
        return this;
    }

    public KGHintView setBtnTexts(String first, String second) {
        mFirstBtnText = first;
        mSecondBtnText = second;
        return this;
    }

    public KGHintView setFirstBtnListener(OnBtnClickListener listener) {
        mFirstBtnListener = listener != null ? listener : CLOSE;
        return this;
    }

    public KGHintView setSecondBtnListener(OnBtnClickListener listener) {
        mSecondBtnListener = listener != null ? listener : CLOSE;
        return this;
    }

    public KGHintView setCloseBtnListener(OnBtnClickListener listener) {
        mCloseBtnListener = listener != null ? listener : CLOSE;
        return this;
    }

    public KGHintView setFirstBtnBackground(String imgUrl) {
        // tv_first_btn must already exist, which means construction has run, because the image is
        // loaded into that view.
        ImgLoader.load(imgUrl).asDrawable().into(tv_first_btn);
        return this;
    }

    public KGHintView setSecondBtnBackground(String imgUrl) {
        ImgLoader.load(imgUrl).asDrawable().into(tv_second_btn);
        return this;
    }

    @Override
    public float currentScale() {
        return scale;
    }
}
