/*
 * Filter panel for the image list. One layout holds a portrait copy and a landscape copy of every
 * control. Each accelerometer or magnetic sensor event rechecks the configuration orientation.
 * When the orientation changes, setViewOrientation shows one copy, points the radio, date and
 * message fields at it, and copies checked states and message text over from the other copy. Click
 * listeners on both copies reach updateFilterMode and showDatePicker, which hold the mode and date
 * range that the getters return. An orientation change closes any open date dialog.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.image.listeners.ClearPickerClickListener;
import app.image.listeners.DateRangeSetClickListener;
import app.image.listeners.EndDateLandClickListener;
import app.image.listeners.EndDateClickListener;
import app.image.listeners.StartDateLandClickListener;
import app.image.listeners.ToggleCheckListener;
import app.image.listeners.StartDateClickListener;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.fenrovex.ic.mft.R;

public final class ImageFilterView extends LinearLayout implements SensorEventListener {
    /**
     * The activity passed to the constructor; used for system services, the inflater and dialogs.
     */
    public Context context;
    /**
     * These four fields point at the radios of the copy for the current orientation, and
     * setViewOrientation reassigns them. updateFilterMode checks and unchecks only the copy they
     * point at.
     */
    public RadioButton allRadio;
    public RadioButton protectRadio;
    public RadioButton audioRadio;
    public RadioButton dateRadio;

    /**
     * Like the radios, the message and date text fields follow the current orientation's copy.
     */
    public TextView messageText;
    public TextView startDateText;
    public TextView endDateText;

    /**
     * Starts as ALL. It also decides whether the landscape option layout is widened for the date
     * rows.
     */
    public ImageManager.FilterMode filterMode = ImageManager.FilterMode.FILTER_MODE_ALL;
    /**
     * Non-null while a date dialog is open, which blocks showDatePicker from opening a second one.
     * onConfigurationChanged clears it on an orientation change.
     */
    public AlertDialog dateDialog = null;
    /**
     * A copy of the configuration, so that diff compares against the previous state instead of the
     * live object.
     */
    public Configuration lastConfiguration = new Configuration(getResources().getConfiguration());
    /**
     * -1 matches no Configuration orientation constant, so the first sensor event always runs
     * setViewOrientation.
     */
    public int lastOrientation = -1;

    public boolean onlyNotTransfer = false;
    /**
     * Replaced by a new picker each time showDatePicker opens a dialog.
     */
    public DatePicker datePicker = null;

    /**
     * Both default to today. A null value shows a placeholder in updateDateTexts.
     */
    public Date startFilterDate;
    public Date endFilterDate;

    public ImageFilterView(CCImageActivity activity) {
        super(activity);
        context = activity;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflates into this view, so both orientation copies become children of this view at
        // once.
        layoutInflater.inflate(R.layout.image_filter_view, this);

        // Sensor values are never read. The events only serve as a regular trigger to check the
        // configuration orientation in onSensorChanged.
        SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);

        // Must run before updateDateTexts, because it assigns startDateText and endDateText.
        setViewOrientation(new Configuration(getResources().getConfiguration()).orientation);

        SwitchMaterial notTransSwitch = (SwitchMaterial)findViewById(R.id.image_filter_not_trans_switch);
        notTransSwitch.setOnCheckedChangeListener(new ToggleCheckListener(this));

        // Every control gets its own listener in both copies, because both copies stay in the
        // hierarchy and only their visibility changes.
        findViewById(R.id.image_filter_check_all).setOnClickListener(new FilterAllClickListener(this));
        findViewById(R.id.image_filter_check_all_land).setOnClickListener(new FilterAllButtonListener(this));
        findViewById(R.id.image_filter_check_protect).setOnClickListener(new FilterProtectClickListener(this));
        findViewById(R.id.image_filter_check_protect_land).setOnClickListener(new ProtectFilterClickListener(this));
        findViewById(R.id.image_filter_check_audio).setOnClickListener(new AudioFilterClickListener(this));
        findViewById(R.id.image_filter_check_audio_land).setOnClickListener(new AudioFilterLandClickListener(this));
        findViewById(R.id.image_filter_check_date).setOnClickListener(new DateFilterClickListener(this));
        findViewById(R.id.image_filter_check_date_land).setOnClickListener(new FilterDateClickListener(this));

        findViewById(R.id.image_filter_start_date_btn).setOnClickListener(new StartDateClickListener(this));
        findViewById(R.id.image_filter_start_date_btn_land).setOnClickListener(new StartDateLandClickListener(this));

        findViewById(R.id.image_filter_end_date_btn).setOnClickListener(new EndDateClickListener(this));
        findViewById(R.id.image_filter_end_date_btn_land).setOnClickListener(new EndDateLandClickListener(this));

        // The default range is today, 00:00:00 to 23:59:59 local time. set() does not touch
        // milliseconds, so the start's are cleared and the end keeps the current millisecond value.
        Calendar startCalendar = Calendar.getInstance();
        int year = startCalendar.get(Calendar.YEAR);
        int month = startCalendar.get(Calendar.MONTH);
        int day = startCalendar.get(Calendar.DAY_OF_MONTH);
        startCalendar.set(year, month, day, 0, 0, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);
        startFilterDate = startCalendar.getTime();

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(year, month, day, 23, 59, 59);
        endFilterDate = endCalendar.getTime();

        ((TextView)findViewById(R.id.image_filter_message_text)).setText("");
        ((TextView)findViewById(R.id.image_filter_message_text_land)).setText("");

        // Shows the default range in the date texts of the current orientation's copy.
        updateDateTexts();
    }

    public Date getStartFilterDate() { return startFilterDate; }
    public Date getEndFilterDate() { return endFilterDate; }

    public ImageManager.FilterMode getFilterMode() { return filterMode; }
    public boolean getIsOnlyNotTransfer() {
        return onlyNotTransfer;
    }

    /**
     * Checks at most one radio of the current copy. FILTER_MODE_NONE, for example, matches none of
     * the four and leaves all of them unchecked. The hidden copy is brought in line by
     * syncRadioButton on the next orientation change.
     */
    public static void updateFilterMode(ImageFilterView filterView, ImageManager.FilterMode mode) {
        filterView.allRadio.setChecked(ImageManager.FilterMode.FILTER_MODE_ALL.equals(mode));
        filterView.protectRadio.setChecked(ImageManager.FilterMode.FILTER_MODE_PROTECT.equals(mode));
        filterView.audioRadio.setChecked(ImageManager.FilterMode.FILTER_MODE_AUDIO.equals(mode));
        filterView.dateRadio.setChecked(ImageManager.FilterMode.FILTER_MODE_DATE.equals(mode));

        filterView.filterMode = mode;

        final int orientation = new Configuration(filterView.getResources().getConfiguration()).orientation;
        final int visibility;
        // The date rows of both copies are shown only in date mode and are gone otherwise.
        if (ImageManager.FilterMode.FILTER_MODE_DATE.equals(filterView.filterMode)) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        filterView.findViewById(R.id.image_filter_date_view).setVisibility(visibility);
        filterView.findViewById(R.id.image_filter_date_view_land).setVisibility(visibility);
        // The landscape option layout is widened to 60% of the display width in date mode, for
        // example 648 px on a 1080 px display. In other modes it takes the portrait layout's
        // width. Orientations other than portrait or landscape skip this step.
        if (orientation == Configuration.ORIENTATION_PORTRAIT ||
                orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout normalLayout = (LinearLayout)filterView.findViewById(R.id.image_filter_option_view);
            LinearLayout wiseLayout = (LinearLayout)filterView.findViewById(R.id.image_filter_option_view_land);
            if (ImageManager.FilterMode.FILTER_MODE_DATE.equals(filterView.filterMode)) {
                wiseLayout.getLayoutParams().width = (int) (filterView.getResources().getDisplayMetrics().widthPixels * 0.6);
            } else {
                wiseLayout.getLayoutParams().width = normalLayout.getLayoutParams().width;
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // The configuration is polled on every sensor event, but the layout changes only when the
        // orientation differs from the last one handled.
        final Configuration configuration = getResources().getConfiguration();
        final int orientation = new Configuration(configuration).orientation;

        if (orientation != lastOrientation) {
            setViewOrientation(orientation);
            lastOrientation = orientation;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    /**
     * Registers the sensors again because onDetachedFromWindow unregisters them. This lets a
     * reattached view resume tracking the orientation.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Unregisters this listener from every sensor, so a detached view no longer reacts to sensor
     * events.
     */
    @Override
    protected void onDetachedFromWindow() {
        ((SensorManager)context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * Opens at most one date dialog; while dateDialog is set, further calls do nothing.
     * dateMode is passed unchanged to the OK handler. date is the initial selection and must
     * not be null, because Calendar.setTime needs a date.
     */
    public static void showDatePicker(ImageFilterView filterView, int dateMode, Date date) {
        if(filterView.dateDialog == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // The picker starts on the given date's year, month and day. With no change listener,
            // the picker is read only when a button is pressed.
            filterView.datePicker = new DatePicker(filterView.context);
            filterView.datePicker.init(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), null);

            AlertDialog.Builder builder = new AlertDialog.Builder(filterView.context, R.style.CCAlertDialog);
            builder.setView(filterView.datePicker)
                    .setMessage(null)
                    .setPositiveButton(R.string.str_common_ok, new DateRangeSetClickListener(filterView, dateMode))
                    .setNegativeButton(R.string.str_common_cancel, new ClearPickerClickListener(filterView));

            // The dialog cannot be closed by touching outside it or by the back key. It closes
            // through its OK or Cancel button, or through the orientation handling in
            // onConfigurationChanged.
            filterView.dateDialog = builder.create();
            filterView.dateDialog.setCanceledOnTouchOutside(false);
            filterView.dateDialog.setCancelable(false);
            filterView.dateDialog.show();
        }
    }

    // ビューの向きに合わせて、見え方を設定する
    private void setViewOrientation(int orientation)
    {
        LinearLayout normalLayout = (LinearLayout)findViewById(R.id.image_filter_option_view);
        LinearLayout wiseLayout = (LinearLayout)findViewById(R.id.image_filter_option_view_land);
        ImageButton startBtn;
        ImageButton endBtn;

        // For a value other than portrait or landscape, visibility and the field references stay
        // as they were, but the sync steps below still run.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            normalLayout.setVisibility(View.VISIBLE);
            wiseLayout.setVisibility(View.GONE);
            allRadio = (RadioButton)findViewById(R.id.image_filter_check_all);
            protectRadio = (RadioButton)findViewById(R.id.image_filter_check_protect);
            audioRadio = (RadioButton)findViewById(R.id.image_filter_check_audio);
            dateRadio = (RadioButton)findViewById(R.id.image_filter_check_date);
            startBtn = (ImageButton)findViewById(R.id.image_filter_start_date_btn);
            endBtn = (ImageButton)findViewById(R.id.image_filter_end_date_btn);
            startDateText = (TextView)findViewById(R.id.date_filter_start_date_text);
            endDateText = (TextView)findViewById(R.id.date_filter_end_date_text);
            messageText = (TextView)findViewById(R.id.image_filter_message_text);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            normalLayout.setVisibility(View.GONE);
            wiseLayout.setVisibility(View.VISIBLE);

            // Same width rule as in updateFilterMode, applied so the date rows fit when landscape
            // is entered in date mode.
            if (ImageManager.FilterMode.FILTER_MODE_DATE.equals(filterMode)) {
                wiseLayout.getLayoutParams().width = (int) (getResources().getDisplayMetrics().widthPixels * 0.6);
            } else {
                wiseLayout.getLayoutParams().width = normalLayout.getLayoutParams().width;
            }
            allRadio = (RadioButton)findViewById(R.id.image_filter_check_all_land);
            protectRadio = (RadioButton)findViewById(R.id.image_filter_check_protect_land);
            audioRadio = (RadioButton)findViewById(R.id.image_filter_check_audio_land);
            dateRadio = (RadioButton)findViewById(R.id.image_filter_check_date_land);

            startBtn = (ImageButton)findViewById(R.id.image_filter_start_date_btn_land);
            endBtn = (ImageButton)findViewById(R.id.image_filter_end_date_btn_land);
            startDateText = (TextView)findViewById(R.id.date_filter_start_date_text_land);
            endDateText = (TextView)findViewById(R.id.date_filter_end_date_text_land);
            messageText = (TextView)findViewById(R.id.image_filter_message_text_land);
        }

        // Copies the checked state of the copy that was in use to the copy now shown.
        syncRadioButton(R.id.image_filter_check_all, R.id.image_filter_check_all_land, orientation);
        syncRadioButton(R.id.image_filter_check_protect, R.id.image_filter_check_protect_land, orientation);
        syncRadioButton(R.id.image_filter_check_audio, R.id.image_filter_check_audio_land, orientation);
        syncRadioButton(R.id.image_filter_check_date, R.id.image_filter_check_date_land, orientation);

        //メッセージを同期
        TextView messageTextNormal = (TextView)findViewById(R.id.image_filter_message_text);
        TextView messageTextWise = (TextView)findViewById(R.id.image_filter_message_text_land);
        // The message text is copied the same way. Any value other than landscape copies the
        // landscape text into the portrait view.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            messageTextWise.setText(messageTextNormal.getText());
        } else {
            messageTextNormal.setText(messageTextWise.getText());
        }

        // Refreshes the date texts, which may now be a different pair of views.
        updateDateTexts();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Only an orientation change closes the dialog. The field is cleared so showDatePicker can
        // open a new dialog afterwards.
        if ((lastConfiguration.diff(newConfig) & ActivityInfo.CONFIG_ORIENTATION) != 0) {
            if (dateDialog != null) {
                dateDialog.dismiss();
                dateDialog = null;
            }
        }
        // Updates the baseline so the next diff compares with this configuration.
        lastConfiguration.setTo(newConfig);
    }

    // 縦画面と横画面の選択状態を同期
    public void syncRadioButton(int portraitId, int landscapeId, int orientation)
    {
        // The source is the copy for the other orientation. In landscape the portrait state is
        // copied to the landscape button; for any other orientation value the landscape state is
        // copied to the portrait button.
        RadioButton srcButton;
        RadioButton dstButton;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            srcButton = (RadioButton)findViewById(portraitId);
            dstButton = (RadioButton)findViewById(landscapeId);
        } else {
            srcButton = (RadioButton)findViewById(landscapeId);
            dstButton = (RadioButton)findViewById(portraitId);
        }
        dstButton.setChecked(srcButton.isChecked());
    }

    /**
     * Shows each date in the default locale's medium date format, without the time. A start of
     * 00:00:00 and an end of 23:59:59 on the same day therefore show the same text. A null date
     * shows a placeholder.
     */
    public void updateDateTexts() {
        if(startFilterDate != null) {
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            String displayDate = df.format(startFilterDate.getTime());
            startDateText.setText(displayDate);
        } else {
            startDateText.setText("======");
        }
        if(endFilterDate != null) {
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            String displayDate = df.format(endFilterDate.getTime());
            endDateText.setText(displayDate);
        } else {
            endDateText.setText("======");
        }
    }
}
