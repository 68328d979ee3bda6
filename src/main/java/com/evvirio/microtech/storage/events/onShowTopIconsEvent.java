/*
 * Empty EventBus message, posted by BetGeneratorFragment's first bottom-menu button as it closes
 * that screen.
 */
package com.evvirio.microtech.storage.events;

public class onShowTopIconsEvent {
}
