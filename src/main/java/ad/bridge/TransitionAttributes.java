/*
 * Groups framework attribute ids by the transition XML element that uses them. A TypedArray
 * obtained with one of these arrays is indexed by position in that array, so reordering entries
 * changes which index reads which attribute.
 */
package ad.bridge;

import android.annotation.SuppressLint;

/**
 * Attribute sets used when inflating transitions from XML.
 */
@SuppressLint("InlinedApi")
public class TransitionAttributes {
    /**
     * targetAttrs and sceneAttrs are package-private; the other arrays are public.
     */
    final static int[] targetAttrs = {
            android.R.attr.targetClass,
            android.R.attr.targetId,
            android.R.attr.excludeId,
            android.R.attr.excludeClass,
            android.R.attr.targetName,
            android.R.attr.excludeName,
    };
    final static int[] sceneAttrs = {
            android.R.attr.fromScene,
            android.R.attr.toScene,
            android.R.attr.transition,
    };
    /**
     * Position 1 is duration and position 2 is startDelay.
     */
    public final static int[] transitionAttrs = {
            android.R.attr.interpolator,
            android.R.attr.duration,
            android.R.attr.startDelay,
            android.R.attr.matchOrder,
    };
    public final static int[] resizeClipAttrs = {
            android.R.attr.resizeClip,
    };
    public final static int[] visibilityModeAttrs = {
            android.R.attr.transitionVisibilityMode,
    };
    public final static int[] fadingModeAttrs = {
            android.R.attr.fadingMode,
    };
    public final static int[] reparentAttrs = {
            android.R.attr.reparent,
            android.R.attr.reparentWithOverlay,
    };
    /**
     * The value read through this array corresponds to the edge that SlideTransition.setSlideEdge
     * accepts.
     */
    public final static int[] slideEdgeAttrs = {
            android.R.attr.slideEdge,
    };
    public final static int[] orderingAttrs = {
            android.R.attr.transitionOrdering,
    };
    public final static int[] pathMotionAttrs = {
            android.R.attr.minimumHorizontalAngle,
            android.R.attr.minimumVerticalAngle,
            android.R.attr.maximumAngle,
    };
    public final static int[] patternPathAttrs = {
            android.R.attr.patternPathData,
    };
}
