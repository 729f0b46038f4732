package unnamed;

/**
 * The websocket client's builder (OkHttp's OkHttpClient.Builder): k is the DNS hook, A the route
 * database (cleared when k changes), v the connect timeout and y the ping interval, both in ms.
 */
public final class xg {
    public ServiceHook k;
    public RouteDatabase A;
    public int v = 10000;
    public int y;
}
