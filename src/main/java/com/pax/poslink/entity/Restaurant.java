/*
 * Holds table, guest and ticket numbers as strings starting empty, tagged with the keys TABLE,
 * GUEST and TICKET.
 */
package com.pax.poslink.entity;

import com.pax.poslink.internal.model.ExtDataName;

/**
 * Restaurant data of a transaction.
 */
public class Restaurant {
    @ExtDataName("TABLE")
    public String TableNumber = "";
    @ExtDataName("GUEST")
    public String GuestNumber = "";
    @ExtDataName("TICKET")
    public String TicketNumber = "";
}
