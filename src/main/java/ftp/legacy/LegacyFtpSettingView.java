/*
 * Deprecated empty subclass that adds nothing to FtpSettingViewBase.
 */
package ftp.legacy;

import app.view.FtpSettingViewBase;

@Deprecated
public final class LegacyFtpSettingView extends FtpSettingViewBase {
}
