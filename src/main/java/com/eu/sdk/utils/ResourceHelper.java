/*
 * Resolves a resource name to an id in the app's own package.
 */
package com.eu.sdk.utils;

import android.content.Context;

public class ResourceHelper {
    /**
     * 按 "R.type.name" 查找应用资源 id
     */
    public static int getIdentifier(Context context, String name) {
        // E.g. "R.id.eu_title" splits into R, id and eu_title, then looks up eu_title of type id.
        // An unknown name gives 0, and fewer than three parts throw.
        String[] parts = name.split("\\.");
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }
}
