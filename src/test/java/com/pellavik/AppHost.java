package com.pellavik;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellavik.Activity.Launcher;
import com.pellavik.Activity.Navigation;
import com.pellavik.backend.BackendStub;

import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** The host's part in the tests: the backend stand-in up, the app started from its launcher. */
final class AppHost {

    static final String[] MONTHS = {"ENE", "FEB", "MAR", "ABR", "MAY", "JUN", "JUL", "AGO", "SEP", "OCT", "NOV", "DIC"};

    private AppHost() {
    }

    static BackendStub backend() {
        return BackendStub.start();
    }

    /** Starts the launcher and the activity it opens, as the device would. */
    static Navigation launch() {
        backend();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(Navigation.class, next).setup().get();
    }

    /** Starts the push service with a new token, as the push service does; gives the token. */
    static String newToken() {
        String token = "token-" + System.nanoTime();
        Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token);
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
        return token;
    }

    /** The section shown in main_fragment. */
    static Fragment shown(Navigation activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The day that many days from today, as the backend writes dates: d/m/yyyy. */
    static String dmy(int days) {
        LocalDate day = LocalDate.now().plusDays(days);
        return day.getDayOfMonth() + "/" + day.getMonthValue() + "/" + day.getYear();
    }

    /** Opens the side menu from the toolbar's navigation icon; gives the menu's item rows. */
    static LinearLayout openMenu(Navigation activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        return (LinearLayout) ((ViewGroup) activity.getResideMenu().getChildAt(0)).getChildAt(0);
    }

    /** Taps the side menu's item with that title and lets the section come up. */
    static void openSection(Navigation activity, String title) {
        LinearLayout items = openMenu(activity);
        for (int i = 0; i < items.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) items.getChildAt(i);
            if (((TextView) item.getChildAt(1)).getText().toString().equals(title)) {
                item.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Logs in through the home screen's login box; gives the Navigation the app restarts with. */
    static Navigation login(String mobile, String password) {
        Navigation activity = launch();
        activity.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.number)).setText(mobile);
        ((EditText) activity.findViewById(R.id.pass_code)).setText(password);
        activity.findViewById(R.id.send).performClick();
        idleUntil(activity::isFinishing);
        return Robolectric.buildActivity(Navigation.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /**
     * Runs the steps with the backend answering slowly (held for 5 s) and lets the main looper run
     * 2 s meanwhile; fails when the main thread waited for the network.
     */
    static void slowBackend(Runnable steps) {
        CountDownLatch held = new CountDownLatch(1);
        backend().slow = held;
        long start = System.currentTimeMillis();
        try {
            steps.run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        } finally {
            backend().slow = null;
            held.countDown();
        }
        if (System.currentTimeMillis() - start > 4000) {
            throw new AssertionError("the main thread waited for the network");
        }
    }

    /** Runs the main looper, with the clock moving, until done holds; background work goes on meanwhile. */
    static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
