/*
 * Lets the user pick one of four multi-view layouts and saves the choice. Each of the four
 * inflated option views is tagged with its MultiViewType, and the option matching the value stored
 * in AppSettings is highlighted at construction. A click on an option reads the tag back, marks
 * that view selected, closes the activity's overlay and, only when the type differs from the
 * stored one, saves it and has the CCImageActivity refresh its view-mode icon and grid layout. The
 * listener reference is cleared when the view leaves the window.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.dialog2.AppSettings;
import app.dialog2.AppSettings.MultiViewType;
import jp.co.fenrovex.ic.mft.R;

public final class ImageCellTypeSetView extends FrameLayout implements View.OnClickListener {
    public View selectedView;

    public ImageCellTypeSetView(final CCImageActivity ctx, final CCImageActivity listener) {
        super(ctx);

        LayoutInflater.from(ctx).inflate(R.layout.image_cell_type_set_view, this);
        View typeLarge = this.findViewById(R.id.image_cell_type_large);
        View typeMiddle = this.findViewById(R.id.image_cell_type_middle);
        View typeSmall = this.findViewById(R.id.image_cell_type_small);
        View typeInfo = this.findViewById(R.id.image_cell_type_info);
        // These tags are the only link between an option view and its layout type: findViewWithTag
        // below and onClick both read them back.
        typeLarge.setTag(MultiViewType.LARGE);
        typeMiddle.setTag(MultiViewType.MIDDLE);
        typeSmall.setTag(MultiViewType.SMALL);
        typeInfo.setTag(MultiViewType.INFO);

        typeLarge.setOnClickListener(this);
        typeMiddle.setOnClickListener(this);
        typeSmall.setOnClickListener(this);
        typeInfo.setOnClickListener(this);

        // The root view carries no tag, so a click on it reaches onClick with a null type and does
        // nothing.
        this.setOnClickListener(this);

        MultiViewType typeCurrent = AppSettings.INSTANCE.getImageSetMultiViewType();
        // If no option carries the stored type, findViewWithTag returns null and no option is
        // highlighted.
        View selected = this.findViewWithTag(typeCurrent);

        if (this.selectedView != null) {
            if (this.selectedView == selected) {
                this.listener = listener;
                return;
            }

            this.selectedView.setSelected(false);
        }

        if (selected != null) {
            selected.setSelected(true);
        }

        this.selectedView = selected;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        // Views without a tag yield null here, which skips all handling below.
        MultiViewType type = (MultiViewType) v.getTag();

        if (type != null) {
            if (this.selectedView != null) {
                this.selectedView.setSelected(false);
            }

            v.setSelected(true);

            if (this.listener != null) {
                CCImageActivity ctx = (CCImageActivity) this.listener;

                ctx.removeOverlay();

                AppSettings setting = AppSettings.INSTANCE;

                // Choosing the type that is already stored only closes the overlay; the write and
                // the layout refresh run only on a real change.
                if (setting.getImageSetMultiViewType() != type) {
                    if (setting.editor != null) {
                        // The setting is stored as the enum ordinal, so reordering MultiViewType's
                        // constants would change what saved values mean.
                        setting.editor.putInt("IMAGE_SET_MULTI_VIEW_TYPE", type.ordinal());
                        setting.editor.commit();
                    }

                    ctx.updateViewModeIcon();

                    ImageGridView controller = ctx.showingView.groupView;
                    if (controller != null) {
                        controller.updateLayoutMetrics(true);
                    }
                }
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Force null
        this.listener = null;
    }

    /* ============================================================
     * Listener
     * ============================================================ */
    public interface TypeSetCallback {
    }

    /* ============================================================
     * Data members
     * ============================================================ */
    public TypeSetCallback listener = null;
}
