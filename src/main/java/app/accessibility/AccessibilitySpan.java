/*
 * Clickable text span that turns a tap into an accessibility action on its host, carrying its own
 * id so the host can tell which span fired.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibilitySpan extends ClickableSpan {

    public final int spanId;
    public final AccessibilityHost host;
    public final int action;

    public AccessibilitySpan(int spanId, AccessibilityHost host, int action) {
        this.spanId = spanId;
        this.host = host;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        Bundle arguments = new Bundle();
        // The id travels under a fixed Bundle key that the host must read back.
        arguments.putInt(
                "ACCESSIBILITY_CLICKABLE_SPAN_ID",
                this.spanId);
        host.performAccessibilityAction(action, arguments);
    }
}
