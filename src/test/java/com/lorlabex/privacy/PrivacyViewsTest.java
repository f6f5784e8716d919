/*
 * Shows the privacy pop-ups and the privacy web page inside a test activity, then checks their
 * texts, link styling, button and link callbacks, and how they close. show fills any
 * BasePrivacyPopView with the same title, content, button texts and two links, and can wire
 * listeners that record into clicks. It then lays out the decor view at a fixed 1136 by 640 size
 * so that view bounds are real. The recorded clicks are compared in order: button listeners add
 * markers, close adds the view itself and link clicks add their LinkData.
 */
package com.lorlabex.privacy;

import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.SdkTestBase;
import com.lorlabex.common.view.KGHintView;
import com.lorlabex.privacy.impl.view.JP_PrivacyPopViewImpl;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.privacy.impl.view.KGPrivacyWebView;
import com.lorlabex.privacy.view.BasePrivacyPopView;
import com.lorlabex.privacy.view.BasePrivacyPopView.LinkData;
import com.lorlabex.tools.widget.KGWebView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrivacyViewsTest extends SdkTestBase {

    private final LinkData terms = new LinkData("Terms of Use", "https://example.com/terms");
    /**
     * This URL already carries a query, so its ts parameter must be appended with "&" rather than
     * "?", as checked at the end of webViewLoadsWithTsClosesAndIsDestroyed.
     */
    private final LinkData policy = new LinkData("Privacy Policy", "https://example.com/privacy?v=2");
    private final List<Object> clicks = new ArrayList<>();

    private <T extends BasePrivacyPopView> T show(T view, boolean listeners) {
        view.setLinks(terms, policy).setTitle("Privacy").setContent("We use your data.").setBtnTexts("No", "Yes");
        if (listeners) {
            view.setFirstBtnListener((v, b) -> clicks.add("first")).setSecondBtnListener((v, b) -> clicks.add("second"))
                    .setCloseBtnListener((v, b) -> clicks.add(v));
            view.setClickLinkListener((v, link) -> clicks.add(link));
        }
        view.show();
        layout();
        // Every pop-up must be placed in the KGPrivacy window group.
        assertEquals(KGPrivacy.class.getName(), view.getWindowGroup());
        return view;
    }

    private void layout() {
        View root = activity.getWindow().getDecorView();
        // Exact measure specs force a full measure and layout, so getTop and getBottom hold real
        // values for the geometry check.
        root.measure(View.MeasureSpec.makeMeasureSpec(1136, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1136, 640);
    }

    private static void assertUnderlined(TextView link) {
        Spanned text = (Spanned) link.getText();
        // There must be exactly one underline span over the link text.
        assertEquals(1, text.getSpans(0, text.length(), UnderlineSpan.class).length);
    }

    /**
     * The first clickable ImageView in depth-first order is taken as the close button.
     */
    private static View closeButton(View root) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) {
            if (v instanceof ImageView && v.hasOnClickListeners()) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void jpPopUpShowsAndCallsItsListeners() {
        KGHintView view = show(new JP_PrivacyPopViewImpl(), true);
        assertNotNull(text(view, "Privacy"));
        assertNotNull(text(view, "We use your data."));
        TextView disagree = text(view, string("kg_privacy_police_jp_disagree"));
        TextView agree = text(view, string("kg_privacy_police_jp_agree"));
        // The two JP buttons must share one text size.
        assertEquals(disagree.getTextSize(), agree.getTextSize(), 0);
        assertUnderlined(text(view, terms.getValue()));
        assertUnderlined(text(view, policy.getValue()));

        disagree.performClick();
        agree.performClick();
        closeButton(view).performClick();
        text(view, terms.getValue()).performClick();
        text(view, policy.getValue()).performClick();
        assertEquals(List.of("first", "second", view, terms, policy), clicks);
        assertSame(view, window(JP_PrivacyPopViewImpl.class));

        view.closeCurrentWindow();
        // Shown without listeners, a link opens the privacy web view with a ts parameter appended,
        // and the agree button closes the pop-up itself.
        view = show(new JP_PrivacyPopViewImpl(), false);
        text(view, terms.getValue()).performClick();
        KGPrivacyWebView web = window(KGPrivacyWebView.class);
        assertTrue(shadowOf((KGWebView) web.getChildAt(0)).getLastLoadedUrl().startsWith(terms.getUrl() + "?ts="));
        text(view, string("kg_privacy_police_jp_agree")).performClick();
        assertNull("an unset listener closes", window(JP_PrivacyPopViewImpl.class));
    }

    @Test
    public void localPopUpShowsRowsTimeAndButtons() {
        KGLocalPrivacyPopView view = new KGLocalPrivacyPopView();
        view.setTime("Updated 2024-04-01");
        show(view, true);
        assertNotNull(text(view, "Privacy"));
        assertNotNull(text(view, "We use your data."));
        assertNotNull(text(view, "Updated 2024-04-01"));
        List<View> all = new ArrayList<>();
        collect(view, all);
        RecyclerView rows = null;
        for (View v : all) {
            // Keeps the last RecyclerView found in the tree.
            rows = v instanceof RecyclerView ? (RecyclerView) v : rows;
        }
        // There are two link rows; the second is the policy link and must be underlined.
        assertEquals(2, rows.getChildCount());
        assertUnderlined((TextView) rows.getChildAt(1));
        // Twelve lines of content push the scroll area to its limit, and after relayout it must
        // still end above the time line.
        text(view, "We use your data.").setText("We use your data.\n".repeat(12));
        layout();
        View scroll = (View) rows.getParent().getParent();
        assertTrue("the message ends above the time line", scroll.getBottom() <= text(view, "Updated 2024-04-01").getTop());

        click(view, "No");
        click(view, "Yes");
        closeButton(view).performClick();
        // A row click reports that row's LinkData, here the policy.
        rows.getChildAt(1).performClick();
        assertEquals(List.of("first", "second", view, policy), clicks);
    }

    @Test
    public void webViewLoadsWithTsClosesAndIsDestroyed() {
        KGPrivacyWebView web = new KGPrivacyWebView(activity, terms.getUrl());
        KGWebView webView = (KGWebView) web.getChildAt(0);
        // The ts value must be digits only; closing the view destroys the KGWebView and detaches
        // it from its parent.
        assertTrue(shadowOf(webView).getLastLoadedUrl().matches("https://example\\.com/terms\\?ts=\\d+"));
        web.setWindowGroup(KGPrivacy.class.getName());
        com.lorlabex.tools.KGTools.showKGView(web);
        closeButton(web).performClick();
        assertNull(window(KGPrivacyWebView.class));
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertNull(webView.getParent());

        web = new KGPrivacyWebView(activity, policy.getUrl());
        assertTrue(shadowOf((KGWebView) web.getChildAt(0)).getLastLoadedUrl().matches("https://example\\.com/privacy\\?v=2&ts=\\d+"));
    }

    @Test
    public void windowTypeChoosesTheFirstButton() {
        // These are the expected first-pixel colours of the button backgrounds: window type 0
        // gives the orange first button and type 1 the common one, while the second button stays
        // green.
        int orange = 0xFFC9772B, common = 0xFF4A5D7A, green = 0xFF2E7D32;
        for (int type : new int[]{0, 1}) {
            KGLocalPrivacyPopView view = new KGLocalPrivacyPopView();
            view.setWindowType(type);
            show(view, false);
            int first = ((BitmapDrawable) ((View) text(view, "No")).getBackground()).getBitmap().getPixel(0, 0);
            int second = ((BitmapDrawable) ((View) text(view, "Yes")).getBackground()).getBitmap().getPixel(0, 0);
            assertEquals("type " + type, type == 0 ? orange : common, first);
            assertEquals(green, second);
        }
    }
}
