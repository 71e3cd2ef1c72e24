package unnamed;

import android.graphics.Point;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Class used for rounded animations.
 *
 */
public final class QuadraticPathAnimation extends Animation {

    private Point startPoint;
    private Point controlPoint;
    private Point endPoint;

    /**
     * The animation ends at the origin (0, 0).
     *
     * @param startX X of the start point of the path.
     * @param startY Y of the start point of the path.
     * @param controlX X of the control point of the path.
     * @param controlY Y of the control point of the path.
     */
    public QuadraticPathAnimation(int startX, int startY, int controlX, int controlY) {
        // The animation lasts 500 ms and is translation only.
        setDuration(500);
        startPoint = new Point(startX, startY);
        controlPoint = new Point(controlX, controlY);
        endPoint = new Point(0, 0);
    }

    /**
     * Formula to calculate the quadratic bezier path.
     *
     * @param t Values 0 to 1 that indicate the relative point on the curve which the coordinates will be calculated for.
     * @param initialValue The initial value of a dimension of the animation (e.g. X or Y of Start Point).
     * @param controlValue The control value of a dimension of the animation (e.g. X or Y of Control Point).
     * @param finalValue The final value of a dimension of the animation (e.g. X or Y of End Point).
     * @return The translated value in the dimension at the indicated relative point on the curve.
     */
    private static long quadraticBezier(float t, float initialValue, float controlValue, float finalValue) {
        // This is B(t) = (1-t)^2*P0 + 2t(1-t)*P1 + t^2*P2, rounded to a whole pixel. For example,
        // with t=0.5, P0=100, P1=40 and P2=0, the result is 25+20+0 = 45.
        return Math.round(Math.pow(1 - t, 2) * initialValue + (1 - t) * 2 * t * controlValue + Math.pow(t, 2) * finalValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Because the end point is the origin, the view translates from start back to its own
        // layout position.
        float newX = quadraticBezier(interpolatedTime, startPoint.x, controlPoint.x, endPoint.x);
        float newY = quadraticBezier(interpolatedTime, startPoint.y, controlPoint.y, endPoint.y);
        transformation.getMatrix().setTranslate(newX, newY);
    }
}
