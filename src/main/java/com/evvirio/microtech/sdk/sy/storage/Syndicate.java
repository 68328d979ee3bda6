/*
 * Top-level cross-promotion data: an about text plus the arrays of app and news entries.
 */
package com.evvirio.microtech.sdk.sy.storage;

public class Syndicate {
    public String about;
    public SyApp[] apps;
    public SyNews[] news;
}
