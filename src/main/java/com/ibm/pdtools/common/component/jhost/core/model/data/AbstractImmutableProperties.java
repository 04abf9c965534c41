package com.ibm.pdtools.common.component.jhost.core.model.data;

import com.ibm.pdtools.common.component.jhost.logging.PDLoggerJhost;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Immutable properties class that holds a copy of a map of {@link String} property keys to their values.
 * Subclasses provide the mapping from property keys to user friendly property names.
 */
public abstract class AbstractImmutableProperties implements ImmutableProperties {
  

 
  public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$

  protected static final PDLoggerJhost logger = PDLoggerJhost.get(AbstractImmutableProperties.class);

  private final HashMap<String, String> propertyValues;



  /**
   * Creates the properties from a shallow copy of the given map of keys to values.
   * 
   * @param rawProperties A hashMap of keys and values that represent a data object's raw property map.
   */
  public AbstractImmutableProperties(HashMap<String, String> rawProperties) {
    Objects.requireNonNull(rawProperties, "Must provide non-null rawProperties");
    // clone gives a shallow copy, so later puts on the caller's map are not seen here. The String
    // keys and values themselves are shared.
    this.propertyValues = (HashMap<String, String>) rawProperties.clone();    
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<String> getAllPropertyKeys() {
     Map<String,String> allPropertyNames = getAllPropertyNames();
    // This returns null when the subclass supplies no name map, so callers must handle null.
    return allPropertyNames == null?null:allPropertyNames.keySet();
  }

  /**
   * @return Set of property keys present in this object.  May be an empty set. 
   */
  @Override
public Set<String> getPropertyKeys() {
    // The returned set is backed by the internal copy, not by the caller's map.
    return this.propertyValues.keySet();
  }
  
  
  @Override
  public int getPropertyCount()
  {
  	return propertyValues.size();
  }
  

  /**
   * @param key property key value
   * @return String The value for the property key provided, or null if no value is present for that property.
   */
  @Override
public String getPropertyValue(String key) {
    return this.propertyValues.get(key);
  }

  /**
   * @param key  property key value
   * @return     String The property name (user friendly) for the key provided. 
   */
  @Override
public String getPropertyName(String key) {
    Map<String,String> allPropertyNames = getAllPropertyNames();
    return allPropertyNames == null?null:allPropertyNames.get(key);
  }


  /**
   * 
   * @return Map of property values using user names instead of keys as map keys. 
   */
  @Override
public Map<String, String> getNamedProperties() {
    HashMap<String, String> namedProperties = new HashMap<String, String>();

    for (Map.Entry<String, String> property : this.propertyValues.entrySet()) {
      // Which raw key was stored under a user name is decided by HashMap iteration order. That
      // matters when two keys share a name, or a name equals another raw key, because the later
      // entry overwrites the earlier one.
      String propertyName = getPropertyName(property.getKey());

      if (propertyName != null && propertyName.length() > 0) {
        namedProperties.put(propertyName, property.getValue());

      } else {
        // Keys without a non-empty user name are kept under their raw key, so no value is dropped.
        logger.warn("Unknown property key; using key as property name: " + property.getKey());
        namedProperties.put(property.getKey(), property.getValue());
      }
    }

    return namedProperties;
  }


  /**
   * 
   * @return A map of keys to user names for that key, if no mapping exists the result should be null. 
   */
  protected abstract Map<String, String> getAllPropertyNames();

  /**
   * To string implementation that returns the class and the string form of the propertyValues map. 
   */
  @Override
  public String toString() {
      return getClass() + ": " + this.propertyValues; //$NON-NLS-1$
  }
}
