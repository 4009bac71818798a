package com.oz.api.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the API, in ISO 8601 form such as "2020-05-01T18:30:00.000Z" or
 * "2020-05-01T20:30:00+02:00".
 */
public class OZDateUtil {

    private static final String[] PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd"
    };

    /**
     * Returns null for null, "" or text in none of the patterns. A time without a zone is read as
     * UTC.
     */
    public static Date parseDate(String iso) {
        if (iso == null || iso.isEmpty()) {
            return null;
        }
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(iso);
            } catch (ParseException e) {
            }
        }
        return null;
    }
}
