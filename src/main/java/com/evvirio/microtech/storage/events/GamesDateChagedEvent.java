/*
 * One-field message that hands the new date string to its subscribers.
 */
package com.evvirio.microtech.storage.events;

/**
 * Asks for the games of another date, "yyyy-MM-dd".
 */
public class GamesDateChagedEvent {
    public String date;

    public GamesDateChagedEvent(String date) {
        this.date = date;
    }
}
