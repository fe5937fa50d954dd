/*
 * Pairs each status constant with a numeric code, 7000 for OK up to 7004, and a readable message,
 * both fixed at construction and read back through the two getters.
 */
package app.translate;

public enum ErrorCode {

    OK(7000, "OK"),
    BAD_REQ(7001, "Parameter Error"),
    NOT_FOUND(7002, "Not Found,No Data"),
    SERVER_ERROR(7003, "OPPO Server Error"),
    DEPEND_SERVER_ERROR(7004, "OPPO Depend Server Error");

    private int mErrorCode;
    private String mMessage;

    ErrorCode(int errorCode, String message) {
        this.mErrorCode = errorCode;
        this.mMessage = message;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
