/* Stand-in for the terminal's device library: contactless reader settings for raw exchanges. */
package com.pax.api.model;

public class PICC_PARA {
    public byte picc_cmd_exchange_set_w;
    public byte picc_cmd_exchange_set_val;
}
