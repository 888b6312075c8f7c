/*
 * Builds the filter-transfer screen: a list of filter rows (today, protected, audio memo, a rating
 * row and five rating levels) with image counts, a switchable image-setting panel, and several
 * buttons. When the view is attached to a window it fills the adapter, subscribes to camera
 * events, wires its listeners and starts a count query through ImageManager. The count listener
 * posts a RefreshListTask to the UI thread, which rewrites the counts and closes the progress
 * dialog. Each time a row is bound or clicked, the chosen filter type and the per-rating
 * checkboxes are read from or written to AppSettings preferences. Every UI-thread post goes
 * through activity, so activity must be set before attachment, and detaching clears it.
 */
package app.ralmeza;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EosEventListener;
import com.fenrovex.eos.VolumeState;
import com.fenrovex.eos.CoreEvent;
import com.fenrovex.eos.EventBus;
import com.google.android.material.switchmaterial.SwitchMaterial;

import transfer.TransferManager;

import app.dialog.DialogMessage;
import app.dialog.MessageId;
import app.dialog.MessageManager;
import app.dialog.Priority;
import app.dialog2.AppSettings;
import app.dialog2.CameraError;
import app.dialog2.CommonDialog;
import melvador.SendSourceView;
import app.ftp.FtpPresetStore;
import app.ftp.FtpSettings;
import app.image.listeners.TaggedValue;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageLabelButton;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageSettingView;
import jp.co.fenrovex.ic.cameraconnect.image.ImageActionSelectView;
import jp.co.fenrovex.ic.cameraconnect.image.ImageManager;
import jp.co.fenrovex.ic.cameraconnect.image.ItemCountTask;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

/**
 * フィルタ転送画面のViewクラス.<br>フィルタ転送画面の表示とイベント処理
 */
