/*
 * Adapts a Writer to Android's debug log under a fixed tag, buffering characters until a newline
 * and logging each finished line as one entry.
 */
package app.util;

import android.util.Log;

import java.io.Writer;

@Deprecated
public class LogWriter extends Writer {
    public StringBuilder buffer = new StringBuilder(128);
    public final String tag;

    public LogWriter(String tag) {
        this.tag = tag;
    }

    public final void flushBuffer() {
        // An empty buffer logs nothing, so blank lines and repeated flushes add no entries, and
        // the builder is cleared in place for reuse.
        if (this.buffer.length() > 0) {
            Log.d(this.tag, this.buffer.toString());
            StringBuilder stringBuilder = this.buffer;
            stringBuilder.delete(0, stringBuilder.length());
        }
    }

    @Override
    public void close() {
        flushBuffer();
    }

    @Override
    public void flush() {
        flushBuffer();
    }

    // Each completed line is logged; a partial line stays buffered.
    @Override
    public void write(char[] cbuf, int off, int len) {
        for (int i = 0; i < len; i++) {
            char c = cbuf[off + i];
            // The newline itself is never buffered, while a carriage return stays in the text.
            if (c == '\n') {
                flushBuffer();
            } else {
                this.buffer.append(c);
            }
        }
    }
}
