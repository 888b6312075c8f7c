/*
 * Builds the server setting form for one preset and keeps it consistent with an FtpSettings
 * object. The constructor inflates the layout, binds every input, wires the click listeners and
 * fills the form from the selected preset or from a fresh FtpSettings. readSettings and
 * applySettings form a round trip between widgets and settings, and the implicit and private-key
 * listeners re-run that round trip so visibility and enablement follow the current input.
 * saveSettings writes the read settings to disk, and runLoginTest hands them to the shared
 * TransferController before starting a protocol-specific test thread. privateKeyFile is state
 * shared by these methods; applySettings clears it whenever the key is disabled or the protocol is
 * not SFTP.
 */
package app.ftp;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import app.dialog2.AppSettings;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.mft.R;

public final class FtpSettingView extends RelativeLayout {

	public interface SettingChangeListener {}

	public SettingChangeListener listener;

	public final app.ftp.FtpPresetStore presetStore = new app.ftp.FtpPresetStore();

	/**
	 * selectedPreset is the preset being edited and may be null; isNewPreset makes saveSettings
	 * create a new file instead of overwriting selectedPreset's path.
	 */
	public FtpPresetStore.PresetEntry selectedPreset = null;
	public boolean isNewPreset = false;
	/**
	 * Replaced in the constructor by a copy of the passed list, so later changes to the caller's
	 * list do not show up here.
	 */
	public ArrayList<FtpPresetStore.PresetEntry> presets = new ArrayList<FtpPresetStore.PresetEntry>();

	public boolean initialized = false;
	public android.app.Activity activity;
	public android.app.Dialog dialog = null;

	public android.widget.EditText presetNameEdit;
	public android.widget.RadioGroup protocolGroup;
	public android.widget.RadioButton ftpRadio;
	public android.widget.RadioButton ftpsRadio;
	public android.widget.RadioButton sftpRadio;
	public android.widget.EditText serverEdit;
	public android.widget.CheckBox defaultPortCheck;
	public android.widget.EditText portEdit;
	public android.widget.EditText savePathEdit;
	public android.widget.CheckBox createSavePathCheck;
	public android.widget.CheckBox anonymousCheck;
	public android.widget.EditText userEdit;
	public android.widget.EditText passwordEdit;
	public android.widget.CheckBox overwriteCheck;
	public android.widget.CheckBox implicitCheck;
	public android.widget.CheckBox pasvCheck;
	public android.view.View privateKeyView;
	public android.widget.CheckBox enablePrivateKeyCheck;
	public android.widget.TextView privateKeyNameView;
	public android.widget.Button selectKeyButton;

	// Private key file chosen for SFTP authentication
	public java.io.File privateKeyFile;

