/*
 * Lets an activity pick a document with the system picker and copy it into the app's private files
 * directory. A caller first runs attach to set the activity, request code and listener; attach
 * also registers a storage-permission broadcast handler. openDocumentPicker then launches the
 * picker, and copyUriToFile later turns the returned Intent into a local File. Both depend on the
 * activity set by attach.
 */
package app.exif;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import app.iptc.CameraCodeNames;
import app.dialog2.BroadcastNotifier;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public final class FilePicker {

	/**
	 * Shared default instance; its activity and listener stay unset until attach is called.
	 */
	public static FilePicker instance = new FilePicker();
	
	public OnResultListener listener;
	public Activity activity;
	public int requestCode;
	public BroadcastNotifier callbackRegistry;

	public FilePicker(){
		this.activity = null;
		this.requestCode = 0;
		this.callbackRegistry = new BroadcastNotifier();
	}

	public static void openDocumentPicker(FilePicker picker) {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("application/*");

		Activity activity = picker.activity;
		// Nothing is launched until an activity is attached, and the request code the activity
		// gets back is the value from getModeValue, not the raw requestCode.
		if(activity != null) activity.startActivityForResult(intent, CameraCodeNames.getModeValue(picker.requestCode));
	}

	/**
	 * Copies the document picked with the given result into the app's files directory.
	 * Returns null when no result was given or the document name is not a usable file name.
	 */
	public final File copyUriToFile(Intent data, int mode){
		
		File f = null;
		if (data != null) {
			Uri _uri = data.getData();
			String fileName = null;

			if (_uri != null) {
				// A file URI names the copy after its last path segment, a content URI uses the
				// provider's display name, and any other scheme leaves the name null so the method
				// returns null.
				switch(_uri.getScheme()){
				case ContentResolver.SCHEME_FILE:
					fileName = new File(_uri.getPath()).getName();
					break;
				case ContentResolver.SCHEME_CONTENT:
					Cursor c = activity.getContentResolver().query(
							_uri,
							new String[]{ OpenableColumns.DISPLAY_NAME },
							null,
							null,
							null
							);
					if (c != null) {
						if (c.moveToFirst())
							fileName = c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
						c.close();
					}
					
					break;
				default:
					break;
				}
			}

			if (fileName == null)
				return null;

			// Cut a trailing suffix such as " (1)" that follows the ".xmp" extension
			int endIndex = fileName.lastIndexOf(".xmp");
			// For "notes.xmp (1)" the name ends with ")" and contains ".xmp", so endIndex is 5 and
			// substring(0, 9) keeps "notes.xmp".
			if(fileName.substring(fileName.length() - 1, fileName.length()).equals(")") && fileName.contains(".xmp"))
				fileName = fileName.substring(0, endIndex + 4);

			// Keeping only the last name segment turns a name such as "a/b.xmp" into "b.xmp", so
			// the copy lands directly in the files directory.
			fileName = new File(fileName).getName();
			if (fileName.isEmpty() || fileName.equals(".") || fileName.equals(".."))
				return null;

			f = new File(activity.getApplicationContext().getFilesDir(), fileName);

			// An older copy with the same name is removed so the new content replaces it.
			if(f.exists()) f.delete();
			
			InputStream is = null;
			FileOutputStream os = null;
			try {
				is = activity.getContentResolver().openInputStream(_uri);
				if(is == null) throw new NullPointerException();
				
				os = new FileOutputStream(f);
				
				byte[] buf = new byte[5 * 1024 * 1024];
				int len = -1;
				
				// Copies in chunks of up to the 5 MiB buffer until read reports no more bytes.
				while((len = is.read(buf)) > 0) {
					os.write(buf, 0, len);
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A partly written file is removed and null is returned on a read or write
				// failure.
				f.delete();
				f = null;
			} catch (IOException e) {
				e.printStackTrace();
				f.delete();
				f = null;
			}finally{
				// Each stream is closed in its own try, so a failing close of one still lets the
				// other close.
				try {
					if(is != null) is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				try {
					if(os != null) os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return f;
	}

	public final void attach(Activity activity, int requestCode, OnResultListener listener) {
		this.activity = activity;
		this.requestCode = requestCode;
		this.listener = listener;

		// Each attach registers another ExportResultListener for the permission-result broadcast,
		// tied to the given activity.
		callbackRegistry.register(
				"CC_NOTIFY_STORAGE_PERMISSION_RESULT",
				activity,
				new ExportResultListener(this)
		);
	}

	public interface OnResultListener {
		void onResult(Intent data);
	}

	/**
	 * Pairs a numeric code with a string and is Serializable, so it can travel in Intent extras.
	 */
	public static final class ResultHolder implements Serializable{
		public int code;
		public String value;
		
		public ResultHolder(int code, String value){
			this.code = code;
			this.value = value;
		}
	}
}
