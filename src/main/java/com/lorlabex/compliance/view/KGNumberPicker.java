/*
 * Styles a NumberPicker. The selection divider is made transparent at construction, and every
 * EditText child added through any of the three addView overloads gets a fixed text colour and a
 * scaled pixel text size.
 */
package com.lorlabex.compliance.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.lorlabex.compliance.util.ScaleUtil;

import java.lang.reflect.Field;

public class KGNumberPicker extends NumberPicker {
    public KGNumberPicker(Context context) {
        super(context);
        setNumberPickerDividerColor(0x00000000);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        updateView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateView(child);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        updateView(child);
    }

    public void setNumberPickerDividerColor(int color) {
        // Searches NumberPicker's own declared fields for the private divider drawable and
        // replaces it with a solid ColorDrawable. If no field has that name, the loop ends and the
        // divider is left unchanged; an access failure is only printed. The constructor passes
        // 0x00000000, which is fully transparent.
        Field[] numberPickerFields = NumberPicker.class.getDeclaredFields();
        for (Field field : numberPickerFields) {
            if (field.getName().equals("mSelectionDivider")) {
                field.setAccessible(true);
                try {
                    field.set(this, new ColorDrawable(color));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void updateView(View view) {
        // The size is given in pixels because realSizeF already returns a scaled value for 34.
        if (view instanceof EditText) {
            ((EditText) view).setTextColor(Color.parseColor("#d1c9b3"));
            ((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.INSTANCE().realSizeF(34));
        }
    }
}
