/*
 * Drives the fun-store flow through FunStore's initSdk and callSdk against the stub HTTP server
 * and checks every JSON answer the store sends back. The callback given to initSdk collects all
 * later answers too, so each helper clears answers before a call and then reads only that call's
 * answers. Each test starts with no remembered payment choice and no config, then initializes with
 * a game id and waits for init's answer. Helpers open a product, wait for the FunStoreView window
 * and find its DontTipView. choice() turns the answers into one list of payType, openType and
 * no_reminder that the tests compare.
 */
package com.obterex.sdk.pay.fun_store

import android.view.View
import com.lorlabex.SdkTestBase
import com.lorlabex.stubs.StubServer
import com.obterex.sdk.pay.fun_store.views.DontTipView
import com.obterex.sdk.pay.fun_store.views.FunStoreView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class FunStoreTest : SdkTestBase() {

    private val store = FunStore.get()
    /**
     * Filled by the init callback; open() and init() clear it, so index 0 and first() see only the
     * latest call's answers.
     */
    private val answers = mutableListOf<JSONObject>()

    @Before
    fun initStore() {
        // -1 means no remembered choice, and a null config makes init set it again, so no test
        // sees another test's state.
        store.defPayType = -1
        store.config = null
        init("""{"baseUrl":"${server.baseUrl()}","gameId":"1001"}""")
    }

    private fun init(config: String) {
        answers.clear()
        store.initSdk(JSONObject(config)) { answers.add(it) }
        // Init may answer later, so waiting keeps a test from opening the store before config is
        // set.
        waitFor { answers.isNotEmpty() }
    }

    /**
     * Sends the call without waiting; callers that need an answer or a window wait for it
     * themselves.
     */
    private fun open(productId: String, method: String = "openFunStore") {
        answers.clear()
        store.callSdk(JSONObject("""{"method":"$method","product_id":"$productId","display_price":"",
            "order_id":"o-1","extend":{"server":"s1"}}"""))
    }

    private fun screen(productId: String): FunStoreView {
        open(productId)
        waitFor { window(FunStoreView::class.java) != null }
        return window(FunStoreView::class.java)!!
    }

    private fun dontTip(view: View): DontTipView {
        val all = mutableListOf<View>()
        collect(view, all)
        // single() fails the test if the screen has no DontTipView or more than one.
        return all.filterIsInstance<DontTipView>().single()
    }

    /** The openFunStore answer's payType, openType and the BI event's no_reminder (-1 without one). */
    private fun choice(): List<Any> {
        // first() throws when no openFunStore answer came, so a missing answer fails the test
        // here.
        val ret = answers.first { it.getString("type") == "openFunStore" }.getJSONObject("data")
        val bi = answers.firstOrNull { it.getString("type") == "bi" }?.getJSONObject("data")
        bi?.let { assertEquals("select_payment_method", it.getString("event")) }
        // No bi answer gives -1: closing the screen, for example, yields [PAY_CANCEL, "", -1].
        return listOf(ret.getInt("payType"), ret.getString("openType"), bi?.getInt("no_reminder") ?: -1)
    }

    @Test
    fun initAnswersTheOpenTypeOrAnError() {
        // The SDK answers code 1 for success and 0 for failure, the reverse of the stub server's 0
        // for success.
        assertEquals(1, answers[0].getInt("code"))
        assertEquals("init", answers[0].getString("type"))
        assertEquals(StubServer.OPEN_TYPE, store.config!!.openType)

        // Without gameId the test expects failure, the server's message passed on and config
        // cleared.
        init("""{"baseUrl":"${server.baseUrl()}"}""")
        assertEquals(0, answers[0].getInt("code"))
        assertEquals("game_id is required", answers[0].getString("message"))
        assertNull(store.config)
    }

    @Test
    fun storeScreenPaysAndRemembersTheChoice() {
        var view = screen("gems_100")
        assertNotNull(text(view, "gems_100"))
        // The button text is its label, a newline, then the price: 0.79 is the store price of
        // gems_100 in StubServer.PRICES.
        text(view, string("fs__pay_fun_store") + "\n0.79").performClick()
        assertEquals(listOf(FunStore.PAY_FUNSTORE, StubServer.OPEN_TYPE, 0), choice())
        assertNull(window(FunStoreView::class.java))
        // Paying with the don't-tip row unchecked (no_reminder 0) must leave no remembered choice.
        assertEquals(-1, store.defPayType)

        view = screen("gems_500")
        dontTip(view).performClick()
        // Checking the row takes two steps, the click and a yes in its confirm dialog.
        text(view, string("fs__yes")).performClick()
        // 4.99 is the in-app price of gems_500; the test expects an empty openType for an in-app
        // payment.
        text(view, string("fs__pay_iap") + "\n4.99").performClick()
        assertEquals(listOf(FunStore.PAY_IAP, "", 1), choice())

        // With the choice remembered the answer must be there without waiting, so no waitFor
        // precedes choice().
        open("gems_100")
        assertEquals("answered at once", listOf(FunStore.PAY_IAP, "", 1), choice())
        // Lets pending UI work run, to show that no screen appears later either.
        idle()
        assertNull(window(FunStoreView::class.java))
    }

    @Test
    fun closeCancelsAndAnUnknownProductGoesToInAppPurchase() {
        val view = screen("gems_100")
        val all = mutableListOf<View>()
        collect(view, all)
        // The close button is found as the first clickable ImageView in the screen's tree.
        all.first { it is android.widget.ImageView && it.hasOnClickListeners() }.performClick()
        assertEquals(listOf(FunStore.PAY_CANCEL, "", -1), choice())
        assertNull(window(FunStoreView::class.java))

        open("unknown")
        // An unknown product gets two answers, the openFunStore answer and the bi event, with no
        // screen shown.
        waitFor { answers.size == 2 }
        assertEquals(listOf(FunStore.PAY_IAP, "", 0), choice())
        assertNull(window(FunStoreView::class.java))
    }

    @Test
    fun fixedPayTypesAnswerAtOnce() {
        store.defPayType = FunStore.PAY_FUNSTORE
        open("gems_100")
        // A fixed choice skips the screen and still reports no_reminder 1.
        assertEquals(listOf(FunStore.PAY_FUNSTORE, StubServer.OPEN_TYPE, 1), choice())
        store.config = null
        open("gems_100")
        // With config cleared, the test expects the fun-store choice to report "external" as its
        // openType.
        assertEquals(listOf(FunStore.PAY_FUNSTORE, "external", 1), choice())
        store.defPayType = FunStore.PAY_IAP
        open("gems_100")
        assertEquals(listOf(FunStore.PAY_IAP, "", 1), choice())
    }

    @Test
    fun productInfoAnswersTheServerJson() {
        open("gems_500", "getFunStoreProductInfo")
        waitFor { answers.isNotEmpty() }
        assertEquals(1, answers[0].getInt("code"))
        assertEquals("getFunStoreProductInfo", answers[0].getString("type"))
        // The server's whole reply is nested under the answer's data, so the store price sits at
        // data.data; 3.99 is gems_500's.
        assertEquals("3.99", answers[0].getJSONObject("data").getJSONObject("data").getString("fun_store_price"))

        open("unknown", "getFunStoreProductInfo")
        waitFor { answers.isNotEmpty() }
        assertEquals(0, answers[0].getInt("code"))
        assertEquals("unknown product", answers[0].getString("message"))
    }

    @Test
    fun cleanAllViewClosesTheScreenAndUnknownMethodsAreIgnored() {
        screen("gems_100")
        // An unknown method gives no answer; open() cleared answers just before, so the final
        // isEmpty check covers it and cleanAllView.
        open("gems_100", "nothing")
        store.callSdk(JSONObject("""{"method":"cleanAllView"}"""))
        idle()
        assertNull(window(FunStoreView::class.java))
        assertTrue(answers.isEmpty())
    }

    @Test
    fun dontTipRowIsCheckedOnlyThroughItsDialog() {
        val view = screen("gems_100")
        val row = dontTip(view)
        // A click alone doesn't check the row; it only shows the confirm dialog.
        row.performClick()
        assertNotNull(text(view, string("fs__dont_tips_confirm_msg")))
        text(view, string("fs__yes")).performClick()
        assertNull(text(view, string("fs__dont_tips_confirm_msg")))
        assertTrue(row.dontTipsChecked())
        // A second click on the checked row opens the dialog again, and answering no leaves the
        // row unchecked.
        row.performClick()
        text(view, string("fs__no")).performClick()
        assertFalse(row.dontTipsChecked())
    }
}
