/*
 * Hands back a chosen birthday as an array of int parts.
 */
package com.lorlabex.compliance.interfaces;

public interface OnSelectBirthday {

    void onSelected(int[] birthday);
}
