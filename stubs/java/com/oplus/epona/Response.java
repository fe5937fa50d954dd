// Stand-in for the Epona IPC SDK's response (outside code): failure(message) is a failed response.
package com.oplus.epona;

public class Response {
    private final boolean successful;
    private final String message;

    private Response(boolean successful, String message) {
        this.successful = successful;
        this.message = message;
    }

    /** A failed response carrying [message]. */
    public static Response failure(String message) {
        return new Response(false, message);
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getMessage() {
        return message;
    }
}
