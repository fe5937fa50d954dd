/*
 * Protobuf message that bundles a translation request (tag 1), a result message (tag 2) and a
 * status (tag 3), all of them optional. The builder passes the fields through without checks. The
 * adapter hands each present field to that type's own ADAPTER, so fields are nested inside one
 * length-delimited message. Decoding a nested request runs that request's build(), so a response
 * whose request lacks langTo or word cannot be decoded. Unknown tags are kept and written back on
 * encode, as in the request message.
 */
package app.translate;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import java.io.IOException;

public final class TranslateResponse extends Message<TranslateResponse, TranslateResponse.TranslateResponseBuilder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<TranslateResponse> ADAPTER = new TranslateResponseAdapter();

  /**
   * Not Required
   */
  public final TranslateRequest translateRequest;

  /**
   * Not Required
   */
  public final OppoTranslateResult translateResult;

  /**
   * Not Required
   */
  public final ResultStatus resultStatus;

  /**
   * Builds a response with no unknown fields.
   */
  public TranslateResponse(TranslateRequest translateRequest, OppoTranslateResult translateResult, ResultStatus resultStatus) {
    this(translateRequest, translateResult, resultStatus, okio.ByteString.EMPTY);
  }

  /**
   * Any of the three fields may be null, and every method below tests for null before using a
   * field.
   */
  public TranslateResponse(TranslateRequest translateRequest, OppoTranslateResult translateResult, ResultStatus resultStatus, okio.ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.translateRequest = translateRequest;
    this.translateResult = translateResult;
    this.resultStatus = resultStatus;
  }

  @Override
  public TranslateResponseBuilder newBuilder() {
    // Copies the field references and the unknown fields, so an unchanged builder rebuilds an
    // equal response.
    TranslateResponseBuilder builder = new TranslateResponseBuilder();
    builder.translateRequest = translateRequest;
    builder.translateResult = translateResult;
    builder.resultStatus = resultStatus;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof TranslateResponse)) return false;
    TranslateResponse o = (TranslateResponse) other;
    // Null fields compare equal only to null, because each field goes through Internal.equals.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(translateRequest, o.translateRequest)
        && Internal.equals(translateResult, o.translateResult)
        && Internal.equals(resultStatus, o.resultStatus);
  }

  @Override
  public int hashCode() {
    // Caches the hash in the inherited field, where 0 means not yet computed. A null field adds 0
    // before the multiply by 37.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (translateRequest != null ? translateRequest.hashCode() : 0);
      result = result * 37 + (translateResult != null ? translateResult.hashCode() : 0);
      result = result * 37 + (resultStatus != null ? resultStatus.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (translateRequest != null) builder.append(", translateRequest=").append(translateRequest);
    if (translateResult != null) builder.append(", translateResult=").append(translateResult);
    if (resultStatus != null) builder.append(", resultStatus=").append(resultStatus);
    // Only non-null fields are printed, each with a leading ", " that replace(0, 2, ...) swaps for
    // the class name. When every field is null the builder is empty, replace trims its end to the
    // length, and the result is "TranslateResponse{}".
    return builder.replace(0, 2, "TranslateResponse{").append('}').toString();
  }

  public static final class TranslateResponseBuilder extends Message.Builder<TranslateResponse, TranslateResponseBuilder> {
    public TranslateRequest translateRequest;

    public OppoTranslateResult translateResult;

    public ResultStatus resultStatus;

    public TranslateResponseBuilder() {
    }

    public TranslateResponseBuilder setTranslateRequest(TranslateRequest translateRequest) {
      this.translateRequest = translateRequest;
      return this;
    }

    public TranslateResponseBuilder setTranslateResult(OppoTranslateResult translateResult) {
      this.translateResult = translateResult;
      return this;
    }

    public TranslateResponseBuilder setResultStatus(ResultStatus resultStatus) {
      this.resultStatus = resultStatus;
      return this;
    }

    @Override
    public TranslateResponse build() {
      // No required fields, so this never throws for missing values.
      return new TranslateResponse(translateRequest, translateResult, resultStatus, super.buildUnknownFields());
    }
  }

  public static final class TranslateResponseAdapter extends ProtoAdapter<TranslateResponse> {
    public TranslateResponseAdapter() {
      super(FieldEncoding.LENGTH_DELIMITED, TranslateResponse.class);
    }

    @Override
    public int encodedSize(TranslateResponse value) {
      // For each present field, encodedSizeWithTag counts the tag, the length prefix and the
      // nested bytes. The sum must match what encode writes.
      return (value.translateRequest != null ? TranslateRequest.ADAPTER.encodedSizeWithTag(1, value.translateRequest) : 0)
          + (value.translateResult != null ? OppoTranslateResult.ADAPTER.encodedSizeWithTag(2, value.translateResult) : 0)
          + (value.resultStatus != null ? ResultStatus.ADAPTER.encodedSizeWithTag(3, value.resultStatus) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, TranslateResponse value)
        throws IOException {
      // Absent fields are left out entirely, and the unknown bytes come last.
      if (value.translateRequest != null) TranslateRequest.ADAPTER.encodeWithTag(writer, 1, value.translateRequest);
      if (value.translateResult != null) OppoTranslateResult.ADAPTER.encodeWithTag(writer, 2, value.translateResult);
      if (value.resultStatus != null) ResultStatus.ADAPTER.encodeWithTag(writer, 3, value.resultStatus);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public TranslateResponse decode(ProtoReader reader)
        throws IOException {
      TranslateResponseBuilder builder = new TranslateResponseBuilder();
      // The loop runs until nextTag returns -1 at this message's end, and endMessage needs the
      // token from beginMessage.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
        case 1:
          // The nested decode calls the request's build(), so a request without langTo or word
          // makes this whole decode throw. A repeated tag replaces the earlier value instead of
          // merging with it.
          builder.setTranslateRequest(TranslateRequest.ADAPTER.decode(reader));
          break;
        case 2:
          builder.setTranslateResult(OppoTranslateResult.ADAPTER.decode(reader));
          break;
        case 3:
          builder.setResultStatus(ResultStatus.ADAPTER.decode(reader));
          break;
        default: {
          // An unrecognised tag is decoded with the raw adapter for its wire encoding and kept for
          // re-encoding.
          FieldEncoding fieldEncoding = reader.peekFieldEncoding();
          Object value = fieldEncoding.rawProtoAdapter().decode(reader);
          builder.addUnknownField(tag, fieldEncoding, value);
        }
    }
  }
  reader.endMessage(token);
      // Any combination of present fields is accepted here.
      return builder.build();
    }

  }
};
