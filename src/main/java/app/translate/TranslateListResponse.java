/*
 * Bundles other messages into one response: its Adapter hands the request part to
 * TranslateListRequest.ADAPTER, each result to OppoTranslateResult.ADAPTER and the status to
 * ResultStatus.ADAPTER, so one decode() call walks the whole nested tree. Because
 * TranslateListRequest's build() requires langTo, decoding a response whose nested request lacks
 * it throws for the whole response. Unrecognized tags are kept as unknown fields and written back
 * last. The request and status may both be null, and encodedSize() mirrors encode() in leaving
 * them out.
 */
package app.translate;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import java.io.IOException;
import java.util.List;

/**
 * Response with an optional nested TranslateListRequest under tag 1, repeated OppoTranslateResult
 * entries under tag 2 and an optional ResultStatus under tag 3.
 */
public final class TranslateListResponse
        extends Message<TranslateListResponse, TranslateListResponse.Builder> {

    private static final long serialVersionUID = 0L;

    public static final ProtoAdapter<TranslateListResponse> ADAPTER = new Adapter();

    public final TranslateListRequest translateListRequest;

    public final List<OppoTranslateResult> translateResult;

    public final ResultStatus resultStatus;

    public TranslateListResponse(TranslateListRequest translateListRequest, List<OppoTranslateResult> translateResult, ResultStatus resultStatus) {
        this(translateListRequest, translateResult, resultStatus, okio.ByteString.EMPTY);
    }

    /**
     * The nested messages are stored by reference because their fields are final and their lists
     * immutable, while the result list is copied into an immutable one.
     */
    public TranslateListResponse(TranslateListRequest translateListRequest, List<OppoTranslateResult> translateResult, ResultStatus resultStatus, okio.ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.translateListRequest = translateListRequest;
        this.translateResult = Internal.immutableCopyOf("translateResult", translateResult);
        this.resultStatus = resultStatus;
    }

    @Override
    public Builder newBuilder() {
        // The nested messages can be shared with the new Builder because they cannot change; only
        // the list needs a mutable copy.
        Builder builder = new Builder();
        builder.translateListRequest = translateListRequest;
        builder.translateResult = Internal.copyOf("translateResult", translateResult);
        builder.resultStatus = resultStatus;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof TranslateListResponse)) {
            return false;
        }
        TranslateListResponse o = (TranslateListResponse) other;
        // Nested messages are compared through their own equals, so two responses match only when
        // the requests, every result in order, the statuses and the unknown bytes all match.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(translateListRequest, o.translateListRequest)
                && translateResult.equals(o.translateResult)
                && Internal.equals(resultStatus, o.resultStatus);
    }

    @Override
    public int hashCode() {
        // Folds in the nested messages' own cached hashes with multiplier 37, and a null part adds
        // 0.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (translateListRequest != null ? translateListRequest.hashCode() : 0);
            result = result * 37 + translateResult.hashCode();
            result = result * 37 + (resultStatus != null ? resultStatus.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (translateListRequest != null) builder.append(", translateListRequest=").append(translateListRequest);
        if (!translateResult.isEmpty()) builder.append(", translateResult=").append(translateResult);
        if (resultStatus != null) builder.append(", resultStatus=").append(resultStatus);
        // Nested messages print through their own toString; for example, a response with only a
        // status of code 5 prints "TranslateListResponse{resultStatus=ResultStatus{code=5}}".
        return builder.replace(0, 2, "TranslateListResponse{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<TranslateListResponse, Builder> {
        public TranslateListRequest translateListRequest;
        public ResultStatus resultStatus;
        public List<OppoTranslateResult> translateResult;

        /**
         * Only the list is created here; the two optional parts start null, and build() accepts
         * them as null.
         */
        public Builder() {
            translateResult = Internal.newMutableList();
        }

        public Builder setResultStatus(ResultStatus resultStatus) {
            this.resultStatus = resultStatus;
            return this;
        }

        public Builder setTranslateListRequest(TranslateListRequest translateListRequest) {
            this.translateListRequest = translateListRequest;
            return this;
        }

        @Override
        public TranslateListResponse build() {
            return new TranslateListResponse(translateListRequest, translateResult, resultStatus, super.buildUnknownFields());
        }
    }

    public static final class Adapter extends ProtoAdapter<TranslateListResponse> {
        public Adapter() {
            super(com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, TranslateListResponse.class);
        }

        @Override
        public int encodedSize(TranslateListResponse value) {
            return (value.translateListRequest != null ? TranslateListRequest.ADAPTER.encodedSizeWithTag(1, value.translateListRequest) : 0)
                    + OppoTranslateResult.ADAPTER.asRepeated().encodedSizeWithTag(2, value.translateResult)
                    + (value.resultStatus != null ? ResultStatus.ADAPTER.encodedSizeWithTag(3, value.resultStatus) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public TranslateListResponse decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Each nested message is read by its own adapter, which consumes the length-prefixed
            // bytes for that field before control returns to this loop.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    // A repeated tag 1 or 3 replaces the earlier nested message rather than
                    // merging fields into it, while each tag 2 appends one more result.
                    case 1:
                        builder.setTranslateListRequest(TranslateListRequest.ADAPTER.decode(reader));
                        break;
                    case 2:
                        builder.translateResult.add(OppoTranslateResult.ADAPTER.decode(reader));
                        break;
                    case 3:
                        builder.setResultStatus(ResultStatus.ADAPTER.decode(reader));
                        break;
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
        public void encode(ProtoWriter writer, TranslateListResponse value) throws IOException {
            if (value.translateListRequest != null) {
                TranslateListRequest.ADAPTER.encodeWithTag(writer, 1, value.translateListRequest);
            }
            // The list is always passed, and an empty list writes no bytes; each element is
            // written under tag 2 with its own length prefix.
            OppoTranslateResult.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.translateResult);
            if (value.resultStatus != null) {
                ResultStatus.ADAPTER.encodeWithTag(writer, 3, value.resultStatus);
            }
            writer.writeBytes(value.unknownFields());
        }
    }
}
