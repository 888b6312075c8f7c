package activation;

/**
 * One request to the licence service. An empty authorization, content type or body is not sent.
 */
public final class HttpRequest {
    public final String url;
    public final String method;
    public final String authorization;
    public final String contentType;
    public final String body;

    public HttpRequest(String url, String method, String authorization, String contentType, String body) {
        this.url = url;
        this.method = method;
        this.authorization = authorization;
        this.contentType = contentType;
        this.body = body;
    }
}
