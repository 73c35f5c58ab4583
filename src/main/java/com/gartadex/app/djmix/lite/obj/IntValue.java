/*
 * Mutable int box; any code holding the reference can change value in place.
 */
package com.gartadex.app.djmix.lite.obj;

public class IntValue {
    public int value;
    public IntValue(int value) {
        this.value = value;
    }

}
