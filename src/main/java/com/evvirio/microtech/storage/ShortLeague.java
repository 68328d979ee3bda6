/*
 * Group header state for GamesExpandableAdapter: hidden drops the league's group, and collapsed
 * folds it.
 */
package com.evvirio.microtech.storage;

/**
 * A league as the games screen groups it.
 */
public class ShortLeague {
    public long id;
    public String name;
    public String country;
    public boolean hidden;
    public boolean collapsed;
}
