/*
 * Supplies a chip's view outline from its ChipDrawable, so shadows and clipping follow the
 * drawable's shape; when the chip has no drawable, the outline is given zero alpha instead.
 */
package app.chip;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

public final class ChipOutlineProvider extends ViewOutlineProvider {
    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        this.chip = chip;
    }

    @Override
    @TargetApi(21)
    public final void getOutline(View view, Outline outline) {
        ChipDrawable chipDrawable = this.chip.chipDrawable;
        if (chipDrawable != null) {
            chipDrawable.getOutline(outline);
        } else {
            // With alpha 0, any shadow cast from this empty outline is invisible.
            outline.setAlpha(0.0f);
        }
    }
}
