/*
 * Carries one purchase through the store: ApiUtil fills in its prices and FunStoreView shows them.
 */
package com.obterex.sdk.pay.fun_store.data

/**
 * One purchase: the game's product and order, its in-app price and its price in the store.
 */
class PayInfo(val productId: String) {
    var iapPrice: String = ""
    var orderId: String = ""
    var funStorePrice: String = ""
}
