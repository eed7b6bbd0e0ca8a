/* Stand-in for the Go library's pinned-request reply (package mobile): status and body. */
package mobile;

public final class PinnedResponse {
    private final long status;
    private final String body;

    PinnedResponse(long status, String body) {
        this.status = status;
        this.body = body;
    }

    public long getStatus() {
        return status;
    }

    public String bodyString() {
        return body;
    }
}
