package com.tormevex.app.client.modules;

import java.util.ArrayList;
import java.util.Collection;

/** The points an icon flies through; PathEvaluator walks from one to the next. */
public class AnimatorPath {
    private final ArrayList<PathPoint> mPoints = new ArrayList<>();

    public void moveTo(float x, float y) {
        mPoints.add(PathPoint.moveTo(x, y));
    }

    public void lineTo(float x, float y) {
        mPoints.add(new PathPoint(PathPoint.LINE, x, y));
    }

    /** A quadratic Bézier curve to (x, y) pulled towards the control point (c0X, c0Y). */
    public void secondBesselCurveTo(float c0X, float c0Y, float x, float y) {
        PathPoint point = new PathPoint(PathPoint.SECOND_CURVE, x, y);
        point.mContorl0X = c0X;
        point.mContorl0Y = c0Y;
        mPoints.add(point);
    }

    public Collection<PathPoint> getPoints() {
        return mPoints;
    }

    public void clearPoints() {
        mPoints.clear();
    }
}