	/**
	 * selected may be null, which shows default values; the preset list is copied rather than kept
	 * by reference.
	 */
	public FtpSettingView(android.app.Activity a, FtpPresetStore.PresetEntry selected, boolean isNewPreset,
						  ArrayList ps, CCAppSettingActivity.ServerSettingCallback l) {
		super(a, null, 0);

		this.activity = a;
		this.selectedPreset = selected;
		this.isNewPreset = isNewPreset;
		this.listener = l;
		this.presets = new ArrayList<FtpPresetStore.PresetEntry>(ps);

		LayoutInflater inflater = LayoutInflater.from(a);
		// Inflating with this view as the root is what lets the findViewById calls below find the
		// form's widgets.
		inflater.inflate(R.layout.setting_ftp_function_view, this);

 	    this.presetNameEdit = (EditText) this.findViewById(R.id.setting_preset_name);
 	    this.protocolGroup = (RadioGroup) this.findViewById(R.id.setting_ftp_server_protocol);
 	    this.ftpRadio = (RadioButton) this.findViewById(R.id.setting_ftp_server_protocol_ftp);
 	    this.ftpsRadio = (RadioButton) this.findViewById(R.id.setting_ftp_server_protocol_ftps);
 	    this.sftpRadio = (RadioButton) this.findViewById(R.id.setting_ftp_server_protocol_sftp);
 	    this.serverEdit = (EditText) this.findViewById(R.id.setting_ftp_server);
 	    this.defaultPortCheck = (CheckBox) this.findViewById(
 	    		R.id.setting_ftp_server_default_port);
 	    this.portEdit = (EditText) this.findViewById(R.id.setting_ftp_server_port);
 	    this.savePathEdit = (EditText) this.findViewById(R.id.setting_ftp_save_path);
 	    this.createSavePathCheck = (CheckBox) this.findViewById(R.id.setting_ftp_save_path_create);
 	    this.createSavePathCheck.setOnCheckedChangeListener( new ServerPathCheckListener( this ) );
		this.anonymousCheck = (CheckBox) this.findViewById(R.id.setting_ftp_user_anonymous);
 	    this.userEdit = (EditText) this.findViewById(R.id.setting_ftp_user);
 	    this.passwordEdit = (EditText) this.findViewById(R.id.setting_ftp_password);
 	    this.overwriteCheck = (CheckBox) this.findViewById(R.id.setting_ftp_overwrite);
 	    this.implicitCheck = (CheckBox) this.findViewById(R.id.setting_ftp_implicit);
 	    this.pasvCheck = (CheckBox) this.findViewById(R.id.setting_ftp_pasv);
 	    this.privateKeyView = this.findViewById(R.id.setting_ftp_private_key);
 	    this.enablePrivateKeyCheck = (CheckBox) this.findViewById(
 	    		R.id.setting_ftp_enable_private_key);
 	    this.privateKeyNameView = (TextView) this.findViewById(R.id.setting_ftp_private_key_name);
 	    this.selectKeyButton = (Button) this.findViewById(R.id.setting_ftp_select_private_key);
 	    this.selectKeyButton.setOnClickListener(new StoragePermissionClickListener(this));

 	    this.ftpRadio.setOnClickListener(new ApplyClickListener(this));
 	    this.ftpsRadio.setOnClickListener(new ConfirmClickListener(this));
 	    this.sftpRadio.setOnClickListener(new ReconnectClickListener(this));
 	    this.defaultPortCheck.setOnClickListener(new UploadClickListener(this));
 	    this.anonymousCheck.setOnClickListener(new RetryClickListener(this));
 	    this.enablePrivateKeyCheck.setOnClickListener(new PrivateKeyClickListener(this));
 	    this.implicitCheck.setOnClickListener(new ImplicitClickListener(this));

 	    this.findViewById(R.id.setting_ftp_login_check).setOnClickListener(new LoginCheckClickListener(this));
        this.findViewById(R.id.ftp_setting_back_btn).setOnClickListener(new BackClickListener(this));
        this.findViewById(R.id.ftp_setting_save_btn).setOnClickListener(new SaveClickListener(this));

		// Show the selected preset, or defaults for a new one
		if (selected != null) {
			// The key file is restored only when the preset enables it and has a non-empty path,
			// and it must be set before applySettings, which shows privateKeyFile's name for an
			// SFTP preset with the key enabled.
			FtpSettings settings = selected.preset;
			if (settings.certEnabled && (! settings.certPath.isEmpty())) {
				this.privateKeyFile = new File(settings.certPath);
			}
			this.applySettings(selected.preset);
		} else {
			this.applySettings(new FtpSettings());
		}
	}

