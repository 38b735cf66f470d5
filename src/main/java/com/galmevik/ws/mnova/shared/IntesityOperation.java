/*
 * Intensity adjustments sent with an intensity request, each tied to an integer code; findByValue
 * maps a code back to its constant and returns null for any code other than 0, 1 or 2.
 */
package com.galmevik.ws.mnova.shared;

public enum IntesityOperation {
    FIT_INTENSITY(0),
    INCREASE_INTENSITY(1),
    DECREASE_INTENSITY(2)
    ;

    private final int value;

    IntesityOperation(int initValue) {
        this.value = initValue;
    }

    public int getValue() { return value; }

    public static IntesityOperation findByValue(int value)
    {
        switch(value)
        {
            case 0 : return FIT_INTENSITY;
            case 1 : return INCREASE_INTENSITY;
            case 2 : return DECREASE_INTENSITY;
            default : return null;
        }
    }

}
