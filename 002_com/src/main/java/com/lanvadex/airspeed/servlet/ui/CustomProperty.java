/*
 * Plain mutable holder of four public property fields plus a BOOLEAN type-name constant; clone
 * copies every field into a new instance sharing the same strings, and toString prints them as
 * [name:expectedValue:showIfPropertyMissing:dataType].
 */
package com.lanvadex.airspeed.servlet.ui;

public class CustomProperty {
  public static final String BOOLEAN="boolean";
  public String name;
  public String expectedValue;
  public boolean showIfPropertyMissing;
  public String dataType;
  
  public Object clone() {
    CustomProperty clonedCustomProperty = new CustomProperty();
    clonedCustomProperty.name = name;
    clonedCustomProperty.expectedValue = expectedValue;
    clonedCustomProperty.showIfPropertyMissing = showIfPropertyMissing;
    clonedCustomProperty.dataType = dataType;
    return clonedCustomProperty;
  }
  
  public String toString() {
    return "["+name+":"+expectedValue+":"+showIfPropertyMissing+":"+dataType+"]";
  }
}
