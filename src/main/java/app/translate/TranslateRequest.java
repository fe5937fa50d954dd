/*
 * Immutable protobuf message carrying three strings under tags 1, 2 and 3: an optional langFrom
 * and the langTo and word that build() requires. The builder gathers field values and build()
 * throws when langTo or word is null. The adapter writes and reads the wire form, and decode fills
 * a fresh builder tag by tag and ends with build(), so a payload without tag 2 or tag 3 fails to
 * decode. Tags it does not know are kept as unknown fields, written back on encode and counted in
 * equals and hashCode.
 */
package app.translate;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import java.io.IOException;

public final class TranslateRequest extends Message<TranslateRequest, TranslateRequest.TranslateRequestBuilder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<TranslateRequest> ADAPTER = new TranslateRequestAdapter();

  public static final String DEFAULT_LANGFROM = "";

  public static final String DEFAULT_LANGTO = "";

  public static final String DEFAULT_WORD = "";

  /**
   * Not Required
   */
  public final String langFrom;

  public final String langTo;

  public final String word;

  /**
   * Builds a message with no unknown fields.
   */
  public TranslateRequest(String langFrom, String langTo, String word) {
    this(langFrom, langTo, word, okio.ByteString.EMPTY);
  }

  /**
   * Does no null check, unlike build(), so the required fields are enforced only for messages made
   * through the builder or the adapter.
   */
  public TranslateRequest(String langFrom, String langTo, String word, okio.ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.langFrom = langFrom;
    this.langTo = langTo;
    this.word = word;
  }

  @Override
  public TranslateRequestBuilder newBuilder() {
    // Copies every field and the unknown fields, so calling build() on an unchanged builder gives
    // a message equal to this one.
    TranslateRequestBuilder builder = new TranslateRequestBuilder();
    builder.langFrom = langFrom;
    builder.langTo = langTo;
    builder.word = word;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof TranslateRequest)) return false;
    TranslateRequest o = (TranslateRequest) other;
    // Only the optional langFrom goes through the null-tolerant Internal.equals.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(langFrom, o.langFrom)
        && langTo.equals(o.langTo)
        && word.equals(o.word);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed. Each
    // part is folded in as result * 37 + part, and a null langFrom adds 0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (langFrom != null ? langFrom.hashCode() : 0);
      result = result * 37 + langTo.hashCode();
      result = result * 37 + word.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (langFrom != null) builder.append(", langFrom=").append(langFrom);
    builder.append(", langTo=").append(langTo);
    builder.append(", word=").append(word);
    // Every part starts with ", ", and replace(0, 2, ...) swaps the first of these for the class
    // name. For example langTo "de" and word "x" give "TranslateRequest{langTo=de, word=x}".
    return builder.replace(0, 2, "TranslateRequest{").append('}').toString();
  }

  public static final class TranslateRequestBuilder extends Message.Builder<TranslateRequest, TranslateRequestBuilder> {
    public String langFrom;

    public String langTo;

    public String word;

    public TranslateRequestBuilder() {
    }

    public TranslateRequestBuilder setLangFrom(String langFrom) {
      this.langFrom = langFrom;
      return this;
    }

    public TranslateRequestBuilder setLangTo(String langTo) {
      this.langTo = langTo;
      return this;
    }

    public TranslateRequestBuilder setWord(String word) {
      this.word = word;
      return this;
    }

    @Override
    public TranslateRequest build() {
      if (langTo == null
          || word == null) {
        // Throws, naming whichever of langTo and word is null.
        throw Internal.missingRequiredFields(
            langTo, "langTo",
            word, "word");
      }
      return new TranslateRequest(langFrom, langTo, word, super.buildUnknownFields());
    }
  }

  public static final class TranslateRequestAdapter extends ProtoAdapter<TranslateRequest> {
    public TranslateRequestAdapter() {
      super(FieldEncoding.LENGTH_DELIMITED, TranslateRequest.class);
    }

    @Override
    public int encodedSize(TranslateRequest value) {
      // Must match encode byte for byte: langFrom counts only when present, the other two always
      // count, and the raw unknown bytes are added.
      return (value.langFrom != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.langFrom) : 0)
          + STRING.encodedSizeWithTag(2, value.langTo)
          + STRING.encodedSizeWithTag(3, value.word)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, TranslateRequest value)
        throws IOException {
      // Fields go out in tag order, followed by the unknown bytes kept from decoding.
      if (value.langFrom != null) STRING.encodeWithTag(writer, 1, value.langFrom);
      STRING.encodeWithTag(writer, 2, value.langTo);
      STRING.encodeWithTag(writer, 3, value.word);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public TranslateRequest decode(ProtoReader reader)
        throws IOException {
      TranslateRequestBuilder builder = new TranslateRequestBuilder();
      // The token from beginMessage must be handed back to endMessage. nextTag returns -1 at the
      // end of this message, and a tag that repeats overwrites the earlier value through its
      // setter.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
        case 1:
          builder.setLangFrom(ProtoAdapter.STRING.decode(reader));
          break;
        case 2:
          builder.setLangTo(ProtoAdapter.STRING.decode(reader));
          break;
        case 3:
          builder.setWord(ProtoAdapter.STRING.decode(reader));
          break;
        default: {
          // An unknown tag is read with the raw adapter for its wire encoding and stored, so
          // encode can write it back.
          FieldEncoding fieldEncoding = reader.peekFieldEncoding();
          Object value = fieldEncoding.rawProtoAdapter().decode(reader);
          builder.addUnknownField(tag, fieldEncoding, value);
        }
    }
  }
  reader.endMessage(token);
      // A missing langTo or word makes decode throw here.
      return builder.build();
    }

  }
};
