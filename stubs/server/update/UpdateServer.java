// Stand-in for the offline-model update and download servers, on 127.0.0.1: answers the update
// query of the group "apps_translate_group" with the packages it is given (name, version and the
// address of its archive here), and serves each archive: a zip holding the model of both of the
// package's directions ("zhen" gives zhen/model.conf and enzh/model.conf).
package update;

import loopback.LoopbackServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class UpdateServer extends LoopbackServer {
    private static final String GROUP = "apps_translate_group";

    private final Map<String, Integer> mModels;
    private String mBase;

    /** Package code to the version offered. */
    public UpdateServer(Map<String, Integer> models) {
        mModels = models;
    }

    /** Starts listening; answers the update query's address for the client's setting. */
    @Override
    public String start() throws IOException {
        mBase = super.start();
        return mBase + "/getUrlMap";
    }

    @Override
    protected MockResponse answer(RecordedRequest request) {
        String path = request.getPath();
        if ("POST".equals(request.getMethod()) && "/getUrlMap".equals(path)) {
            JSONArray groups = JSON.parseObject(request.getBody().readUtf8()).getJSONArray("groups");
            JSONArray data = new JSONArray();
            if (groups != null && groups.contains(GROUP)) {
                mModels.forEach((code, version) -> {
                    JSONObject item = new JSONObject();
                    item.put("packageName", code);
                    item.put("version", version);
                    item.put("url", mBase + "/models/" + code + "-" + version + ".zip");
                    data.add(item);
                });
            }
            JSONObject body = new JSONObject();
            body.put("code", 0);
            body.put("data", data);
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
        }
        if ("GET".equals(request.getMethod()) && path.startsWith("/models/") && path.endsWith(".zip")) {
            String[] name = path.substring(8, path.length() - 4).split("-");
            if (name.length == 2 && name[0].length() == 4 && name[1].equals(String.valueOf(mModels.get(name[0])))) {
                return new MockResponse().setBody(new Buffer().write(archive(name[0], name[1])));
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    private static byte[] archive(String code, String version) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String reverse = code.substring(2) + code.substring(0, 2);
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String pair : new String[]{code, reverse}) {
                zip.putNextEntry(new ZipEntry(pair + "/model.conf"));
                zip.write((pair + " " + version + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
