/*
 * Plain serialisable record for a cross-promotion entry, shared by SyApp and SyNews; the flags are
 * ints, so they are compared with 1, not read as booleans.
 */
package com.evvirio.microtech.sdk.sy.storage;

import java.io.Serializable;

/**
 * One item of the cross-promotion menu. is_new and hidden are 1 or 0; header may be null.
 */
public class BaseSyObject implements Serializable {
    public int id;
    public String text;
    public String image;
    public String header;
    public String store_url;
    public int is_new;
    public int hidden;
}
