/*
 * Holds one translation outcome as three lists: plain translations, explanations and WebExplain
 * entries, which the nested Adapter encodes under tags 1, 2 and 3. Instances are immutable; to
 * change one, call newBuilder(), edit the Builder's mutable lists and call build(), which copies
 * them again. decode() reads tags in any order and appends each occurrence to the matching list.
 * Tags it does not know are kept as unknown fields so that encode() writes them back unchanged.
 * encodedSize() and encode() cover the same fields, so the length prefix the enclosing message
 * writes matches the bytes that follow.
 */
package app.translate;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import java.io.IOException;
import java.util.List;

public final class OppoTranslateResult
        extends Message<OppoTranslateResult, OppoTranslateResult.Builder> {

    private static final long serialVersionUID = 0L;

    /**
     * Shared adapter handed to the Message superclass for serialization; TranslateListResponse
     * uses it to encode and decode its nested results.
     */
    public static final ProtoAdapter<OppoTranslateResult> ADAPTER = new Adapter();

    public final List<String> translations;

    public final List<String> explains;

    public final List<WebExplain> webExplains;

    public OppoTranslateResult(List<String> translations, List<String> explains, List<WebExplain> webExplains) {
        this(translations, explains, webExplains, okio.ByteString.EMPTY);
    }

    /**
     * The lists are copied into immutable lists, so later changes to the caller's lists or to a
     * Builder do not show through; unknownFields holds the raw bytes of tags decode() did not
     * recognize.
     */
    public OppoTranslateResult(List<String> translations, List<String> explains, List<WebExplain> webExplains, okio.ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.translations = Internal.immutableCopyOf("translations", translations);
        this.explains = Internal.immutableCopyOf("explains", explains);
        this.webExplains = Internal.immutableCopyOf("webExplains", webExplains);
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.translations = Internal.copyOf("translations", translations);
        builder.explains = Internal.copyOf("explains", explains);
        builder.webExplains = Internal.copyOf("webExplains", webExplains);
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof OppoTranslateResult)) return false;
        OppoTranslateResult o = (OppoTranslateResult) other;
        return unknownFields().equals(o.unknownFields())
                && translations.equals(o.translations)
                && explains.equals(o.explains)
                && webExplains.equals(o.webExplains);
    }

    @Override
    public int hashCode() {
        // hashCode is the cached value inherited from Message, where 0 means not yet computed; if
        // the combined value happens to be 0 it is simply recomputed on each call. Fields are
        // folded in with multiplier 37 in the same order equals compares them.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + translations.hashCode();
            result = result * 37 + explains.hashCode();
            result = result * 37 + webExplains.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (!translations.isEmpty()) builder.append(", translations=").append(translations);
        if (!explains.isEmpty()) builder.append(", explains=").append(explains);
        // With translations [a] and the other lists empty, the builder holds ", translations=[a]"
        // and the result is "OppoTranslateResult{translations=[a]}".
        if (!webExplains.isEmpty()) builder.append(", webExplains=").append(webExplains);
        // Every appended part starts with ", ", and the replace swaps the first separator for the
        // label. When all lists are empty the builder is empty, so the output is just the label
        // and "}".
        return builder.replace(0, 2, "OppoTranslateResult{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<OppoTranslateResult, Builder> {
        public List<String> translations;
        public List<String> explains;
        public List<WebExplain> webExplains;

        /**
         * Starts with empty mutable lists so decode() can add elements directly without null
         * checks.
         */
        public Builder() {
            translations = Internal.newMutableList();
            explains = Internal.newMutableList();
            webExplains = Internal.newMutableList();
        }

        @Override
        public OppoTranslateResult build() {
            return new OppoTranslateResult(translations, explains, webExplains, super.buildUnknownFields());
        }
    }

    public static final class Adapter extends ProtoAdapter<OppoTranslateResult> {
        public Adapter() {
            super(com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, OppoTranslateResult.class);
        }

        @Override
        public int encodedSize(OppoTranslateResult value) {
            return ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.translations)
                    + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.explains)
                    + WebExplain.ADAPTER.asRepeated().encodedSizeWithTag(3, value.webExplains)
                    + value.unknownFields().size();
        }

        @Override
        public OppoTranslateResult decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag() returns -1 once the bytes between beginMessage() and endMessage() are used
            // up. A tag seen several times adds one element each time; for example, tags 1, 1, 2
            // give two translations and one explanation.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.translations.add(ProtoAdapter.STRING.decode(reader)); break;
                    case 2: builder.explains.add(ProtoAdapter.STRING.decode(reader)); break;
                    case 3: builder.webExplains.add(WebExplain.ADAPTER.decode(reader)); break;
                    // Unrecognized tags are read with the raw adapter for their wire type and
                    // stored, so fields this class does not define survive a decode and re-encode.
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
        public void encode(ProtoWriter writer, OppoTranslateResult value) throws IOException {
            // Repeated fields are written element by element under their tag, and an empty list
            // writes nothing. Unknown fields come last, after the known ones.
            ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.translations);
            ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.explains);
            WebExplain.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.webExplains);
            writer.writeBytes(value.unknownFields());
        }
    }
}
