package unnamed;

import android.content.Context;
import android.content.res.Configuration;

/** Kind 11: looks up string resources for a LocaleUpdater's LocaleChannel. */
public final class IndexedCallback {
    public final Object owner;

    public IndexedCallback(int kind, Object owner) {
        this.owner = owner;
    }

    /**
     * Returns the app's string resource named key, in localeTag when given (else the current
     * configuration), or null when there is no such resource.
     */
    public final String getStringResource(String key, String localeTag) {
        Context context = ((LocaleUpdater) owner).context;
        Context localized = context;
        if (localeTag != null) {
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(LocaleUpdater.parseLocale(localeTag));
            localized = context.createConfigurationContext(configuration);
        }
        int id = localized.getResources().getIdentifier(key, "string", context.getPackageName());
        return id != 0 ? localized.getResources().getString(id) : null;
    }
}
