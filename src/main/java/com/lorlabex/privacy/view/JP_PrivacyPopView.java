package com.lorlabex.privacy.view;

/**
 * Base of the Japanese privacy pop-up: a subclass makes all of its views, close button and buttons
 * included, in initView(), and fills them in layoutViews().
 */
public abstract class JP_PrivacyPopView extends BasePrivacyPopView {
}
