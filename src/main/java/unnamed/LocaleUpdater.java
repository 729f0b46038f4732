/*
 * Links device locales to a method channel. The constructor installs an IndexedCallback bound to
 * this updater as the channel's message handler. parseLocale turns a tag into a Locale, and
 * sendLocales pushes a configuration's locales over the channel.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;

import java.util.ArrayList;
import java.util.Locale;

public final class LocaleUpdater {
    public final Context context;
    public final LocaleChannel channel;

    public LocaleUpdater(Context context, LocaleChannel channel) {
        IndexedCallback handler = new IndexedCallback(11, this);
        this.context = context;
        this.channel = channel;
        channel.messageHandler = handler;
    }

    // Accepts tags separated by '_' or '-': language, optional 4-letter script, optional 2-3 letter region.
    public static Locale parseLocale(String languageCode) {
        Locale.Builder builder = new Locale.Builder();
        // "zh_Hant_TW" becomes [zh, Hant, TW], giving language zh, script Hant and region TW. In
        // "en-US" the second part has two letters, so it becomes the region. Parts after that are
        // ignored.
        String[] params = languageCode.replace('_', '-').split("-");
        builder.setLanguage(params[0]);
        int i = 1;
        if (params.length > i && params[i].length() == 4) {
            builder.setScript(params[i]);
            i++;
        }
        if (params.length > i && params[i].length() >= 2 && params[i].length() <= 3) {
            builder.setRegion(params[i]);
        }
        return builder.build();
    }

    // Sends language, country, script and variant of every configured locale, flattened into one list.
    public final void sendLocales(Configuration configuration) {
        ArrayList locales = new ArrayList<>();
        LocaleList localeList = configuration.getLocales();
        for (int i = 0, n = localeList.size(); i < n; i++) {
            locales.add(localeList.get(i));
        }
        ArrayList resultArrayList = new ArrayList<>();
        // Each locale adds four strings in a fixed order, so two locales yield eight entries, and
        // unset parts arrive as empty strings.
        for (Object item : locales) {
            Locale locale = (Locale) item;
            resultArrayList.add(locale.getLanguage());
            resultArrayList.add(locale.getCountry());
            resultArrayList.add(locale.getScript());
            resultArrayList.add(locale.getVariant());
        }
        // With a null callback, any reply from the other side is not observed.
        channel.methodChannel.invokeMethod("setLocale", resultArrayList, null);
    }
}
