/*
 * Carries a status as an optional integer code under tag 1 and an optional message under tag 2,
 * each left null when absent. The nested Adapter reads and writes those two tags and keeps any
 * other tags as unknown fields. encodedSize() skips exactly the null fields that encode() skips,
 * so the two stay in step. Builder setters return the builder for chaining, and build() accepts
 * any combination of nulls.
 */
package app.translate;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import java.io.IOException;

public final class ResultStatus extends Message<ResultStatus, ResultStatus.Builder> {

    private static final long serialVersionUID = 0L;

    public static final ProtoAdapter<ResultStatus> ADAPTER = new Adapter();

    /**
     * Neither default is applied by the constructor or decode(); a field missing from the input
     * stays null rather than becoming 0 or the empty string.
     */
    public static final Integer DEFAULT_CODE = 0;

    public static final String DEFAULT_MESSAGE = "";

    public final Integer code;

    public final String message;

    public ResultStatus(Integer code, String message) {
        this(code, message, okio.ByteString.EMPTY);
    }

    public ResultStatus(Integer code, String message, okio.ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.code = code;
        this.message = message;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.code = code;
        builder.message = message;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ResultStatus)) return false;
        ResultStatus o = (ResultStatus) other;
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(code, o.code)
                && Internal.equals(message, o.message);

    }

    @Override
    public int hashCode() {
        // Cached in the inherited hashCode field; a null field contributes 0 before the next
        // multiply by 37.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (code != null ? code.hashCode() : 0);
            result = result * 37 + (message != null ? message.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (code != null) builder.append(", code=").append(code);
        if (message != null) builder.append(", message=").append(message);
        // With code 5 and no message the builder holds ", code=5"; replacing its first two
        // characters gives "ResultStatus{code=5}", and with both fields null the result is
        // "ResultStatus{}".
        return builder.replace(0, 2, "ResultStatus{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<ResultStatus, Builder> {
        public Integer code;
        public String message;

        @Override
        public ResultStatus build() {
            return new ResultStatus(code, message, super.buildUnknownFields());
        }

        public Builder setCode(Integer code) {
            this.code = code;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
    }

    public static final class Adapter extends ProtoAdapter<ResultStatus> {
        public Adapter() {
            super(com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, ResultStatus.class);
        }

        @Override
        public int encodedSize(ResultStatus value) {
            return (value.code != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.code) : 0)
                    + (value.message != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.message) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public ResultStatus decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // If tag 1 or 2 appears more than once, the setter overwrites, so the last value read
            // wins.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.setCode(ProtoAdapter.INT32.decode(reader)); break;
                    case 2: builder.setMessage(ProtoAdapter.STRING.decode(reader)); break;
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
        public void encode(ProtoWriter writer, ResultStatus value) throws IOException {
            // A null field is left out of the output entirely, so decoding these bytes gives null
            // back for it.
            if (value.code != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.code);
            if (value.message != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.message);
            writer.writeBytes(value.unknownFields());
        }
    }
}
