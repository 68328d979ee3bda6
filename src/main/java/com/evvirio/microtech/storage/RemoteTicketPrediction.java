/*
 * Links a full RemoteGame to one bet; the code is looked up in the nomenclature to name the bet.
 */
package com.evvirio.microtech.storage;

/**
 * One game of a ticket with the bet code chosen for it and its odd.
 */
public class RemoteTicketPrediction {
    public RemoteGame match;
    public String code;
    public String odd;
}
