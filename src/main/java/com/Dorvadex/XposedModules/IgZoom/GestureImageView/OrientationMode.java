package com.Dorvadex.XposedModules.IgZoom.GestureImageView;

/**
 * How the unzoomed fit is worked out. SquareOrLandscape: square and landscape images span the
 * view's width.
 */
public enum OrientationMode {
    /**
     * The only mode; a null mode fits the whole image instead.
     */
    SquareOrLandscape
}
