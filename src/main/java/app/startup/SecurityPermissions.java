/*
 * Static accessors that return an IPC handle object and a fixed permission name.
 */
package app.startup;

public class SecurityPermissions {
    public static Object getIpcHandle() {
        return com.oplus.tingle.ipc.b_2.a();
    }

    public static Object getSecurityPermission() {
        return "com.oppo.permission.safe.SECURITY";
    }
}
