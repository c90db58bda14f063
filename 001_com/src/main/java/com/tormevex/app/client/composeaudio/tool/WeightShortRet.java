/*
 * Carries a short output value and a double factor together, so one call can return both at once.
 */
package com.tormevex.app.client.composeaudio.tool;

public class WeightShortRet {
    public double factor;
    public short output;

    public WeightShortRet(short output, double factor) {
        this.output = output;
        this.factor = factor;
    }
}
