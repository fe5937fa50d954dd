package app.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * The accessibility node a clickable span belongs to; actions on it go to the node's view.
 */
public class AccessibilityHost {
    public final AccessibilityNodeInfo node;

    public AccessibilityHost(AccessibilityNodeInfo node) {
        this.node = node;
    }

    public boolean performAccessibilityAction(int action, Bundle arguments) {
        return node.performAction(action, arguments);
    }
}
