package unnamed;

/**
 * The client of the HTTP pieces (OkHttp's OkHttpClient): its route database, where a failed
 * connect records its route.
 */
public final class OkHttpClient {
    public final RouteDatabase routeDatabase = new RouteDatabase();
}
