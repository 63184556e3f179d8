/*
 * Runs the app's start-up path inside Robolectric and records what each screen shows. launch
 * prepares the environment through TestSupport, resolves the launcher activity from the package
 * manager and shows it as screen 1. With an email property it fills the login form, presses the
 * button, waits for either outcome and shows the result as screen 2. show builds and sets up the
 * activity and writes its drawn decor view as a PNG. print walks the view tree for visible texts.
 */
package ke.co.sublime.matrix.sims.toolkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: starts the stub API server on a free 127.0.0.1 port, points the app
 * at it and launches the manifest's launcher activity under Robolectric. With -Demail and
 * -Dpassword it logs in and goes on to the screen that opens next. Each screen is drawn to
 * target/screen-N.png and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        TestSupport.setUp();
        System.out.println("API server: " + System.getProperty("sims.api.root"));
        Intent launcher = TestSupport.context().getPackageManager().getLaunchIntentForPackage(TestSupport.context().getPackageName());
        Activity activity = show(launcher, 1);
        if (System.getProperty("email") != null) {
            ((EditText) activity.findViewById(R.id.email)).setText(System.getProperty("email"));
            ((EditText) activity.findViewById(R.id.password)).setText(System.getProperty("password"));
            activity.findViewById(R.id.btnLogin).performClick();
            // A started activity means the login went through; text in txtMessage means it was
            // refused or failed.
            TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                    || ((TextView) activity.findViewById(R.id.txtMessage)).length() > 0);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // When nothing was started, the launcher intent is built again, as a fresh activity,
            // for screen 2.
            show(next == null ? activity.getIntent() : next, 2);
        }
    }

    private static Activity show(Intent intent, int number) throws Exception {
        // The class comes from the intent's component, so only explicit intents work here; the
        // launcher intent and the app's startActivity intents name one.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.waitFor(() -> true);
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup(), which follows the Config
        // qualifiers; a zero width or height makes createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String file = "target/screen-" + number + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getTitle() + " (" + type.getSimpleName() + "), drawn to " + file);
        print(screen);
        return activity;
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets, so an empty box with hint Email prints
            // "[Email]"; a view with neither text nor hint prints nothing.
            String shown = text.length() > 0 ? text.getText().toString() : (text.getHint() == null ? "" : "[" + text.getHint() + "]");
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
