/*
 * Builds a four-field IPv4 address entry view from a layout and checks each octet as the user
 * types. Each field gets the same input setup, the shared focus listener, this view as text
 * watcher, and a tag from 1 to 4 giving its order. When a field loses focus, its text is
 * normalised and it is tinted red or black by range. The text watcher moves focus to the next
 * empty field once three in-range digits are typed. getInputIpAddr joins the fields into a dotted
 * string, and setMessage shows an error text chosen by the caller.
 */
package app.dialog2;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

public final class IpInputDialog extends LinearLayout implements TextWatcher
{
    public EditText ipPart1 = null;
    public EditText ipPart2 = null;
    public EditText ipPart3 = null;
    public EditText ipPart4 = null;
    /**
     * The field last edited while focused; afterTextChanged sets it and its delayed focus step
     * reads it.
     */
    public EditText currentPart = null;

    public OnFocusChangeListener focusListener = new OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText part = (EditText) v;
            // Gaining focus clears the error line, and the check below sets it again if any field
            // is still out of range.
            if (hasFocus) {
                ((TextView) IpInputDialog.this.findViewById(R.id.ip_input_dialog_err_text)).setText("");
            } else {
                /* 端末言語で数値部分を半角に補正 */
                if (!part.getText().toString().equals("")) {
                    // Parsing and reprinting drops leading zeros, for example "007" becomes "7".
                    int val = Integer.valueOf(part.getText().toString());
                    part.setText(Integer.toString(val));
                }
                if (!IpInputDialog.isValidPart(part)) {
                    part.getBackground().setColorFilter(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN));
                } else {
                    part.getBackground().setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
                }
            }
            // Runs on both focus gain and loss, so the error stays shown while any field holds a
            // value above 255.
            if (!arePartsValid()) {
                TextView msg = (TextView) IpInputDialog.this.findViewById(R.id.ip_input_dialog_err_text);
                msg.setText(IpInputDialog.this.getResources().getString(R.string.str_top_dialog_input_value_err_message));
                msg.setTextColor(Color.RED);
            }
        }
    };

    public static final int DEFAULT_INDEX = 0;

    public IpInputDialog(CCTopActivity activity) {
        super(activity);

        LayoutInflater.from(activity).inflate(R.layout.common_ip_input_dialog, this);

        ipPart1 = (EditText) findViewById(R.id.top_dialog_ip_addr_part1);
        ipPart2 = (EditText) findViewById(R.id.top_dialog_ip_addr_part2);
        ipPart3 = (EditText) findViewById(R.id.top_dialog_ip_addr_part3);
        ipPart4 = (EditText) findViewById(R.id.top_dialog_ip_addr_part4);

        IpInputDialog.setupPartField(ipPart1);
        IpInputDialog.setupPartField(ipPart2);
        IpInputDialog.setupPartField(ipPart3);
        IpInputDialog.setupPartField(ipPart4);

        ipPart1.setOnFocusChangeListener(focusListener);
        ipPart2.setOnFocusChangeListener(focusListener);
        ipPart3.setOnFocusChangeListener(focusListener);
        ipPart4.setOnFocusChangeListener(focusListener);

        ipPart1.addTextChangedListener(IpInputDialog.this);
        ipPart2.addTextChangedListener(IpInputDialog.this);
        ipPart3.addTextChangedListener(IpInputDialog.this);
        ipPart4.addTextChangedListener(IpInputDialog.this);

        // Tags give the field order that afterTextChanged uses to choose the next field.
        ipPart1.setTag(Integer.valueOf(1));
        ipPart2.setTag(Integer.valueOf(2));
        ipPart3.setTag(Integer.valueOf(3));
        ipPart4.setTag(Integer.valueOf(4));
    }

    public enum IpInputError {
        NO_ERROR,
        INSUFFICIENT,              // 不足
        VALUE,                     // 値エラー
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The edited field is the one that has focus and whose text matches s; a text change in a
        // field without focus returns here without moving focus.
        if (ipPart1.hasFocus() && s.toString().equals(ipPart1.getText().toString())) {
            currentPart = ipPart1;
        } else if (ipPart2.hasFocus() && s.toString().equals(ipPart2.getText().toString())) {
            currentPart = ipPart2;
        } else if (ipPart3.hasFocus() && s.toString().equals(ipPart3.getText().toString())) {
            currentPart = ipPart3;
        } else if (ipPart4.hasFocus() && s.toString().equals(ipPart4.getText().toString())) {
            currentPart = ipPart4;
        } else {
            return;
        }

        if (currentPart == null) {
            return;
        }

        // With three digits typed, a step half a second later on the main thread rechecks the
        // field. It moves focus only if the text is still three digits up to 255 and the next
        // field is empty. For example, "192" in the first field with the second empty moves to the
        // second, while "300" stays.
        if (currentPart.getText().length() == 3) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // currentPart is read when the step runs, so it reflects any edit made
                            // during the delay.
                            String part = currentPart.getText().toString();
                            if (part.length() != 3 || Integer.parseInt(part) > 255) {
                                return;
                            }
                            if ((Integer) currentPart.getTag() == 1 && ipPart2.length() == 0) {
                                ipPart2.requestFocus();
                            } else if ((Integer) currentPart.getTag() == 2 && ipPart3.length() == 0) {
                                ipPart3.requestFocus();
                            } else if ((Integer) currentPart.getTag() == 3 && ipPart4.length() == 0) {
                                ipPart4.requestFocus();
                            } else if ((Integer) currentPart.getTag() == 4) {
                                // last part: no following field to move to
                            }
                        }
                    });
                }
            }, 500);
        }
    }

    /**
     * Empty counts as valid so unfinished input is not flagged; with at most three characters,
     * only 256 to 999 fail.
     */
    public static boolean isValidPart(EditText part) {
        boolean ret = true;
        String value = part.getText().toString();
        if (value.equals("")) {
            return true;
        }
        int ipValue = Integer.valueOf(value);
        if (ipValue < 0 || ipValue > 255) {
            ret = false;
        }
        return ret;
    }

    /** True when each of the four fields is empty or from 0 to 255. */
    public boolean arePartsValid() {
        return isValidPart(ipPart1) && isValidPart(ipPart2) && isValidPart(ipPart3) && isValidPart(ipPart4);
    }

    public static void setupPartField(EditText part) {
        part.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        // IME_FLAG_NO_EXTRACT_UI keeps the field in view instead of a fullscreen editor, and the
        // length filter caps each octet at three characters.
        part.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        part.getBackground().setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
        InputFilter[] filter = new InputFilter[1];
        filter[0] = new InputFilter.LengthFilter(3);
        part.setFilters(filter);
    }

    public String getInputIpAddr() {
        Editable view1 = ipPart1.getText();
        Editable view2 = ipPart2.getText();
        Editable view3 = ipPart3.getText();
        Editable view4 = ipPart4.getText();
        if (view1.toString().equals("") || view2.toString().equals("") ||
                view3.toString().equals("") || view4.toString().equals("")) {
            return null;
        }

        String value = view1.toString() + "." + view2.toString() +
                "." + view3.toString() + "." + view4.toString();
        return value;
    }

    public void setMessage(IpInputError err) {
        TextView msg = (TextView) findViewById(R.id.ip_input_dialog_err_text);
        msg.setTextColor(Color.RED);
        // NO_ERROR falls to default and clears the text.
        switch (err) {
            case INSUFFICIENT:
                msg.setText(getResources().getString(R.string.str_top_dialog_input_insufficient_err_message));
                break;
            case VALUE:
                msg.setText(getResources().getString(R.string.str_top_dialog_input_value_err_message));
                break;
            default:
                msg.setText("");
                break;
        }
    }
}
