/*
 * START of the app on its host, Robolectric, as a phone would start it (README: `mvn -B test-compile
 * exec:exec@start`). It starts the site replacement and the device stand-ins, launches the launcher
 * activity that the manifest names the way the system does, lets the main looper settle, prints the
 * activity on screen with its visible texts, fields and buttons, and saves target/start-screen.png
 * where Robolectric's native graphics can draw the screen. It is no test: JUnit only hosts the run.
 */
package stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class StartApp {
    private StartApp() {
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(OnHost.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static final class OnHost {
        @Test
        public void launch() throws Exception {
            File project = new File(System.getProperty("user.dir"));
            BookstoreServer.ensureRunning(project, new File(project, "target/stub-server.log"));
            Application app = RuntimeEnvironment.getApplication();
            DeviceStandIns.install(app);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            ShadowLooper.idleMainLooper();

            System.out.println("On screen: " + activity.getClass().getName());
            View screen = activity.getWindow().getDecorView();
            describe(screen);
            try {
                Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(bitmap));
                File png = new File(project, "target/start-screen.png");
                try (OutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Screen saved to " + png);
            } catch (RuntimeException | LinkageError e) {
                System.out.println("No screenshot: " + e);
            }
        }

        private static void describe(View view) {
            if (!view.isShown()) return;
            if (view instanceof EditText) {
                EditText field = (EditText) view;
                System.out.println("  field: " + field.getText() + " (" + field.getHint() + ")");
            } else if (view instanceof Button) {
                System.out.println("  button: " + ((Button) view).getText());
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  text: " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
