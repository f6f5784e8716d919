/*
 * Builds the store window in code: a dimmed full-screen layer holding a centred dialog with title,
 * close button, product, two pay buttons and a DontTipView row. Every size is a design value
 * passed through realSize or realSizeF, and the scale is computed once from the display. Each
 * button ends in finish(), which answers FunStore, logs and reports the choice, may store it as
 * the default and closes the window.
 */
package com.obterex.sdk.pay.fun_store.views

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue.COMPLEX_UNIT_PX
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.`fun`.sdk.base.utils.FunResUtil
import com.lorlabex.tools.ICalRealScale
import com.lorlabex.tools.KGTools
import com.lorlabex.tools.UIUtil
import com.lorlabex.tools.widget.KGViewGroup
import com.obterex.sdk.img_loader.ImgLoader
import com.obterex.sdk.pay.fun_store.FunStore
import com.obterex.sdk.pay.fun_store.SdkInfo
import com.obterex.sdk.pay.fun_store.data.PayInfo
import com.obterex.sdk.pay.fun_store.utils.Eagle
import org.json.JSONObject

/**
 * The store screen, in the SdkInfo window group: the product with both prices, a button for each
 * way to pay, the DontTipView row and a close button. Sizes are design units of a 1280x720 screen
 * (720x1280 in portrait). FunStore config must already be set.
 */
