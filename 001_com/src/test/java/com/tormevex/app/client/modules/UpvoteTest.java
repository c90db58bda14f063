/*
 * Exercises TCUpvoteView through its view-manager commands, and the path classes behind the flight
 * of its icons. upvote adds icons in batches of 20, and all of them are removed within about 2 s.
 * longUpvote keeps adding batches until cancelUpvote. Detaching the view must clear its run flag.
 * The path test traces PathEvaluator along a straight line and a quadratic curve.
 */
package com.tormevex.app.client.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.tormevex.app.client.example.JsHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Upvote bursts through the view manager, as JS drives them. */
@RunWith(RobolectricTestRunner.class)
public class UpvoteTest {

    @Test
    public void upvoteAddsABurstOfIconsThatFlyAway() throws Exception {
        JsHost host = new JsHost(false).boot(null);
        ViewGroup view = (ViewGroup) host.view("TCUpvoteView", new JSONObject());
        host.command("upvote", new JSONArray("[100, 300]"));
        host.waitFor(200);
        int icons = view.getChildCount();
        // One upvote yields one or more whole batches of 20 icons.
        assertTrue(icons >= 20 && icons % 20 == 0);
        host.waitFor(2000);
        assertEquals(0, view.getChildCount());

        host.command("longUpvote", new JSONArray("[50, 50]"));
        host.waitFor(700);
        host.command("cancelUpvote", new JSONArray());
        // A 700 ms long press must have produced at least two batches before the cancel.
        assertTrue(view.getChildCount() >= 40);
        host.waitFor(2000);
        assertEquals(0, view.getChildCount());

        host.command("longUpvote", new JSONArray("[50, 50]"));
        ((ViewGroup) view.getParent()).removeView(view);
        // Removing the view from its parent during a long press must leave run false.
        assertFalse(((TCUpvoteView) view).run);
    }

    @Test
    public void pathPointsFollowLinesAndCurves() {
        AnimatorPath path = new AnimatorPath();
        path.moveTo(0, 0);
        path.lineTo(10, 20);
        path.secondBesselCurveTo(10, 0, 20, 20);
        PathPoint[] points = path.getPoints().toArray(new PathPoint[0]);
        PathEvaluator evaluator = new PathEvaluator();
        // On the line from (0,0) to (10,20), t = 0.5 gives the midpoint (5, 10).
        PathPoint half = evaluator.evaluate(0.5f, points[0], points[1]);
        assertEquals(5f, half.mX, 0.001f);
        assertEquals(10f, half.mY, 0.001f);
        // This segment is the curve from (10,20) with control (10,0) to (20,20). At t = 0.5 the
        // weights are 0.25, 0.5 and 0.25. That gives x = 2.5 + 5 + 5 = 12.5 and y = 5 + 0 + 5 =
        // 10.
        PathPoint curve = evaluator.evaluate(0.5f, points[1], points[2]);
        assertEquals(12.5f, curve.mX, 0.001f);
        assertEquals(10f, curve.mY, 0.001f);
        // At t = 1 the curve reaches its end point, so x is 20.
        assertEquals(20f, evaluator.evaluate(1f, points[1], points[2]).mX, 0.001f);
    }
}
