/*
 * A view that edits IPTC metadata in a long form of text fields. It loads values from the
 * connected camera, from the current preview image or from an XMP file, and writes them back to
 * the camera or exports them to an XMP file chosen by URI. The constructor only inflates the
 * layout and stores mode and callback, so setActivity must run before the view is attached.
 * onAttachedToWindow wires the buttons, picks a load path from ErrorCodes.ordinal(mode) and sets
 * which buttons show. Loaded data reaches the fields through FillFieldsRunnable posted to the
 * activity's UI thread. Values are read back through readText, which turns empty fields into null.
 */
package app.iptc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Space;
import android.widget.TextView;

import app.dialog.DialogMessage;
import app.dialog.MessageManager.BaseMessageHandler;
import app.dialog2.CommonDialog;
import app.dialog2.ConfirmDialog;
import app.dialog2.DialogDismissListener;
import app.dialog2.FileNameView;
import app.dialog2.ShowListenerAdapter;
import app.lookup.ErrorCodes;
import app.system.AppSystemHelper;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.PropertyValue;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageLabelButton;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;
import jp.co.fenrovex.ic.cfparse.CFParser;
import jp.co.fenrovex.ic.mft.R;

public final class IptcSettingView extends FrameLayout {
    /**
     * Passed as the defStyleAttr argument of the FrameLayout constructor.
     */
    public static final int DEFAULT_VALUE = 0;

    public ImageButton closeButton;
    public Activity activity;
    /**
     * Set by setXmpFileToUI and deleted from disk in onDetachedFromWindow, so the view owns the
     * file once it is handed in.
     */
    public File xmpFile;
    public CCImageLabelButton cameraButton;
    public CCImageLabelButton folderButton;
    public CCImageLabelButton transferButton;
    public Button cancelButton;
    public Button finishButton;
    /**
     * Created in onAttachedToWindow and set as the content of bottomSheet, so both are null until
     * the view is attached.
     */
    public ConfirmDialog bottomSheetView;
    public BottomSheetDialog bottomSheet;
    /**
     * Reset to false on each attach and whenever the file-name dialog is allowed to close.
     */
    public boolean saving = false;
    /**
     * Set by the constructor and read through ErrorCodes.ordinal. updateButtonVisibility may
     * change it to 2.
     */
    public int mode = 1;
    /**
     * The single message or choice dialog this view shows at a time; showMessage and confirmFinish
     * do nothing while it is showing, and detaching dismisses it.
     */
    public CommonDialog messageDialog = null;
    public Dialog pendingDialog = null;
    /**
     * Looked up lazily by showToast and again on each attach; clickable so that taps over the
     * toast are taken by it.
     */
    public TextView toastView = null;
    /**
     * False while a camera write is in progress; dismissKeyboard does nothing until it is true
     * again, which keeps the view open during the write.
     */
    public boolean idle = true;
    /**
     * Handler for the save-as dialog: createView builds the dialog with a file-name field, and
     * isDismissable validates the name before the dialog may close.
     */
    public BaseMessageHandler saveCallback = new BaseMessageHandler() {
        // Holds the field made by the latest createView; isDismissable reads it, so createView
        // must have run first.
        public FileNameView fileNameView = null;

        @Override
        public final Object createView(DialogMessage dialogMessage) {
            // A new dialog is built each time, with the file-name view as its content and Save and
            // Cancel as its two buttons.
            CommonDialog dialog = new CommonDialog(null);
            fileNameView = new FileNameView(IptcSettingView.this.activity);
            dialog.showMessage(
                    getContext(),
                    fileNameView,
                    null,
                    null,
                    R.string.str_common_save,
                    R.string.str_common_cancel,
                    true,
                    false
            );
            return dialog;
        }

        // Returning false keeps the dialog open. Only the OK result is validated; any other result
        // goes straight to resetting saving and returns true.
        @Override
        public final boolean isDismissable(DialogMessage msg) {
            if (msg.getResult().equals(CommonDialog.ButtonResult.OK)) {
                // onSave later receives this value from getFileName, not the raw edit text checked
                // below.
                String fileName = fileNameView.getFileName();
                // Validate the entered name and show the reason below the field when it is rejected
                View view = fileNameView;
                String input = ((EditText) view.findViewById(R.id.filename_view_edittext)).getText().toString();
                TextView infoView = (TextView) view.findViewById(R.id.filename_view_info_textview);
                boolean result;
                // An empty entry shows the blank-name message and keeps the dialog open.
                if (input != null && input.length() != 0) {
                    // The pattern is one character class, so any single one of ( < | > : * ? " / \
                    // ) anywhere rejects the name; for example "a/b" and "shot(1)" are rejected,
                    // while "photo_01" passes.
                    if (!input.matches("^.*[(<|>|:|\\*|?|\"|/|\\\\|\\|)].*$")) {
                        infoView.setVisibility(View.GONE);
                        result = true;
                    } else {
                        infoView.setText(view.getResources().getText(R.string.str_file_select_msg_invalid_file_name));
                        infoView.setVisibility(View.VISIBLE);
                        result = false;
                    }
                } else {
                    infoView.setText(view.getResources().getText(R.string.str_file_select_msg_blank_file_name));
                    infoView.setVisibility(View.VISIBLE);
                    result = false;
                }
                // On rejection saving is left unchanged, and the dialog stays open so the user can
                // edit the name.
                if (!result) {
                    return false;
                }

                // Read into a local so the null check and the call see the same callback.
                final CloseCallback callback = IptcSettingView.this.closeCallback;
                if (callback != null) {
                    callback.onSave(fileName);
                }
            }
            // Reached both after a valid save and after Cancel, so the saving flag never stays set
            // once the dialog closes.
            IptcSettingView.this.saving = false;
            return true;
        }
    };
    public CloseCallback closeCallback;

