package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Routes that failed recently (OkHttp's RouteDatabase), so route selection can try them last.
 */
public final class RouteDatabase {
    public final Set<Route> failedRoutes = new LinkedHashSet<>();

    public synchronized void failed(Route route) {
        failedRoutes.add(route);
    }
}
