/*
 * Logs the chosen payment type with the product, the order and whether the reminder was switched
 * off.
 */
package com.obterex.sdk.pay.fun_store.utils

import com.`fun`.sdk.base.log.FunLog
import com.obterex.sdk.pay.fun_store.FunStore
import com.obterex.sdk.pay.fun_store.data.PayInfo

/**
 * Records each choice of a way to pay in the log.
 */
internal object Eagle {

    fun payType(payInfo: PayInfo, type: Int, noReminder: Boolean) {
        FunLog.d("${FunStore.TAG} >> Eagle::payType > product: {1}, order: {2}, payType: {3}, noReminder: {4}",
                payInfo.productId, payInfo.orderId, type, noReminder)
    }
}