	/**
	 * Reads the current input into settings; returns null when no protocol is selected.
	 */
	public static FtpSettings readSettings(FtpSettingView settingView) {
		FtpSettings settings = new FtpSettings();
		settings.presetName = settingView.presetNameEdit.getText().toString();
		// UNKNOWN means no protocol radio is checked; the early null return skips every other
		// field, and applySettings turns a null argument into a fresh FtpSettings.
		settings.protocol = settingView.getProtocol();
		if (settings.protocol == TransferController.ProtocolType.UNKNOWN) {
			return null;
		}
		settings.serverName = settingView.serverEdit.getText().toString();
		// implicit only applies to FTPS; it is forced to false otherwise, so a hidden checkbox
		// state never reaches the stored settings.
		if (settings.protocol == TransferController.ProtocolType.FTPS) {
			settings.implicit = settingView.implicitCheck.isChecked();
		} else {
			settings.implicit = false;
		}
		settings.portIsDefault = settingView.defaultPortCheck.isChecked();
		// protocol and implicit are filled in before this call, because getDefaultPort receives
		// the whole settings object.
		if (settings.portIsDefault) {
            settings.port = settingView.presetStore.getDefaultPort(settings);
		} else {
			String portStr = settingView.portEdit.getText().toString();
			try {
				settings.port = Integer.parseInt(portStr);
			} catch (NumberFormatException e) {
				// Text that is not an int, such as "", "21a" or "99999999999", becomes -1, and
				// applySettings then shows the port field empty.
				settings.port = -1;
			}
		}
		settings.remotePath = settingView.savePathEdit.getText().toString();
		settings.createPath = settingView.createSavePathCheck.isChecked();
		// Anonymous login exists only for FTP; when it is ticked, user "anonymous" and an empty
		// password replace whatever was typed.
		if (settings.protocol == TransferController.ProtocolType.FTP) {
			settings.anonymous = settingView.anonymousCheck.isChecked();
			if (settings.anonymous) {
				settings.userName = "anonymous";
				settings.password = "";
			} else {
				settings.userName = settingView.userEdit.getText().toString();
				settings.password = settingView.passwordEdit.getText().toString();
			}
		} else {
			settings.anonymous = false;
			settings.userName = settingView.userEdit.getText().toString();
			settings.password = settingView.passwordEdit.getText().toString();
		}
		settings.overwrite = settingView.overwriteCheck.isChecked();
		// SFTP has no passive mode, so the flag is always false for it.
		if (settings.protocol == TransferController.ProtocolType.SFTP) {
			settings.passiveMode = false;
		} else {
			settings.passiveMode = settingView.pasvCheck.isChecked();
		}
		switch (settings.protocol) {
		case SFTP:
			settings.certEnabled = settingView.enablePrivateKeyCheck.isChecked();
			// Enabling the key without choosing a file gives certEnabled true with certPath "",
			// and the constructor then restores no file for that preset.
			if (settings.certEnabled && (settingView.privateKeyFile != null)) {
				settings.certPath = settingView.privateKeyFile.getAbsolutePath();
			} else {
				settings.certPath = "";
			}
			break;
		case FTPS:
			settings.certEnabled = false;
			settings.certPath = "";
			break;
		default:
			settings.certEnabled = false;
			settings.certPath = "";
			break;
		}
		return settings;
	}

