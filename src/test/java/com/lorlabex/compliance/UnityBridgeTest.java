/*
 * Drives the compliance SDK through its Unity-facing static entry points against a local test
 * server, checking initialisation, payment gating by age and monthly limit, the birthday form,
 * window cleanup and the analytics messages sent back to Unity. Each test starts from a reset
 * singleton: the @Before hook clears its init flag, config and callback, and points the bridge at
 * the "SdkManager" game object. init posts a JSON config and waits until the SDK marks itself
 * initialised, while authenticate submits a birthday through ApiManager and waits for the reply. A
 * typical test therefore calls init, then authenticate, then init again so that the newly stored
 * auth info is loaded into UserInfo.
 */
package com.lorlabex.compliance;

import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorlabex.SdkTestBase;
import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.compliance.impl.view.KGAuthInfoView;
import com.lorlabex.compliance.impl.view.KGNumberPickerView;
import com.lorlabex.compliance.impl.view.KGTipView;
import com.lorlabex.compliance.net.ApiManager;
import com.lorlabex.compliance.net.KGRequestSignBody;
import com.lorlabex.compliance.unity.UnityBridge;
import com.lorlabex.compliance.user.UserInfo;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UnityBridgeTest extends SdkTestBase {

    /**
     * Shared singleton whose fields outlive each test, which is why resetSdk clears them before
     * every one.
     */
    private final KGPolicyCompliance sdk = KGPolicyCompliance.getInstance();

    @Before
    public void resetSdk() {
        // Without this reset an earlier test's config, callback or init flag would carry into the
        // next test and make waitFor return at once.
        sdk.isInit = false;
        sdk.mConfig = null;
        sdk.mCallback = null;
        // biEvents asserts that every Unity message targets this object name, so it must be set
        // before anything is sent.
        UnityBridge.setGameObject("SdkManager");
    }

    /**
     * Builds the init JSON pointing at the test server; the historyPay of 12.5 is the base that
     * paySuccessAddsToHistoryPay adds to.
     */
    private String config(String fpid) {
        return "{\"baseUrl\":\"" + server.baseUrl() + "\",\"userInfo\":{\"gameId\":\"1001\",\"fpid\":\"" + fpid
                + "\",\"lang\":\"en\",\"historyPay\":\"12.5\",\"gameUid\":\"u-1\"}}";
    }

    private UserInfo init(String fpid) {
        // Cleared so that waitFor below blocks until this call's initialisation finishes, not an
        // earlier one.
        sdk.isInit = false;
        UnityBridge.initWithConfig(config(fpid));
        waitFor(() -> sdk.isInit);
        // The returned UserInfo holds whatever auth state the server reported for this fpid at the
        // moment of init.
        return sdk.getConfig().userInfo;
    }

    /**
     * Authenticates the fpid at the server with a birthday {@code age} years ago today.
     */
    private JSONObject authenticate(int age) {
        AtomicReference<KGResponse> answer = new AtomicReference<>();
        // The ISO date with its dashes removed gives an eight-digit year-month-day birthday; a
        // negative age yields a future birthday.
        ApiManager.submitAuthInfo(LocalDate.now().minusYears(age).toString().replace("-", ""), callback(answer));
        waitFor(() -> answer.get() != null);
        return answer.get().toJSONObject();
    }

    /**
     * Success and error responses land in the same holder, so callers only wait for a non-null
     * value and then inspect its code.
     */
    private static Callback callback(AtomicReference<KGResponse> answer) {
        return new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                answer.set(response);
            }

            @Override
            public void onError(KGResponse response) {
                answer.set(response);
            }
        };
    }

    /**
     * Every message captured by the UnityPlayer test double must be a "bi" event sent to
     * SdkManager's nativePolicyComplianceCallback; the data payloads are returned in send order.
     */
    private List<JSONObject> biEvents() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (String[] m : UnityPlayer.MESSAGES) {
            assertEquals("SdkManager", m[0]);
            assertEquals("nativePolicyComplianceCallback", m[1]);
            JSONObject json = new JSONObject(m[2]);
            assertEquals("bi", json.getString("type"));
            events.add(json.getJSONObject("data"));
        }
        return events;
    }

    /**
     * Walks the depth-first list from collect and returns the first view of the given type,
     * optionally one with a click listener; returns null when nothing matches.
     */
    private static View find(View root, Class<?> type, boolean clickable) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) {
            if (type.isInstance(v) && (!clickable || v.hasOnClickListeners())) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void initWithConfigReadsTheSignedAuthInfo() {
        // A first-time fpid has no auth info on the server, so isAuth is false and ageLevel is -1.
        UserInfo fresh = init("fp-new");
        assertEquals("fp-new", fresh.fpid);
        assertEquals(12.5, fresh.historyPay, 0);
        assertFalse(fresh.isAuth);
        assertEquals(-1, fresh.ageLevel);

        // Code 0 means the server stored the birthday, and the second init reads it back.
        assertEquals(0, authenticate(12).optInt("code"));
        UserInfo known = init("fp-new");
        assertTrue(known.isAuth);
        // Age 12 falls into level 1 with a monthly limit of 200, matching the table in
        // serverSetsAgeLevelAndLimitByAge.
        assertEquals(1, known.ageLevel);
        assertEquals(200, known.monthPayLimit, 0);
        LocalDate today = LocalDate.now();
        // leftDays counts today as a remaining day: on day 10 of a 30-day month it is 30 - 10 + 1
        // = 21.
        assertEquals(today.lengthOfMonth() - today.getDayOfMonth() + 1, known.leftDays);
    }

    @Test
    public void initWithConfigStopsWithoutBaseUrlOrUserInfo() {
        // An empty baseUrl, or the literal text "null", stops init before userInfo is set.
        for (String baseUrl : new String[]{"", "null"}) {
            UnityBridge.initWithConfig("{\"baseUrl\":\"" + baseUrl + "\",\"userInfo\":{\"fpid\":\"x\"}}");
            assertNull(sdk.getConfig().userInfo);
        }
        // A config with no userInfo stops init as well; idle drains any posted work before isInit
        // is checked.
        UnityBridge.initWithConfig("{\"baseUrl\":\"" + server.baseUrl() + "\"}");
        assertNull(sdk.getConfig().userInfo);
        idle();
        assertFalse(sdk.isInit);
        // startPay refuses while the SDK is uninitialised.
        assertFalse(UnityBridge.startPay("1", "0"));
    }

    @Test
    public void startPayFollowsAuthAndMonthlyLimit() {
        UnityBridge.initWithConfig(config("fp-pay"));
        // Init is asynchronous, and until the auth info arrives startPay refuses without opening
        // any window.
        assertFalse("before the auth info has come", UnityBridge.startPay("1", "0"));
        idle();
        assertTrue(windows().isEmpty());

        waitFor(() -> sdk.isInit);
        // Once initialised but still unauthenticated, pay is refused and the birthday form opens
        // instead.
        assertFalse(UnityBridge.startPay("1", "0"));
        idle();
        assertNotNull(window(KGAuthInfoView.class));
        UnityBridge.cleanAllPolicyComplianceWindow();
        idle();

        // Age 16 gives level 2 with a limit of 400, and the two startPay amounts are summed
        // against it: 300 + 100 fits, while 300 + 100.5 exceeds it by 0.5 and opens the limit tip.
        authenticate(16);
        init("fp-pay");
        assertTrue(UnityBridge.startPay("300", "100"));
        assertFalse(UnityBridge.startPay("300", "100.5"));
        idle();
        KGTipView tip = window(KGTipView.class);
        assertNotNull(text(tip, string("kg_pay_privacy_limit_title")));
        String days = String.valueOf(sdk.getConfig().userInfo.leftDays);
        // The tip content replaces the {0} placeholder of the string resource with leftDays.
        String content = string("kg_pay_privacy_limit_content").replace("{0}", days);
        assertNotNull(text(tip, content));
    }

    @Test
    public void adultsHaveNoLimitAndChildrenUnderEightNone() {
        // Level 3 carries limit -1, which startPay treats as unlimited. Age 7 carries limit 0, so
        // 0.01 is refused while a zero total still passes.
        authenticateAs("fp-adult", 30);
        assertTrue(UnityBridge.startPay("100000", "1"));
        authenticateAs("fp-child", 7);
        assertFalse(UnityBridge.startPay("0.01", "0"));
        assertTrue(UnityBridge.startPay("0", "0"));
    }

    /**
     * The second init is needed because auth results only reach UserInfo when init reads them from
     * the server.
     */
    private void authenticateAs(String fpid, int age) {
        init(fpid);
        authenticate(age);
        init(fpid);
    }

    @Test
    public void ageFormPicksBirthdayAndAuthenticates() throws Exception {
        init("fp-form");
        UnityBridge.startPay("1", "0");
        idle();
        KGAuthInfoView form = window(KGAuthInfoView.class);
        TextView select = text(form, string("kg_pay_privacy_content_hint"));
        // The grandparent of the cancel label is the action row holding both buttons; it stays
        // hidden until a birthday is picked.
        View actions = (View) text(form, string("kg_pay_privacy_cancel")).getParent().getParent();
        assertEquals(View.GONE, actions.getVisibility());

        // Confirming without a birthday does nothing, so the form remains the only window.
        click(form, string("kg_pay_privacy_ok"));
        idle();
        assertEquals("confirm without a birthday", 1, windows().size());

        // Cancelling the picker closes it and leaves the hint text in the select field.
        select.performClick();
        idle();
        KGNumberPickerView picker = window(KGNumberPickerView.class);
        click(picker, string("kg_pay_privacy_cancel"));
        assertNull(window(KGNumberPickerView.class));
        assertEquals(string("kg_pay_privacy_content_hint"), select.getText().toString());

        select.performClick();
        idle();
        picker = window(KGNumberPickerView.class);
        List<View> views = new ArrayList<>();
        collect(picker, views);
        // The three pickers are set in view order (year, month, day) to March 7 ten years ago;
        // confirming writes year/03/07 and reveals the action row.
        int year = LocalDate.now().getYear() - 10;
        int[] date = {year, 3, 7};
        int i = 0;
        for (View v : views) {
            if (v instanceof NumberPicker) {
                ((NumberPicker) v).setValue(date[i++]);
            }
        }
        click(picker, string("kg_pay_privacy_ok"));
        assertNull(window(KGNumberPickerView.class));
        assertEquals(year + "/03/07", select.getText().toString());
        assertEquals(View.VISIBLE, actions.getVisibility());

        // Confirm shows the loading view while the request runs. On success the form closes and
        // level 1 with limit 200 is stored, so 150 + 50 passes and 150 + 51 fails.
        click(form, string("kg_pay_privacy_ok"));
        assertEquals(View.VISIBLE, find(form, KGLoadingView.class, false).getVisibility());
        waitFor(() -> window(KGAuthInfoView.class) == null);
        UserInfo user = sdk.getConfig().userInfo;
        assertTrue(user.isAuth);
        assertEquals(1, user.ageLevel);
        assertTrue(UnityBridge.startPay("150", "50"));
        assertFalse(UnityBridge.startPay("150", "51"));
    }

    @Test
    public void ageFormShowsServerAndNetworkErrors() throws Exception {
        init("fp-errors");
        UnityBridge.startPay("1", "0");
        idle();
        KGAuthInfoView form = window(KGAuthInfoView.class);
        // A birthday the server rejects is set directly on the private field; the server's message
        // appears in a tip, the form closes and the user stays unauthenticated.
        ReflectionHelpers.setField(form, "birthday", "19900231");
        click(form, string("kg_pay_privacy_ok"));
        waitFor(() -> window(KGTipView.class) != null);
        assertNotNull(text(window(KGTipView.class), "bad birthday"));
        assertNull(window(KGAuthInfoView.class));
        assertFalse(sdk.getConfig().userInfo.isAuth);
        UnityBridge.cleanAllPolicyComplianceWindow();
        idle();

        UnityBridge.startPay("1", "0");
        idle();
        form = window(KGAuthInfoView.class);
        ReflectionHelpers.setField(form, "birthday", "19900101");
        // With the server stopped, the request fails at network level: the generic notice tip
        // appears, loading hides and the form stays open for a retry.
        server.stop();
        click(form, string("kg_pay_privacy_ok"));
        waitFor(() -> window(KGTipView.class) != null);
        assertNotNull(text(window(KGTipView.class), string("kg_pay_privacy_notice")));
        assertEquals(View.GONE, find(form, KGLoadingView.class, false).getVisibility());
        assertNotNull("the form stays open", window(KGAuthInfoView.class));

        // Both the cancel button and the clickable close image close the form.
        click(form, string("kg_pay_privacy_cancel"));
        assertNull(window(KGAuthInfoView.class));
        UnityBridge.startPay("1", "0");
        idle();
        find(window(KGAuthInfoView.class), ImageView.class, true).performClick();
        assertNull(window(KGAuthInfoView.class));
    }

    @Test
    public void paySuccessAddsToHistoryPay() {
        init("fp-history");
        // paySuccess adds its amount to historyPay: 12.5 from the config plus 7.5 gives 20.
        UnityBridge.paySuccess("7.5");
        assertEquals(20, sdk.getConfig().userInfo.historyPay, 0);
    }

    @Test
    public void cleanAllClosesEveryComplianceWindow() {
        init("fp-clean");
        UnityBridge.startPay("1", "0");
        // This makes two windows: the birthday form opened by startPay plus a tip.
        sdk.mController.showTipView("title", "message");
        idle();
        assertEquals(2, windows().size());
        // Closing is posted to the UI thread, so the windows disappear only after idle runs the
        // queue.
        UnityBridge.cleanAllPolicyComplianceWindow();
        assertEquals("posted to the UI thread", 2, windows().size());
        idle();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void biEventsReachUnity() throws Exception {
        init("fp-bi");
        UnityBridge.startPay("1", "0");
        idle();
        KGAuthInfoView form = window(KGAuthInfoView.class);
        // Confirm without a birthday still logs a click but leaves the form open for the following
        // cancel click.
        click(form, string("kg_pay_privacy_ok"));
        click(form, string("kg_pay_privacy_cancel"));
        // The first pass closes the tip with its close image and the second with its close button.
        for (int i = 0; i < 2; i++) {
            sdk.mController.showTipView("title", "message");
            idle();
            KGTipView tip = window(KGTipView.class);
            if (i == 0) {
                find(tip, ImageView.class, true).performClick();
            } else {
                click(tip, string("kg_pay_privacy_close"));
            }
            assertNull(window(KGTipView.class));
        }
        List<JSONObject> events = biEvents();
        // These are the expected events in send order, each fixing position, action and
        // click_area; the count must match exactly.
        String[][] expected = {
                {"payment_age_confirm", "show", "auto"},
                {"payment_age_confirm", "click", "confirm"},
                {"payment_age_confirm", "click", "cancel"},
                {"payment_out_of_range", "click", "close"},
                {"payment_out_of_range", "show", "auto"}};
        assertEquals(expected.length, events.size());
        for (int i = 0; i < expected.length; i++) {
            JSONObject e = events.get(i);
            assertEquals("payment_sys", e.getString("sys_name"));
            assertEquals(expected[i][0], e.getString("position"));
            assertEquals(expected[i][1], e.getString("action"));
            assertEquals(expected[i][2], e.getString("click_area"));
        }
    }

    @Test
    public void versionLinesAreLogged() {
        // Clears earlier log output so that only the lines from the two print calls are counted
        // under the version tag.
        ShadowLog.clear();
        com.kg.sdk.push.Version.print();
        com.kg.sdk.push.fcm.Version.print();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("sdk-log-version");
        assertEquals(2, logs.size());
        assertTrue(logs.get(0).msg.startsWith("module: sdk-push; dwVersion: 24.5.0; sdkVersion: 3.1.0; gcid: "));
        assertTrue(logs.get(1).msg.startsWith("module: sdk-push-fcm; "));
    }

    @Test
    public void serverSetsAgeLevelAndLimitByAge() {
        init("fp-levels");
        // Each row holds an age, its expected age_level and its month_pay_limit. Under 8 gives
        // level 0 with limit 0, 8 to 15 gives 1 with 200, 16 and 17 give 2 with 400, and 18 gives
        // 3 with -1. Each call overwrites the same fpid's birthday.
        int[][] ageLevelLimit = {{7, 0, 0}, {8, 1, 200}, {15, 1, 200}, {16, 2, 400}, {17, 2, 400}, {18, 3, -1}};
        for (int[] row : ageLevelLimit) {
            JSONObject ret = authenticate(row[0]).optJSONObject("ret");
            assertEquals("age " + row[0], row[1], ret.optInt("age_level"));
            assertEquals("age " + row[0], row[2], ret.optInt("month_pay_limit"));
        }
        // Age -1 produces a future birthday, which the server answers with code 2.
        assertEquals(2, authenticate(-1).optInt("code"));
    }

    @Test
    public void signCoversEveryOtherFieldSortedByKey() {
        // The expected digest is fixed for these sorted inputs, one value containing a space; the
        // "sign" entry is included to check that it is left out of its own computation.
        Map<String, String> fields = new TreeMap<>();
        fields.put("sdk_ver", "1.00");
        fields.put("game_id", "1001");
        fields.put("fpid", "fp 1");
        fields.put("ts", "1700000000");
        fields.put("sign", "ignored");
        assertEquals("a76816bceee1e59d38936beea4e616ad", KGRequestSignBody.sign(fields));

        init("fp-sign");
        AtomicReference<KGResponse> plain = new AtomicReference<>();
        // A request carrying a made-up sign is rejected by the server with code 1 and "bad sign".
        KGRequestBody unsigned = new KGRequestBody().add("fpid", "fp-sign").add("ts", "1").add("sign", "0");
        new KGRequest().url(server.baseUrl() + ApiManager.AUTH_INFO_PATH).get().body(unsigned).callback(callback(plain)).start();
        waitFor(() -> plain.get() != null);
        assertEquals(1, plain.get().toJSONObject().optInt("code"));
        assertEquals("bad sign", plain.get().toJSONObject().optString("msg"));
    }
}
