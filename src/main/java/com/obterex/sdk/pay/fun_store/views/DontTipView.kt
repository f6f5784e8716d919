/*
 * A "don't remind me again" row inside FunStoreView, made of a check icon and a single-line tip
 * fitted to the dialog's width. Tapping the row does not toggle it. Instead it lays a dimmed
 * confirmation dialog over fsv's main window, and its Yes or No button sets the icon's selected
 * state and image, then removes the overlay. dontTipsChecked reads that state back from ivCheck.
 * Every size is scaled through fsv.realSize or realSizeF. The FunStore config is read with !!, so
 * the view can only be built after init has stored a config.
 */
package com.obterex.sdk.pay.fun_store.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Size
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
import com.`fun`.sdk.base.utils.FunTvUtil
import com.obterex.sdk.img_loader.ImgLoader
import com.obterex.sdk.pay.fun_store.FunStore

@SuppressLint("ViewConstructor")
internal class DontTipView(
        context: Context, fsv: FunStoreView
) : LinearLayout(context) {

    /**
     * Its isSelected flag is the only record of the option; the image loaded into it is changed
     * together with the flag.
     */
    private val ivCheck: ImageView

    init {
        // Throws if init has not stored a config.
        val config = FunStore.get().config!!
        orientation = HORIZONTAL
        // One scaled 40-unit length serves as both the icon's width and height and is also taken
        // out of the text width below.
        val size = fsv.realSize(40f)

        // icon
        ivCheck = ImageView(context).apply {
            isSelected = false
            scaleType = ImageView.ScaleType.FIT_CENTER
            fsv.realSize(2f).also { setPadding(it, it, it, it) }
            layoutParams = LayoutParams(size, size)
        }
        addView(ivCheck)
        ImgLoader.load(config.uiRes.selectNo())
                .asBitmap().into(ivCheck)

        // text
        val dlgUiSize = config.uiRes.uiSize.dlgView(fsv.isLandscape())
        val spaceWidth = fsv.realSize(10f)
        // Text width is the dialog width less 160 units, less the icon and the 10-unit gap.
        // Example: if the scaling left values unchanged, a width of 800 gives 640 - 40 - 10 = 590.
        val textWidth = fsv.realSizeF(dlgUiSize.width - 160) - size - spaceWidth
        val tvTips = TextView(context).apply {
            setSingleLine()
            gravity = Gravity.CENTER_VERTICAL
            setTextColor(config.uiRes.uiColor.normal)
            setTextSize(COMPLEX_UNIT_PX, fsv.realSizeF(28f))
            layoutParams = LayoutParams(WRAP_CONTENT, MATCH_PARENT).apply {
                marginStart = spaceWidth
            }
        }
        addView(tvTips)
        FunTvUtil.autoFitText(tvTips, FunResUtil.getString("fs__this_login_dont_tips"), textWidth, textWidth)

        // action
        setOnClickListener {
            // Any tap on the row, checked or not, opens the confirmation, so the state changes
            // only through its buttons.
            showConfirmWindow(fsv)
        }
    }

    fun dontTipsChecked(): Boolean {
        return ivCheck.isSelected
    }

    private fun showConfirmWindow(fsv: FunStoreView) {
        // The overlay covers exactly fsv.mainWindow by aligning all four edges to its id. So
        // mainWindow must exist and carry an id, and the !! throws when it is null.
        val bgView = RelativeLayout(context).apply {
            setBackgroundColor(Color.argb(200, 0, 0, 0))
            layoutParams = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_LEFT, fsv.mainWindow!!.id)
                addRule(RelativeLayout.ALIGN_TOP, fsv.mainWindow!!.id)
                addRule(RelativeLayout.ALIGN_RIGHT, fsv.mainWindow!!.id)
                addRule(RelativeLayout.ALIGN_BOTTOM, fsv.mainWindow!!.id)
            }
        }
        fsv.addView(bgView)
        // The empty listener takes taps on the dimmed area so they do not reach the views beneath
        // it.
        bgView.setOnClickListener{}

        val config = FunStore.get().config!!

        val textSize = fsv.realSizeF(36f)
        val buttonWidth = fsv.realSize(272f)
        val buttonHeight = fsv.realSize(84f)
        val strokeWidth = fsv.realSize(2f)
        val cornerRadius = fsv.realSizeF(10f)
        val btnSideMargin = fsv.realSize(154f)
        val btnBottomMargin = fsv.realSize(48f)
        val msgSideMargin = fsv.realSize(80f)

        // The dialog is a fixed 900 by 480 scaled units, centred in the overlay, while the row
        // itself takes its width from config.
        val dlgSize = Size(fsv.realSize(900f), fsv.realSize(480f))

        val dlgImgView = View(context).apply {
            // A generated id is needed because the message and both buttons position themselves
            // relative to this view.
            id = FunResUtil.generateViewId()
            layoutParams = RelativeLayout.LayoutParams(dlgSize.width, dlgSize.height).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        }
        bgView.addView(dlgImgView)
        ImgLoader.load(config.uiRes.dlgTipsBg()).asDrawable()
                .into(dlgImgView)

        val dlgMsgView = TextView(context).apply {
            gravity = Gravity.CENTER
            setTextSize(COMPLEX_UNIT_PX, fsv.realSizeF(36f))
            setTextColor(config.uiRes.uiColor.dlgTipsMsg)
            text = FunResUtil.getString("fs__dont_tips_confirm_msg")

            layoutParams = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_LEFT, dlgImgView.id)
                addRule(RelativeLayout.ALIGN_TOP, dlgImgView.id)
                addRule(RelativeLayout.ALIGN_RIGHT, dlgImgView.id)
                addRule(RelativeLayout.ALIGN_BOTTOM, dlgImgView.id)
                leftMargin = msgSideMargin
                rightMargin = msgSideMargin
                topMargin = btnBottomMargin
                // The bottom margin keeps the message clear of the button row: 2 × 48 + 84 = 180
                // units, a margin below the buttons, the buttons, and a margin above them.
                bottomMargin = btnBottomMargin * 2 + buttonHeight
            }
        }
        bgView.addView(dlgMsgView)

        val btnNoView = TextView(context).apply {
            setSingleLine()
            gravity = Gravity.CENTER
            setTextSize(COMPLEX_UNIT_PX, textSize)
            setTextColor(config.uiRes.uiColor.dlgTipsBtnBg)
            text = FunResUtil.getString("fs__no")

            layoutParams = RelativeLayout.LayoutParams(buttonWidth, buttonHeight).apply {
                addRule(RelativeLayout.ALIGN_BOTTOM, dlgImgView.id)
                addRule(RelativeLayout.ALIGN_LEFT, dlgImgView.id)
                // "No" is anchored to the dialog's left edge and "Yes" to its right, each 154
                // units in and 48 units up from the bottom.
                leftMargin = btnSideMargin
                bottomMargin = btnBottomMargin
            }
            // An outlined, transparent style for "No", against the filled background of "Yes"
            // below.
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setCornerRadius(cornerRadius)
                setStroke(strokeWidth, config.uiRes.uiColor.dlgTipsBtnBg)
                setColor(Color.TRANSPARENT)
            }
            setOnClickListener{
                // Each button updates the state first and then removes only this overlay; every
                // tap on the row adds a fresh one.
                clickConfirmWindowButton(false)
                fsv.removeView(bgView)
            }
        }
        bgView.addView(btnNoView)

        val btnYesView = TextView(context).apply {
            setSingleLine()
            gravity = Gravity.CENTER
            setTextSize(COMPLEX_UNIT_PX, textSize)
            setTextColor(config.uiRes.uiColor.dlgTipsBtnYesText)
            text = FunResUtil.getString("fs__yes")

            layoutParams = RelativeLayout.LayoutParams(buttonWidth, buttonHeight).apply {
                addRule(RelativeLayout.ALIGN_BOTTOM, dlgImgView.id)
                addRule(RelativeLayout.ALIGN_RIGHT, dlgImgView.id)
                rightMargin = btnSideMargin
                bottomMargin = btnBottomMargin
            }
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setCornerRadius(cornerRadius)
                setStroke(strokeWidth, config.uiRes.uiColor.dlgTipsBtnBg)
                setColor(config.uiRes.uiColor.dlgTipsBtnBg)
            }
            setOnClickListener{
                clickConfirmWindowButton(true)
                fsv.removeView(bgView)
            }
        }
        bgView.addView(btnYesView)
    }

    /**
     * Sets the selected flag and swaps the icon image to match, so calling it with the current
     * value just reloads the same image.
     */
    private fun clickConfirmWindowButton(checked:Boolean) {
        val config = FunStore.get().config!!
        if(checked) {
            ivCheck.isSelected = true
            ImgLoader.load(config.uiRes.selectYes())
                    .asDrawable().into(ivCheck)
        }
        else {
            ivCheck.isSelected = false
            ImgLoader.load(config.uiRes.selectNo())
                    .asDrawable().into(ivCheck)
        }
    }



}
