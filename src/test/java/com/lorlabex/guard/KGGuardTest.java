/*
 * Exercises the guard SDK: an initialisation that reports two device ids, and a JSON message
 * dispatcher for captcha, device id and tracking calls. It also checks how captcha error codes and
 * game languages are mapped. Every result reaches the test through the JSON callback given to
 * initWithConfig and is collected in order in results. The captcha test double shows an
 * AlertDialog whose message holds the digits to type; answer copies or spoils them and presses the
 * positive button. Dialogs are posted to the UI thread, so each check runs after idle.
 */
package com.lorlabex.guard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.ishumei.smantifraud.SmAntiFraud;
import com.lorlabex.SdkTestBase;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration.LangType;
import com.netease.nis.captcha.CaptchaListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KGGuardTest extends SdkTestBase {

    private static final String CONFIG = "{\"organization\":\"org-1\",\"appId\":\"game-1\"}";
    private final KGGuard guard = KGGuard.Instance();
    private final List<JSONObject> results = new ArrayList<>();

    @Before
    public void init() {
        // Reset so that getLatestAlertDialog only sees dialogs from this test.
        ShadowAlertDialog.reset();
        guard.initWithConfig(CONFIG, results::add);
    }

    private AlertDialog captcha(String captchaId, boolean hideClose, String lang) {
        ShadowAlertDialog.reset();
        // The null check before idle shows that the dialog is posted to the main looper rather
        // than shown synchronously.
        guard.sendMessageToSdk("{\"method\":\"displayCaptcha\",\"parameters\":{\"captchaId\":\"" + captchaId
                + "\",\"isHideCloseButton\":" + hideClose + ",\"lang\":\"" + lang + "\"}}");
        assertNull("shown on the UI thread", ShadowAlertDialog.getLatestAlertDialog());
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void answer(AlertDialog dialog, boolean right) {
        // Strips every non-digit from the dialog message to get the code; appending a 0 turns it
        // into a wrong answer.
        String code = shadowOf(dialog).getMessage().toString().replaceAll("\\D", "");
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(right ? code : code + "0");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void initWithConfigAnswersBothDeviceIds() throws Exception {
        // The first result is the fingerprint id, a 64-character lowercase hex string, and the
        // second is the anti-fraud device id with the "sm-" prefix.
        assertEquals(2, results.size());
        JSONObject fp = results.get(0);
        assertEquals(0, fp.getInt("code"));
        assertEquals("ok", fp.getString("message"));
        assertEquals("fp_deviceId", fp.getString("type"));
        assertTrue(fp.getString("data").matches("[0-9a-f]{64}"));
        assertEquals("sm_device_id", results.get(1).getString("type"));
        assertTrue(results.get(1).getString("data").startsWith("sm-"));

        List<JSONObject> again = new ArrayList<>();
        guard.initWithConfig(CONFIG, again::add);
        // A second init yields the same fingerprint, while an unparsable config answers with a
        // single fp_deviceId error of ERROR_UNKNOWN.
        assertEquals("the same device", fp.getString("data"), again.get(0).getString("data"));
        guard.initWithConfig("not json", again::add);
        assertEquals(3, again.size());
        assertEquals(KGGuard.ERROR_UNKNOWN, again.get(2).getInt("code"));
        assertEquals("fp_deviceId", again.get(2).getString("type"));
    }

    @Test
    public void captchaAnswersRightAndWrong() throws Exception {
        results.clear();
        AlertDialog dialog = captcha("cid-1", false, "ja");
        // "ja" maps to the Japanese captcha language named in the dialog title, and with hideClose
        // false the negative button is visible.
        assertTrue(shadowOf(dialog).getTitle().toString().contains(LangType.LANG_JA.name()));
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        answer(dialog, true);
        JSONObject ok = results.get(0);
        assertEquals(0, ok.getInt("code"));
        assertEquals("verification_success", ok.getString("type"));
        // Only a success carries a non-empty validate token.
        assertFalse(ok.getString("validate").isEmpty());

        // An unknown language falls back to English, hideClose hides the negative button, and a
        // wrong code gives ERROR_VALIDATE with no validate field.
        dialog = captcha("cid-1", true, "xx");
        assertTrue(shadowOf(dialog).getTitle().toString().contains(LangType.LANG_EN.name()));
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
        answer(dialog, false);
        assertEquals(KGGuard.ERROR_VALIDATE, results.get(1).getInt("code"));
        assertEquals("verification_error", results.get(1).getString("type"));
        assertFalse(results.get(1).has("validate"));

        dialog = captcha("cid-1", false, "en");
        // Closing through the negative button dismisses the dialog without adding a result.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("closing only logs", 2, results.size());

        // An empty captchaId shows no dialog and reports ERROR_INIT_FAILED.
        assertNull(captcha("", false, "en"));
        assertEquals(KGGuard.ERROR_INIT_FAILED, results.get(2).getInt("code"));
        assertEquals("verification_error", results.get(2).getString("type"));
    }

    @Test
    public void captchaErrorCodesAreMapped() throws Exception {
        // This call only registers the listener on the captcha config; its result is cleared
        // before the error codes are fed.
        captcha("", false, "en");
        results.clear();
        // The listener is read from private fields and called directly, so each code is mapped
        // without any dialog.
        CaptchaListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(Captcha.getInstance(), "config"), "listener");
        // Each pair is a captcha code and the expected guard code: 502 and 503 both map to
        // timeout, and an unlisted code such as 1005 falls to ERROR_UNKNOWN. The message passes
        // through unchanged.
        int[][] sdkToGuard = {{501, KGGuard.ERROR_REQUEST_GET}, {502, KGGuard.ERROR_TIMEOUT}, {503, KGGuard.ERROR_TIMEOUT},
                {1004, KGGuard.ERROR_INIT_FAILED}, {2001, KGGuard.ERROR_NO_NETWORK}, {1005, KGGuard.ERROR_UNKNOWN}};
        for (int[] row : sdkToGuard) {
            listener.onError(row[0], "e" + row[0]);
        }
        for (int i = 0; i < sdkToGuard.length; i++) {
            assertEquals("sdk code " + sdkToGuard[i][0], sdkToGuard[i][1], results.get(i).getInt("code"));
            assertEquals("e" + sdkToGuard[i][0], results.get(i).getString("message"));
        }
    }

    @Test
    public void gameLanguagesAreMapped() {
        String[] langs = {"de", "fr", "es", "it", "tr", "id", "ru", "vi", "ko", "ja", "th", "zh-CN", "zh-TW", "pt", "pl", "ar"};
        LangType[] types = {LangType.LANG_DE, LangType.LANG_FR, LangType.LANG_ES, LangType.LANG_IT, LangType.LANG_TR,
                LangType.LANG_ID, LangType.LANG_RU, LangType.LANG_VI, LangType.LANG_KO, LangType.LANG_JA, LangType.LANG_TH,
                LangType.LANG_ZH_CN, LangType.LANG_ZH_TW, LangType.LANG_PT, LangType.LANG_PL, LangType.LANG_AR};
        for (int i = 0; i < langs.length; i++) {
            assertEquals(langs[i], types[i], lang(langs[i]));
        }
        // Codes are matched exactly, so lower-case "zh-cn", "pt-BR" and the empty string all fall
        // back to English.
        for (String other : new String[]{"en", "zh-cn", "pt-BR", ""}) {
            assertEquals(other, LangType.LANG_EN, lang(other));
        }
    }

    private LangType lang(String gameLang) {
        // Calls the private language mapper by reflection.
        return ReflectionHelpers.callInstanceMethod(guard, "getLangTypeFromGameLang", ClassParameter.from(String.class, gameLang));
    }

    @Test
    public void getSmDeviceIdAnswersTheIdOrError1006() throws Exception {
        guard.sendMessageToSdk("{\"method\":\"getSmDeviceId\"}");
        // The answer to getSmDeviceId must equal the id reported at init.
        assertEquals(results.get(1).toString(), results.get(2).toString());

        // Re-initialising with an empty config leaves the anti-fraud SDK unset, so the request
        // answers ERROR_SM_GET_VALUE with a fixed message.
        guard.initWithConfig("{}", results::add);
        guard.sendMessageToSdk("{\"method\":\"getSmDeviceId\"}");
        JSONObject error = results.get(results.size() - 1);
        assertEquals(KGGuard.ERROR_SM_GET_VALUE, error.getInt("code"));
        assertEquals("sm_device_id", error.getString("type"));
        assertEquals("SmAntiFraud is not set up", error.getString("message"));
    }

    @Test
    public void smTrackReachesTheAntiFraudSdk() {
        // EVENTS belongs to the anti-fraud test double and records each tracked eventId and viewId
        // pair.
        SmAntiFraud.EVENTS.clear();
        guard.sendMessageToSdk("{\"method\":\"smTrack\",\"parameters\":{\"eventId\":\"login\",\"viewId\":\"main\"}}");
        assertEquals(1, SmAntiFraud.EVENTS.size());
        assertEquals("login", SmAntiFraud.EVENTS.get(0)[0]);
        assertEquals("main", SmAntiFraud.EVENTS.get(0)[1]);
    }

    @Test
    public void messagesWithoutMethodOrParametersAreIgnored() {
        results.clear();
        // A missing method, unparsable JSON, or displayCaptcha without parameters produces no
        // result and no dialog, even after idle.
        guard.sendMessageToSdk("{\"parameters\":{}}");
        guard.sendMessageToSdk("not json");
        guard.sendMessageToSdk("{\"method\":\"displayCaptcha\"}");
        idle();
        assertTrue(results.isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
