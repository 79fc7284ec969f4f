/*
 * Robolectric tests of the two incidence forms that are reached from the menu after login. Each
 * test logs in through AppHost, opens a section by its menu title and checks which fragment is in
 * main_fragment. The send helper fills the three fields, taps send, waits for a new toast and
 * returns the one request that the backend recorded. That request is compared with a map built
 * from the form fields and the logged-in family. The failure test marks the endpoint broken and
 * clears the mark in a finally block, so other tests reach it normally.
 */
package com.pellavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.pellavik.Activity.Navigation;
import com.pellavik.backend.BackendStub;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Solicitar Tutoría and Contacta con Secretaría send the incidence form with their category. */
@RunWith(RobolectricTestRunner.class)
public class IncidenceTest {

    @Test
    public void bothFormsSendTheRequestWithTheirCategory() {
        // Juan García's login supplies the greeting and the phone, child and parent fields of the
        // expected request.
        Navigation activity = AppHost.login("600111222", "juan2024");
        AppHost.openSection(activity, "Solicitar Tutoría");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof test_fragment);
        assertEquals("SR/SRA: Juan García", text(activity, R.id.title_name));
        // The request must equal the map exactly, so an extra or a missing field fails the test.
        assertEquals(expected("Tutoría"), send(activity, "Tutoría"));

        AppHost.openSection(activity, "Contacta con Secretaría");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof Contacta_Secreteria);
        // The fields are the same as in the tutoría request; only name and category differ.
        assertEquals(expected("Secretaría"), send(activity, "Secretaría"));
    }

    @Test
    public void motherIsAddressedByHerName() {
        // Logging in with the mother's number makes the greeting use her name rather than the
        // father's.
        Navigation activity = AppHost.login("600333444", "ana2024");
        AppHost.openSection(activity, "Solicitar Tutoría");
        assertEquals("SR/SRA: Ana López", text(activity, R.id.title_name));
    }

    /** A failed send says so; a rotation while the form is sent still tells the answer. */
    @Test
    public void failedSendSaysSoAndRotationWhileSendingIsSafe() {
        Navigation activity = AppHost.login("600111222", "juan2024");
        AppHost.openSection(activity, "Solicitar Tutoría");
        BackendStub backend = AppHost.backend();
        // The count is taken before the broken attempt. The final before + 1 therefore shows that
        // the failed send recorded nothing and that only the later send got through.
        int before = backend.incidents.size();
        backend.broken.add("sendEmailIncidents.php");
        try {
            activity.findViewById(R.id.send).performClick();
            AppHost.idleUntil(() -> "No se pudo enviar. Inténtelo de nuevo.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The mark is removed in finally, so a timed-out wait does not leave the endpoint
            // broken for later tests.
            backend.broken.remove("sendEmailIncidents.php");
        }
        AppHost.slowBackend(() -> {
            activity.findViewById(R.id.send).performClick();
            // The recreate runs while the send is still pending. The success toast is awaited
            // afterwards.
            activity.recreate();
        });
        AppHost.idleUntil(() -> "Mensaje Enviado Exitosamente".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, backend.incidents.size());
        // The form must go to the HTTPS URL.
        assertTrue(backend.requests.contains("https://backend.example/adminpannel/sendEmailIncidents.php"));
    }

    private static String text(Navigation activity, int id) {
        // The text is not trimmed, so the "SR/SRA: " and "Categoría: " prefixes are compared
        // exactly.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Map<String, String> expected(String category) {
        Map<String, String> request = new HashMap<>();
        // The form's title field becomes "name", for example "Cita Tutoría".
        request.put("name", "Cita " + category);
        request.put("email", "juan@example.com");
        request.put("comment", "Quisiera hablar del curso.");
        request.put("category", category);
        // Phone, child and parent are not typed into the form; they come from Juan García's login
        // data.
        request.put("phone", "600111222");
        request.put("child", "Lucía García");
        request.put("parent", "Juan García");
        return request;
    }

    /** Fills and sends the shown form; gives the request the stand-in got. */
    private static Map<String, String> send(Navigation activity, String category) {
        assertEquals("Categoría: " + category, text(activity, R.id.category));
        ((EditText) activity.findViewById(R.id.tutolio)).setText("Cita " + category);
        ((EditText) activity.findViewById(R.id.email_edit_text)).setText("juan@example.com");
        ((EditText) activity.findViewById(R.id.descripcion)).setText("Quisiera hablar del curso.");
        BackendStub backend = AppHost.backend();
        int before = backend.incidents.size();
        // The toast count is taken before the click, so the wait ends on this send's toast and not
        // on one left from an earlier send.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.send).performClick();
        AppHost.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Mensaje Enviado Exitosamente", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, backend.incidents.size());
        // The new request sits at index before, the slot that this send added.
        return backend.incidents.get(before);
    }
}