	/**
	 * Pushes settings into the widgets and shows, hides or enables fields for the chosen protocol;
	 * null input is treated as a default FtpSettings.
	 */
	public final void applySettings(FtpSettings settings) {
		if (settings == null) {
			settings = new FtpSettings();
		}
		this.presetNameEdit.setText(settings.presetName);
		switch (settings.protocol) {
		case FTP:
			this.ftpRadio.setChecked(true);
			break;
		case FTPS:
			this.ftpsRadio.setChecked(true);
			break;
		case SFTP:
			this.sftpRadio.setChecked(true);
			break;
		// For any protocol other than the three shown, only the preset name is updated and every
		// other widget keeps its previous state.
		default:
			return;
		}
		this.serverEdit.setText(settings.serverName);
		this.defaultPortCheck.setChecked(settings.portIsDefault);
		this.portEdit.setEnabled(!settings.portIsDefault);
		if (settings.portIsDefault) {
            // This writes the default port back into the passed settings object, so the caller's
            // object changes as well as the form.
            settings.port = this.presetStore.getDefaultPort(settings);
		}
		// Negative ports, such as the -1 readSettings stores for unparsable text, are shown as an
		// empty field rather than "-1".
		if (settings.port >= 0) {
			this.portEdit.setText(String.valueOf(settings.port));
		} else {
			this.portEdit.setText("");
		}
		this.savePathEdit.setText(settings.remotePath);
		this.createSavePathCheck.setChecked(settings.createPath);
		// The anonymous box is visible only for FTP; for other protocols it is hidden and
		// unticked, and the user and password fields stay editable.
		if (settings.protocol == TransferController.ProtocolType.FTP) {
			this.anonymousCheck.setVisibility(View.VISIBLE);
			this.anonymousCheck.setChecked(settings.anonymous);
			this.userEdit.setEnabled(!settings.anonymous);
			this.passwordEdit.setEnabled(!settings.anonymous);
			if (settings.anonymous) {
				this.userEdit.setText("anonymous");
				this.passwordEdit.setText("");
			} else {
				this.userEdit.setText(settings.userName);
				this.passwordEdit.setText(settings.password);
			}
		} else {
			this.anonymousCheck.setVisibility(View.GONE);
			this.anonymousCheck.setChecked(false);
			this.userEdit.setText(settings.userName);
			this.userEdit.setEnabled(true);
			this.passwordEdit.setText(settings.password);
			this.passwordEdit.setEnabled(true);
		}
		this.overwriteCheck.setChecked(settings.overwrite);
		// The implicit box appears only for FTPS and the passive box only for non-SFTP protocols;
		// hidden boxes are unticked so readSettings never picks up stale state.
		if (settings.protocol == TransferController.ProtocolType.FTPS) {
			this.implicitCheck.setVisibility(View.VISIBLE);
			this.implicitCheck.setChecked(settings.implicit);
		} else {
			this.implicitCheck.setVisibility(View.GONE);
			this.implicitCheck.setChecked(false);
		}
		if (settings.protocol == TransferController.ProtocolType.SFTP) {
			this.pasvCheck.setVisibility(View.GONE);
			this.pasvCheck.setChecked(false);
		} else {
			this.pasvCheck.setVisibility(View.VISIBLE);
			this.pasvCheck.setChecked(settings.passiveMode);
		}
		// privateKeyFile is dropped when the key is disabled or the protocol is not SFTP, so
		// unticking the key box or switching protocol means a file must be chosen again.
		switch (settings.protocol) {
		case SFTP:
			this.privateKeyView.setVisibility(View.VISIBLE);
			this.enablePrivateKeyCheck.setChecked(settings.certEnabled);
			this.selectKeyButton.setEnabled(settings.certEnabled);
			if (settings.certEnabled) {
				if (this.privateKeyFile != null) {
					this.privateKeyNameView.setText(this.privateKeyFile.getName());
				} else {
					this.privateKeyNameView.setText("");
				}
			} else {
				this.privateKeyFile = null;
				this.privateKeyNameView.setText("");
			}
			break;
		case FTPS:
			this.privateKeyView.setVisibility(View.GONE);
			this.enablePrivateKeyCheck.setChecked(false);
			this.privateKeyNameView.setText("");
			this.privateKeyFile = null;
			break;
		default:
			this.privateKeyView.setVisibility(View.GONE);
			this.enablePrivateKeyCheck.setChecked(false);
			this.privateKeyNameView.setText("");
			this.privateKeyFile = null;
			break;
		}
	}

