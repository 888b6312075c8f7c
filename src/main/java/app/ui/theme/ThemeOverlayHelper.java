/*
 * Wraps a context in an OverlayContextWrapper that carries the materialThemeOverlay resolved from
 * the view's attributes and default style. It then reapplies the view's own theme on top. The base
 * context is returned unchanged when no overlay is set or when it is already wrapped with that
 * same overlay.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import wrapper.OverlayContextWrapper;

import jp.co.fenrovex.ic.mft.R;

public final class ThemeOverlayHelper {
    public static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
    public static final int[] materialThemeOverlayAttrs = {R.attr.materialThemeOverlay};

    public static Context wrapWithThemeOverlay(Context baseContext, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray overlayArray = baseContext.obtainStyledAttributes(attrs, materialThemeOverlayAttrs, defStyleAttr, defStyleRes);
        int overlayThemeId = overlayArray.getResourceId(0, 0);
        overlayArray.recycle();

        // Comparing themeResId avoids stacking an identical overlay on a context that is already
        // wrapped with it.
        boolean shouldWrapCtx = !(baseContext instanceof OverlayContextWrapper) || ((OverlayContextWrapper) baseContext).themeResId != overlayThemeId;
        if (overlayThemeId == 0 || !shouldWrapCtx) {
            return baseContext;
        }

        OverlayContextWrapper wrappedContext = new OverlayContextWrapper(baseContext, overlayThemeId);
        // Indices 0 and 1 of themeArray follow the order of the entries in themeAttrs.
        TypedArray themeArray = baseContext.obtainStyledAttributes(attrs, themeAttrs);
        int androidThemeId = themeArray.getResourceId(0, 0);
        int appThemeId = themeArray.getResourceId(1, 0);
        themeArray.recycle();

        // Prefer android:theme and fall back to app:theme
        int themeId = androidThemeId != 0 ? androidThemeId : appThemeId;
        if (themeId != 0) {
            // With force set to true, the view's own theme overrides values set by the overlay.
            wrappedContext.getTheme().applyStyle(themeId, true);
        }
        return wrappedContext;
    }
}
