/*
 * Builds the JSON body, headers and URL for a request to an update server. The constructor builds
 * the body once and getPayload reuses it, so the time field holds the construction time, not the
 * send time. The body carries device identifiers and versions from DeviceInfo, the fixed values
 * version 2 and autoCheck 0, an empty infos array, and a groups array with one group name.
 */
package app.offline;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import device.DeviceInfo;

import translate.util.LogUtils;

public class UpdateRequest {
    public final String payload;
    /**
     * Chosen once when the class loads, so the group sent depends on LogUtils.FORCE_LOG at that
     * moment.
     */
    public static final String groupName =
            LogUtils.FORCE_LOG ? "translateGroup" : "apps_translate_group";

    public UpdateRequest() {
        payload = buildPayload();
    }

    public final String buildPayload() {
        JSONObject body = new JSONObject();
        body.put("version", 2);
        body.put("otaVersion", DeviceInfo.getOtaVersion());
        body.put("imei", DeviceInfo.getImei());
        body.put("vaid", DeviceInfo.getVaid());
        body.put("mode", DeviceInfo.getMode());
        body.put("productName", DeviceInfo.getProductName());
        body.put("romVersion", DeviceInfo.getRomVersion());
        body.put("colorOSVersion", DeviceInfo.getColorOsVersion());
        body.put("androidVersion", DeviceInfo.getAndroidVersion());
        body.put("time", System.currentTimeMillis());
        body.put("extendParam", DeviceInfo.getExtendParam());
        body.put("infos", new JSONArray());
        body.put("uRegion", DeviceInfo.getUserRegion());
        body.put("autoCheck", 0);
        JSONArray groups = new JSONArray();
        groups.add(groupName);
        body.put("groups", groups);
        // The content type returned by getHeaders matches this JSON text.
        return body.toString();
    }

    public String getPayload() {
        return payload;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /** The update server's address, from the system property "offline.update.url". */
    public String getUrl() {
        // When the property is unset, a built-in default address is returned instead.
        return System.getProperty("offline.update.url", "https://api.service.example/getUrlMap");
    }
}
