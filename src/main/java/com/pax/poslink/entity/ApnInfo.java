/*
 * Carries one APN record as an immutable value. The constructor takes all twenty-three fields
 * positionally, and the getters return them unchanged. The Integer and Boolean fields are boxed,
 * so each can be null where no value was given; no field is checked or defaulted.
 */
package com.pax.poslink.entity;

/**
 * One access point name of the terminal's mobile data connection, as the device reports it.
 */
public class ApnInfo {
    /**
     * Every field is final and stored exactly as passed, null included, so an instance never
     * changes after construction.
     */
    private final String apn;
    private final Integer authtype;
    private final Integer bearer;
    private final Boolean carrier_enabled;
    private final Integer current;
    private final Integer id;
    private final String mcc;
    private final String mmsc;
    private final String mmsport;
    private final String mmsproxy;
    private final String mnc;
    private final String mvno_match_data;
    private final String mvno_type;
    private final String name;
    private final String numeric;
    private final String password;
    private final String port;
    private final String protocol;
    private final String proxy;
    private final String roaming_protocol;
    private final String server;
    private final String type;
    private final String user;

    /**
     * Many arguments share a type and are matched only by position, so swapping two String
     * arguments such as mcc and mnc still compiles and silently stores wrong values; keep the
     * order aligned with the field list.
     */
    public ApnInfo(String apn, Integer authtype, Integer bearer, Boolean carrier_enabled, Integer current, Integer id, String mcc, String mmsc, String mmsport, String mmsproxy, String mnc, String mvno_match_data, String mvno_type, String name, String numeric, String password, String port, String protocol, String proxy, String roaming_protocol, String server, String type, String user) {
        this.apn = apn;
        this.authtype = authtype;
        this.bearer = bearer;
        this.carrier_enabled = carrier_enabled;
        this.current = current;
        this.id = id;
        this.mcc = mcc;
        this.mmsc = mmsc;
        this.mmsport = mmsport;
        this.mmsproxy = mmsproxy;
        this.mnc = mnc;
        this.mvno_match_data = mvno_match_data;
        this.mvno_type = mvno_type;
        this.name = name;
        this.numeric = numeric;
        this.password = password;
        this.port = port;
        this.protocol = protocol;
        this.proxy = proxy;
        this.roaming_protocol = roaming_protocol;
        this.server = server;
        this.type = type;
        this.user = user;
    }

    public String getApn() {
        return apn;
    }

    public Integer getAuthtype() {
        return authtype;
    }

    public Integer getBearer() {
        return bearer;
    }

    /**
     * The field keeps its snake_case name while the getter uses camel case, as getMvnoMatchData,
     * getMvnoType and getRoamingProtocol also do.
     */
    public Boolean getCarrierEnabled() {
        return carrier_enabled;
    }

    /**
     * Returns a boxed Integer that may be null; unboxing it into an int, as in int c =
     * info.getCurrent(), then throws NullPointerException, as it does for authtype, bearer and id.
     */
    public Integer getCurrent() {
        return current;
    }

    public Integer getId() {
        return id;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMmsc() {
        return mmsc;
    }

    public String getMmsport() {
        return mmsport;
    }

    public String getMmsproxy() {
        return mmsproxy;
    }

    public String getMnc() {
        return mnc;
    }

    public String getMvnoMatchData() {
        return mvno_match_data;
    }

    public String getMvnoType() {
        return mvno_type;
    }

    public String getName() {
        return name;
    }

    public String getNumeric() {
        return numeric;
    }

    public String getPassword() {
        return password;
    }

    public String getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getProxy() {
        return proxy;
    }

    public String getRoamingProtocol() {
        return roaming_protocol;
    }

    public String getServer() {
        return server;
    }

    public String getType() {
        return type;
    }

    public String getUser() {
        return user;
    }
}
