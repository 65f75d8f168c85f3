/*
 * The start command's runner (see README): starts the API stand-in, stores its address as the
 * cached host, launches LauncherActivity under Robolectric as the launcher icon would, lets the
 * looper and the clock run, and prints each screen the app reaches with the texts it shows.
 * It asserts nothing. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package apistub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belbenor.livea.activity.LauncherActivity;
import com.pelbelia.common.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer().start();
        System.out.println("API stand-in at " + server.url());
        SpUtil.getInstance().setStringValue("HOST", server.url());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        Activity activity = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        String last = "";
        for (int step = 0; step < 300; step++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(cls, next).setup().get();
            }
            String screen = describe(activity);
            if (!screen.equals(last)) {
                System.out.println("\n== " + activity.getClass().getSimpleName() + " (t=" + step / 10.0 + " s)\n" + screen);
                last = screen;
            }
            if (activity.getClass().getSimpleName().matches("LoginActivity|MainActivity")) {
                break;
            }
        }
        server.stop();
    }

    private static String describe(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("[dialog]");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            texts.add("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        return String.join("\n", texts);
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof EditText) {
            out.add("  [" + (((EditText) view).length() > 0 ? ((EditText) view).getText() : ((EditText) view).getHint()) + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.add("  " + ((TextView) view).getText());
        } else if (view.getClass() != View.class) {
            out.add("  <" + view.getClass().getSimpleName() + ">");
        }
    }
}
