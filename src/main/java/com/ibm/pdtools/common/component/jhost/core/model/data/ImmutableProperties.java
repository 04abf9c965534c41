package com.ibm.pdtools.common.component.jhost.core.model.data;

import java.util.Map;
import java.util.Set;

/**
 * Immutable properties map that represent values property values using the property name as the key and the property value as the value.
 */
public interface ImmutableProperties {


  public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$

  /**
   * These are the keys that have a user name, so they may include keys with no value in
   * getPropertyKeys.
   */
  public abstract Set<String> getAllPropertyKeys();

  public abstract Set<String> getPropertyKeys();
  
  public abstract int getPropertyCount();

  public abstract String getPropertyValue(String key);

  /**
   * This returns null for keys without a user name.
   */
  public abstract String getPropertyName(String key);

  public abstract Map<String, String> getNamedProperties();

}
