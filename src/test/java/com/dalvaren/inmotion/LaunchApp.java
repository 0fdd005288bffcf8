/*
 * Runs the app's first screen both as a JUnit test and from main, which runs that test through
 * JUnitCore. launch boots the sign-in activity, and if it has started another activity and is
 * finishing, it builds that next activity from the same intent and uses it instead. After the main
 * looper is idled, the visible view tree is printed and the window is drawn into a PNG file.
 * Native graphics mode lets the drawing produce real pixels.
 */
package com.dalvaren.inmotion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host (Robolectric) does: boots the launcher activity, follows the
 * activity it hands on to, prints the view tree and saves a screenshot to target/first-screen.png.
 * Run with `mvn -q test-compile exec:exec@launch`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    public static void main(String[] args) {
        // JUnitCore applies this class's @RunWith, so the Robolectric environment is set up just
        // as in a test run.
        Result result = JUnitCore.runClasses(LaunchApp.class);
        if (!result.wasSuccessful())
            System.out.println(result.getFailures());
        // The exit status is 0 on success and 1 on any failure, so the calling build can see the
        // outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        // The launcher may hand on to another screen, for example the agreement, and only then is
        // the activity it started built, with that intent's extras.
        if (next != null && activity.isFinishing())
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        // Idling the main looper runs any posted work, such as layout, before the tree is read and
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + activity.getClass().getSimpleName());
        print(root, "");
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/first-screen.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        String text = view instanceof android.widget.TextView
                ? " \"" + ((android.widget.TextView) view).getText().toString().split("\n")[0] + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
