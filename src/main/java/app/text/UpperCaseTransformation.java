/*
 * Display-only transformation that shows a view's text in upper case using the locale read once at
 * construction, leaving the underlying text unchanged.
 */
package app.text;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public class UpperCaseTransformation implements TransformationMethod {

    public Locale mLocale;

    public UpperCaseTransformation(Context context) {
        // 默认遵从当前系统的语言设置
        mLocale = context.getResources().getConfiguration().locale;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sequence, boolean focused, int direction, Rect rect) {

    }

    @Override
    public CharSequence getTransformation(CharSequence charSequence, View view) {
        // Null in gives null out; the result is a plain String, so any spans are dropped.
        return charSequence != null ? charSequence.toString().toUpperCase(mLocale) : null;
    }
}
