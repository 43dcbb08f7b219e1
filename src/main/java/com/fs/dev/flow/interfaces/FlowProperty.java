/*
 * Declares a typed name-to-value property store: values are set and read as boolean, int, long,
 * double, String, text, Date, bytes, Properties, XML Document or plain Object, and getAsActualType
 * returns a value by the type defined for its name. init receives a config map and a context map.
 * Keys can be listed whole, or narrowed by a name prefix, an int type, or both.
 */
package com.fs.dev.flow.interfaces;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;

public interface FlowProperty {
    public void init(Map config, Map context);

    /**
     * All methods except init and isSettable declare RuntimeException, which is unchecked, so the
     * compiler does not make callers catch it.
     */
    public boolean exists(String name) throws RuntimeException;

    public boolean isSettable(String name);

    /**
     * returns an object depending on the defined type
     */
    public Object getAsActualType(String name) throws RuntimeException;

    public boolean getBoolean(String name) throws RuntimeException;

    public byte[] getData(String name) throws RuntimeException;

    public Date getDate(String name) throws RuntimeException;

    public double getDouble(String name) throws RuntimeException;

    public int getInt(String name) throws RuntimeException;

    public Collection getKeys() throws RuntimeException;

    public Collection getKeys(int type) throws RuntimeException;

    public Collection getKeys(String prefix) throws RuntimeException;

    public Collection getKeys(String prefix, int type) throws RuntimeException;

    public long getLong(String name) throws RuntimeException;

    public Object getObject(String name) throws RuntimeException;

    public Properties getProperties(String name) throws RuntimeException;

    public String getString(String name) throws RuntimeException;

    public String getText(String name) throws RuntimeException;

    public int getType(String name) throws RuntimeException;

    public Document getXML(String name) throws RuntimeException;

    public void remove() throws RuntimeException;

    public void remove(String name) throws RuntimeException;

    public void setAsActualType(String name, Object value) throws RuntimeException;

    public void setBoolean(String name, boolean value) throws RuntimeException;

    public void setData(String name, byte[] value) throws RuntimeException;

    public void setDate(String name, Date value) throws RuntimeException;

    public void setDouble(String name, double value) throws RuntimeException;

    public void setInt(String name, int value) throws RuntimeException;

    public void setLong(String name, long value) throws RuntimeException;

    public void setObject(String name, Object value) throws RuntimeException;

    public void setProperties(String name, Properties value) throws RuntimeException;

    public void setString(String name, String value) throws RuntimeException;

    public void setText(String name, String value) throws RuntimeException;

    public void setXML(String name, Document value) throws RuntimeException;
}
