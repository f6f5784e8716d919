/*
 * Sends the fun store's GET requests and turns the JSON answers into results. askInit stores
 * baseUrl and gameId, which askProductInfo then reuses, so askInit has to come first.
 */
package com.obterex.sdk.pay.fun_store.utils

import com.`fun`.sdk.base.utils.FunJson
import com.lorlabex.tools.http.Callback
import com.lorlabex.tools.http.KGRequest
import com.lorlabex.tools.http.KGRequestBody
import com.lorlabex.tools.http.KGResponse
import com.obterex.sdk.pay.fun_store.data.Config
import com.obterex.sdk.pay.fun_store.data.PayInfo
import org.json.JSONObject

/**
 * The fun store's calls to the server at the init config's baseUrl. Each callback runs on the main
 * thread; success means an answer with code 0, and the answer's json is handed on.
 */
internal object ApiUtil {

    /**
     * Empty before askInit; a request then has only the path as URL, which fails to parse and
     * reaches the callback as a failure.
     */
    private var baseUrl = ""
    private var gameId = ""

    fun askInit(configJson: JSONObject, cb: (Boolean, String?, Config?, JSONObject?) -> Unit) {
        baseUrl = FunJson.optString(configJson, "baseUrl")
        gameId = FunJson.optString(configJson, "gameId")
        request("/funstore/init", KGRequestBody().add("game_id", gameId)) { success, message, json ->
            val config = if (success) Config(json!!.optJSONObject("data")?.optString("open_type") ?: "") else null
            cb(success, message, config, json)
        }
    }

    /**
     * On success the info gets the store price, and the in-app price when the game gave none.
     */
    fun askProductInfo(payInfo: PayInfo, extend: JSONObject, cb: (Boolean, String?, PayInfo, JSONObject?) -> Unit) {
        val body = KGRequestBody().add("game_id", gameId).add("product_id", payInfo.productId)
                .add("order_id", payInfo.orderId).add("extend", extend.toString())
        request("/funstore/product_info", body) { success, message, json ->
            val data = json?.optJSONObject("data")
            if (success && data != null) {
                payInfo.funStorePrice = data.optString("fun_store_price")
                if (payInfo.iapPrice.isEmpty()) {
                    payInfo.iapPrice = data.optString("iap_price")
                }
            }
            // Success also needs the data object, so a code 0 answer without data counts as a
            // failure.
            cb(success && data != null, message, payInfo, json)
        }
    }

    private fun request(path: String, body: KGRequestBody, cb: (Boolean, String?, JSONObject?) -> Unit) {
        KGRequest().url(baseUrl + path).get().body(body).callback(object : Callback {
            override fun onResponse(response: KGResponse) {
                val json = response.toJSONObject()
                // A missing code reads as -1, so only an explicit 0 succeeds.
                val success = json.optInt("code", -1) == 0
                cb(success, json.optString("msg", if (success) "ok" else "bad answer"), json)
            }

            override fun onError(response: KGResponse) {
                // Transport failures and non-200 statuses give no json, only the response text.
                cb(false, response.toString(), null)
            }
        }).start()
    }
}
