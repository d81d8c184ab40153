package com.calravo.mobiledatasuite;

/**
 * Addresses of the hosts the app talks to. Each is read where it is used, from the System property
 * "calravo.host.<key>"; without it the address given in the code applies. Keys: registration
 * (registration service), server (default base URL), templates (template host), json (PostJSON
 * base), storage (blob storage connection string), update (app download).
 */
public class HostSettings {

    public static String Get(String key, String defaultValue) {
        return System.getProperty("calravo.host." + key, defaultValue);
    }
}
