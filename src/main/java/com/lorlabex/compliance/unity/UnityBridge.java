/*
 * Offers static entry points for Unity scripts. Each one logs the call and forwards it to the
 * KGPolicyCompliance singleton. Messages from the module are turned into JSON text and sent to the
 * Unity object named by setGameObject, through its nativePolicyComplianceCallback method.
 */
package com.lorlabex.compliance.unity;

import com.lorlabex.compliance.KGPolicyCompliance;
import com.lorlabex.compliance.interfaces.OnComplianceCallback;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class UnityBridge {
    /**
     * This is read each time a callback fires, not when initWithConfig runs. Callbacks before
     * setGameObject target a null object, and a later call redirects all following messages.
     */
    private static String GAME_OBJECT;

    public static void setGameObject(String gameObject) {
        KGLog.i(KGPolicyCompliance.TAG, "[UnityBridge|setGameObject]==> ", gameObject);
        UnityBridge.GAME_OBJECT = gameObject;
    }

    public static void initWithConfig(String json) {
        KGLog.i(KGPolicyCompliance.TAG, "[UnityBridge|initWithConfig]==> ", json);
        KGPolicyCompliance.getInstance().initWithConfig(json, new OnComplianceCallback() {
            @Override
            public void onComplianceCallback(JSONObject object) {
                KGLog.i(KGPolicyCompliance.TAG, "[to-unity]==> ", object.toString());
                UnityPlayer.UnitySendMessage(GAME_OBJECT, "nativePolicyComplianceCallback", object.toString());
            }
        });
    }

    /**
     * Returns the singleton's decision unchanged; both amounts stay strings here.
     */
    public static boolean startPay(String price, String historyPay) {
        KGLog.i(KGPolicyCompliance.TAG, "[UnityBridge|startPay]==> ", price + ", historyPay= " + historyPay);
        return KGPolicyCompliance.getInstance().startPay(price, historyPay);
    }

    public static void paySuccess(String price) {
        KGLog.i(KGPolicyCompliance.TAG, "[UnityBridge|paySuccess]==> ", price);
        KGPolicyCompliance.getInstance().paySuccess(price);
    }

    public static void cleanAllPolicyComplianceWindow() {
        KGLog.i(KGPolicyCompliance.TAG, "[UnityBridge|cleanAllPolicyComplianceWindow]");
        // View removal is posted to the UI thread, while the other bridge methods run on the
        // caller's thread.
        ThreadUtil.runOnUI(() -> KGPolicyCompliance.getInstance().clearAllView());
    }
}
