/*
 * Static helpers for screen size, dp-to-pixel conversion, opening a link and converting date
 * strings; the date helpers use Locale.US patterns and return a fallback instead of throwing when
 * parsing fails.
 */
package com.evvirio.microtech.sdk.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AppUtils {

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static float convertDpToPixel(float dp, Context context) {
        // density is pixels per dp, e.g. 16 dp at a density of 2.0 gives 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void openMarketIntent(String url, Activity activity) {
        // When no app can handle the link, the exception is swallowed and the call does nothing.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Zero-padded, e.g. (2024, 3, 7, "-") gives "2024-03-07".
     */
    public static String formatDate(int year, int month, int day, String separator) {
        return String.format(Locale.US, "%04d%s%02d%s%02d", year, separator, month, separator, day);
    }

    /**
     * Rewrites date from one pattern to another; text that does not fit the first is returned as
     * it is.
     */
    public static String formatDate(String date, String from, String to) {
        try {
            // For example, ("2024-03-07", "yyyy-MM-dd", "dd.MM.yyyy") gives "07.03.2024";
            // SimpleDateFormat is lenient by default, so a month of 13 rolls into the next year
            // instead of failing.
            return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Milliseconds of "yyyy-MM-dd" and "HH:mm" in the default time zone; 0 when they can't be read.
     */
    public static long getTSFromDateString(String date, String time) {
        try {
            // The two parts are joined with a space to match the single pattern, e.g.
            // ("2024-03-07", "18:30") parses 18:30 local time on that day; a null part becomes the
            // text "null", fails to parse and gives 0.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date + " " + time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
