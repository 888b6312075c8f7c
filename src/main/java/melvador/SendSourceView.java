/*
 * A panel with two radio buttons for choosing whether audio is sent from the camera or from the
 * phone. setSelectItem and getSelectItem map between the SendSource enum and the radio state.
 */
package melvador;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.co.fenrovex.ic.mft.R;

public final class SendSourceView extends LinearLayout {

    public RadioButton cameraRadio;

    public RadioButton phoneRadio;
    public RadioGroup sourceGroup;

    public SendSourceView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.audio_setting_send_source_view, this);
        Activity activity = (Activity)context;

        cameraRadio = this.findViewById(R.id.image_action_select_camera_radio);
        phoneRadio = this.findViewById(R.id.image_action_select_phone_radio);
        sourceGroup = this.findViewById(R.id.audio_source_select_group);
    }

    public enum SendSource {
        CAMERA, PHONE
    }

    /**
     * Checking through the RadioGroup unchecks the other button, so only one source is selected at
     * a time.
     */
    public void setSelectItem(SendSource type) {
        switch (type) {
            case CAMERA: {
                sourceGroup.check(R.id.image_action_select_camera_radio);
                break;
            }
            case PHONE: {
                sourceGroup.check(R.id.image_action_select_phone_radio);
                break;
            }
        }
    }

    /**
     * Returns PHONE only when the phone button is checked and the camera button is not. Any other
     * state, including neither checked, gives CAMERA.
     */
    public SendSource getSelectItem() {
        SendSource type = SendSource.CAMERA;
        if (!cameraRadio.isChecked() && phoneRadio.isChecked()) {
            type = SendSource.PHONE;
        }
        return type;
    }
}
