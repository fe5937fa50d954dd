package res;

import android.content.res.ColorStateList;
import android.content.res.Resources;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Inflates a color state list (a &lt;selector&gt; of &lt;item&gt;s) from its XML.
 */
public final class ColorStateListInflater {

    private ColorStateListInflater() {
    }

    public static ColorStateList inflate(Resources resources, XmlPullParser parser, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        return ColorStateList.createFromXml(resources, parser, theme);
    }
}
