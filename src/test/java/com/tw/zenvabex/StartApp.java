/*
 * Launches the app as the launcher would: it looks up the package's launch intent and builds
 * whichever activity that intent names. If the activity started a service, it creates FAN_Service
 * from that intent and sends it one start command. It then prints every non-empty text in the view
 * tree and each command recorded in TWUtil.WRITTEN. Finally it renders the decor view at 800 by
 * 480 into a PNG; NATIVE graphics mode makes Robolectric draw real pixels.
 */
package com.tw.zenvabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.tw.john.TWUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric as the launcher would (README: "Start the app"): prints the texts
 * on the screen and the commands written to the MCU stand-in, and saves target/fan-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.tw.zenvabex");
        // asSubclass throws ClassCastException if the class named by the launch intent is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // peekNextStartedService leaves the intent in the queue and returns null when nothing was
        // started, in which case no service is built.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        if (service != null) {
            Robolectric.buildService(FAN_Service.class, service).create().startCommand(0, 1);
        }
        System.out.println("Started: " + activity.getClass().getName()
                + ", service: " + (service == null ? "none" : service.getComponent().getClassName()));
        printTexts(activity.getWindow().getDecorView());
        for (String command : TWUtil.WRITTEN) {
            System.out.println("MCU <- " + command);
        }
        View root = activity.getWindow().getDecorView();
        // The EXACTLY specs force the whole tree to 800 by 480; measure and layout must run before
        // draw, or the views have no size and draw nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 480);
        Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory of the test run.
        File png = new File("target/fan-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first, in child order, and prints every TextView with non-empty text,
     * which includes Buttons because Button extends TextView.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
