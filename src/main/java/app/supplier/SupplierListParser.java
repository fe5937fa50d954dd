/*
 * Builds the enabled supplier list, the default supplier and the allowed signature list from an
 * XML config, choosing between a copy served by a system content provider and one bundled in the
 * app's assets. initialize compares the asset's version with the provider's, then runs parseXml on
 * the newer source, falling back to the asset when the provider copy yields no enabled supplier.
 * parseXml fills the shared fields and hands credentials from a matching authcode entry to the
 * AuthCallback, so setAuthListener has to be called before initialize for those to arrive.
 */
package app.supplier;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.coloros.translate.engine.common.utils.IOCloseUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import translate.util.LogUtils;
import translate.util.SignatureUtils;
import translate.util.StringListSupplier;

/**
 * @Description 可用引擎提供方列表，即可用引擎列表，解析器
 */
public class SupplierListParser extends StringListSupplier {

    public static volatile SupplierListParser sInstance;

    /**
     * The outer null check skips the lock once the instance exists; the inner one, together with
     * volatile, stops two threads that both saw null from each creating and publishing its own
     * instance.
     */
    public static SupplierListParser getInstance() {
        if (sInstance == null) {
            synchronized (SupplierListParser.class) {
                if (sInstance == null) {
                    sInstance = new SupplierListParser();
                }
            }
        }
        return sInstance;
    }

    /**
     * Set only by an item that is both enabled and marked default; it stays null if there is none,
     * and the last such item wins when there are several.
     */
    public String defaultSupplier;
    /**
     * Appended to by parseXml and never cleared here, so entries accumulate across parses;
     * initialize checks its size to see whether the provider copy produced anything.
     */
    public ArrayList<String> enabledSuppliers = new ArrayList<>();
    public AuthCallback authListener;

    /**
     * xml数据中的签名列表
     */
    public List<String> signatures = new ArrayList<>();

    /**
     * Hands out the same list that parseXml appends to, so callers see later additions.
     */
    @Override
    public List<String> getStrings() {
        return signatures;
    }

    /**
     * 获取默认引擎
     */
    public String getDefaultSupplier() {
        return defaultSupplier;
    }

    /**
     * 解析器预处理
     */
    public void initialize(Context context) {
        //获取签名
        String signature = SignatureUtils.getSignatureHash(context, context.getPackageName(), "SHA256");
        // Read before the provider query so the two versions can be compared; it is 0 when the
        // asset has no readable version.
        int localVersion = getLocalVersion(context);
        String[] projection = new String[]{"version", "xml"};
        String remoteXml = null;
        // Stays 0, with remoteXml still null, if the query fails or finds no row, which makes the
        // asset win below.
        int remoteVersion = 0;
        Cursor cursor = null;
        try {
            // Asks for rows whose filtername column equals this config's filter name; only the
            // first row is used.
            cursor = context.getContentResolver().query(
                    Uri.parse("content://" + "com.nearme.romupdate.provider.db"
                            + "/" + "update_list"),
                    projection, "filtername" + "=\""
                            + "apps_translate_service_supplier" + "\"",
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Column indexes follow the projection order: index 0 is version and index 1 is
                // xml.
                remoteXml = cursor.getString(1);
                remoteVersion = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtils.logError("SupplierListParser", "initialize() ContentResolver " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils.logDebug("SupplierListParser", "initialize remoteVersion = " + remoteVersion + ", localVersion = " + localVersion);
        try {
            // The asset text is read even when the provider copy is chosen, because it is the
            // fallback.
            String xml = readLocalXml(context);
            // 远端版本较新时优先使用远端配置，解析不到可用引擎（含解析出错）再回退本地配置
            if (!TextUtils.isEmpty(remoteXml)
                    && localVersion < remoteVersion) {
                try {
                    parseXml(remoteXml, signature);
                } catch (XmlPullParserException e) {
                    LogUtils.logError("SupplierListParser", "initialize() remoteXml XmlPullParserException " + e.getMessage());
                }
                // Signatures or credentials already taken from the provider copy are kept when the
                // asset is parsed on top of them.
                if (enabledSuppliers.size() < 1) {
                    parseXml(xml, signature);
                }
            } else {
                parseXml(xml, signature);
            }
        } catch (XmlPullParserException e) {
            LogUtils.logError("SupplierListParser", "initialize() readLocalXml XmlPullParserException " + e.getMessage());
        } catch (IOException e) {
            LogUtils.logError("SupplierListParser", "initialize() readLocalXml IOException " + e.getMessage());
        }
    }

    /**
     * Scans the bundled asset for the first version element and returns its integer text; a
     * missing element, non-numeric text or any read or parse error yields 0.
     */
    public final int getLocalVersion(Context context) {
        int localVersion = 0;
        InputStream inputStream = null;
        AssetManager assets = context.getAssets();
        try {
            inputStream = assets.open("apps_translate_service_supplier.xml");
            if (inputStream != null) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(inputStream, "UTF-8");
                // Moves to the root start tag so the loop begins on an element.
                parser.nextTag();
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String name = parser.getName();
                            if ("version".equals(name)) {
                                String readLocalVersion = parser.nextText();
                                localVersion = Integer.parseInt(readLocalVersion);
                                LogUtils.logDebug("SupplierListParser", "getLocalVersion: localVersion = " + localVersion);
                                // Returns at the first match, so later version elements are
                                // ignored.
                                return localVersion;
                            }
                            break;
                        default:
                            break;
                    }
                    eventType = parser.next();
                }
            } else {
                LogUtils.logWarn("SupplierListParser", "getLocalVersion() InputStream is null");
            }
        } catch (NumberFormatException e) {
            LogUtils.logError("SupplierListParser", "getLocalVersion() NumberFormatException " + e.getMessage());
        } catch (XmlPullParserException e) {
            LogUtils.logError("SupplierListParser", "getLocalVersion() XmlPullParserException " + e.getMessage());
        } catch (IOException e) {
            LogUtils.logError("SupplierListParser", "getLocalVersion() IOException " + e.getMessage());
        } catch (Exception e) {
            LogUtils.logError("SupplierListParser", "getLocalVersion() Exception " + e.getMessage());
        } finally {
            IOCloseUtil.Companion.closeInputStream(inputStream,"getLocalVersion");
        }
        return localVersion;
    }

