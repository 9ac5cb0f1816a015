/*
 * Plays the home-screen launcher for Robolectric's AppWidgetManager shadow. The constructor reads
 * the package's receivers with their meta-data, registers each one that declares an app-widget
 * provider as installed, and then enables pin requests. place asks the manager to pin a widget and
 * calls updateNew. updateNew finds the ids not seen before for each provider, calls that
 * provider's onReceive directly with APPWIDGET_UPDATE, and then settles the main looper and the
 * AsyncTask pool so the views are final. texts and images read the rendered view tree back by
 * walking its visible children.
 */
package com.netease.example;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The launcher's part, which Robolectric's AppWidgetManager leaves to the host: it installs the
 * package's widget providers from the manifest, pins widgets on request and sends each new widget
 * its first update.
 */
public class Launcher {

    private final Context context;
    private final AppWidgetManager manager;
    private final List<ComponentName> providers = new ArrayList<>();
    /**
     * Holds every widget id that has already had its first update; updateNew uses it to tell new
     * widgets from old ones, and placed() copies it.
     */
    private final Set<Integer> updated = new HashSet<>();

    public Launcher(Context context) throws PackageManager.NameNotFoundException {
        this.context = context;
        manager = AppWidgetManager.getInstance(context);
        // GET_META_DATA is requested because without it receiver.metaData stays null and no
        // provider would pass the check below.
        ActivityInfo[] receivers = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_RECEIVERS | PackageManager.GET_META_DATA).receivers;
        for (ActivityInfo receiver : receivers) {
            if (receiver.metaData == null || !receiver.metaData.containsKey(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)) {
                continue;
            }
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName(receiver.packageName, receiver.name);
            info.providerInfo = receiver;
            shadowOf(manager).addInstalledProvider(info);
            // The provider is registered for the null profile as well, so lookups with and without
            // a profile both find it.
            shadowOf(manager).addInstalledProvidersForProfile(null, info);
            providers.add(info.provider);
        }
        // Without this flag the shadow refuses requestPinAppWidget.
        shadowOf(manager).setRequestPinAppWidgetSupported(true);
    }

    /** Places a widget of this provider as a user would, and returns its id. */
    public int place(Class<?> provider) {
        // No extras or callback are passed; the shadow allocates an id bound to the provider, and
        // updateNew then picks that id up.
        manager.requestPinAppWidget(new ComponentName(context, provider), null, null);
        // Returns the first new id in provider order; if the pin produced no new id, get(0) throws
        // IndexOutOfBoundsException.
        return updateNew().get(0);
    }

    /** Sends APPWIDGET_UPDATE to each widget pinned since the last call; returns their ids. */
    public List<Integer> updateNew() {
        List<Integer> placed = new ArrayList<>();
        for (ComponentName provider : providers) {
            List<Integer> ids = new ArrayList<>();
            for (int id : manager.getAppWidgetIds(provider)) {
                // Set.add returns false for an id already updated, so each widget gets its first
                // update only once; for example, ids [3, 4] with 3 already seen yield [4].
                if (updated.add(id)) {
                    ids.add(id);
                }
            }
            if (!ids.isEmpty()) {
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids.stream().mapToInt(i -> i).toArray());
                // delivered to that provider alone, as the system does
                try {
                    ((BroadcastReceiver) Class.forName(provider.getClassName()).newInstance()).onReceive(context, intent);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                placed.addAll(ids);
            }
        }
        // Settling comes after all updates, so work that onReceive posted to the looper or the
        // AsyncTask pool finishes before the views are read.
        settle();
        return placed;
    }

    public List<Integer> placed() {
        // Returns a copy, so callers cannot change the set of seen ids; its order follows the
        // HashSet.
        return new ArrayList<>(updated);
    }

    public String provider(int id) {
        // getShortClassName drops the package prefix, leaving a leading dot, when the class lies
        // inside the component's package.
        return manager.getAppWidgetInfo(id).provider.getShortClassName();
    }

    public View view(int id) {
        // The shadow returns null when it has no view for the id, and walk treats that as an empty
        // widget.
        return shadowOf(manager).getViewFor(id);
    }

    /** The texts the widget shows, in drawing order. */
    public List<String> texts(int id) {
        List<String> texts = new ArrayList<>();
        walk(view(id), texts, null);
        return texts;
    }

    /** How many images with content the widget shows. */
    public int images(int id) {
        List<ImageView> images = new ArrayList<>();
        walk(view(id), null, images);
        return images.size();
    }

    private static void walk(View v, List<String> texts, List<ImageView> images) {
        // Invisible and gone views are skipped together with all their children, so hidden text
        // and images are not counted.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && texts != null) {
            texts.add(((TextView) v).getText().toString());
        }
        // An ImageView without a drawable shows nothing and is not counted.
        if (v instanceof ImageView && images != null && ((ImageView) v).getDrawable() != null) {
            images.add((ImageView) v);
        }
        // The walk is depth-first in child order, which gives the drawing order that texts()
        // promises.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                walk(((ViewGroup) v).getChildAt(i), texts, images);
            }
        }
    }

    /** Idles the main looper until it and the AsyncTask threads stay quiet for a while. */
    public static void settle() {
        // The cast holds because the platform's AsyncTask pool is a ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        // Stops after five quiet passes in a row (about 100 ms) or after 1000 passes (about 20 s),
        // whichever comes first; a busy pass resets the count, so one busy pass followed by five
        // quiet ones takes six passes.
        for (int i = 0; i < 1000 && quiet < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Queued tasks count as busy as well as running ones, since a task that has not
            // started yet can still post work to the main looper.
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends settling at once.
                return;
            }
        }
    }
}