public final class RalmeZaView extends FrameLayout
        implements EosEventListener {

	/* [CameraConnect：RalmeZaView] Main,Subのチェック箇所の判別タイプ */
	/**
	 * フィルタ転送画面のフィルタタイプ.<br>
	 * リスト項目のチェック箇所の判別に使用する
	 */
	public enum FilterType {
		/**
		 * 保護済み画像を選択したことを示す
		 */
		PROTECT("PROTECT"),
		/**
		 * 音声記録済み画像を選択したことを示す
		 */
		AUDIO_MEMO("AUDIO_MEMO"),
		/**
		 * 本日撮影した画像を選択したことを示す
		 */
		TODAY("TODAY"),
		/**
		 * 評価したことを示す
		 */
		RATING("RATING"),
		/**
		 * ★★★★★を選択したことを示す
		 */
		RATING5("RATING5"),
		/**
		 * ★★★★を選択したことを示す
		 */
		RATING4("RATING4"),
		/**
		 * ★★★を選択したことを示す
		 */
		RATING3("RATING3"),
		/**
		 * ★★を選択したことを示す
		 */
		RATING2("RATING2"),
		/**
		 * ★を選択したことを示す
		 */
		RATING1("RATING1");

		/**
		 * フィルタタイプのラベル
		 */
		public final String label;

		/**
		 * フィルタタイプ設定.
		 *
		 * @param label フィルタタイプのラベル
		 */
		FilterType(String label) {
			// The label matches the constant's name. getView compares it to the stored transfer
			// type, and the click handler stores it, so changing a label changes which saved
			// setting a row matches.
			this.label = label;
		}
	}

	/* [CameraConnect：RalmeZaView] メニュークローズ監視インタフェース */
	/**
	 * フィルタ転送画面のクローズ監視インタフェース.<br>
	 * フィルタ転送画面のクローズを監視し、アクションする必要がある場合に実装する
	 */
	public interface FilterCloseCallback {
		/**
		 * Stored by setRalmeZaViewCloseCallback in closeCallback.
		 */
		void onRalmeZaClosed(boolean autoTransfer, boolean showConfirmDialog);
	}

	/* [CameraConnect：RalmeZaView] デフォルト値 */
	/**
	 * デフォルトのリストインデックス
	 */
	public static final int DEFAULT_INDEX = 0;

	/* [CameraConnect：RalmeZaView] コンストラクタ */
	public RalmeZaView(CCTopActivity activity) {
		// The view passes null attributes and default style 0. listView only exists after the
		// layout below is inflated into this FrameLayout.
		super(activity, null, 0);

		//プレビューモードの場合
		if (isInEditMode()) {
			// In layout-editor preview nothing is inflated, so listView stays null and
			// onAttachedToWindow skips all of its setup.
			return;
		}

		//フィルタ転送画面レイアウトの生成
		LayoutInflater.from(activity).inflate(R.layout.filter_transfer_view, this);
		//ListViewの取得
		listView = findViewById(R.id.filter_transfer_list_view);
	}

	/* [CameraConnect：RalmeZaView] 終了通知 */
	/**
	 * フィルタ転送画面の終了通知の設定.<br>
	 * フィルタ転送画面でのクローズを処理したい場合に使用する
	 *
	 * @param callback フィルタ転送画面のクローズ監視インタフェース
	 */
	public void setRalmeZaViewCloseCallback(FilterCloseCallback callback) {
		closeCallback = callback;
	}

	/* [CameraConnect：RalmeZaView] 呼び出し元Activity設定 */
	public void setActivity(Activity activity) {

		// Set this before the view is attached. addFilterItem, refreshList, dismissDialog and the
		// count listeners all post through it, and onDetachedFromWindow resets it to null.
		this.activity = activity;
	}

	/* [CameraConnect：RalmeZaView] カメライベント通知 */

	/**
	 * EOSカメライベントを受信します.
	 *
	 * @param eventType   イベントタイプ
	 * @param event       イベント
	 */
	@Override
	public final void onEvent(CoreEvent.EventType eventType, Object cameraIndex, CoreEvent event) {
		// The event's type is mapped through ErrorCodes.ordinal. For the listed ordinals only, the
		// database is reinitialised with the current not-transfer setting, which reloads the
		// counts. Every other event is ignored.
		switch (app.lookup.ErrorCodes.ordinal(event.type)) {
			case 36:
				// Fall through
			case 37:
				// Fall through
			case 38:
				// Fall through
			case 39:
				// Fall through
			case 45:
				// Fall through
			case 47:
				initializeDatabase(AppSettings.INSTANCE.isImageFilterNotTransfer());
				break;
			default:
				break;
		}
	}

	/**
	 * 画像種別の挿入.
	 *
	 * @param type    フィルタタイプ
	 * @param view    項目名
	 * @param content 項目数
	 */
	public final void addFilterItem(FilterType type, String view, String content) {

		// The add is posted through AddItemTask and refreshList then posts the notify. Both go
		// through the same activity, so when called off the UI thread they queue in that order,
		// and on the UI thread they run in that order at once. With activity null, neither runs.
		final TransferItem cache = new TransferItem(type, view, content);

		//アイテムの追加
		if (null != this.activity) {
			this.activity.runOnUiThread(new AddItemTask(this, cache));
		}
		//リストの更新
		refreshList();
	}

	/**
	 * ダイアログを閉じます.
	 *
	 * @param callback ダイアログを閉じた後に実行する処理
	 */
	public final void dismissDialog(final CCTopActivity.ReadyCallback callback) {
		//Activityの存在を確認
		if (null != activity) {
			//ダイアログを閉じる処理の実行
			activity.runOnUiThread(new Runnable() {
				// The callback runs only when a progress dialog was showing. If progressDialog is
				// already null, nothing is dismissed and the callback is not called.
				@Override
				public void run() {
					if (null != progressDialog) {
						//ダイアログを閉じる
						progressDialog.dismiss();
						// Cleared so a second dismiss request finds no dialog and does nothing.
						progressDialog = null;
						//コールバックが登録されているか
						if (null != callback) {
							//ダイアログを閉じた後に実行する処理を実行
							callback.onReady();
						}
					}
				}
			});
		}
	}

	/**
	 * アプリの文字列を取得します.
	 *
	 * @param stringId 文字列のリソースID
	 * @return 文字列
	 */
	public final String getAppString(int stringId) {
		// The string is taken from the application instance, not from this view's context, so it
		// works even when activity is null.
		return CCApp.getInstance().getString(stringId);
	}

	/**
	 * 画像DBの初期化を実行します.
	 */
	public final void initializeDatabase(boolean flag) {
		// The flag is copied into ImageManager.skipDuplicates before any count task starts.
		// Callers pass AppSettings.isImageFilterNotTransfer().
		ImageManager.instance.skipDuplicates = flag;

		//ダイアログ描画
		final String dialogMessage = getAppString(R.string.str_top_initialize_database);
		// Requires activity to be set. The progress dialog shown here is closed later, either by
		// RefreshListTask when counts arrive or by dismissDialog when the camera check does not
		// return code 1.
		activity.runOnUiThread(new ShowProgressDialogRunnable(this ,dialogMessage));
		//DB生成済みか
		if (ImageManager.isCameraReady()) {
			//DB生成済みの場合は、画像グループを再読み込み
			ImageManager.instance.reloadGroups(false);
			//Count数の一括取得
			ImageManager.instance.countListener = new ImageManager.CountListener() {
				@Override
				public void accept(final ImageManager.ImageCounts counts) {
					//リスト更新
					if (null != activity) {
						activity.runOnUiThread(new RefreshListTask(RalmeZaView.this,counts));
					}
				}
			};
			int[] startIndex = {0};
			// The count task runs on ImageManager's executor, not on the calling thread, with a
			// one-element start-index array holding 0.
			ImageManager.instance.executor.execute(new ItemCountTask(ImageManager.instance, startIndex));
		} else {
			//imagemanagerにDB接続要求
			ImageManager.instance.checkCameraState(new ImageManager.ResultCallback() {
				@Override
				public void onResult(final CameraError result) {
					//DB接続成功の場合
					if (1 == result.code) {
						ImageManager manager = ImageManager.instance;
						manager.countListener = new ImageManager.CountListener() {
							@Override
							public void accept(final ImageManager.ImageCounts counts) {
								//リスト更新
								if (null != activity) {
									activity.runOnUiThread(new RefreshListTask(RalmeZaView.this,counts));
								}
							}
						};
						int[] startIndex = {0};
						manager.executor.execute(new ItemCountTask(manager, startIndex));
					} else {
						//ダイアログを閉じる
						dismissDialog(null);
					}
				}
			});
		}
	}

	/**
	 * リストの更新.<br>
	 * Listの再取得
	 */
	public final void refreshList() {
		// Without an activity there is no thread to post to, so the refresh is dropped.
		if (null == activity) {
			return;
		}

		//リストを更新する処理を実行
		activity.runOnUiThread(new Runnable() {
			// The notify runs while holding lock, the same monitor AddItemTask holds while adding,
			// so a notify and an add never overlap.
			@Override
			public void run() {
				//リストへのアクセスを制限
				synchronized (lock) {
					//リストの更新
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 画像フィルタ設定の表示制御
	 */
	public final void updateImageSettingVisibility() {
		// imageSettingShown picks one of two panels. True shows the image-setting layout and hides
		// the transfer list layout; false does the reverse.
		if (imageSettingShown) {
			//画像フィルタ設定を表示
			View imageSettingLayout = findViewById(R.id.image_setting_layout);
			imageSettingLayout.setVisibility(View.VISIBLE);
			//画像（フィルタ転送）設定の取得
			CCImageSettingView imageSettingView = imageSettingLayout.findViewById(R.id.image_setting_view);
			//フィルタ転送モードに変更
			imageSettingView.setType(CCImageSettingView.SettingType.FILTER_TRANS);
			//表示更新
			imageSettingView.refresh();
			// A new handler replaces the old one on each call while the panel is shown. For each
			// of the three actions it handles, it registers that action's dialog handler at mid
			// priority. It enqueues the dialog message only when registration returns true. Any
			// other action is ignored.
			imageSettingView.setImageActionHandler(new CCImageSettingView.ActionHandler() {
				@Override
				public void onAction(final CCImageSettingView.ImageAction action) {
					//条件：メモリースロット変更選択時
					if (action == CCImageSettingView.ImageAction.IMAGE_ACTION_CARD_SELECT) {
						//カード選択画面用メッセージハンドラ登録
						if (MessageManager.getInstance().registerEntry(
								MessageId.MSG_ID_IMAGE_CARD_SELECT, Priority.PRIORITY_MID
								, cardSelectCallback)) {
							DialogMessage msg = new DialogMessage(MessageId.MSG_ID_IMAGE_CARD_SELECT);
							MessageManager.getInstance().enqueue(msg, false, false).booleanValue();
						}
					} else if (action == CCImageSettingView.ImageAction.IMAGE_ACTION_SEND_AUDIO_MEMO) { //条件：音声メモ送信設定選択時
						//音声メモ送信設定画面用メッセージハンドラ登録
						if (MessageManager.getInstance().registerEntry(
								MessageId.MSG_ID_IMAGE_SEND_AUDIO_MEMO, Priority.PRIORITY_MID,
								melvaDorCallback)) {
							DialogMessage msg = new DialogMessage(MessageId.MSG_ID_IMAGE_SEND_AUDIO_MEMO);
							MessageManager.getInstance().enqueue(msg, false, false).booleanValue();
						}
					} else if (action == CCImageSettingView.ImageAction.IMAGE_ACTION_CLEAR_SENT_FLAG) {
						//送信済みフラグ初期化用メッセージハンドラ登録
						if (MessageManager.getInstance().registerEntry(
								MessageId.MSG_ID_IMAGE_CLEAR_SENT_FLAG, Priority.PRIORITY_MID,
								clearSentFlagCallback)) {
							DialogMessage msg = new DialogMessage(MessageId.MSG_ID_IMAGE_CLEAR_SENT_FLAG);
							MessageManager.getInstance().enqueue(msg, false, false).booleanValue();
						}
					}
				}
			});

			findViewById(R.id.filter_transfer_view_layout).setVisibility(View.GONE);
		} else {
			//画像フィルタ設定を非表示
			findViewById(R.id.image_setting_layout).setVisibility(View.GONE);
			findViewById(R.id.filter_transfer_view_layout).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * ウィンドウへのアタッチ時の処理.
	 */
	@Override
	public final void onAttachedToWindow() {
		// A new adapter is created on every attach, which replaces the previous adapter and its
		// items.
		super.onAttachedToWindow();
		//アダプタの生成
		adapter = new FilterAdapter(getContext());

		//アダプタのセット
		if (null != listView) {
			//リストのクリア
			adapter.clear();
			//アダプタの設定
			listView.setAdapter(adapter);

			// Rows are added in a fixed order: TODAY, PROTECT, AUDIO_MEMO, then RATING with an
			// empty count, then RATING5 down to RATING1. getView relies on this order. Positions 0
			// to 3 are the single-choice rows with a main check, and positions 4 to 8 are the
			// rating checkboxes. These first counts come from ImageManager's current counts and
			// are replaced when the count task reports.
			imageSettingShown = false;
			//種別リストの追加
			addFilterItem(FilterType.TODAY, getAppString(R.string.str_filter_trans_today_image),
					String.valueOf(ImageManager.instance.counts.totalCount));
			addFilterItem(FilterType.PROTECT, getAppString(R.string.str_filter_trans_protect_image),
					String.valueOf(ImageManager.instance.counts.protectedCount));
			addFilterItem(FilterType.AUDIO_MEMO, getAppString(R.string.str_filter_trans_audio_image),
					String.valueOf(ImageManager.instance.counts.audioCount));
			addFilterItem(FilterType.RATING, getAppString(R.string.str_filter_trans_rating_image), "");
			//★★★★★
			addFilterItem(FilterType.RATING5, getAppString(R.string.str_image_rating_5),
					String.valueOf(ImageManager.instance.counts.stars6Count));
			//★★★★
			addFilterItem(FilterType.RATING4, getAppString(R.string.str_image_rating_4),
					String.valueOf(ImageManager.instance.counts.stars5Count));
			//★★★
			addFilterItem(FilterType.RATING3, getAppString(R.string.str_image_rating_3),
					String.valueOf(ImageManager.instance.counts.stars4Count));
			//★★
			addFilterItem(FilterType.RATING2, getAppString(R.string.str_image_rating_2),
					String.valueOf(ImageManager.instance.counts.stars3Count));
			//★
			addFilterItem(FilterType.RATING1, getAppString(R.string.str_image_rating_1),
					String.valueOf(ImageManager.instance.counts.stars2Count));

			//カメライベントのリスナ登録
			EventBus.instance.subscribe(CoreEvent.EventType.EOS_CORE_EVENT, this);
			// Both core and camera event types are routed to onEvent. onDetachedFromWindow
			// unsubscribes this view.
			EventBus.instance.subscribe(CoreEvent.EventType.EOS_CAMERA_EVENT, this);

			//戻るボタンのViewを取得
			if (null == backButton) {
				// Button lookups are cached in fields, so a second attach reuses the same views
				// and only sets fresh listeners.
				backButton = findViewById(R.id.filter_transfer_back_btn);
			}
			//戻るボタンのリスナを登録
			backButton.setOnClickListener(new BackClickListener(this));

			//設定ボタンのViewを取得
			if (null == settingButton) {
				settingButton = findViewById(R.id.filter_transfer_setting_btn);
			}
			//設定ボタンのリスナ登録
			settingButton.setOnClickListener(new ImageSettingClickListener(this));

			//転送開始ボタン
			if (null == startTransferButton) {
				startTransferButton = findViewById(R.id.filter_transfer_start_transfer_btn);
			}
			//転送開始ボタンのリスナ登録
			startTransferButton.setOnClickListener(new StartTransferClickListener(this));

			//画像フィルタ設定画面周り
			//ホームボタンのViewを取得
			ImageButton homeButton = findViewById(R.id.image_setting_layout)
					.findViewById(R.id.image_setting_toolbar_home_back);
			//ホームボタンイベントのリスナ登録
			homeButton.setOnClickListener(new ResetClickListener(this));
			// imageSettingShown was just reset to false, so this call shows the list layout and
			// hides the settings panel.
			updateImageSettingVisibility();

			// The listener is attached before setChecked. Restoring the saved value therefore
			// fires NotTransferSwitchListener whenever that value differs from the switch's
			// current state.
			final SwitchMaterial notTransSwitch = findViewById(R.id.filter_transfer_not_trans_switch);
			notTransSwitch.setOnCheckedChangeListener(new NotTransferSwitchListener(this));
			final AppSettings settings = AppSettings.INSTANCE;
			notTransSwitch.setChecked(settings.isImageFilterNotTransfer());

			if (null == prepareServerSettingArea) {
				prepareServerSettingArea = findViewById(R.id.filter_transfer_prepare_server_setting_area);
			}
			prepareServerSettingArea.setOnClickListener(new SettingClickListener(this));
			// The stored preset name is shown as it is, with no fallback text.
			final String preset = settings.getFtpPresetName();
			((TextView)findViewById(R.id.filter_transfer_prepare_preset_name)).setText(preset);

			// toastView is looked up on every attach. HideToastListener and StartAnimationListener
			// act on this field.
			toastView = findViewById(R.id.filter_transfer_toast);
			// A clickable view consumes touches, so taps on the toast do not reach the views
			// beneath it.
			toastView.setClickable(true);

			// ImageManager is initialised with the activity before initializeDatabase queries it.
			ImageManager.instance.initialize(activity);

			initializeDatabase(settings.isImageFilterNotTransfer());
			// The list is redrawn with the first counts. Any exception from that is printed and
			// swallowed, so attachment still completes.
			try {
				//リストの更新
				refreshList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * ウィンドウからのデタッチ時の処理.
	 */
	@Override
	public final void onDetachedFromWindow() {
		// With activity cleared, addFilterItem, refreshList, dismissDialog and the count listeners
		// stop posting because they check it for null. initializeDatabase does not check it. The
		// adapter and the button listeners stay in place.
		super.onDetachedFromWindow();
		//フィルタ転送画面状態初期化
		activity = null;
		//カメライベントのリスナ破棄
		EventBus.instance.unsubscribe(this);
	}

	/**
	 * Inner adapter, so its click handlers can call this view's refreshList. Each TransferItem's
	 * file field holds the FilterType, name holds the label text, and path holds the count text.
	 */
	public final class FilterAdapter extends ArrayAdapter<TransferItem> {

		public int cellLayoutId;
		/**
		 * Every row reports itself disabled, so the ListView's own item clicks and selection are
		 * off. Clicks are handled by the listener set on each cell view instead.
		 */
		@Override
		public final boolean isEnabled(int position) {
			TransferItem item = getItem(position);
			return false;
		}

		/**
		 * Caches one row's child views. It is stored as the row view's tag, so a recycled row
		 * skips the lookups.
		 */
		public static final class ViewHolder {
			public View cellView;
			public TextView nameView;
			public TextView numberView;
			public ImageButton mainCheckButton;
			public ImageButton subCheckButton;
		}

		public FilterAdapter(Context context) {
			// ListViewのIDを関連づける
			super(context, R.id.filter_transfer_list_view);
			// getView inflates this cell layout itself for every new row.
			cellLayoutId = R.layout.filter_transfer_cell;

		}

		/**
		 * Looks up the five child views once and tags the row view with the holder, so getView can
		 * recognise and reuse the row.
		 */
		public static ViewHolder createHolder(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.cellView = view.findViewById(R.id.filter_transfer_cell_view);
			viewHolder.mainCheckButton = view.findViewById(R.id.filter_transfer_main_check_btn);
			viewHolder.subCheckButton = view.findViewById(R.id.filter_transfer_sub_check_btn);
			viewHolder.nameView = view.findViewById(R.id.filter_transfer_setting_name);
			viewHolder.numberView = view.findViewById(R.id.filter_transfer_num);
			view.setTag(viewHolder);
			return viewHolder;
		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			// 引数から項目行を作成するデータを取得する
			final TransferItem item = getItem(position);

			ViewHolder viewHolder;
			if (null == convertView) {
				LayoutInflater inflater = (LayoutInflater) this.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(cellLayoutId, parent, false);
				viewHolder = createHolder(convertView);
			} else {
				// A recycled view is reused only when its tag is exactly a ViewHolder. Otherwise a
				// fresh row is inflated and a new holder is built.
				if (convertView.getTag().getClass() != ViewHolder.class) {
					LayoutInflater inflater = (LayoutInflater) this.getContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(cellLayoutId, parent, false);
					viewHolder = createHolder(convertView);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
			}

			// The FilterType is set as the tag of the cell and of both buttons. The click listener
			// reads it back from the clicked cell.
			viewHolder.cellView.setTag(item.file);
			viewHolder.nameView.setText(item.name);
			viewHolder.numberView.setText(item.path.toString());
			viewHolder.mainCheckButton.setTag(item.file);
			viewHolder.subCheckButton.setTag(item.file);

			// Rows above position 3 are the rating rows. They show only the sub checkbox, and the
			// whole row is hidden while the stored type is PROTECT, AUDIO_MEMO or TODAY. Example:
			// with TODAY saved, rows 4 to 8 become GONE; with RATING saved, they are VISIBLE.
			if (position > 3) {
				viewHolder.mainCheckButton.setVisibility(View.INVISIBLE);
				viewHolder.subCheckButton.setVisibility(View.VISIBLE);
				AppSettings settings = AppSettings.INSTANCE;
				boolean flag = !"PROTECT".equals(settings.getImageFilterTransType())
						&& !"AUDIO_MEMO".equals(settings.getImageFilterTransType())
						&& !"TODAY".equals(settings.getImageFilterTransType());
				convertView.setVisibility(flag ? View.VISIBLE : View.GONE);
			} else {
				viewHolder.mainCheckButton.setVisibility(View.VISIBLE);
				viewHolder.subCheckButton.setVisibility(View.GONE);
				convertView.setVisibility(View.VISIBLE);
			}
			AppSettings settings = AppSettings.INSTANCE;
			// The main check is selected only where the row's label equals the stored transfer
			// type. Example: with TODAY stored, only row 0 shows its main check selected.
			if (settings.getImageFilterTransType().equals(item.file.label)) {
				viewHolder.mainCheckButton.setSelected(true);
			} else {
				viewHolder.mainCheckButton.setSelected(false);
			}
			if (position > 3) {
				// Each rating row reads its own preference key, with true as the default, so a key
				// that was never saved shows as checked. If prefs is null the flag stays false.
				// The result is also copied into item.checked.
				boolean flag = false;
				SharedPreferences pref;
				switch (item.file) {
					case RATING5:
						pref = settings.prefs;
						if (null != pref) {
							flag = pref.getBoolean("IMAGE_FILTER_TRANSFER_RATING_5", true);
						}
						break;
					case RATING4:
						pref = settings.prefs;
						if (null != pref) {
							flag = pref.getBoolean("IMAGE_FILTER_TRANSFER_RATING_4", true);
						}
						break;
					case RATING3:
						pref = settings.prefs;
						if (null != pref) {
							flag = pref.getBoolean("IMAGE_FILTER_TRANSFER_RATING_3", true);
						}
						break;
					case RATING2:
						pref = settings.prefs;
						if (null != pref) {
							flag = pref.getBoolean("IMAGE_FILTER_TRANSFER_RATING_2", true);
						}
						break;
					case RATING1:
						pref = settings.prefs;
						if (null != pref) {
							flag = pref.getBoolean("IMAGE_FILTER_TRANSFER_RATING_1", true);
						}
						break;
					default:
						break;
				}
				item.checked = flag;
				viewHolder.subCheckButton.setSelected(flag);
			}
			final ViewHolder holder = viewHolder;
			// A new listener is set on every bind, so the captured position and holder always
			// match this row's current data.
			viewHolder.cellView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					final FilterType tag = (FilterType) view.getTag();
					final String label = tag.label;

					// Rating rows flip the sub checkbox and save the new state under that rating's
					// key. Example: clicking a checked RATING3 row deselects it and commits
					// IMAGE_FILTER_TRANSFER_RATING_3 as false. Arrow cases do not fall through.
					if (position > 3) {
						boolean checked = holder.subCheckButton.isSelected();
						holder.subCheckButton.setSelected(!checked);
						checked = holder.subCheckButton.isSelected();
						switch (tag) {
							case RATING5 -> {
								AppSettings settings = AppSettings.INSTANCE;
								SharedPreferences.Editor editor = settings.editor;
								if (null != editor) {
									editor.putBoolean("IMAGE_FILTER_TRANSFER_RATING_5", checked);
									settings.editor.commit();
								}
							}
							case RATING4 -> {
								AppSettings settings = AppSettings.INSTANCE;
								SharedPreferences.Editor editor = settings.editor;
								if (null != editor) {
									editor.putBoolean("IMAGE_FILTER_TRANSFER_RATING_4", checked);
									settings.editor.commit();
								}
							}
							case RATING3 -> {
								AppSettings settings = AppSettings.INSTANCE;
								SharedPreferences.Editor editor = settings.editor;
								if (null != editor) {
									editor.putBoolean("IMAGE_FILTER_TRANSFER_RATING_3", checked);
									settings.editor.commit();
								}
							}
							case RATING2 -> {
								AppSettings settings = AppSettings.INSTANCE;
								SharedPreferences.Editor editor = settings.editor;
								if (null != editor) {
									editor.putBoolean("IMAGE_FILTER_TRANSFER_RATING_2", checked);
									settings.editor.commit();
								}
							}
							case RATING1 -> {
								AppSettings settings = AppSettings.INSTANCE;
								SharedPreferences.Editor editor = settings.editor;
								if (null != editor) {
									editor.putBoolean("IMAGE_FILTER_TRANSFER_RATING_1", checked);
									settings.editor.commit();
								}
							}
						}
					} else {
						// Rows 0 to 3 save their label as IMAGE_FILTER_TRANS_TYPE. Choosing RATING
						// at position 3 makes rows 4 to 8 visible on the rebind that follows.
						holder.mainCheckButton.setSelected(true);
						AppSettings settings = AppSettings.INSTANCE;
						SharedPreferences.Editor editor = settings.editor;
						if (null != editor) {
							editor.putString("IMAGE_FILTER_TRANS_TYPE", label);
							settings.editor.commit();
						}
					}
					// Rebinding every row lets the other rows drop their old selection and update
					// the visibility of the rating rows.
					refreshList();
				}
			});
			return convertView;
		}
	}

	/**
	 * メディア選択ダイアログのコールバック
	 */
	public MessageManager.BaseMessageHandler cardSelectCallback = new MessageManager.BaseMessageHandler() {
		// Held from createView until handleResult, which clears it.
		public ImageActionSelectView selectAdapter = null;

		@Override
		public final Object createView(DialogMessage msg) {
			// Only writable volumes of a connected camera are listed. Each entry carries its
			// storage type name, whether it is the volume the camera's database currently uses,
			// and the volume itself.
			final List<TaggedValue<VolumeState>> cardList = new ArrayList<TaggedValue<VolumeState>>();
			EOSCamera camera = EOSCore.INSTANCE.camera;
			if (null != camera && camera.connected) {
				for (final VolumeState volume : camera.volumes) {
					if (true == volume.writable) {
						cardList.add(
								new TaggedValue<>(CCImageSettingView.getStorageTypeName(volume.volumeType),
										volume == camera.getDatabase().volume, volume));
					}
				}
			}
			// With one writable volume or none, no dialog is built and null is returned.
			if (cardList.size() <= 1) {
				return null;
			}
			final CommonDialog dialog = new CommonDialog(null);
			// Kept in a field so handleResult can read the choice.
			selectAdapter = new ImageActionSelectView(RalmeZaView.this.getContext(), cardList, null);

			final String title = getResources().getString(R.string.str_image_select_media);
			dialog.showMessage(RalmeZaView.this.getContext(),
					selectAdapter, title, null, R.string.str_common_ok,
					R.string.str_common_cancel, true, false);
			return dialog;
		}

		@Override
		public final boolean handleResult(DialogMessage message) {
			final CommonDialog.ButtonResult result = message.getResult();
			// Acts only on OK with a selected item, a connected camera, and a volume different
			// from the current one. If loadVolume returns code 0, reloadRequested is set and a
			// progress dialog with an empty message is posted.
			if (true == result.equals(CommonDialog.ButtonResult.OK)
					&& null != selectAdapter.getSelectItem()) {
				final VolumeState volume =
						(VolumeState) selectAdapter.getSelectItem().value;

				EOSCamera camera = EOSCore.INSTANCE.camera;
				if (null != camera && true == camera.connected) {
					if (volume != camera.getDatabase().volume
							&& camera.getDatabase().loadVolume(volume).code
							== 0) {
						//メモリースロット情報のアップデートリクエスト生成
						ImageManager.instance.reloadRequested = true;
						activity.runOnUiThread(new ShowProgressDialogRunnable(RalmeZaView.this,""));
					}
				}
			}
			// Cleared after every result, whichever button was pressed.
			selectAdapter = null;
			return false;
		}
	};

	/**
	 * 音声記録情報のコールバック
	 */
	public MessageManager.BaseMessageHandler melvaDorCallback = new MessageManager.BaseMessageHandler() {
		public SendSourceView selectView;

		@Override
		public final Object createView(DialogMessage msg) {
			//音声記録情報の取得
			final int sendAudioInfoType = AppSettings.INSTANCE.getSendAudioInfoType();
			SendSourceView.SendSource defSelect = SendSourceView.SendSource.CAMERA;
			// The stored setting is mapped through ErrorCodes.ordinal. 0 preselects CAMERA, 1
			// preselects PHONE, and any other value keeps the CAMERA default.
			final int ordinal = app.lookup.ErrorCodes.ordinal(sendAudioInfoType);
			//カメラ音声選択時
			if (0 == ordinal) {
				defSelect = SendSourceView.SendSource.CAMERA;
			}
			else if (1 == ordinal) { //スマホ音声選択時
				defSelect = SendSourceView.SendSource.PHONE;
			}

			//音声記録表示の生成と選択状況の反映
			selectView = new SendSourceView(RalmeZaView.this.getContext());
			selectView.setSelectItem(defSelect);

			//ダイアログ生成
			final String title =
					RalmeZaView.this.getResources().getString(
							R.string.str_image_setting_audio_memo_info);
			final CommonDialog dialog = new CommonDialog(null);
			dialog.showMessage(RalmeZaView.this
					.getContext(), selectView, title, null, R.string.str_common_ok,
					R.string.str_common_cancel, true, false);

			return dialog;
		}

		@Override
		public final boolean handleResult(DialogMessage message) {
			// Only OK saves. PHONE stores 1 and any other choice stores 0 under
			// IMAGE_SET_SEND_AUDIO_INFO_TYPE. The settings panel is then refreshed, even when the
			// editor was null and nothing was saved.
			if (message.getResult() == CommonDialog.ButtonResult.OK) {
				//音声情報の取得/設定
				int sendaudioinfotype = 0;
				switch (selectView.getSelectItem()) {
					//スマホ音声選択時
					case PHONE:
						sendaudioinfotype = 1;
						break;
					//カメラ音声選択時
					default:
						break;
				}

				//音声情報の登録
				final AppSettings settings = AppSettings.INSTANCE;
				final SharedPreferences.Editor editor = settings.editor;
				if (null != editor) {
					settings.editor.putInt("IMAGE_SET_SEND_AUDIO_INFO_TYPE",
							sendaudioinfotype);
					settings.editor.commit();
				}

				//詳細設定画面のViewを取得
				final CCImageSettingView view = findViewById(R.id.image_setting_view);

				//詳細設定画面のViewを更新
				view.refresh();
			}
			return true;
		}
	};

	/**
	 * 送信済みフラグ初期化ダイアログのコールバック
	 */
	public MessageManager.BaseMessageHandler clearSentFlagCallback = new MessageManager.BaseMessageHandler() {
		@Override
		public final Object createView(DialogMessage msg) {
			// A question-only dialog with no custom view or title, using yes and no buttons.
			final CommonDialog dialog = new CommonDialog(null);
			final String question =
					getResources().getString(R.string.str_clear_sent_flag_question);
			dialog.showMessage(RalmeZaView.this.getContext(),
					null, null, question, R.string.str_common_yes,
					R.string.str_common_no, true, false);
			return dialog;
		}

		@Override
		public final boolean handleResult(DialogMessage msg) {
			if (CommonDialog.ButtonResult.OK == msg.getResult()) {
				// On OK, the transfer data file at getDataPath is deleted and the in-memory
				// entries are cleared under their own monitor. initializeDatabase then recounts
				// and redraws the list.
				final TransferManager store = TransferManager.INSTANCE;
				TransferManager.deleteData(TransferManager.getDataPath());
				synchronized (store.entries) {
					store.entries.clear();
				}
				initializeDatabase(AppSettings.INSTANCE.isImageFilterNotTransfer());
			}
			return true;
		}
	};

	/**
	 * The monitor shared by AddItemTask and refreshList around adapter changes. Both must see the
	 * same instance for the guard to hold.
	 */
	public Object lock = new Object();
	/* [CameraConnect：RalmeZaView] メインタブ：戻るボタン */
	public ImageButton backButton;
	/* [CameraConnect：RalmeZaView] メインタブ：詳細設定ボタン */
	public ImageButton settingButton;
	/* [CameraConnect：RalmeZaView] メインタブ：転送開始ボタン */
	public CCImageLabelButton startTransferButton;
	/* [CameraConnect：RalmeZaView] ListView:Image種別選択 */
	public ListView listView;
	/* [CameraConnect：RalmeZaView] Activity操作オブジェクト */
	public Activity activity;
	/* [CameraConnect：RalmeZaView] Imageリストアダプタ */
	public FilterAdapter adapter;

	/* [CameraConnect：RalmeZaView] フィルタ転送画面のクローズ監視インタフェース */
	public FilterCloseCallback closeCallback;
	/* [CameraConnect：RalmeZaView] 画像（フィルタ転送）設定表示フラグ */
	public boolean imageSettingShown = false;
	/* [CameraConnect：RalmeZaView] 表示中のダイアログ */
	public Dialog progressDialog = null;
	public final FtpPresetStore transferQueue = new FtpPresetStore();
	public FtpSettings transferTask = null;
	/**
	 * サーバー設定エリア
	 */
	public LinearLayout prepareServerSettingArea;
	public boolean initialized = true;
	/**
	 * トースト表示エリア
	 */
	public TextView toastView;
}