	/**
	 * Writes the settings to a new preset file or over the selected preset.
	 */
	public final void saveSettings(FtpSettings settings) {
		// A new preset gets a file in the session preset directory named after the current time in
		// milliseconds.
		if (this.isNewPreset) {
			this.presetStore.writePreset(settings, new File(
					this.presetStore.getSessionPresetDir(), String.valueOf(System.currentTimeMillis())));
		} else {
			// When editing with no selected preset, nothing is written.
			if (this.selectedPreset == null) {
				return;
			}
			boolean result = this.presetStore.writePreset(
					settings, new File(this.selectedPreset.path));
			// After a successful overwrite, if the stored send preset name matches the preset's
			// old name, it is replaced with the new name; a null editor skips that update.
			if (result) {
                // Keep the active send preset name in step with a renamed preset
                AppSettings appSettings = AppSettings.INSTANCE;
                if (appSettings.getFtpPresetName().equals(
                		this.selectedPreset.preset.presetName)) {
                    String presetName = settings.presetName;
                    SharedPreferences.Editor editor = appSettings.editor;
                    if (editor != null) {
                        editor.putString("FTP_SEND_PRESET_NAME", presetName);
                        appSettings.editor.commit();
                    }
                }
			}
		}
	}

	/**
	 * Maps the checked radio id to a protocol; with no button checked, RadioGroup reports -1,
	 * which matches none of them and gives UNKNOWN.
	 */
	private TransferController.ProtocolType getProtocol() {
		if (this.protocolGroup.getCheckedRadioButtonId() == R.id.setting_ftp_server_protocol_ftp) {
			return TransferController.ProtocolType.FTP;
		} else if (this.protocolGroup.getCheckedRadioButtonId() == R.id.setting_ftp_server_protocol_sftp) {
			return TransferController.ProtocolType.SFTP;
		} else if (this.protocolGroup.getCheckedRadioButtonId() == R.id.setting_ftp_server_protocol_ftps) {
			return TransferController.ProtocolType.FTPS;
		}
		return TransferController.ProtocolType.UNKNOWN;
	}

	/**
	 * Starts a login test with the given settings on a background thread.
	 */
	public static void runLoginTest(FtpSettingView settingView, FtpSettings settings) {
		// The progress display is posted first; if applyConfig fails or the protocol is none of
		// the three, it is dismissed and an error is shown instead of starting a thread.
		settingView.activity.runOnUiThread(new ShowProgressRunnable(settingView));
		TransferController presenter = TransferController.instance;
		app.ftp.LoginTestResultListener listener = new LoginTestResultListener(settingView);
		boolean result = false;
		if (presenter.applyConfig(settings)) {
			switch (presenter.protocol) {
			case FTP:
			case FTPS:
				// FTP and FTPS use ConnectionTestTask, SFTP uses StartUploadTask; both report to
				// the same LoginTestResultListener.
				new Thread(new app.ftp.ConnectionTestTask(presenter, listener)).start();
				result = true;
				break;
			case SFTP:
				new Thread(new app.ftp.StartUploadTask(presenter, listener)).start();
				result = true;
				break;
			default:
				break;
			}
		}
		if (!result) {
			settingView.activity.runOnUiThread(new DismissProgressRunnable(settingView));
			// The message reads as the login test error text followed by the parameter error text
			// in parentheses.
			settingView.showMessage(String.format("%s(%s)",
					settingView.activity.getString(R.string.str_send_setting_login_test_error),
					settingView.activity.getString(R.string.str_send_setting_param_error)));
		}
	}

	/**
	 * Posting to the UI thread lets this be called from the background test threads.
	 */
	public final void showMessage( String message ) {
		this.activity.runOnUiThread(new MessageDialogRunnable(this, message));
	}


	/**
	 * file must not be null, since getPath and getName are called on it; readSettings uses it only
	 * while the protocol is SFTP and the key box is ticked.
	 */
	public void setPrivateKeyFile( File file ) {
        file.getPath();
		this.privateKeyFile = file;
		this.privateKeyNameView.setText(file.getName());
	}


	@Override
	public final void onDetachedFromWindow(){
        super.onDetachedFromWindow();
	}
}
