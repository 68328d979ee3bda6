/*
 * Gson shape of a ticket: the server hash that the save and delete requests send, plus the
 * predicted games.
 */
package com.evvirio.microtech.storage;

/**
 * A saved ticket. f_match_date and f_match_time are those of its earliest game, set by the app.
 */
public class RemoteTicket {
    public String hash;
    public RemoteTicketPrediction[] games;

    public String f_match_date;
    public String f_match_time;
}
