// Stand-in for the Epona IPC SDK's request (outside code): the component and action it is sent to.
package com.oplus.epona;

public class Request {
    private final String componentName;
    private final String actionName;

    public Request(String componentName, String actionName) {
        this.componentName = componentName;
        this.actionName = actionName;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getActionName() {
        return actionName;
    }
}