@SuppressLint("ViewConstructor")
internal class FunStoreView private constructor(activity: Activity, private val info: PayInfo) :
        KGViewGroup(activity), ICalRealScale {

    /**
     * Declared before init, so it already holds its value when init builds the views; being a val,
     * it is not recomputed after a rotation.
     */
    private val scale = calculateScale()

    /**
     * The store window itself; DontTipView lays its confirm dialog over it.
     */
    var mainWindow: RelativeLayout? = null

    private val dontTipView: DontTipView

    init {
        setWindowGroup(SdkInfo.name())
        // Black at alpha 150 of 255 dims the game around the dialog.
        setBackgroundColor(Color.argb(150, 0, 0, 0))
        // Fails with a NullPointerException when FunStore has no config yet.
        val config = FunStore.get().config!!
        // Landscape picks 1000x600 design units, portrait 660x900.
        val dlgSize = config.uiRes.uiSize.dlgView(isLandscape())
        val main = RelativeLayout(activity).apply {
            id = FunResUtil.generateViewId()
            layoutParams = RelativeLayout.LayoutParams(realSize(dlgSize.width), realSize(dlgSize.height)).apply {
                addRule(CENTER_IN_PARENT)
            }
        }
        mainWindow = main
        addView(main)
        // main is no ImageView, so the image is set as its background.
        ImgLoader.load(config.uiRes.dlgTipsBg()).asDrawable().into(main)

        val title = TextView(activity).apply {
            // The id lets the product line be placed below the title.
            id = FunResUtil.generateViewId()
            gravity = Gravity.CENTER
            setTextSize(COMPLEX_UNIT_PX, realSizeF(40f))
            setTextColor(config.uiRes.uiColor.dlgTipsMsg)
            text = FunResUtil.getString("fs__title")
            layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, realSize(100f)).apply {
                addRule(ALIGN_PARENT_TOP)
            }
        }
        main.addView(title)

        val close = ImageView(activity).apply {
            scaleType = ImageView.ScaleType.FIT_XY
            layoutParams = RelativeLayout.LayoutParams(realSize(56f), realSize(56f)).apply {
                addRule(ALIGN_PARENT_TOP)
                addRule(ALIGN_PARENT_RIGHT)
                topMargin = realSize(22f)
                rightMargin = realSize(22f)
            }
            // Closing cancels without reading the checkbox.
            setOnClickListener { finish(FunStore.PAY_CANCEL) }
        }
        main.addView(close)
        // close is an ImageView, so the image becomes its image, stretched by FIT_XY.
        ImgLoader.load(config.uiRes.close()).asBitmap().into(close)

        val product = TextView(activity).apply {
            id = FunResUtil.generateViewId()
            gravity = Gravity.CENTER
            setTextSize(COMPLEX_UNIT_PX, realSizeF(32f))
            setTextColor(config.uiRes.uiColor.normal)
            text = info.productId
            layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                addRule(BELOW, title.id)
            }
        }
        main.addView(product)

        val buttons = LinearLayout(activity).apply {
            gravity = Gravity.CENTER
            layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                addRule(CENTER_IN_PARENT)
            }
        }
        main.addView(buttons)
        // The in-app button is only outlined; the store button is filled with the same colour as
        // its outline.
        buttons.addView(payButton("fs__pay_iap", info.iapPrice, FunStore.PAY_IAP, Color.TRANSPARENT))
        buttons.addView(payButton("fs__pay_fun_store", info.funStorePrice, FunStore.PAY_FUNSTORE,
                config.uiRes.uiColor.dlgTipsBtnBg))

        // Added last, so the row is drawn above the other children of main.
        dontTipView = DontTipView(activity, this).apply {
            layoutParams = RelativeLayout.LayoutParams(WRAP_CONTENT, realSize(60f)).apply {
                addRule(ALIGN_PARENT_BOTTOM)
                addRule(CENTER_HORIZONTAL)
                bottomMargin = realSize(40f)
            }
        }
        main.addView(dontTipView)
    }

    private fun payButton(label: String, price: String, payType: Int, fill: Int): View {
        val uiColor = FunStore.get().config!!.uiRes.uiColor
        return TextView(context).apply {
            gravity = Gravity.CENTER
            setTextSize(COMPLEX_UNIT_PX, realSizeF(34f))
            setTextColor(uiColor.dlgTipsBtnYesText)
            // Two lines: the label's string, then the price, which is an empty line when no price
            // was set.
            text = "${FunResUtil.getString(label)}\n$price"
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = realSizeF(10f)
                setStroke(realSize(2f), uiColor.dlgTipsBtnBg)
                setColor(fill)
            }
            // With both margins each button spans 420 design units across.
            layoutParams = LinearLayout.LayoutParams(realSize(360f), realSize(150f)).apply {
                leftMargin = realSize(30f)
                rightMargin = realSize(30f)
            }
            setOnClickListener { finish(payType) }
        }
    }

    /**
     * Answers the game and closes. A way to pay is recorded and reported; with the row checked it
     * becomes the answer of every later openFunStore.
     */
    private fun finish(payType: Int) {
        val store = FunStore.get()
        // Cancel only answers and closes: nothing is logged or reported, and the default stays.
        if (payType == FunStore.PAY_CANCEL) {
            store.backOpenFunStoreRet(FunStore.PAY_CANCEL, "", info.productId)
            closeCurrentWindow()
            return
        }
        // Read before the window closes.
        val noReminder = dontTipView.dontTipsChecked()
        // Only the store choice carries an open type, "external" when config is missing; the
        // in-app choice sends an empty one.
        val openType = if (payType == FunStore.PAY_FUNSTORE) store.config?.openType ?: "external" else ""
        store.backOpenFunStoreRet(payType, openType, info.productId)
        Eagle.payType(info, payType, noReminder)
        store.biReport("select_payment_method", JSONObject().apply {
            // Any type other than PAY_IAP is reported as the store.
            put("pay_method", if (payType == FunStore.PAY_IAP) "google" else "obterex_store")
            put("iap_product", info.productId)
            put("order_id", info.orderId)
            put("base_price", info.iapPrice)
            put("base_price_1", info.funStorePrice)
            put("no_reminder", if (noReminder) 1 else 0)
        })
        if (noReminder) {
            // Set after the answer, so it affects only later calls.
            store.defPayType = payType
        }
        closeCurrentWindow()
    }

    fun isLandscape(): Boolean = isLandscape

    /**
     * The design screen swaps sides with orientation, so a portrait 1080x1920 display against
     * 720x1280 also gives 1.5.
     */
    override fun calculateScale(): Float =
            UIUtil.calculateScale(if (isLandscape) intArrayOf(1280, 720) else intArrayOf(720, 1280))

    override fun currentScale(): Float = scale

    companion object {

        @JvmStatic
        fun show(activity: Activity, info: PayInfo) {
            // The view is built here and handed to KGTools, which shows it.
            KGTools.showKGView(FunStoreView(activity, info))
        }
    }
}
