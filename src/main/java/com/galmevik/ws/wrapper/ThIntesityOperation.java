package com.galmevik.ws.wrapper;

public enum ThIntesityOperation implements org.apache.thrift.TEnum {
  /**
   * These numbers travel on the Thrift wire, so renumbering breaks compatibility with peers.
   */
  FIT_INTENSITY(0),
  INCREASE_INTENSITY(1),
  DECREASE_INTENSITY(2);

  private final int value;

  private ThIntesityOperation(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value, as defined in the Thrift IDL.
   */
  public int getValue() {
    return value;
  }

  /**
   * Find a the enum type by its integer value, as defined in the Thrift IDL.
   * @return null if the value is not found.
   */
  public static ThIntesityOperation findByValue(int value) { 
    switch (value) {
      case 0:
        return FIT_INTENSITY;
      case 1:
        return INCREASE_INTENSITY;
      case 2:
        return DECREASE_INTENSITY;
      // Unknown numbers, for example 3 or -1, yield null, so callers must check before use.
      default:
        return null;
    }
  }
}
