/*
 * Caches the notification title and text colours and sizes. The getters return the defaults
 * (black, gray, -1) until init has read the theme, and init reads it at most once.
 */
package cn.jpush.android.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

/**
 * The text colours and sizes (in px; -1 while unknown) of the system's notification style, read once from the
 * platform theme.
 */
public final class NotificationTheme {

    private static int primaryTextColor = Color.BLACK;
    private static int secondaryTextColor = Color.GRAY;
    private static float titleTextSize = -1;
    private static float contentTextSize = -1;
    private static boolean initialized;

    private NotificationTheme() {
    }

    public static synchronized void init(Context context) {
        if (initialized || context == null) {
            return;
        }
        // Set before the reads, so if reading the theme throws, later calls still return early and
        // the defaults or partly read values stay.
        initialized = true;
        // in ascending id order, as obtainStyledAttributes needs
        int[] attrs = {android.R.attr.textSize, android.R.attr.textColor};
        TypedArray title = context.obtainStyledAttributes(android.R.style.TextAppearance_Material_Notification_Title, attrs);
        // Index 1 is textColor and 0 is textSize, by their places in attrs; a missing colour keeps
        // the current default.
        primaryTextColor = title.getColor(1, primaryTextColor);
        // getDimension converts to px, so 14sp at a scaled density of 2 gives 28; without a
        // textSize the value stays -1.
        titleTextSize = title.getDimension(0, -1);
        title.recycle();
        TypedArray text = context.obtainStyledAttributes(android.R.style.TextAppearance_Material_Notification, attrs);
        secondaryTextColor = text.getColor(1, secondaryTextColor);
        contentTextSize = text.getDimension(0, -1);
        text.recycle();
    }

    public static int getPrimaryTextColor() {
        return primaryTextColor;
    }

    public static int getSecondaryTextColor() {
        return secondaryTextColor;
    }

    public static float getTitleTextSize() {
        return titleTextSize;
    }

    public static float getContentTextSize() {
        return contentTextSize;
    }
}
