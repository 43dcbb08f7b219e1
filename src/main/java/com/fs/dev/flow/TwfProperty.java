/*
 * Holds one typed value for a pair of keys, with a type code choosing which field carries it:
 * codes 1 to 4 share numberValue, 5 uses stringValue and 7 uses dateValue. assignValues converts
 * an incoming object into that storage without changing itemType, and get converts it back, but
 * only when asked for the same type code the property was built with.
 */
package com.fs.dev.flow;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

public class TwfProperty implements Serializable {

    public String globalKey;
    public String itemKey;
    public int    itemType;
    public String stringValue;
    public Timestamp dateValue;
    public float      floatValue;
    public Double     numberValue;

    public TwfProperty(String globalKey, String itemKey, int itemType, String strValue, Timestamp dateValue, float floatValue, Double numberValue)
    {
        this.globalKey = globalKey;
        this.itemKey = itemKey;
        this.itemType  = itemType;
        this.stringValue = strValue;
        this.dateValue = dateValue;
        this.floatValue= floatValue;
        this.numberValue = numberValue;
    }

    public void assignValues(int type, String key, Object aValObj) {
        switch(type)
        {
            // Boolean
            case 1:
                Boolean boolVal = (Boolean)aValObj;
                // Booleans are stored as 1.0 or 0.0; get turns 1.0 back into true and any other
                // value into false.
                this.numberValue = new Double( (boolVal.booleanValue())?1:0 );
                break;
            case 2:
                Integer i = (Integer)aValObj;
                this.numberValue = new Double(i.intValue());
                break;
            case 3:
                Long l = (Long)aValObj;
                this.numberValue = new Double(l.longValue());
                break;
            case 4:
                // The cast needs an actual Double; a Float or BigDecimal argument throws
                // ClassCastException.
                this.numberValue = (Double)aValObj;
                break;
            case 5:
                this.stringValue = (String)aValObj;
                break;
            case 7:
                Date date = (Date)aValObj;
                this.dateValue = new Timestamp(date.getTime());
                break;
            // Other codes, including 8 and 10 which get recognizes, change no field.
            default:
                // doing nothing
        }
    }

    public Object get(int propertyType) throws Exception {
        // A mismatched type code fails with a bare Exception carrying no message.
        if( propertyType != this.itemType ) 
          throw new Exception();
        switch(this.itemType)
        {
            // Boolean
            case 1:
              return new Boolean(this.numberValue.intValue()==1);
            // Integer
            case 2:
              // intValue truncates, so a stored 2.9 is read as 2; a null numberValue throws
              // NullPointerException here and in cases 1 and 3.
              return new Integer(this.numberValue.intValue());
            // Long
            case 3:
              return new Long(this.numberValue.longValue());
            // Float, BigNumber
            case 4:
              return this.numberValue;
            // String
            case 5:
              return this.stringValue;
            // Timestamp
            case 7:
              return this.dateValue;
            // BYTEARRAY
            case 8:
              return null;
            // XMLBEAN
            case 10:
              return null;
            default:
              throw new Exception(this.getClass() + " doesn't support this type yet.");
        }
    }

    public String toString() {
        return super.toString()+"{"+globalKey+","+itemKey+","+itemType+","+stringValue+","+numberValue+","+floatValue+","+dateValue+"}";
    }

}
