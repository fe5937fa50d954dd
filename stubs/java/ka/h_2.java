// Stand-in for the obfuscated Okio ByteString (ka.h_2): a real okio.ByteString, so it goes wherever one is expected.
package ka;

import okio.ByteString;

public class h_2 extends ByteString {
    public static final h_2 EMPTY = new h_2(new byte[0]);

    public h_2(byte[] data) {
        super(data);
    }
}
