/*
 * Bundles a client address, a source key and an optional pin hash into one object that kSOAP2 can
 * serialize. The three switch methods share index constants 0 to 2. The string fields read back as
 * empty strings when unset. The pin hash is nested as a UeHash and passed through as it is,
 * including null.
 */
package icg.android.devices.gateway.webservice.usaepayment.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class UeSecurityToken implements KvmSerializable {
    private final int CLIENT_IP = 0;
    private final int PIN_HASH = 1;
    private final int SOURCE_KEY = 2;
    private String ClientIp;
    /**
     * Left null unless set; unlike the string fields, it has no empty default.
     */
    private UeHash PinHash;
    private String SourceKey;

    public UeSecurityToken(){

    }

    public void setClientIp(String clientIp){
        this.ClientIp = clientIp;
    }

    public String getClientIp(){
        return this.ClientIp == null ? "" : this.ClientIp;
    }

    public void setPinHash(UeHash pinHash){
        this.PinHash = pinHash;
    }

    /**
     * May return null, and getProperty then gives the serializer that null for index 1.
     */
    public UeHash getPinHash(){
        return this.PinHash;
    }

    public void setSourceKey(String sourceKey){
        this.SourceKey = sourceKey;
    }

    public String getSourceKey(){
        return this.SourceKey == null ? "" : this.SourceKey;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Object getProperty(int index) {
        switch (index){
            case CLIENT_IP:
                return getClientIp();
            case PIN_HASH:
                return getPinHash();
            case SOURCE_KEY:
                return getSourceKey();
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 3;
    }

    /**
     * Wire names follow the fields except at index 0, which is written as ClientIP while the field
     * and its accessors use ClientIp. PinHash is typed UeHash.class, so it is described as a
     * nested object rather than a string.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo propertyInfo) {

        switch (index){
            case CLIENT_IP:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "ClientIP";
                break;
            case PIN_HASH:
                propertyInfo.type = UeHash.class;
                propertyInfo.name = "PinHash";
                break;
            case SOURCE_KEY:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "SourceKey";
                break;
        }
    }

    /**
     * Casts the value to String or UeHash by index, so a value of another type throws
     * ClassCastException. Unknown indexes are ignored.
     */
    @Override
    public void setProperty(int index, Object value) {
        switch (index){
            case CLIENT_IP:
                setClientIp((String)value);
                break;
            case PIN_HASH:
                setPinHash((UeHash)value);
                break;
            case SOURCE_KEY:
                setSourceKey((String)value);
                break;
        }
    }
}
