/*
 * Gson shape of one league in the list cached as GlobalSingleton.leagues_remote.
 */
package com.evvirio.microtech.storage;

public class RemoteLeague {
    public long league_id;
    public String league_name;
    public String country_name;
}
