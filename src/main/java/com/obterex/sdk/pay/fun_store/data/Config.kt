/*
 * Holds the open type from init and fixed UI resources: asset paths, design sizes and colours for
 * the store views.
 */
package com.obterex.sdk.pay.fun_store.data

import android.graphics.Color
import android.util.SizeF

/**
 * What init answered: how the store opens, and the look of the store's views.
 */
class Config(val openType: String) {

    /**
     * Fixed resources, the same for every Config.
     */
    val uiRes = UiRes()

    class UiRes {
        val uiSize = UiSize()
        val uiColor = UiColor()

        fun selectNo() = "$ASSETS/fs__select_no.png"
        fun selectYes() = "$ASSETS/fs__select_yes.png"
        fun dlgTipsBg() = "$ASSETS/fs__dlg_tips_bg.png"
        fun close() = "$ASSETS/fs__close.png"
    }

    class UiSize {
        /**
         * The store window in design units.
         */
        fun dlgView(landscape: Boolean) = if (landscape) SizeF(1000f, 600f) else SizeF(660f, 900f)
    }

    class UiColor {
        /**
         * Plain RGB colours, all fully opaque.
         */
        val normal = Color.rgb(222, 214, 196)
        val dlgTipsMsg = Color.rgb(240, 236, 226)
        val dlgTipsBtnBg = Color.rgb(46, 125, 50)
        val dlgTipsBtnYesText = Color.WHITE
    }

    private companion object {
        const val ASSETS = "android_asset://fun-store"
    }
}
