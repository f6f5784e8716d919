/*
 * Singleton that takes JSON commands from a host, acts on them and sends every result back through
 * one callback as a JSON object with code, message, type and data. initSdk must run first: it
 * stores that callback and asks ApiUtil to initialise, and the reply stores the Config that
 * openFunStore and the store views read later. callSdk routes each command by its "method" field.
 * openFunStore picks a payment path from defPayType and reports both the choice and a "bi"
 * analytics event. getFunStoreProductInfo passes the product query result straight back to the
 * host.
 */
package com.obterex.sdk.pay.fun_store

import com.`fun`.sdk.base.FunSdk
import com.`fun`.sdk.base.log.FunLog
import com.`fun`.sdk.base.utils.FunJson
import com.`fun`.sdk.base.utils.FunViewManager
import com.obterex.sdk.pay.fun_store.data.Config
import com.obterex.sdk.pay.fun_store.data.PayInfo
import com.obterex.sdk.pay.fun_store.utils.ApiUtil
import com.obterex.sdk.pay.fun_store.utils.Eagle
import com.obterex.sdk.pay.fun_store.views.FunStoreView
import org.json.JSONObject

class FunStore private constructor() {

    internal var config: Config? = null

    /**
     * Starts at -1, which matches neither PAY_IAP nor PAY_FUNSTORE, so openFunStore takes its else
     * branch and queries product info until this holds one of those constants.
     */
    internal var defPayType = -1

    /**
     * Every reply built here goes through this with a null-safe call, so any result produced
     * before initSdk assigns it is silently dropped.
     */
    internal var backHandler: ((JSONObject)->Unit)? = null


    fun initSdk(configJson:JSONObject, handler:((JSONObject)->Unit)?) {
        FunLog.d("$TAG >> FunStore::initSdk > config: {1}", configJson)
        this.backHandler = handler
        // The handler is assigned before this call so that the init reply, delivered to
        // handleInitApiRet, has somewhere to go.
        ApiUtil.askInit(configJson, ::handleInitApiRet)
    }

    fun callSdk(msgJson: JSONObject) {
        FunLog.d("$TAG >> FunStore::callSdk > msgJson: {1}", msgJson)
        // A missing or unknown method matches no branch, and the message is ignored with no reply.
        when(FunJson.optString(msgJson, "method")) {
            "openFunStore" -> openFunStore(msgJson)
            "getFunStoreProductInfo" -> getFunStoreProductInfo(msgJson)
            "cleanAllView" -> closeAllView()
        }
    }

    private fun openFunStore(msgJo:JSONObject) {
        val payInfo = PayInfo(FunJson.optString(msgJo, "product_id")).apply {
            iapPrice    = FunJson.optString(msgJo, "display_price")
            orderId     = FunJson.optString(msgJo, "order_id")
        }

        // Example: with defPayType 2 the host gets payType 2 and config's openType, or "external"
        // when config is null; with 1 it gets payType 1 and an empty openType.
        when(defPayType) {
            PAY_IAP -> {
                backOpenFunStoreRet(PAY_IAP, "", payInfo.productId)
                Eagle.payType(payInfo, PAY_IAP, true).also {
                    biReport("select_payment_method", JSONObject().apply {
                        put("pay_method", "google")
                        put("iap_product", payInfo.productId)
                        put("order_id", payInfo.orderId)
                        put("base_price", payInfo.iapPrice)
                        put("base_price_1", payInfo.funStorePrice)
                        put("no_reminder", 1)
                    })
                }
            }
            PAY_FUNSTORE -> {
                val openType = config?.openType?: "external"
                backOpenFunStoreRet(PAY_FUNSTORE, openType, payInfo.productId)
                Eagle.payType(payInfo, PAY_FUNSTORE, true).also {
                    biReport("select_payment_method", JSONObject().apply {
                        put("pay_method", "obterex_store")
                        put("iap_product", payInfo.productId)
                        put("order_id", payInfo.orderId)
                        put("base_price", payInfo.iapPrice)
                        put("base_price_1", payInfo.funStorePrice)
                        put("no_reminder", 1)
                    })
                }
            }
            else -> {
                // If optJObject returns null for a message without "extend", the !! below throws
                // before any request is made.
                val extend = FunJson.optJObject(msgJo, "extend")
                // On success the store view is shown and no openFunStore reply is sent from here;
                // on failure it falls back to IAP and reports no_reminder 0 instead of 1.
                ApiUtil.askProductInfo(payInfo, extend!!) { success, message, info, _ ->
                    if (success) {
                        val activity = FunSdk.getActivity()
                        FunStoreView.show(activity, info)
                    }
                    else {
                        backOpenFunStoreRet(PAY_IAP, "", info.productId)
                        Eagle.payType(payInfo, PAY_IAP, false).also{
                            biReport("select_payment_method", JSONObject().apply {
                                put("pay_method", "google")
                                put("iap_product", payInfo.productId)
                                put("order_id", payInfo.orderId)
                                put("base_price", payInfo.iapPrice)
                                put("base_price_1", payInfo.funStorePrice)
                                put("no_reminder", 0)
                            })
                        }
                    }
                }
            }
        }


    }

