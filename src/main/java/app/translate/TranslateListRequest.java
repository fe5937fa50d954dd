/*
 * Describes a request with an optional source language under tag 1, a required target language
 * under tag 2 and a list of words under tag 3. The Builder's build() throws when the target
 * language is null, so every instance made by build() or by the Adapter's decode() has one.
 * Decoding bytes that lack tag 2 therefore fails instead of returning a partial request. encode()
 * always writes tag 2 and skips tag 1 when it is null, matching encodedSize(). Any other tags are
 * kept as unknown fields and written back after the known ones.
 */
package app.translate;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;
import java.io.IOException;
import java.util.List;

public final class TranslateListRequest
        extends Message<TranslateListRequest, TranslateListRequest.Builder> {

    private static final long serialVersionUID = 0L;

    /**
     * These defaults are not applied by the constructor or decode(); an absent langFrom stays
     * null.
     */
    public static final String DEFAULT_LANGFROM = "";

    public static final String DEFAULT_LANGTO = "";

    public static final ProtoAdapter<TranslateListRequest> ADAPTER = new Adapter();

    public final String langFrom;

    public final String langTo;

    public final List<String> word;

    public TranslateListRequest(String langFrom, String langTo, List<String> word) {
        this(langFrom, langTo, word, okio.ByteString.EMPTY);
    }

    public TranslateListRequest(String langFrom, String langTo, List<String> word, okio.ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.langFrom = langFrom;
        this.langTo = langTo;
        // Only the word list is copied; the two strings are immutable and stored as given.
        this.word = Internal.immutableCopyOf("word", word);
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.langFrom = langFrom;
        builder.langTo = langTo;
        builder.word = Internal.copyOf("word", word);
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof TranslateListRequest)) return false;
        TranslateListRequest o = (TranslateListRequest) other;
        // langFrom may be null, so it goes through Internal.equals, while langTo is compared with
        // its own equals, relying on it being set, as build() requires.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(langFrom, o.langFrom)
                && langTo.equals(o.langTo)
                && word.equals(o.word);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (langFrom != null ? langFrom.hashCode() : 0);
            // langTo is hashed without a null check, for the same reason equals calls it directly.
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
        // langTo is appended unconditionally, as "langTo=null" when null, so the builder is never
        // empty and the replace below always finds a leading ", " to swap for the label.
        builder.append(", langTo=").append(langTo);
        if (!word.isEmpty()) builder.append(", word=").append(word);
        return builder.replace(0, 2, "TranslateListRequest{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<TranslateListRequest, Builder> {
        public String langFrom;
        public String langTo;
        public List<String> word;

        public Builder() {
            // Only the list is created here; langFrom and langTo start null, so calling build()
            // before setLangTo() throws.
            word = Internal.newMutableList();
        }

        public Builder setLangFrom(String langFrom) {
            this.langFrom = langFrom;
            return this;
        }

        public Builder setLangTo(String langTo) {
            this.langTo = langTo;
            return this;
        }

        public Builder setWord(List<String> word) {
            // Rejects a list containing null elements before storing it; the list is kept by
            // reference until build() copies it.
            Internal.checkElementsNotNull(word);
            this.word = word;
            return this;
        }

        @Override
        public TranslateListRequest build() {
            // langTo is a required field
            if (langTo == null) {
                // missingRequiredFields builds an exception naming the missing field, which is
                // thrown here so no request without langTo is ever constructed through the
                // builder.
                throw Internal.missingRequiredFields(langTo, "langTo");
            }
            return new TranslateListRequest(langFrom, langTo, word, super.buildUnknownFields());
        }
    }

    public static final class Adapter extends ProtoAdapter<TranslateListRequest> {
        public Adapter() {
            super(com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, TranslateListRequest.class);
        }

        @Override
        public int encodedSize(TranslateListRequest value) {
            return (value.langFrom != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.langFrom) : 0)
                    + ProtoAdapter.STRING.encodedSizeWithTag(2, value.langTo)
                    + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(3, value.word)
                    + value.unknownFields().size();
        }

        @Override
        public TranslateListRequest decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.setLangFrom(ProtoAdapter.STRING.decode(reader)); break;
                    case 2: builder.setLangTo(ProtoAdapter.STRING.decode(reader)); break;
                    // Each tag 3 adds one word; tags 1 and 2 go through setters that overwrite, so
                    // the last value of each wins.
                    case 3: builder.word.add(ProtoAdapter.STRING.decode(reader)); break;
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
        public void encode(ProtoWriter writer, TranslateListRequest value) throws IOException {
            if (value.langFrom != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.langFrom);
            // Written without a null check because build() guarantees langTo is present; an empty
            // string is still encoded as tag 2 with length 0.
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.langTo);
            ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.word);
            writer.writeBytes(value.unknownFields());
        }
    }
}