    /**
     * Stores mode and callback only; activity stays null until setActivity, and most other methods
     * go through it.
     */
    public IptcSettingView(final Context context, final int mode, final CloseCallback closeCallback) {
        super(context, null, DEFAULT_VALUE);
        // Skips inflation in the layout editor preview, where the layout resources cannot be
        // inflated this way.
        if (!this.isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.iptc_setting_view, this);
        }
        this.mode = mode;
        this.closeCallback = closeCallback;
    }

    /**
     * With true the callback finishes at once; with false the save-as prompt is posted to the UI
     * thread, which needs the activity to be set.
     */
    public static void finishSaving(final IptcSettingView iptcSettingView, final boolean b) {
        if (b) {
            iptcSettingView.closeCallback.onFinish();
            return;
        }
        iptcSettingView.activity.runOnUiThread(new ShowFileNameRunnable(iptcSettingView, iptcSettingView));
    }

    /**
     * A null value is written as an empty string, so stale text is cleared. The field is found
     * through the activity's view tree, and an id that is not found is ignored.
     */
    public static void setTextById(final IptcSettingView iptcSettingView, final int n, final String s) {
        String s2;
        if (s == null) {
            s2 = "";
        } else {
            s2 = s;
        }
        final EditText editText = (EditText) iptcSettingView.activity.findViewById(n);
        if (editText != null) {
            editText.setText((CharSequence) s2);
        }
    }

    /**
     * True only when a camera is connected and either property holder 4 holds a non-null value or
     * getPhotoCount returns 4. For example, a connected camera with no holder and a count of 3
     * gives false. The holder is read under its own lock.
     */
    public static boolean isCameraConnected(final IptcSettingView iptcSettingView) {
        final EOSCamera camera = EOSCore.instance.camera;
        boolean b = false;
        if (camera != null && camera.connected) {
            final PropertyValue propertyHolder = camera.getPropertyHolder(4);
            boolean hasValue;
            if (propertyHolder != null) {
                synchronized (propertyHolder) {
                    hasValue = propertyHolder.getValue() != null;
                }
            } else {
                hasValue = false;
            }
            if (!hasValue) {
                // Without a value on the first property, only a value of 4 on the second one counts
                int intValue = camera.getPhotoCount();
                if (intValue != 4) {
                    return b;
                }
            }
            b = true;
        }
        return b;
    }

    /**
     * Static entry point to the private camera load, usable from the listener and runnable classes
     * that get this view as a parameter.
     */
    public static void triggerCameraLoad(final IptcSettingView iptcSettingView) {
        iptcSettingView.getIptcDataFromCamera();
    }

    /**
     * Builds an IptcData from every field through readText, so blank fields become null members.
     * Field and id pairs match those in getFieldValues.
     */
    public static IptcData collectIptcFields(final IptcSettingView iptcSettingView) {
        final IptcData data = new IptcData();
        data.description = iptcSettingView.readText(R.id.txt_dc_description);
        data.captionWriter = iptcSettingView.readText(R.id.txt_photoshop_CaptionWriter);
        data.headline = iptcSettingView.readText(R.id.txt_photoshop_Headline);
        data.subject = iptcSettingView.readText(R.id.txt_dc_subject);
        data.personInImage = iptcSettingView.readText(R.id.txt_Iptc4xmpExt_PersonInImage);
        data.organisationInImageName = iptcSettingView.readText(R.id.txt_Iptc4xmpExt_OrganisationInImageName);
        data.organisationInImageCode = iptcSettingView.readText(R.id.txt_Iptc4xmpExt_OrganisationInImageCode);
        data.scene = iptcSettingView.readText(R.id.txt_Iptc4xmpCore_Scene);
        data.creator = iptcSettingView.readText(R.id.txt_dc_creator);
        data.authorsPosition = iptcSettingView.readText(R.id.txt_photoshop_AuthorsPosition);
        data.rights = iptcSettingView.readText(R.id.txt_dc_rights);
        data.credit = iptcSettingView.readText(R.id.txt_photoshop_Credit);
        data.source = iptcSettingView.readText(R.id.txt_photoshop_Source);
        data.webStatement = iptcSettingView.readText(R.id.txt_xmpRights_WebStatement);
        data.usageTerms = iptcSettingView.readText(R.id.txt_xmpRights_UsageTerms);
        data.title = iptcSettingView.readText(R.id.txt_dc_title);
        data.transmissionReference = iptcSettingView.readText(R.id.txt_photoshop_TransmissionReference);
        data.instructions = iptcSettingView.readText(R.id.txt_photoshop_Instructions);
        data.category = iptcSettingView.readText(R.id.txt_photoshop_Category);
        data.supplementalCategories = iptcSettingView.readText(R.id.txt_photoshop_SupplementalCategories);
        data.urgency = iptcSettingView.readText(R.id.txt_photoshop_urgency);
        data.ciAdrExtadr = iptcSettingView.readText(R.id.txt_Iptc4xmpCore_CiAdrExtadr);
        data.ciAdrCity = iptcSettingView.readText(R.id.txt_Iptc4xmpCore_CiAdrCity);
        data.ciAdrRegion = iptcSettingView.readText(R.id.txt_Iptc4xmpCore_CiAdrRegion);
        data.ciAdrPcode = iptcSettingView.readText(R.id.txt_Iptc4xmpCore_CiAdrPcode);
        data.ciAdrCtry = iptcSettingView.readText(R.id.txt_Iptc4xmpCore_CiAdrCtry);
        data.ciEmailWork = iptcSettingView.readText(R.id.txt_Iptc4xmpCore_CiEmailWork);
        data.ciTelWork = iptcSettingView.readText(R.id.txt_Iptc4xmpCore_CiTelWork);
        data.ciUrlWork = iptcSettingView.readText(R.id.txt_Iptc4xmpCore_CiUrlWork);
        data.event = iptcSettingView.readText(R.id.txt_Iptc4xmpExt_Event);
        data.city = iptcSettingView.readText(R.id.txt_photoshop_City);
        data.location = iptcSettingView.readText(R.id.txt_Iptc4xmpCore_Location);
        data.state = iptcSettingView.readText(R.id.txt_photoshop_State);
        data.country = iptcSettingView.readText(R.id.txt_photoshop_Country);
        data.countryCode = iptcSettingView.readText(R.id.txt_Iptc4xmpCore_CountryCode);
        data.subjectCode = iptcSettingView.readText(R.id.txt_Iptc4xmpCore_SubjectCode);
        data.intellectualGenre = iptcSettingView.readText(R.id.txt_Iptc4xmpCore_IntellectualGenre);
        data.modelAge = iptcSettingView.readText(R.id.txt_Iptc4xmpExt_ModelAge);
        data.addlModelInfo = iptcSettingView.readText(R.id.txt_Iptc4xmpExt_AddlModelInfo);
        return data;
    }

    /**
     * Does nothing without a camera. It fetches the IPTC property first, because the value read
     * next is filled by that fetch.
     */
    private void getIptcDataFromCamera() {
        final EOSCamera camera = EOSCore.instance.camera;
        if (camera == null) {
            return;
        }

        final int items = camera.fetchProperty(0x450).code;

        // Property 0x450 (1104) is kept in serialNumberEx: the IPTC data the camera holds.
        final String serialNumber = camera.serialNumberEx;
        // No stored data leaves the fields as they are.
        if (serialNumber == null) {
            return;
        }

        // Set to false when the parser cannot be created or rejects the data; then nothing is
        // posted and the fields keep their text.
        boolean loaded = true;
        final IptcData data = new IptcData();
        final CFParser cfParser = new CFParser();
        // The fields are filled only if the parser is created and the IPTC data is accepted.
        // Filling is posted to the UI thread.
        if (cfParser.create(CFParser.ContainerType.XMP, 0) == 0 && cfParser.setProperty(16384, 0, serialNumber) == 0) {
            data.loadFromParser(cfParser);
        } else {
            loaded = false;
        }
        if (loaded) {
            // false marks the data as not coming from an image, the same flag setXmpFileToUI uses.
            activity.runOnUiThread(new FillFieldsRunnable(this, false, data));
        }
    }

    /**
     * Reads the XMP packet embedded in the preview image's file, named by its secondary name.
     * Fields are filled only when the image, its name, the segment scan, the packet and the parse
     * are all present and successful.
     */
    private void getIptcDataFromCurrentImage() {
        final CameraItem previewImage = ImageManager.instance.previewImage;
        if (previewImage == null) {
            return;
        }
        final String secondaryName = previewImage.getSecondaryName();
        if (secondaryName == null) {
            return;
        }
        final IptcJpegWriter iptcJpegWriter = new IptcJpegWriter();
        try {
            if (iptcJpegWriter.scanSegments(secondaryName) && iptcJpegWriter.xmpPacket != null) {
                final IptcData iptcData = new IptcData();
                if (iptcData.parse(iptcJpegWriter.xmpPacket)) {
                    // true marks the data as coming from an image, unlike the camera and file
                    // loads.
                    this.activity.runOnUiThread(new FillFieldsRunnable(this, true, iptcData));
                }
            }
        }
        catch (IOException ex) {
            // A read error is only printed; the fields keep their text and nothing is reported to
            // the user.
            ex.printStackTrace();
        }
    }

    /**
     * Resolves through the application instance rather than the activity, so it does not depend on
     * the activity field.
     */
    public static String getStringRes(final int n) {
        return CCApp.getInstance().getString(n);
    }

    /**
     * The cast means every id passed must be an EditText inside this view.
     */
    private void setImeOption(final int n) {
        ((EditText) this.findViewById(n)).setImeOptions(268435462);
    }

    /**
     * Maps each of the 39 form fields to its parser property id. Values are null for empty fields,
     * which HashMap accepts; exportXmp turns them into empty strings.
     */
    public final HashMap<CFParser.PropertyId, String> getFieldValues() {
        final HashMap<CFParser.PropertyId, String> hashMap = new HashMap<CFParser.PropertyId, String>();
        hashMap.put(CFParser.PropertyId.dc_description, this.readText(R.id.txt_dc_description));
        hashMap.put(CFParser.PropertyId.photoshop_CaptionWriter, this.readText(R.id.txt_photoshop_CaptionWriter));
        hashMap.put(CFParser.PropertyId.photoshop_Headline, this.readText(R.id.txt_photoshop_Headline));
        hashMap.put(CFParser.PropertyId.dc_subject, this.readText(R.id.txt_dc_subject));
        hashMap.put(CFParser.PropertyId.Iptc4xmpExt_PersonInImage, this.readText(R.id.txt_Iptc4xmpExt_PersonInImage));
        hashMap.put(CFParser.PropertyId.Iptc4xmpExt_OrganisationInImageName, this.readText(R.id.txt_Iptc4xmpExt_OrganisationInImageName));
        hashMap.put(CFParser.PropertyId.Iptc4xmpExt_OrganisationInImageCode, this.readText(R.id.txt_Iptc4xmpExt_OrganisationInImageCode));
        hashMap.put(CFParser.PropertyId.Iptc4xmpCore_Scene, this.readText(R.id.txt_Iptc4xmpCore_Scene));
        hashMap.put(CFParser.PropertyId.dc_creator, this.readText(R.id.txt_dc_creator));
        hashMap.put(CFParser.PropertyId.photoshop_AuthorsPosition, this.readText(R.id.txt_photoshop_AuthorsPosition));
        hashMap.put(CFParser.PropertyId.dc_rights, this.readText(R.id.txt_dc_rights));
        hashMap.put(CFParser.PropertyId.photoshop_Credit, this.readText(R.id.txt_photoshop_Credit));
        hashMap.put(CFParser.PropertyId.photoshop_Source, this.readText(R.id.txt_photoshop_Source));
        hashMap.put(CFParser.PropertyId.xmpRights_WebStatement, this.readText(R.id.txt_xmpRights_WebStatement));
        hashMap.put(CFParser.PropertyId.xmpRights_UsageTerms, this.readText(R.id.txt_xmpRights_UsageTerms));
        hashMap.put(CFParser.PropertyId.dc_title, this.readText(R.id.txt_dc_title));
        hashMap.put(CFParser.PropertyId.photoshop_TransmissionReference, this.readText(R.id.txt_photoshop_TransmissionReference));
        hashMap.put(CFParser.PropertyId.photoshop_Instructions, this.readText(R.id.txt_photoshop_Instructions));
        hashMap.put(CFParser.PropertyId.photoshop_Category, this.readText(R.id.txt_photoshop_Category));
        hashMap.put(CFParser.PropertyId.photoshop_SupplementalCategories, this.readText(R.id.txt_photoshop_SupplementalCategories));
        hashMap.put(CFParser.PropertyId.photoshop_Urgency, this.readText(R.id.txt_photoshop_urgency));
        hashMap.put(CFParser.PropertyId.Iptc4xmpCore_CiAdrExtadr, this.readText(R.id.txt_Iptc4xmpCore_CiAdrExtadr));
        hashMap.put(CFParser.PropertyId.Iptc4xmpCore_CiAdrCity, this.readText(R.id.txt_Iptc4xmpCore_CiAdrCity));
        hashMap.put(CFParser.PropertyId.Iptc4xmpCore_CiAdrRegion, this.readText(R.id.txt_Iptc4xmpCore_CiAdrRegion));
        hashMap.put(CFParser.PropertyId.Iptc4xmpCore_CiAdrPcode, this.readText(R.id.txt_Iptc4xmpCore_CiAdrPcode));
        hashMap.put(CFParser.PropertyId.Iptc4xmpCore_CiAdrCtry, this.readText(R.id.txt_Iptc4xmpCore_CiAdrCtry));
        hashMap.put(CFParser.PropertyId.Iptc4xmpCore_CiEmailWork, this.readText(R.id.txt_Iptc4xmpCore_CiEmailWork));
        hashMap.put(CFParser.PropertyId.Iptc4xmpCore_CiTelWork, this.readText(R.id.txt_Iptc4xmpCore_CiTelWork));
        hashMap.put(CFParser.PropertyId.Iptc4xmpCore_CiUrlWork, this.readText(R.id.txt_Iptc4xmpCore_CiUrlWork));
        hashMap.put(CFParser.PropertyId.Iptc4xmpExt_Event, this.readText(R.id.txt_Iptc4xmpExt_Event));
        hashMap.put(CFParser.PropertyId.photoshop_City, this.readText(R.id.txt_photoshop_City));
        hashMap.put(CFParser.PropertyId.Iptc4xmpCore_Location, this.readText(R.id.txt_Iptc4xmpCore_Location));
        hashMap.put(CFParser.PropertyId.photoshop_State, this.readText(R.id.txt_photoshop_State));
        hashMap.put(CFParser.PropertyId.photoshop_Country, this.readText(R.id.txt_photoshop_Country));
        hashMap.put(CFParser.PropertyId.Iptc4xmpCore_CountryCode, this.readText(R.id.txt_Iptc4xmpCore_CountryCode));
        hashMap.put(CFParser.PropertyId.Iptc4xmpCore_SubjectCode, this.readText(R.id.txt_Iptc4xmpCore_SubjectCode));
        hashMap.put(CFParser.PropertyId.Iptc4xmpCore_IntellectualGenre, this.readText(R.id.txt_Iptc4xmpCore_IntellectualGenre));
        hashMap.put(CFParser.PropertyId.Iptc4xmpExt_ModelAge, this.readText(R.id.txt_Iptc4xmpExt_ModelAge));
        hashMap.put(CFParser.PropertyId.Iptc4xmpExt_AddlModelInfo, this.readText(R.id.txt_Iptc4xmpExt_AddlModelInfo));
        return hashMap;
    }

    /**
     * Ignored while idle is false, so a running camera write cannot close the view. With no
     * activity the keyboard is left alone, but onDismiss is still called.
     */
    public final void dismissKeyboard() {
        if (!this.idle) {
            return;
        }
        if (this.activity != null) {
            ((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.getWindowToken(), 2);
        }
        if (this.closeCallback != null) {
            this.closeCallback.onDismiss();
        }
    }

    /**
     * Writes the form to a temporary file named after s in the app's files directory, for example
     * "trip" gives filesDir/trip.xmp. It then copies that file's bytes to the URI and deletes it.
     * The result is true only after the copy has completed.
     */
    public final boolean exportXmp(final String s, final Uri uri) {
        uri.toString();
        final HashMap<CFParser.PropertyId, String> fieldValues = this.getFieldValues();
        new HashMap<>();
        // The activity provides the content resolver used to open the destination URI.
        final Context applicationContext = this.activity;
        final CFParser cfParser = new CFParser();
        final String string = CCApp.getInstance().getApplicationContext().getFilesDir().getPath() + "/" + s + ".xmp";
        boolean b = false;
        // CreateAlways starts from an empty file even when an earlier export left one with the
        // same name.
        if (cfParser.create(string, CFParser.OpenMode.CreateAlways, CFParser.AccessMode.Write) == 0) {
            final CFParser.PropertyId[] values = CFParser.PropertyId.values();
            // Every property id the parser defines is set, not only those in the map; ids with no
            // map entry or a null value are written as "".
            for (int length = values.length, i = 0; i < length; ++i) {
                final CFParser.PropertyId key = values[i];
                final int propId = CFParser.getPropId(key);
                String value;
                if ((value = fieldValues.get(key)) == null) {
                    value = "";
                }
                Objects.toString(key);
                cfParser.setProperty(propId, 0, value);
            }
            // The copy and delete happen only once the parser has written the file; otherwise b
            // stays false.
            if (cfParser.reflectProperty() == 0) {
                // Copy the temporary XMP file to the chosen destination, then remove it
                final File file = new File(string);
                try {
                    final OutputStream outputStream = applicationContext.getContentResolver().openOutputStream(uri);
                    if (outputStream != null) {
                        outputStream.write(Files.readAllBytes(file.toPath()));
                    }
                    outputStream.close();
                    b = true;
                }
                catch (IOException ex) {
                }
                file.delete();
            }
        }
        // In mode 4 a successful export also closes the view through dismissKeyboard.
        if (b && 4 == this.mode) {
            this.dismissKeyboard();
        }
        return b;
    }

    /**
     * Each action button is paired with a Space, so hiding a button with GONE also removes its
     * gap. A null button, or one that is not among the three, changes nothing.
     */
    public final void setButtonVisible(final CCImageLabelButton ccImageLabelButton, final boolean b) {
        Space space = null;
        if (ccImageLabelButton == this.folderButton) {
            space = this.findViewById(R.id.image_view_folder_space);
        } else if (ccImageLabelButton == this.cameraButton) {
            space = this.findViewById(R.id.image_view_camera_space);
        } else if (ccImageLabelButton == this.transferButton) {
            space = this.findViewById(R.id.image_view_transfer_space);
        }
        if (ccImageLabelButton == null) {
            return;
        }
        if (space == null) {
            return;
        }
        if (b) {
            ccImageLabelButton.setVisibility(View.VISIBLE);
            space.setVisibility(View.VISIBLE);
        }
        else {
            ccImageLabelButton.setVisibility(View.GONE);
            space.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the view busy and shows progress before sending the request. The outcome is handled by
     * IptcWriteCallback, which gets n, the camera and s. The method returns true when the request
     * is accepted with code 0.
     */
    public final boolean writeIptcToCamera(final int n, final String s) {
        final EOSCamera camera = EOSCore.instance.camera;
        boolean b = true;

        if (camera != null) {
            this.idle = false;
            this.activity.runOnUiThread(new ShowProgressRunnable(this));
            if (camera.getProperty(PropertyValue.create(9, 9, EOSData.EOSCustomFunction.create(new ExifTagList(n))), false, new IptcWriteCallback(this, n, camera, s)).code == 0) {
                return b;
            }
        } else {
            // Without a camera nothing is sent; idle goes back to true, so the view can still be
            // closed, and a toast asks the user to connect.
            this.idle = true;
            this.showToast(getStringRes(R.string.str_iptc_setting_connect_camera));
        }
        return false;
    }

    /**
     * The showing check is made on the calling thread, and the dialog is built on the UI thread.
     * The dialog has only an OK button, since 0 is passed as the second button.
     */
    public final void showMessage(final String s) {
        if (this.messageDialog != null && this.messageDialog.isShowing()) {
            return;
        }
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                (IptcSettingView.this.messageDialog = new CommonDialog(null)).showMessage(
                        IptcSettingView.this.getContext(),
                        null,
                        null,
                        s,
                        R.string.str_common_ok,
                        0,
                        true,
                        false
                );
                IptcSettingView.this.messageDialog.show();
            }
        });
    }

    /**
     * Fades the toast in over 1 s and holds it, then fades it out over 1 s after a 3.5 s delay.
     * For example, it is fully shown at 1 s, starts fading at 4.5 s and is hidden at 5.5 s.
     */
    public final void showToast(final String text) {
        if (this.toastView == null) {
            (this.toastView = (TextView) this.findViewById(R.id.iptc_setting_view_toast)).setClickable(true);
        }
        this.toastView.setText((CharSequence) text);
        this.toastView.setVisibility(View.VISIBLE);
        final AlphaAnimation start = new AlphaAnimation(1.0f, 0.0f);
        start.setDuration(1000L);
        start.setStartOffset(3500L);
        start.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationEnd(final Animation animation) {
                // Once faded out, the toast is hidden and its current animation and listener are
                // cleared, so the next toast starts fresh.
                IptcSettingView.this.toastView.setVisibility(View.GONE);
                final Animation animation2 = IptcSettingView.this.toastView.getAnimation();
                if (animation2 != null) {
                    animation2.setAnimationListener(null);
                    IptcSettingView.this.toastView.setAnimation(null);
                }
            }

            @Override
            public final void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public final void onAnimationStart(final Animation animation) {
            }
        });
        final AlphaAnimation animationListener = new AlphaAnimation(0.0f, 1.0f);
        animationListener.setDuration(1000L);
        // Fill-after keeps the toast opaque between the fade-in and the delayed fade-out.
        animationListener.setFillAfter(true);
        animationListener.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationEnd(final Animation animation) {
                // Chaining the fade-out from the fade-in's end is what orders the two animations.
                IptcSettingView.this.toastView.startAnimation(start);
            }

            @Override
            public final void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public final void onAnimationStart(final Animation animation) {
            }
        });
        this.toastView.startAnimation(animationListener);
    }

    /**
     * The field is looked up in the activity's view tree. A missing field and an empty field both
     * give null, while whitespace is kept as is: "" gives null and " " gives " ".
     */
    public final String readText(final int n) {
        final EditText editText = (EditText) this.activity.findViewById(n);
        if (editText == null) {
            return null;
        }
        final String string = editText.getText().toString();
        if (string.length() == 0) {
            return null;
        }
        return string;
    }

    /**
     * In mode 4 it asks the user to save or not: index 0 opens the file-name prompt, index 1
     * closes the view, and a non-OK result does nothing. Both choices set idle to true first, so
     * the close in dismissKeyboard is not blocked. Other modes post a write confirmation instead.
     */
    public final void confirmFinish() {
        if (4 == this.mode) {
            if (this.messageDialog != null && this.messageDialog.isShowing()) {
                return;
            }
            final String string2 = this.getResources().getString(R.string.str_iptc_setting_msg_check_save);
            final ArrayList<String> list = new ArrayList<String>();
            list.add(this.getResources().getString(R.string.str_iptc_setting_save));
            list.add(this.getResources().getString(R.string.str_iptc_setting_not_save));
            final String[] array = new String[list.size()];
            (this.messageDialog = new CommonDialog(null)).showList(this.activity, list.toArray(array), string2, true);
            final CommonDialog commonDialog = this.messageDialog;
            final CommonDialog.ActionCallback actionCallback = new CommonDialog.ActionCallback() {
                @Override
                public final void onSelected(final CommonDialog.ButtonResult buttonResult, final int n) {
                    if (buttonResult == CommonDialog.ButtonResult.OK) {
                        if (n == 0) {
                            IptcSettingView.this.idle = true;
                            finishSaving(IptcSettingView.this, false);
                        } else {
                            IptcSettingView.this.idle = true;
                            IptcSettingView.this.dismissKeyboard();
                        }
                    }
                }

                @Override
                public final void onShown() {
                }
            };
            // The show and dismiss listeners are attached before show, so onShown and the
            // selection both reach actionCallback. If the dialog was not built, nothing is shown.
            final Dialog dialog = commonDialog.dialog;
            if (dialog != null) {
                dialog.setOnShowListener(new ShowListenerAdapter(actionCallback));
                commonDialog.dialog.setOnDismissListener(new DialogDismissListener(commonDialog, actionCallback));
                commonDialog.dialog.show();
            }
        } else {
            final String string = this.getResources().getString(R.string.str_iptc_setting_edit_finish_question);
            // Skipped while another message dialog is showing, so two confirmations never stack.
            if (this.messageDialog == null || !this.messageDialog.isShowing()) {
                this.activity.runOnUiThread(new ConfirmWriteRunnable(this, string));
            }
        }
    }

    /**
     * Needs activity set, since the folder and camera buttons are found through the activity and
     * the others through this view. Cancel, finish and close are looked up only when still null,
     * so values set beforehand are kept.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.bottomSheetView = new ConfirmDialog(this.getContext());
        (this.bottomSheet = new BottomSheetDialog(this.getContext())).setContentView((View) this.bottomSheetView);
        this.folderButton = this.activity.findViewById(R.id.iptc_setting_view_folder_btn);
        this.folderButton.setOnClickListener(new PresetClickListener(this));
        this.cameraButton = this.activity.findViewById(R.id.iptc_setting_view_camera_btn);
        this.cameraButton.setOnClickListener(new ApplyClickListener(this));
        this.transferButton = this.findViewById(R.id.iptc_setting_view_transfer_btn);
        this.transferButton.setOnClickListener(new OverwriteClickListener(this));
        if (this.cancelButton == null) {
            this.cancelButton = this.findViewById(R.id.cc_iptc_setting_view_cancel_btn);
        }
        this.cancelButton.setOnClickListener(new CancelClickListener(this));
        if (this.finishButton == null) {
            this.finishButton = this.findViewById(R.id.cc_iptc_setting_view_finish_btn);
        }
        this.finishButton.setOnClickListener(new VoiceTextClickListener(this));
        if (this.closeButton == null) {
            this.closeButton = this.findViewById(R.id.cc_iptc_setting_view_close_image_btn);
        }
        this.closeButton.setOnClickListener(new RefreshClickListener(this));
        this.setImeOption(R.id.txt_dc_description);
        this.setImeOption(R.id.txt_photoshop_CaptionWriter);
        this.setImeOption(R.id.txt_photoshop_Headline);
        this.setImeOption(R.id.txt_dc_subject);
        this.setImeOption(R.id.txt_Iptc4xmpExt_PersonInImage);
        this.setImeOption(R.id.txt_Iptc4xmpExt_OrganisationInImageName);
        this.setImeOption(R.id.txt_Iptc4xmpExt_OrganisationInImageCode);
        this.setImeOption(R.id.txt_Iptc4xmpCore_Scene);
        this.setImeOption(R.id.txt_dc_creator);
        this.setImeOption(R.id.txt_photoshop_AuthorsPosition);
        this.setImeOption(R.id.txt_dc_rights);
        this.setImeOption(R.id.txt_photoshop_Credit);
        this.setImeOption(R.id.txt_photoshop_Source);
        this.setImeOption(R.id.txt_xmpRights_WebStatement);
        this.setImeOption(R.id.txt_xmpRights_UsageTerms);
        this.setImeOption(R.id.txt_dc_title);
        this.setImeOption(R.id.txt_photoshop_TransmissionReference);
        this.setImeOption(R.id.txt_photoshop_Instructions);
        this.setImeOption(R.id.txt_photoshop_Category);
        this.setImeOption(R.id.txt_photoshop_SupplementalCategories);
        this.setImeOption(R.id.txt_photoshop_urgency);
        this.setImeOption(R.id.txt_Iptc4xmpCore_CiAdrExtadr);
        this.setImeOption(R.id.txt_Iptc4xmpCore_CiAdrCity);
        this.setImeOption(R.id.txt_Iptc4xmpCore_CiAdrRegion);
        this.setImeOption(R.id.txt_Iptc4xmpCore_CiAdrPcode);
        this.setImeOption(R.id.txt_Iptc4xmpCore_CiAdrCtry);
        this.setImeOption(R.id.txt_Iptc4xmpCore_CiEmailWork);
        this.setImeOption(R.id.txt_Iptc4xmpCore_CiTelWork);
        this.setImeOption(R.id.txt_Iptc4xmpCore_CiUrlWork);
        this.setImeOption(R.id.txt_Iptc4xmpExt_Event);
        this.setImeOption(R.id.txt_photoshop_City);
        this.setImeOption(R.id.txt_Iptc4xmpCore_Location);
        this.setImeOption(R.id.txt_photoshop_State);
        this.setImeOption(R.id.txt_photoshop_Country);
        this.setImeOption(R.id.txt_Iptc4xmpCore_CountryCode);
        this.setImeOption(R.id.txt_Iptc4xmpCore_SubjectCode);
        this.setImeOption(R.id.txt_Iptc4xmpCore_IntellectualGenre);
        this.setImeOption(R.id.txt_Iptc4xmpExt_ModelAge);
        this.setImeOption(R.id.txt_Iptc4xmpExt_AddlModelInfo);
        this.saving = false;
        // Index 0 loads from the camera and 2 from the preview image, 3 finishes at once through
        // the callback, and 1 loads nothing. Loads post their results, so the fields fill after
        // this method returns.
        switch (ErrorCodes.ordinal(this.mode)) {
            case 0: {
                this.getIptcDataFromCamera();
                break;
            }
            case 2: {
                this.getIptcDataFromCurrentImage();
                break;
            }
            case 3: {
                if (this.closeCallback != null) {
                    this.closeCallback.onFinish();
                    break;
                }
                break;
            }
        }
        // For indices 0 to 3 only the close button shows, and cancel and finish are hidden.
        switch (ErrorCodes.ordinal(this.mode)) {
            case 0:
            case 1:
            case 2:
            case 3: {
                this.closeButton.setVisibility(View.VISIBLE);
                this.cancelButton.setVisibility(View.GONE);
                this.finishButton.setVisibility(View.GONE);
                break;
            }
        }
        // Run after the loads, so a missing camera can still switch mode to 2 and hide the camera
        // button.
        this.updateButtonVisibility();
        (this.toastView = (TextView) this.findViewById(R.id.iptc_setting_view_toast)).setClickable(true);
        // The screen stays on while the view is attached; onDetachedFromWindow turns this off.
        AppSystemHelper.getInstance().setKeepScreenOn(this.activity, true);
    }

    /**
     * After this the activity is null, so setActivity is needed again before reattaching or
     * calling methods that use it.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppSystemHelper.getInstance().setKeepScreenOn(this.activity, false);
        if (this.messageDialog != null && this.messageDialog.isShowing()) {
            this.messageDialog.dismiss();
            this.messageDialog = null;
        }
        // Deletes the XMP file handed to setXmpFileToUI, so the caller must not rely on it
        // afterwards.
        if (this.xmpFile != null) {
            this.xmpFile.delete();
            this.xmpFile = null;
        }
        this.activity = null;
    }

    /**
     * Index 0 shows folder and camera, but with no connected camera it switches mode to 2 and
     * hides the camera button. Index 2 falls through into 3, so both end with folder and transfer
     * shown and camera hidden. Any other index leaves the buttons as they are.
     */
    public final void updateButtonVisibility() {
        switch (ErrorCodes.ordinal(this.mode)) {
            case 0: {
                this.setButtonVisible(this.folderButton, true);
                this.setButtonVisible(this.cameraButton, true);
                this.setButtonVisible(this.transferButton, false);
                final EOSCamera camera = EOSCore.instance.camera;
                if (camera == null || !camera.connected) {
                    this.mode = 2;
                    this.setButtonVisible(this.folderButton, true);
                    this.setButtonVisible(this.cameraButton, false);
                    this.setButtonVisible(this.transferButton, false);
                }
                break;
            }
            case 1: {
                this.setButtonVisible(this.folderButton, true);
                this.setButtonVisible(this.cameraButton, false);
                this.setButtonVisible(this.transferButton, false);
                break;
            }
            case 2:
                this.setButtonVisible(this.folderButton, true);
                this.setButtonVisible(this.cameraButton, false);
                this.setButtonVisible(this.transferButton, false);
                // falls through
            case 3: {
                this.setButtonVisible(this.folderButton, true);
                this.setButtonVisible(this.cameraButton, false);
                this.setButtonVisible(this.transferButton, true);
                break;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Must be called before the view is attached; the lookups in onAttachedToWindow and all
     * dialogs use this activity.
     */
    public void setActivity(final Activity activity) {
        this.activity = activity;
    }

    public void setIptcSettingViewCloseCallback(final CloseCallback closeCallback) {
        this.closeCallback = closeCallback;
    }

    /**
     * Keeps the file so detaching deletes it, opens it read-only, and fills the fields on the UI
     * thread only if it opens. Needs the activity to be set.
     */
    public void setXmpFileToUI(final File file) {
        this.xmpFile = file;
        file.getAbsolutePath();
        final IptcData iptcData = new IptcData();
        final File file2 = this.xmpFile;
        final CFParser cfParser = new CFParser();
        boolean b2;
        if (cfParser.create(file2.getAbsolutePath(), CFParser.OpenMode.OpenExisting, CFParser.AccessMode.Read) == 0) {
            iptcData.loadFromParser(cfParser);
            b2 = true;
        } else {
            b2 = false;
        }
        if (b2) {
            this.activity.runOnUiThread(new FillFieldsRunnable(this, false, iptcData));
        }
    }

    /**
     * onDismiss comes from dismissKeyboard; onFinish from finishSaving(true) and from attaching at
     * index 3; onSave from the save dialog with a validated name.
     */
    public interface CloseCallback {
        void onDismiss();

        void onFinish();

        void onSave(String fileName);

        void onDataLoaded(IptcData data, boolean fromImage);
    }
}
