/*
 * Builds the IPTC output-mode picker: two radio buttons, XMP and XMP+IIM, and a description line.
 * outputMode starts from AppSettings; each radio's listener sets it to 1 or 2 and calls
 * updateOutputMode, which repaints both radios and the description. The dialog listener stores the
 * field on OK.
 */
package app.setting;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.mft.R;

import app.dialog2.AppSettings;

public final class IptcOutputModeView extends LinearLayout {
    /**
     * 1 means XMP; any other value, such as the 2 set by the XMP+IIM radio, shows XMP+IIM.
     */
    public int outputMode;
    public TextView messageText;
    public RadioButton xmpIimRadio;
    public RadioButton xmpRadio;

    public IptcOutputModeView(CCAppSettingActivity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.setting_iptc_output_mode_view, this);
        this.outputMode = AppSettings.INSTANCE.getIptcOutputMode();
        this.xmpRadio = (RadioButton) findViewById(R.id.setting_iptc_output_mode_detail_xmp);
        this.xmpIimRadio = (RadioButton) findViewById(R.id.setting_iptc_output_mode_detail_xmp_iim);
        this.xmpRadio.setOnClickListener(new IptcXmpClickListener(this));
        this.xmpIimRadio.setOnClickListener(new IptcXmpIimClickListener(this));
        TextView textView = (TextView) findViewById(R.id.setting_iptc_output_mode_message_textview);
        this.messageText = textView;
        // Emptied first, then filled by updateOutputMode.
        textView.setText("");
        updateOutputMode();
    }

    public final void updateOutputMode() {
        // Exactly one radio ends up checked; for example, a value of 0 checks XMP+IIM.
        if (1 == this.outputMode) {
            this.xmpRadio.setChecked(true);
            this.xmpIimRadio.setChecked(false);
            this.messageText.setText(getResources().getString(R.string.str_appset_iptc_output_mode_xmp_description));
        } else {
            this.xmpRadio.setChecked(false);
            this.xmpIimRadio.setChecked(true);
            this.messageText.setText(getResources().getString(R.string.str_appset_iptc_output_mode_xmp_iim_description));
        }
    }
}
