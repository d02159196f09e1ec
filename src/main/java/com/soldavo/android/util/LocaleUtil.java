package com.soldavo.android.util;

import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import com.soldavo.android.R;

import java.util.Locale;
import java.util.Map;

import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;

public class LocaleUtil {

    /**
     * Falls back to the "other" label when the Locale cannot be built from the code.
     */
    public static String getHumanReadableName(final String languageCode) {
        String humanReadableName = FrameworkServiceFactory.getInstance().getString(R.string.other_label);
        try {
            Locale locale = new Locale(languageCode);
            humanReadableName = locale.getDisplayName();
        } catch (Throwable t) {
        }
        return humanReadableName;
    }

    // Returns the primary locale of the configuration, or null if there is none
    public static Locale getCurrentLocale(Configuration configuration) {
        Locale locale = null;
        // Before API 24 only the single configuration.locale exists; later versions expose a list,
        // whose first entry is taken.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            locale = configuration.locale;
        } else {
            LocaleList lList = configuration.getLocales();
            if (lList != null && lList.size() != 0) {
                locale = lList.get(0);
            }
        }
        return locale;
    }

    /**
     * Adds Accept-Language, the default locale in ICU form as the other clients send it; left out
     * when the locale cannot be read.
     */
    public static void addLocaleHeader(Map<String, String> headers) {
        try {
            headers.put("Accept-Language", RequestIdentityUtilKt.getICUFormatLocale());
        } catch (Throwable t) {
        }
    }

    /**
     * The path part that picks a help page's language: "/" and the language code of the primary
     * locale, e.g. "/es"; "" when there is no locale.
     */
    public static String getLocalePostfix(Configuration configuration) {
        Locale locale = getCurrentLocale(configuration);
        if (locale == null || locale.getLanguage().isEmpty()) {
            return "";
        }
        return "/" + locale.getLanguage();
    }

}
