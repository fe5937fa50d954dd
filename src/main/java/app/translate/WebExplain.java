/*
 * Pairs an optional key string under tag 1 with a list of meanings under tag 2, and is nested as
 * repeated entries inside OppoTranslateResult. Its Adapter keeps the last key read, appends one
 * meaning per tag 2 and keeps other tags as unknown fields. encode() writes the key only when it
 * is non-null, then each meaning, then the unknown bytes, and encodedSize() sums the same parts.
 * Values are immutable and are changed through newBuilder() and build().
 */
package app.translate;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import java.io.IOException;
import java.util.List;

public final class WebExplain
        extends Message<WebExplain, WebExplain.Builder> {

    private static final long serialVersionUID = 0L;

    /**
     * Not applied by the constructor or decode(); a missing key stays null.
     */
    public static final String DEFAULT_KEY = "";

    public static final ProtoAdapter<WebExplain> ADAPTER = new Adapter();

    public final String key;

    public final List<String> means;

    public WebExplain(String key, List<String> means) {
        this(key, means, okio.ByteString.EMPTY);
    }

    public WebExplain(String key, List<String> means, okio.ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.key = key;
        // key may be null and is stored as given; means is copied into an immutable list.
        this.means = Internal.immutableCopyOf("means", means);
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.key = key;
        builder.means = Internal.copyOf("means", means);
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof WebExplain)) return false;
        WebExplain o = (WebExplain) other;
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(key, o.key)
                && means.equals(o.means);
    }

    @Override
    public int hashCode() {
        // Cached in the inherited field; a null key contributes 0 before multiplying by 37.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (key != null ? key.hashCode() : 0);
            result = result * 37 + means.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (key != null) builder.append(", key=").append(key);
        if (!means.isEmpty()) builder.append(", means=").append(means);
        // The label written here is "OppoWebExplain{", so key "hi" with means [a, b] prints
        // "OppoWebExplain{key=hi, means=[a, b]}", and an empty value prints "OppoWebExplain{}".
        return builder.replace(0, 2, "OppoWebExplain{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<WebExplain, Builder> {
        public String key;
        public List<String> means;

        public Builder() {
            // Starts with an empty mutable list so decode() can append meanings; there is no
            // setter for the list, so callers add to it directly.
            means = Internal.newMutableList();
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        @Override
        public WebExplain build() {
            return new WebExplain(key, means, super.buildUnknownFields());
        }
    }

    public static final class Adapter extends ProtoAdapter<WebExplain> {
        public Adapter() {
            super(com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, WebExplain.class);
        }

        @Override
        public int encodedSize(WebExplain value) {
            return (value.key != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.key) : 0)
                    + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.means)
                    + value.unknownFields().size();
        }

        @Override
        public WebExplain decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.setKey(ProtoAdapter.STRING.decode(reader)); break;
                    // Each tag 2 appends one meaning in arrival order, so the list keeps the order
                    // the meanings had on the wire.
                    case 2: builder.means.add(ProtoAdapter.STRING.decode(reader)); break;
                    default: {
                        com.squareup.wire.FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public void encode(ProtoWriter writer, WebExplain value) throws IOException {
            // A null key is left out, while an empty string key is still written.
            if (value.key != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.key);
            ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.means);
            writer.writeBytes(value.unknownFields());
        }
    }
}
