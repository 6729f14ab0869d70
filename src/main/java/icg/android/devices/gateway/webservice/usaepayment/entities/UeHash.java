/*
 * Carries a hash as three strings, the hash value, its seed and its type, in a form kSOAP2 can
 * serialize. Index constants 0 to 2 link getProperty, getPropertyInfo and setProperty to the same
 * field. The getters turn null into an empty string, so getProperty hands the serializer a String
 * for every valid index.
 */
package icg.android.devices.gateway.webservice.usaepayment.entities;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class UeHash implements KvmSerializable {
    /**
     * Indexes must stay 0 to 2 to match the count of 3 from getPropertyCount.
     */
    private final int HASH_VALUE = 0;
    private final int SEED = 1;
    private final int TYPE = 2;
    private String HashValue;
    private String Seed;
    private String Type;


    public void setHashValue(String hashValue){
        this.HashValue = hashValue;
    }

    /**
     * Returns an empty string instead of null, while the field itself keeps null until it is set.
     */
    public String getHashValue(){
        return this.HashValue == null ? "" : HashValue;
    }

    public void setSeed(String seed){
        this.Seed = seed;
    }

    public String getSeed(){
        return this.Seed == null ? "" : Seed;
    }

    public void setType(String type){
        this.Type = type;
    }

    public String getType(){
        return this.Type == null ? "" : Type;
    }

    /**
     * An index outside 0 to 2 returns null.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public Object getProperty(int index) {
        switch(index){
            case HASH_VALUE:
                return getHashValue();
            case SEED:
                return getSeed();
            case TYPE:
                return getType();
        }

        return null;
    }

    @Override
    public int getPropertyCount() {
        return 3;
    }

    /**
     * Every field is typed PropertyInfo.STRING_CLASS and named like its field. An index outside 0
     * to 2 leaves propertyInfo unchanged.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo propertyInfo) {

        switch(index){
            case HASH_VALUE:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "HashValue";
                break;
            case SEED:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "Seed";
                break;
            case TYPE:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "Type";
                break;
        }
    }

    /**
     * The value must be a String or null, otherwise the cast throws ClassCastException. A stored
     * null is read back as an empty string.
     */
    @Override
    public void setProperty(int index, Object value) {
        switch(index){
            case HASH_VALUE:
                setHashValue((String)value);
                break;
            case SEED:
                setSeed((String)value);
                break;
            case TYPE:
                setType((String)value);
                break;
        }
    }
}
