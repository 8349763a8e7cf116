/*
 * Wraps channel Properties. getString gives null for a missing key, and getInt then throws
 * NumberFormatException, as it also does for non-numeric text.
 */
package com.eu.sdk;

import java.util.Properties;

/**
 * 渠道参数
 */
public class SDKParams {
    private final Properties properties;

    public SDKParams(Properties properties) {
        this.properties = properties;
    }

    public String getString(String key) {
        return properties.getProperty(key);
    }

    public int getInt(String key) {
        return Integer.parseInt(getString(key));
    }
}
