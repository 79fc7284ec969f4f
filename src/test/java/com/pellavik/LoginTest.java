/*
 * Robolectric tests of login, password changes, the Ajustes screen and logout. Most tests log in
 * through AppHost.login and then read the login1 shared preferences, the requests and device
 * registrations that the backend recorded, and the number of menu entries. The send helper fills
 * two fields of the fragment in main_fragment, presses its send button and drains the main looper.
 * Each of the two password-changing tests uses its own Martín phone number, because the backend
 * keeps the change for the rest of the run.
 */
package com.pellavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellavik.Activity.Change_password;
import com.pellavik.Activity.Navigation;
import com.pellavik.backend.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Fills the two fields of the form on screen and presses its send button. */
    private static void send(Navigation activity, int first, String a, int second, String b) {
        // Fields are looked up in the fragment shown in main_fragment, so an id means a different
        // field in each form: in the password form, R.id.number is the second password.
        View view = AppHost.shown(activity).getView();
        ((EditText) view.findViewById(first)).setText(a);
        ((EditText) view.findViewById(second)).setText(b);
        view.findViewById(R.id.send).performClick();
        // The idle runs the click's main-looper work, such as field checks and toasts, before the
        // caller asserts; answers from the server still need idleUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginFillsPrefsRegistersDeviceAndRestartsWithMemberMenu() {
        BackendStub backend = AppHost.backend();
        // The token is made before login, so the registration that follows the login can be found
        // under the user: and group: keys.
        String token = AppHost.newToken();
        Navigation activity = AppHost.login("600111222", "juan2024");
        SharedPreferences pref = activity.getSharedPreferences("login1", 0);
        assertEquals("true", pref.getString("status", null));
        assertEquals("600111222", pref.getString("phone", null));
        // Children are stored flat: id_size, then id, name and groupid with the index appended to
        // each.
        assertEquals(2, pref.getInt("id_size", 0));
        assertEquals("1,2", pref.getString("id0", "") + "," + pref.getString("id1", ""));
        assertEquals("Lucía García", pref.getString("name0", null));
        assertEquals("Pablo García", pref.getString("name1", null));
        assertEquals("4,7", pref.getString("groupid0", "") + "," + pref.getString("groupid1", ""));
        assertEquals("Juan García", pref.getString("parent_name", null));
        assertEquals("600111222", pref.getString("parent_phone", null));
        assertEquals("Ana López", pref.getString("mother_name", null));
        assertEquals("600333444", pref.getString("mother_phone", null));
        // Registration is polled for: the device must be registered with both child ids and both
        // group ids as comma lists.
        AppHost.idleUntil(() -> "1,2".equals(backend.devices.get("user:" + token))
                && "4,7".equals(backend.devices.get("group:" + token)));
        // A member gets 15 menu rows, against 8 for the guest in the logout test.
        assertEquals(15, AppHost.openMenu(activity).getChildCount());
        // the credentials go over HTTPS in the request's body, not in its URL
        assertTrue(backend.requests.contains("https://backend.example/apps/colepad/pellavik/adminpannel/login.php"));
        // No recorded URL may contain the password.
        assertFalse(backend.requests.stream().anyMatch(url -> url.contains("juan2024")));
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsRefused() {
        Navigation activity = AppHost.launch();
        activity.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The wrong password differs by one digit, and its refusal from the server is awaited.
        send(activity, R.id.number, "600111222", R.id.pass_code, "juan2025");
        AppHost.idleUntil(() -> "Invalid Login!".equals(ShadowToast.getTextOfLatestToast()));
        // Empty fields are refused before any request, so the toast is already there after the
        // idle.
        send(activity, R.id.number, "", R.id.pass_code, "juan2024");
        assertEquals("Please Enter the valid Credentials", ShadowToast.getTextOfLatestToast());
        // The reset ensures the next check cannot pass on the earlier toast with the same text.
        ShadowToast.reset();
        send(activity, R.id.number, "600111222", R.id.pass_code, "");
        assertEquals("Please Enter the valid Credentials", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The status key is absent, so no login was stored.
        assertFalse(activity.getSharedPreferences("login1", 0).contains("status"));
    }

    @Test
    public void firstTimeCodeAsksForANewPasswordThatThenLogsIn() {
        // Martín family only: it changes the father's password for the rest of the run
        Navigation activity = AppHost.launch();
        activity.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A first-time code leads to Change_password rather than to a login.
        send(activity, R.id.number, "611222333", R.id.pass_code, "1234");
        AppHost.idleUntil(() -> AppHost.shown(activity) instanceof Change_password);
        send(activity, R.id.nombre, "martin2024", R.id.number, "martin2024");
        // The activity finishing and starting a new Navigation is the restart after a successful
        // change.
        AppHost.idleUntil(activity::isFinishing);
        assertEquals(Navigation.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the code's session ends (as on another phone); the new password must now log in
        activity.getSharedPreferences("login1", 0).edit().clear().commit();
        Navigation member = AppHost.login("611222333", "martin2024");
        assertEquals("Luis Martín", member.getSharedPreferences("login1", 0).getString("parent_name", null));
        assertEquals(15, AppHost.openMenu(member).getChildCount());
    }

    @Test
    public void ajustesPasswordButtonRefusesBadInputThenChangesTheMothersPassword() {
        // Martín family only: it changes the mother's password for the rest of the run
        Navigation activity = AppHost.login("611444555", "carmen2024");
        // Once logged in, the login button opens Setting instead of the login form.
        activity.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHost.shown(activity) instanceof Setting);
        AppHost.shown(activity).getView().findViewById(R.id.password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHost.shown(activity) instanceof Change_password);
        send(activity, R.id.nombre, "carmen2025", R.id.number, "carmen2026");
        // A mismatch is reported first. The next attempt matches but is short: "carm5" has five
        // characters.
        assertEquals("Password should match with confirm password", ShadowToast.getTextOfLatestToast());
        send(activity, R.id.nombre, "carm5", R.id.number, "carm5");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Password length should be greater then six"));
        assertFalse(activity.isFinishing());
        send(activity, R.id.nombre, "carmen2025", R.id.number, "carmen2025");
        // Only a matching, long-enough pair reaches the server and restarts the activity.
        AppHost.idleUntil(activity::isFinishing);
        activity.getSharedPreferences("login1", 0).edit().clear().commit();
        Navigation member = AppHost.login("611444555", "carmen2025");
        assertEquals("611444555", member.getSharedPreferences("login1", 0).getString("phone", null));
        assertTrue(AppHost.backend().requests.contains("https://backend.example/apps/colepad/pellavik/adminpannel/updatepassword.php"));
        // The new password must not appear in any recorded URL.
        assertFalse(AppHost.backend().requests.stream().anyMatch(url -> url.contains("carmen2025")));
    }

    @Test
    public void passwordChangeTheServerRefusesKeepsTheUserOnTheForm() {
        Navigation activity = AppHost.login("600111222", "juan2024");
        // a child the server no longer knows: updatepassword.php answers status 0
        activity.getSharedPreferences("login1", 0).edit().putString("id0", "99").commit();
        AppHost.openSection(activity, "Ajustes");
        AppHost.shown(activity).getView().findViewById(R.id.password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        send(activity, R.id.nombre, "juan2025", R.id.number, "juan2025");
        // The server's refusal shows the same toast as a bad login and keeps the activity running.
        AppHost.idleUntil(() -> "Invalid Login!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertTrue(AppHost.shown(activity) instanceof Change_password);
    }

    @Test
    public void ajustesShowsTheFamilyAndLogoutUnregistersAndRestartsAsGuest() {
        BackendStub backend = AppHost.backend();
        String token = AppHost.newToken();
        Navigation activity = AppHost.login("600111222", "juan2024");
        // The test waits until both keys are registered, so the removal checked at logout is
        // meaningful.
        AppHost.idleUntil(() -> backend.devices.containsKey("user:" + token) && "4,7".equals(backend.devices.get("group:" + token)));
        AppHost.openSection(activity, "Ajustes");
        View view = AppHost.shown(activity).getView();
        // Both parents' names and both phones are joined with "/".
        assertEquals("SR/SRA: Juan García/Ana López", ((TextView) view.findViewById(R.id.name)).getText().toString());
        assertEquals("Mobile: 600111222/600333444", ((TextView) view.findViewById(R.id.mobile)).getText().toString());
        ListView list = view.findViewById(R.id.listView);
        // The children list fills after its own fetch, so the test waits for the adapter.
        AppHost.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // getView(1) builds the second child's row, which must hold Pablo García and his group's
        // name.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Pablo García", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("4º Primaria B", ((TextView) row.findViewById(R.id.group_name)).getText().toString());
        view.findViewById(R.id.logout).performClick();
        // Logout must remove both registrations for this device's token.
        AppHost.idleUntil(() -> !backend.devices.containsKey("user:" + token) && !backend.devices.containsKey("group:" + token));
        assertTrue(activity.isFinishing());
        // Every key in login1 is cleared, not only status.
        assertTrue(activity.getSharedPreferences("login1", 0).getAll().isEmpty());
        // The Intent that logout started is built into a new Navigation, which must show the
        // 8-entry guest menu.
        Navigation guest = Robolectric.buildActivity(Navigation.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(8, AppHost.openMenu(guest).getChildCount());
    }
}
