/*
 * Each lookup turns a name and a resource type into an id with getIdentifier on the app's package.
 * It uses the held application context unless a context is passed. The string, dimension and color
 * getters then load the value for that id.
 */
package com.talvinix.vvsdk.support;

import android.content.Context;

import com.talvinix.vvsdk.core2.AppContextHolder;

/**
 * Looks the SDK's resources up by name in the app's package (the SDK ships as resources merged
 * into the game); a missing one is 0. Paths such as "R.string.name" name the type and the name.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    private static int lookup(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static int lookup(String name, String type) {
        return lookup(AppContextHolder.get(), name, type);
    }

    /**
     * A path such as R.string.title splits on dots into R, string and title, so the type is the
     * second part and the name the third. A path with fewer than three parts throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int byPath(String path) {
        String[] parts = path.split("\\.");
        return lookup(parts[2], parts[1]);
    }

    public static int getId(String name) {
        return lookup(name, "id");
    }

    public static int getIdByPath(String path) {
        return byPath(path);
    }

    public static int getStringResourceId(String path) {
        return byPath(path);
    }

    /**
     * An unknown name gives id 0, which getString rejects with Resources.NotFoundException, as
     * getDimenPx and getColor do.
     */
    public static String getString(String name) {
        return AppContextHolder.get().getString(lookup(name, "string"));
    }

    public static int getDrawable(String name) {
        return lookup(name, "drawable");
    }

    public static int getXmlResourceId(String name) {
        return lookup(name, "xml");
    }

    public static int getLayout(Context context, String name) {
        return lookup(context, name, "layout");
    }

    public static int getLayoutId(Context context, String name) {
        return lookup(context, name, "layout");
    }

    public static int getDimenPx(Context context, String name) {
        return context.getResources().getDimensionPixelSize(lookup(context, name, "dimen"));
    }

    public static int getColor(Context context, String name) {
        return context.getResources().getColor(lookup(context, name, "color"), context.getTheme());
    }
}
