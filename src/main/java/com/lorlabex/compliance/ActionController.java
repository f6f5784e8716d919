/*
 * Opens the compliance screens: the auth form, a titled tip and a birthday number picker. Each
 * view is built inside a lambda posted through ThreadUtil.runOnUI and handed to
 * KGTools.showKGView. The activity is therefore looked up when the lambda runs, not when the
 * method is called.
 */
package com.lorlabex.compliance;

import com.lorlabex.compliance.impl.view.KGAuthInfoView;
import com.lorlabex.compliance.impl.view.KGNumberPickerView;
import com.lorlabex.compliance.impl.view.KGTipView;
import com.lorlabex.compliance.interfaces.OnSelectBirthday;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;

public final class ActionController {

    public void showAuthView() {
        ThreadUtil.runOnUI(() -> KGTools.showKGView(new KGAuthInfoView(KGTools.getActivity())));
    }

    public void showTipView(String title, CharSequence cs) {
        ThreadUtil.runOnUI(() -> KGTools.showKGView(new KGTipView(KGTools.getActivity(), title, cs)));
    }

    public void showDayPicker(OnSelectBirthday callback) {
        ThreadUtil.runOnUI(() -> KGTools.showKGView(new KGNumberPickerView(KGTools.getActivity(), callback)));
    }
}