    /**
     * 解析函数
     *
     * @param xml             待解析数据源xml
     * @param targetSignature 本次请求的签名字符串
     * @throws XmlPullParserException XML解析异常
     * @throws IOException            IO异常
     */
    public void parseXml(String xml, String targetSignature) throws XmlPullParserException, IOException {
        String tagValue;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        if (parser == null) {
            LogUtils.logWarn("SupplierListParser", "parserXml parser is null");
            return;
        }
        if (!TextUtils.isEmpty(xml)) {
            parser.setInput(new StringReader(xml));
        }
        parser.nextTag();
        int eventType;
        eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    LogUtils.logDebug("SupplierListParser", "parserXml tagName:" + tagName);
                    switch (tagName) {
                        case "item":
                            // parseBoolean is true only for the text true in any letter case; a
                            // missing attribute counts as false, so an item without enable set to
                            // true is dropped even when marked default.
                            boolean isDefault = Boolean.parseBoolean(parser.getAttributeValue(null, "default"));
                            boolean enableResult = Boolean.parseBoolean(parser.getAttributeValue(null, "enable"));
                            String supplier = parser.getAttributeValue(null, "supplier");
                            if (enableResult) {
                                if (isDefault) {
                                    defaultSupplier = supplier;
                                }
                                enabledSuppliers.add(supplier);
                            }
                            break;
                        case "signature":
                            // nextText consumes up to the element's end tag, so the next() at the
                            // bottom of the loop moves past this element.
                            tagValue = parser.nextText();
                            if (!TextUtils.isEmpty(tagValue)) {
                                signatures.add(tagValue);
                            }
                            break;
                        case "authcode":
                            String sha256 = parser.getAttributeValue(null, "sha256");
                            // The callback runs only when this entry's hash matches and a listener
                            // is set; it fires synchronously during parsing, once for each
                            // matching entry.
                            if (!TextUtils.equals(targetSignature, sha256) || authListener == null) {
                                break;
                            }
                            String key = parser.getAttributeValue(null, "key");
                            String token = parser.getAttributeValue(null, "token");
                            String code = parser.getAttributeValue(null, "code");
                            authListener.onAuthCredentials(key, token, code);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
    }

    /**
     * Loads the whole asset as UTF-8 text; returns null on any IOException or when the read
     * returns no bytes.
     */
    public final String readLocalXml(Context context) {
        String xml;
        InputStream inputStream = null;
        AssetManager assets = context.getAssets();
        try {
            inputStream = assets.open("apps_translate_service_supplier.xml");
            if (inputStream == null) {
                LogUtils.logError("SupplierListParser", "readLocalXml() inputStream is null");
                return null;
            }
            // The buffer is sized from available() and filled by a single read call.
            int available = inputStream.available();
            byte[] bytes = new byte[available];
            int readBytes = inputStream.read(bytes);
            xml = readBytes > 0 ? new String(bytes, StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            LogUtils.logError("SupplierListParser", "readLocalXml():" + e.getMessage());
            return null;
        } finally {
            IOCloseUtil.Companion.closeInputStream(inputStream,"readLocalXml");
        }
        return xml;
    }

    /**
     * 设置认证信息监听器
     */
    public void setAuthListener(AuthCallback listener) {
        this.authListener = listener;
    }
}