    private fun getFunStoreProductInfo(msgJo:JSONObject) {
        val payInfo = PayInfo(FunJson.optString(msgJo, "product_id")).apply {
            iapPrice = FunJson.optString(msgJo, "display_price")
            orderId = FunJson.optString(msgJo, "order_id")
        }
        val extend = FunJson.optJObject(msgJo, "extend")

        // The reply code is 1 on success and 0 otherwise, and data carries the query's raw JSON
        // unchanged.
        ApiUtil.askProductInfo(payInfo, extend!!) { success, message, info, json ->
            val backJo = JSONObject()
            backJo.put("code", if(success) 1 else 0)
            backJo.put("message", message)
            backJo.put("type", "getFunStoreProductInfo")
            backJo.put("data", json)
            this.backHandler?.invoke(backJo)
        }
    }

    private fun closeAllView() {
        FunViewManager.closeAllView(SdkInfo.name())
    }

    private fun handleInitApiRet(
        success: Boolean, message: String?, config: Config?, data: JSONObject?) {

        // Assigned whether or not init succeeded, so config can be null after a failed init.
        this.config = config

        val backJo = JSONObject()
        backJo.put("code", if(success) 1 else 0)
        backJo.put("message", message)
        backJo.put("type", "init")
        backJo.put("data", data)
        this.backHandler?.invoke(backJo)
    }

    internal fun backOpenFunStoreRet(
        payType: Int, openType: String, productId: String) {

        val backJo = JSONObject()
        // Always code 1: the reply says which payment path was chosen, not whether a payment went
        // through.
        backJo.put("code", 1)
        backJo.put("message", "ok")
        backJo.put("type", "openFunStore")
        backJo.put("data", JSONObject().apply {
            put("payType", payType)
            put("openType", openType)
            put("productId", productId)
        })
        this.backHandler?.invoke(backJo)
    }

    internal fun biReport(event:String, dataJo: JSONObject) {
        // The event name is written into the caller's own object, so dataJo is changed before it
        // is wrapped as a "bi" message.
        FunJson.put(dataJo, "event", event)
        val backJo = JSONObject()
        backJo.put("code", 1)
        backJo.put("message", "ok")
        backJo.put("type", "bi")
        backJo.put("data", dataJo)
        this.backHandler?.invoke(backJo)
    }

    companion object {

        @JvmStatic
        fun get(): FunStore {
            return sInstance
        }

        /**
         * Runs once, when the companion object is first initialised, for example on the first
         * get().
         */
        init {
            SdkInfo.print()
        }

        const val TAG = "[funStore]"

        private val sInstance = FunStore()


        /**
         * Payment type codes sent as payType in openFunStore replies and compared against
         * defPayType.
         */
        internal const val PAY_CANCEL = 0

        internal const val PAY_IAP = 1

        internal const val PAY_FUNSTORE = 2
    }
}
