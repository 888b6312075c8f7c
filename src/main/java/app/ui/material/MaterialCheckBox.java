/*
 * A check box that can tint its button from the theme. The constructor applies the theme overlay,
 * takes an explicit tint from the styled attributes and records whether theme colors are wanted.
 * The theme tint itself is built lazily and applied either by the setter or, when no tint is set
 * yet, when the view is attached to a window.
 */
package app.ui.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import jp.co.fenrovex.ic.mft.R;

import com.google.android.material.color.MaterialColors;
import app.ui.internal.ThemeAttributes;
import app.ui.resources.ColorResources;
import app.ui.styleable.StyleableAttrs;
import app.ui.theme.ThemeOverlayHelper;

public final class MaterialCheckBox extends AppCompatCheckBox {
    /**
     * Rows in order: enabled+checked, enabled+unchecked, disabled+checked, disabled+unchecked. The
     * colors array below uses the same indices, and the first matching row wins.
     */
    public static final int[][] CHECKED_STATES = {new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    public ColorStateList materialThemeTintList;
    public boolean useMaterialThemeColors;

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            setButtonTintList(getMaterialThemeColorsTintList());
        } else {
            setButtonTintList(null);
        }
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once per instance and cached.
        if (this.materialThemeTintList == null) {
            int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
            int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int[][] states = CHECKED_STATES;
            int[] colors = new int[states.length];
            // Each color is the overlay laid on colorSurface at an alpha: colorControlActivated at
            // full strength when checked and enabled, colorOnSurface at 0.54 when unchecked and
            // enabled, and at 0.38 for both disabled rows.
            colors[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1.0f);
            colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
            colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            this.materialThemeTintList = new ColorStateList(states, colors);
        }
        return this.materialThemeTintList;
    }

    @Override // androidx.appcompat.widget.AppCompatCheckBox, android.widget.CompoundButton, android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Example: a flag set in XML with no explicit tint leaves the tint null until here, so the
        // theme tint is applied now; an explicit tint is kept.
        if (this.useMaterialThemeColors && getButtonTintList() == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public MaterialCheckBox(Context context, AttributeSet attributeSet) {
        super(ThemeOverlayHelper.wrapWithThemeOverlay(context, attributeSet, R.attr.checkboxStyle, R.style.Widget_MaterialComponents_CompoundButton_CheckBox), attributeSet, R.attr.checkboxStyle);
        Context themedContext = getContext();
        TypedArray typedArray = ThemeAttributes.obtain(themedContext, attributeSet, StyleableAttrs.CHECK_BOX, R.attr.checkboxStyle, R.style.Widget_MaterialComponents_CompoundButton_CheckBox);
        // Index 0 is the optional explicit button tint; index 1 is the theme-colors flag, false by
        // default.
        if (typedArray.hasValue(0)) {
            setButtonTintList(ColorResources.getColorStateList(themedContext, typedArray, 0));
        }
        this.useMaterialThemeColors = typedArray.getBoolean(1, false);
        typedArray.recycle();
    }
}
