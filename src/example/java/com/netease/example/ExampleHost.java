/*
 * Runs a whole channel host on Robolectric from a plain main. main puts the port into a system
 * property and runs Host through JUnitCore. Host's single test starts the widget content server,
 * builds and resumes the game Activity and registers it as the launcher entry. It then initialises
 * both plug-ins and places the three widget sizes. After that, each non-blank line of standard
 * input goes to every plug-in's extendFunc, newly pinned widgets get their first update, and every
 * widget's texts and image count are printed.
 */
package com.netease.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.netease.ntunisdk.SdkExtend;
import com.netease.ntunisdk.SdkLHWidget;
import com.netease.ntunisdk.base.SdkBase;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import widgetserver.WidgetContentServer;

/**
 * The example host: a game Activity with both channel plug-ins, the launcher's part and the widget
 * content stand-in server, on Robolectric. Each line of standard input goes to both plug-ins'
 * extendFunc, as the channel host does; the replies and the placed widgets are printed.
 * Usage: ExampleHost [port]
 */
public class ExampleHost {

    public static void main(String[] args) {
        // The port goes through a property because JUnitCore creates Host itself and passes it no
        // arguments; run reads it back with Integer.getInteger, and with no argument 8765 is used.
        System.setProperty("widget.port", args.length > 0 ? args[0] : "8765");
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when the test passed; System.exit ends the process even while
        // other threads are still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The game's launcher Activity. */
    public static class GameActivity extends Activity {
    }

    /** Makes GameActivity the package's launcher entry, as the game's manifest would. */
    public static void addLauncherEntry(Context context) throws Exception {
        ComponentName entry = new ComponentName(context, GameActivity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity is added first, since the shadow package manager attaches an intent filter
        // only to an activity it already knows.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(entry);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(entry, filter);
    }

    /**
     * RobolectricTestRunner gives the test an Android runtime; JUnitCore can create Host because
     * it is a public static nested class.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Host {

        @Test
        public void run() throws Exception {
            // The server's files are read from stubs/widgetserver, relative to the working
            // directory.
            WidgetContentServer server = new WidgetContentServer(new File("stubs/widgetserver"), Integer.getInteger("widget.port"));
            System.out.println("widget content server on " + server.domain());
            // the device's media player is not rebuilt: every source plays for a second
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            // setup() drives the Activity through create, start and resume, so it is really in the
            // state the plug-ins are told about below.
            Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            addLauncherEntry(game);

            // Both plug-ins share the one Activity, and every later loop visits them in this
            // order, the widget plug-in first.
            SdkBase[] plugins = {new SdkLHWidget(game), new SdkExtend(game)};
            for (SdkBase plugin : plugins) {
                // Both listeners are set before init, so every reply and the init result are
                // printed, each tagged with its plug-in's channel.
                plugin.setExtendFuncListener(json -> System.out.println(plugin.getChannel() + " reply: " + json));
                plugin.init(code -> System.out.println(plugin.getChannel() + " init: " + code));
            }
            // the game Activity has been created and resumed: the channel host tells the plug-ins
            for (SdkBase plugin : plugins) {
                // A null bundle means no saved state, as on a fresh start.
                plugin.sdkOnCreate(null);
                plugin.sdkOnResume();
            }
            Launcher launcher = new Launcher(game);
            // Each place call pins one widget and delivers its first APPWIDGET_UPDATE before the
            // next one is pinned.
            launcher.place(com.netease.leihuo.widget.sdk.provider.WidgetSmallProvider.class);
            launcher.place(com.netease.leihuo.widget.sdk.provider.WidgetMediumProvider.class);
            launcher.place(com.netease.leihuo.widget.sdk.provider.WidgetLargeProvider.class);
            print(launcher);

            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            // Reads until standard input ends, for example when a pipe closes, and only then goes
            // on to stop the server.
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                for (SdkBase plugin : plugins) {
                    // The same raw line, unparsed, goes to every plug-in.
                    plugin.extendFunc(line);
                }
                // A command may pin new widgets; updateNew gives them their first update and
                // settles background work before anything is printed.
                launcher.updateNew();
                print(launcher);
            }
            server.stop();
        }

        /** Called after Launcher.place / updateNew, which already settle. */
        private static void print(Launcher launcher) {
            // Lists every widget updated so far, not only the new ones; the order comes from a
            // HashSet and is not fixed.
            for (int id : launcher.placed()) {
                System.out.println("widget " + id + " (" + launcher.provider(id) + "): texts "
                        + launcher.texts(id) + ", images " + launcher.images(id));
            }
        }
    }
}
