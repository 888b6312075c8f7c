package app.view;

/** 旧 FTP 設定画面の基底(メンバなし)。 */
public class FtpSettingViewBase {
}
