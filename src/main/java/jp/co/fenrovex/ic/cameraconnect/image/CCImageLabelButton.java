package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Text button of the image, IPTC and transfer-filter screens.
 */
public class CCImageLabelButton extends Button {

    public CCImageLabelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
