/*
 * Builds the sort options panel from a layout, seeding the chosen info type and order from saved
 * app settings. Each toggle and radio gets a listener that writes its value into this view's
 * public field and calls the matching refresh method. That method then sets the check state of
 * every button in its group from the field. Callers read the choices back through the getters;
 * nothing here saves them to settings.
 */
package app.image.listeners;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSItemDatabase;

import app.dialog2.AppSettings;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.mft.R;

public final class SortOptionsView extends LinearLayout {
    /**
     * Current choice of info type; the three radio listeners change it, and refreshInfoTypeChecks
     * mirrors it onto the radios.
     */
    public EOSItemDatabase.InfoType infoType;
    /**
     * Current sort order; the two toggle listeners change it, and refreshOrderChecks mirrors it
     * onto the toggles.
     */
    public EOSItemDatabase.SortOrder orderType;
    public ToggleButton highToLowToggle;
    public ToggleButton lowToHighToggle;
    public RadioButton folderRadio;
    public RadioButton dateRadio;
    public RadioButton ratingRadio;

    public SortOptionsView(CCImageActivity image) {
        super(image);

        // Both values are read from settings before inflation. They are only applied to the
        // buttons by the refresh calls at the end, after every button has been found.
        this.infoType = AppSettings.INSTANCE.getImageSetSortType();
        this.orderType = AppSettings.INSTANCE.getImageSetOrderType();

        LayoutInflater.from(image).inflate(R.layout.image_sort_view, this);

        this.highToLowToggle = (ToggleButton) this.findViewById(R.id.image_sort_high_to_low);
        this.lowToHighToggle = (ToggleButton) this.findViewById(R.id.image_sort_low_to_high);

        this.highToLowToggle.setOnClickListener(new SortHighToLowClickListener(this));
        this.lowToHighToggle.setOnClickListener(new SortLowToHighClickListener(this));

        this.folderRadio = (RadioButton) this.findViewById(R.id.image_sort_type_folder_radio);
        this.dateRadio = (RadioButton) this.findViewById(R.id.image_sort_type_date_radio);
        this.ratingRadio = (RadioButton) this.findViewById(R.id.image_sort_type_rating_radio);

        this.folderRadio.setOnClickListener(new InfoDirectoryClickListener(this));
        this.dateRadio.setOnClickListener(new InfoDateClickListener(this));
        this.ratingRadio.setOnClickListener(new InfoRatingClickListener(this));

        {
            EOSCamera camera = EOSCore.INSTANCE.camera;

            // The rating row is hidden only for a connected camera whose model is not known. With
            // no camera, or a disconnected one, it stays visible.
            if (camera != null && camera.connected) {
                if (!camera.isModelKnown()) {
                    this.findViewById(R.id.rating_item).setVisibility(GONE);
                }
            }
        }

        // Both refreshes must come after the findViewById calls above, since they set checks on
        // those buttons.
        this.refreshInfoTypeChecks();
        this.refreshOrderChecks();
    }

    public final void refreshInfoTypeChecks() {
        // Position 0 checks folder, 1 checks rating and 2 checks date, each clearing the other
        // two. Any other position leaves the radios as they were.
        switch (this.infoType.ordinal()) {
            case 0:
                this.folderRadio.setChecked(true);
                this.dateRadio.setChecked(false);
                this.ratingRadio.setChecked(false);

                break;

            case 1:
                this.folderRadio.setChecked(false);
                this.dateRadio.setChecked(false);
                this.ratingRadio.setChecked(true);

                break;

            case 2:
                this.folderRadio.setChecked(false);
                this.dateRadio.setChecked(true);
                this.ratingRadio.setChecked(false);

                break;
        }
    }

    public final void refreshOrderChecks() {
        // Position 0 checks low-to-high and 1 checks high-to-low, keeping the two toggles
        // exclusive. Any other position leaves both unchanged.
        switch (this.orderType.ordinal()) {
            case 0:
                this.highToLowToggle.setChecked(false);
                this.lowToHighToggle.setChecked(true);
                break;

            case 1:
                this.highToLowToggle.setChecked(true);
                this.lowToHighToggle.setChecked(false);
        }
    }

    /**
     * Returns the live selection, which may differ from the saved settings once the user has
     * tapped.
     */
    public final EOSItemDatabase.InfoType getInfoType() {
        return this.infoType;
    }

    public final EOSItemDatabase.SortOrder getOrderType() {
        return this.orderType;
    }
}
