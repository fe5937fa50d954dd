/*
 * Checks UI helpers against Android framework resources and Robolectric shadows. Drawables and
 * color state lists resolve, and at a forced API level 22 a selector is inflated once and then
 * cached, while a plain color still resolves through the fallback. The upper-case transformation
 * follows the configured locale, and a clicked accessibility span performs its action on the node
 * with its span id.
 */
package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.accessibility.AccessibilityNodeInfo;

import app.accessibility.AccessibilityHost;
import app.accessibility.AccessibilitySpan;
import app.text.UpperCaseTransformation;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UiHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void drawablesAndColorListsResolveWithThePlainColorFallback() {
        assertNotNull(ColorResources.getDrawable(app, android.R.drawable.ic_delete));
        // holo_red_dark is a plain color, so its color state list has just this default color.
        assertEquals(0xffcc0000, ColorResources.getColorStateList(app, android.R.color.holo_red_dark).getDefaultColor());

        int sdk = Build.VERSION.SDK_INT;
        // Every version check in the helpers now sees API level 22 until the finally block puts
        // the real value back.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            // A selector is inflated once, then served from the cache.
            ColorStateList selector = ColorResources.getColorStateList(app, android.R.color.primary_text_dark);
            assertTrue(selector.isStateful());
            assertSame(selector, ColorResources.getCachedColorStateList(app, android.R.color.primary_text_dark));
            assertSame(selector, ColorResources.getColorStateList(app, android.R.color.primary_text_dark));
            // A plain color is no selector; the fallback resolves it.
            assertEquals(0xffcc0000, ColorResources.getColorStateList(app, android.R.color.holo_red_dark).getDefaultColor());
        } finally {
            // Restoring matters because the static field outlives this test in the shared JVM.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void upperCaseFollowsTheConfiguredLocale() {
        // With the Turkish locale, a lower-case i upper-cases to the dotted capital İ rather than
        // plain I.
        RuntimeEnvironment.setQualifiers("tr");
        UpperCaseTransformation transformation = new UpperCaseTransformation(app);
        assertEquals("İSTANBUL", transformation.getTransformation("istanbul", null));
        assertNull(transformation.getTransformation(null, null));
    }

    @Test
    public void clickingTheSpanSendsItsActionWithTheSpanId() {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        // Span id 7 and action 0x7f0a0001; onClick gets no view because the span acts only through
        // its host node.
        new AccessibilitySpan(7, new AccessibilityHost(node), 0x7f0a0001).onClick(null);

        // The shadow records each performed action with its argument bundle.
        List<Pair<Integer, Bundle>> performed = shadowOf(node).getPerformedActionsWithArgs();
        assertEquals(1, performed.size());
        assertEquals(0x7f0a0001, (int) performed.get(0).first);
        assertEquals(7, performed.get(0).second.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID"));
    }
}
