/*
 * Marks an app entry in Syndicate.apps; all of its fields come from BaseSyObject.
 */
package com.evvirio.microtech.sdk.sy.storage;

public class SyApp extends BaseSyObject {
}
