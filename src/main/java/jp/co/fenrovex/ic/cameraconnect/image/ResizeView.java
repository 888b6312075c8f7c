package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import app.image.listeners.EditorActionListener;
import app.image.listeners.WidthFocusListener;
import app.image.listeners.WidthTextWatcher;
import app.image.listeners.SearchEditorActionListener;
import app.image.listeners.HeightFocusListener;
import app.image.listeners.HeightTextWatcher;

import jp.co.fenrovex.ic.mft.R;

/**
 * LinearLayout that creates a view allowing users to specify a new dimension of an image file.
 */
public final class ResizeView extends LinearLayout {

    // Describes the resize state of the current view
    public enum ResizeMode {
        NO_RESIZE,
        RESIZE
    }

    // A ResizeMode that describes current mode of the ResizeView
    public ResizeMode resizeMode = ResizeMode.NO_RESIZE;

    // Original width and height of the image
    public int originalWidth;
    public int originalHeight;

    // Width to which the user wants to resize/resized this image
    public int targetWidth;

    // Height to which the user wants to resize/resized this image
    public int targetHeight;

    // Acquires access to input methods
    public InputMethodManager inputMethodManager;

    // A ScrollView that holds the resize options
    public ScrollView scrollView;

    // A RadioButton for users to choose not to resize an image.
    public RadioButton noResizeRadio;

    // A RadioButton for users to choose to resize an image.
    public RadioButton resizeRadio;

    // Takes user input for the width of the image.
    public EditText widthInput;

    // Takes user input for the height of the image.
    public EditText heightInput;

    // Error message text, hidden in NO_RESIZE mode.
    public TextView errorText;

    /**
     * Constructor for a new ResizeView.
     * @param context the context
     * @param size size of the image
     */
    public ResizeView(Context context, Size size) {
        super(context);
        // Inflate before any findViewById, because the children come from this layout.
        LayoutInflater.from(context).inflate(R.layout.image_edit_resize_view, this);
        originalWidth = size.getWidth();
        originalHeight = size.getHeight();
        // Targets start at the original size, so getResizeSize returns it until the user enters a
        // value.
        targetWidth = size.getWidth();
        targetHeight = size.getHeight();
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        scrollView = findViewById(R.id.image_edit_resize_scroll_view);

        noResizeRadio = findViewById(R.id.image_edit_resize_no_radio);
        noResizeRadio.setOnClickListener(new NoResizeClickListener(this));
        resizeRadio = findViewById(R.id.image_edit_resize_radio);
        resizeRadio.setOnClickListener(new ResizeClickListener(this));

        // Configure listeners for the first field
        widthInput = findViewById(R.id.image_edit_resize_user_width);
        // No extract UI keeps the full-screen IME editor from covering this layout; Done is the
        // action key.
        widthInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        widthInput.setHint(String.valueOf(originalWidth));
        widthInput.addTextChangedListener(new WidthTextWatcher(this));
        widthInput.setOnFocusChangeListener(new WidthFocusListener(this));
        widthInput.setOnEditorActionListener(new SearchEditorActionListener(this));

        // Configure listeners for the second field
        heightInput = findViewById(R.id.image_edit_resize_user_height);
        heightInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        heightInput.setHint(String.valueOf(originalHeight));
        heightInput.addTextChangedListener(new HeightTextWatcher(this));
        heightInput.setOnFocusChangeListener(new HeightFocusListener(this));
        heightInput.setOnEditorActionListener(new EditorActionListener(this));

        errorText = findViewById(R.id.image_edit_resize_error_text);
        // This call must stay after errorText is assigned, because it touches every field above.
        updateModeViews();

        // Disable resize radio button if either image dimension is below 1280
        if (originalWidth < 1280 || originalHeight < 1280) {
            // The view starts in NO_RESIZE, so a disabled button keeps small images from being
            // resized through this view.
            resizeRadio.setEnabled(false);
        }
    }

    /**
     * Clears the input fields, shows the original size as hints and resets the target size.
     */
    public final void clearInputs() {
        widthInput.getEditableText().clear();
        heightInput.getEditableText().clear();
        widthInput.setHint(String.valueOf(originalWidth));
        heightInput.setHint(String.valueOf(originalHeight));
        targetWidth = originalWidth;
        targetHeight = originalHeight;
    }

    /**
     * Updates UI components to refect the changed ResizeMode.
     */
    public final void updateModeViews() {
        switch(resizeMode) {
            case NO_RESIZE:
                noResizeRadio.setSelected(true);
                resizeRadio.setSelected(false);
                widthInput.setEnabled(false);
                heightInput.setEnabled(false);
                errorText.setVisibility(INVISIBLE);
                // Clearing the fields leaves targetWidth and targetHeight as they were;
                // clearInputs resets those.
                widthInput.getEditableText().clear();
                heightInput.getEditableText().clear();
                break;
            case RESIZE:
                noResizeRadio.setSelected(false);
                // RESIZE leaves errorText visibility unchanged.
                resizeRadio.setSelected(true);
                widthInput.setEnabled(true);
                heightInput.setEnabled(true);
                break;
        }
    }

    /**
     * Synchronize the input fields to prevent the aspect ratio of the image being changed.
     * The edit text that was changed triggers the synchronization.
     * @param fieldId 1 if the width field was changed, otherwise the height field
     * @param s input entered by users
     */
    public final void syncDimensions(int fieldId, CharSequence s) {
        int inputHeight;
        int inputWidth;

        // Empty input clears both fields and keeps the last target size.
        if (s.length() == 0) {
            widthInput.getEditableText().clear();
            heightInput.getEditableText().clear();
        } else if (fieldId == 1) {
            float aspectRatio = (float) originalHeight / (float) originalWidth;
            // This reads the field text rather than s; non-numeric or out-of-range text makes
            // parseInt throw NumberFormatException.
            inputWidth = Integer.parseInt(widthInput.getText().toString());
            targetWidth = inputWidth;
            // Example: for an original of 4000x3000, a width of 2000 gives a height of round(2000
            // * 0.75) = 1500.
            inputHeight = Math.round(inputWidth * aspectRatio);
            targetHeight = inputHeight;
            // The height field loses focus before its text is replaced; setText still notifies
            // that field's TextWatcher.
            heightInput.clearFocus();
            heightInput.setText(String.valueOf(inputHeight));
        } else {
            float aspectRatio = (float) originalWidth / (float) originalHeight;
            inputHeight = Integer.parseInt(heightInput.getText().toString());
            targetHeight = inputHeight;
            inputWidth = Math.round(inputHeight * aspectRatio);
            targetWidth = inputWidth;
            widthInput.clearFocus();
            widthInput.setText(String.valueOf(inputWidth));
        }
    }

    // Returns the ResizeMode of the image
    public ResizeMode getResizeMode() {
        return resizeMode;
    }

    // Returns the target size of the image
    public Size getResizeSize() {
        return new Size(targetWidth, targetHeight);
    }
}
