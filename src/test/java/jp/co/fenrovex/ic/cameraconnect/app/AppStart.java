package jp.co.fenrovex.ic.cameraconnect.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;

import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.mft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: Robolectric creates CCApp from the manifest and launches
 * CCTopActivity as the launcher does, with the camera stand-in serving the folder named by
 * -Dmft.camera.card. It agrees to the privacy policy as a user would at first launch, waits for the
 * licence check, prints what each screen shows and writes a screenshot (-Dmft.screenshot, default
 * target/start.png). Its name does not end in Test, so `mvn test` runs it only when asked for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        CCTopActivity activity = Robolectric.buildActivity(CCTopActivity.class, launcher).setup().get();
        settle(activity, 2000);
        print(activity, "At start");
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing() && agreement.findViewById(R.id.message_agreement_yes) != null) {
            Button yes = agreement.findViewById(R.id.message_agreement_yes);
            System.out.println("Tapping \"" + yes.getText() + "\"");
            yes.performClick();
        }
        settle(activity, 30000);
        print(activity, "After the licence check");
        String file = System.getProperty("mft.screenshot", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screenshot(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    /** Runs the main looper until the licence check has answered, or the time is up. */
    private static void settle(CCTopActivity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.activationErrorDialog != null || activity.findViewById(R.id.cc_top_layout).isShown()) {
                return;
            }
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
    }

    private static void print(Activity activity, String title) {
        System.out.println("== " + title + " ==");
        printTexts(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("-- dialog --");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof Button ? "[" + ((TextView) view).getText() + "]"
                    : ((TextView) view).getText().toString()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The activity's window with each dialog still shown drawn over it, centred. */
    private static Bitmap screenshot(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View view = dialog.getWindow().getDecorView();
                canvas.save();
                canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
                view.draw(canvas);
                canvas.restore();
            }
        }
        return bitmap;
    }
}
