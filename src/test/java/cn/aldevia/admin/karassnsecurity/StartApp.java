/*
 * Boots the app as the launcher would and prints what the user sees next. SplashActivity is set
 * up, then the main looper is advanced two seconds. The screen the splash asked for is then built
 * from its intent, and the text of its visible text views is printed in tree order.
 */
package cn.aldevia.admin.karassnsecurity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.aldevia.admin.karassnsecurity.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start example (README): the stand-ins on loopback, the launcher activity started through
 * MyApp, the main looper run; prints the screen reached and the texts it shows.
 * Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends JobTestBase {

    @Test
    public void start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The clock moves on two seconds so that work the splash posted with a delay runs and
        // records the activity it starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // A started activity is only recorded, not shown, so it is built here from that same
        // intent, which keeps its extras.
        Activity screen = Robolectric.buildActivity(loadClass(next), next).setup().get();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) {
        try {
            // The intent must name a component; its class name is loaded and cast unchecked to an
            // activity class.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // A view that is not visible ends the walk there, so none of its children are printed
        // either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text prints the hint in brackets instead; e.g. an empty field with the hint
            // Name prints [Name].
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
