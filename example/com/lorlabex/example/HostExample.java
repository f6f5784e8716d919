/*
 * Drives the SDK from the host side under Robolectric: it builds an activity, makes it Unity's
 * current one and starts a stub server whose base URL the compliance and FunStore modules are
 * pointed at. run() calls four sections in a fixed order (compliance, guard, privacy, FunStore),
 * and all of them share the one activity, its content view and the growing list of Unity messages.
 * After each SDK call, show() runs what was posted to the main looper, then prints the windows in
 * the content view and any Unity messages not yet printed. waitFor() bridges the asynchronous
 * calls by idling the main looper until a condition holds.
 */
package com.lorlabex.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.lorlabex.compliance.KGPolicyCompliance;
import com.lorlabex.compliance.unity.UnityBridge;
import com.lorlabex.guard.KGGuard;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.impl.view.JP_PrivacyPopViewImpl;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.privacy.impl.view.KGPrivacyWebView;
import com.lorlabex.privacy.view.BasePrivacyPopView.LinkData;
import com.lorlabex.stubs.StubServer;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.obterex.sdk.pay.fun_store.FunStore;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.Unit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's (Unity's) part, run under Robolectric: it sets the activity, starts the stub server
 * and calls the SDK's entry points as the game does, printing what each returns, the windows that
 * show and the messages that reach Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    private Activity activity;
    /**
     * Index of the first message in UnityPlayer.MESSAGES that show() has not printed yet; it only
     * grows, so each message is printed once across all sections.
     */
    private int printedMessages;

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must be set before any SDK call, because KGTools.getActivity() reads this field on every
        // call, and the SDK views are built on that activity.
        UnityPlayer.currentActivity = activity;
        StubServer server = StubServer.start();
        // The finally block stops the stub server even when a section throws.
        try {
            compliance(server.baseUrl());
            guard();
            privacy();
            funStore(server.baseUrl());
        } finally {
            server.stop();
        }
    }

    private void compliance(String baseUrl) {
        com.kg.sdk.push.Version.print();
        com.kg.sdk.push.fcm.Version.print();
        // Version.print() writes to the Android log under the tag "sdk-log-version", so the lines
        // are read back from ShadowLog rather than from a return value.
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("sdk-log-version")) {
            System.out.println("Version.print: " + line.msg);
        }
        UnityBridge.setGameObject("SdkManager");
        // baseUrl sends the compliance module's requests to the stub server; the config is built
        // by string concatenation, so baseUrl must not contain a quote.
        UnityBridge.initWithConfig("{\"baseUrl\":\"" + baseUrl + "\",\"userInfo\":{\"gameId\":\"1001\","
                + "\"fpid\":\"fp-example\",\"lang\":\"en\",\"historyPay\":\"0\",\"gameUid\":\"u-1\"}}");
        // Initialization finishes asynchronously, so the code waits for isInit before it reads the
        // config.
        waitFor(() -> KGPolicyCompliance.getInstance().isInit);
        System.out.println("initWithConfig: isInit=" + KGPolicyCompliance.getInstance().isInit
                + ", isAuth=" + KGPolicyCompliance.getInstance().getConfig().userInfo.isAuth);
        System.out.println("startPay(6, 0) = " + UnityBridge.startPay("6", "0"));
        // show() runs the posted UI work, so any window that startPay opened is listed.
        show();
        UnityBridge.paySuccess("6");
        System.out.println("paySuccess(6): historyPay=" + KGPolicyCompliance.getInstance().getConfig().userInfo.historyPay);
        // The windows are closed, and the following show() prints what remains, normally " none".
        UnityBridge.cleanAllPolicyComplianceWindow();
        show();
    }

    private void guard() {
        KGGuard.Instance().initWithConfig("{\"organization\":\"org-example\",\"appId\":\"game-example\"}",
                result -> System.out.println("KGGuard callback: " + result));
        KGGuard.Instance().sendMessageToSdk("{\"method\":\"displayCaptcha\",\"parameters\":{\"captchaId\":\"cid-example\","
                + "\"isHideCloseButton\":false,\"lang\":\"de\"}}");
        // The captcha dialog is made by posted work, so the looper is idled before the latest
        // AlertDialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog captcha = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("captcha shows: " + shadowOf(captcha).getTitle() + ": " + shadowOf(captcha).getMessage());
        // The answer to this call comes through the callback passed to initWithConfig above.
        KGGuard.Instance().sendMessageToSdk("{\"method\":\"getSmDeviceId\"}");
    }

    private void privacy() {
        LinkData terms = new LinkData("Terms of Use", "https://example.com/terms");
        LinkData policy = new LinkData("Privacy Policy", "https://example.com/privacy");
        JP_PrivacyPopViewImpl jp = new JP_PrivacyPopViewImpl();
        jp.setLinks(terms, policy).setTitle("Privacy").setContent("We use your data to run the game.");
        // show() fills the views through layoutViews() and adds the pop-up as a window over the
        // content.
        jp.show();
        show();
        KGLocalPrivacyPopView local = new KGLocalPrivacyPopView();
        local.setLinks(terms, policy).setTime("Updated 2024-04-01").setTitle("Privacy Policy")
                .setContent("We use your data to run the game.").setBtnTexts("Disagree", "Agree");
        local.show();
        show();
        KGTools.showKGView(new KGPrivacyWebView(activity, policy.getUrl()));
        show();
        // Closes every shown window whose group is the KGPrivacy class name, which
        // BasePrivacyPopView gives to both pop-ups.
        KGWindowManager.closeWindowsByGroup(KGPrivacy.class.getName());
        show();
    }

    private void funStore(String baseUrl) throws Exception {
        // Collects every FunStore answer; its size tells waitFor when the next answer has arrived
        // (1 after initSdk, 2 after getFunStoreProductInfo).
        List<JSONObject> answers = new ArrayList<>();
        FunStore.get().initSdk(new JSONObject("{\"baseUrl\":\"" + baseUrl + "\",\"gameId\":\"1001\"}"), answer -> {
            System.out.println("FunStore answer: " + answer);
            answers.add(answer);
            return Unit.INSTANCE;
        });
        waitFor(() -> answers.size() == 1);
        FunStore.get().callSdk(new JSONObject("{\"method\":\"getFunStoreProductInfo\",\"product_id\":\"gems_100\","
                + "\"display_price\":\"$0.99\",\"order_id\":\"o-1\",\"extend\":{}}"));
        waitFor(() -> answers.size() == 2);
        FunStore.get().callSdk(new JSONObject("{\"method\":\"openFunStore\",\"product_id\":\"gems_100\","
                + "\"display_price\":\"$0.99\",\"order_id\":\"o-1\",\"extend\":{}}"));
        // openFunStore adds its view asynchronously, so the code waits until the content view has
        // at least one child.
        waitFor(() -> activity.<ViewGroup>findViewById(android.R.id.content).getChildCount() > 0);
        show();
        FunStore.get().callSdk(new JSONObject("{\"method\":\"cleanAllView\"}"));
        show();
    }

    /**
     * Runs what is posted to the UI thread, then prints the windows and the new Unity messages.
     */
    private void show() {
        // Idling first runs posted work, for example a close that was queued to the UI thread,
        // before the windows are listed.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        StringBuilder windows = new StringBuilder();
        for (int i = 0; i < content.getChildCount(); i++) {
            windows.append(' ').append(content.getChildAt(i).getClass().getSimpleName());
        }
        // An empty builder prints "windows: none"; otherwise each window's simple class name
        // follows a space.
        System.out.println("windows:" + (windows.length() == 0 ? " none" : windows));
        // The loop continues from where the last call stopped and prints each message's three
        // strings as the arguments of UnitySendMessage.
        for (; printedMessages < UnityPlayer.MESSAGES.size(); printedMessages++) {
            String[] m = UnityPlayer.MESSAGES.get(printedMessages);
            System.out.println("UnitySendMessage(" + m[0] + ", " + m[1] + ", " + m[2] + ")");
        }
    }

    /**
     * Polls for up to 10 seconds. On timeout it returns without an error, so the prints that
     * follow show whatever state was reached.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Yielding lets other threads, such as the stub server's, make progress between polls.
            Thread.yield();
        }
    }
}
