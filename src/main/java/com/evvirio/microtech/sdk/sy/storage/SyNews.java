/*
 * Marks a news entry in Syndicate.news; all of its fields come from BaseSyObject.
 */
package com.evvirio.microtech.sdk.sy.storage;

public class SyNews extends BaseSyObject {
}
