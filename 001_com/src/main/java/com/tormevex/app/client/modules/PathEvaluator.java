/*
 * Interpolates positions between two PathPoint values for a property animation. The end point's
 * operation selects a cubic curve, a quadratic curve, a straight line or a jump. Control points
 * are read from the end point, and the result is wrapped as a move-to point.
 */
package com.tormevex.app.client.modules;

import android.animation.TypeEvaluator;

public class PathEvaluator implements TypeEvaluator<PathPoint> {

    @Override
    public PathPoint evaluate(float fraction, PathPoint startValue, PathPoint endValue) {
        float x,y;
        float factor = 1f - fraction;
        // cubic Bézier
        if (endValue.mOperation == PathPoint.THIRD_CURVE) {
            // At fraction 0.5 the weights are 0.125, 0.375, 0.375 and 0.125 for start, first
            // control, second control and end.
            x = startValue.mX*factor*factor*factor
                    + 3*endValue.mContorl0X*fraction*factor*factor
                    + 3*endValue.mContorl1X*fraction*fraction*factor
                    + endValue.mX*fraction*fraction*fraction;
            y = startValue.mY*factor*factor*factor
                    + 3*endValue.mContorl0Y*fraction*factor*factor
                    + 3*endValue.mContorl1Y*fraction*fraction*factor
                    + endValue.mY*fraction*fraction*fraction;
        }
        // quadratic Bézier
        else if (endValue.mOperation == PathPoint.SECOND_CURVE) {
            // At fraction 0.5 the weights are 0.25, 0.5 and 0.25 for start, control and end.
            x = startValue.mX*factor*factor
                    + 2*endValue.mContorl0X*fraction*factor
                    + endValue.mX*fraction*fraction;
            y = startValue.mY*factor*factor
                    + 2*endValue.mContorl0Y*fraction*factor
                    + endValue.mY*fraction*fraction;
        }
        // straight line
        else if (endValue.mOperation == PathPoint.LINE) {
            // From (0,0) to (10,20) at fraction 0.5 this gives (5,10).
            x = startValue.mX + fraction*(endValue.mX-startValue.mX);
            y = startValue.mY + fraction*(endValue.mY-startValue.mY);
        }
        else {
            // Any other operation sits at the end point for the whole animation.
            x = endValue.mX;
            y = endValue.mY;
        }
        return PathPoint.moveTo(x, y);
    }
}
