/* Stand-in for the terminal's device library: one access point name as the settings report it. */
package com.pax.api.model;

public class ApnSetting {
    public String apn, mcc, mmsc, mmsport, mmsproxy, mnc, mvno_match_data, mvno_type, name, numeric, password, port,
            protocol, proxy, roaming_protocol, server, type, user;
    public Integer authtype, bearer, current, id;
    public Boolean carrier_enabled;
}
