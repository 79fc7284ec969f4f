package com.pellavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pellavik.Activity.Navigation;
import com.pellavik.backend.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Contacto sends the form as an HTML message; a failed send keeps it and says so. */
@RunWith(RobolectricTestRunner.class)
public class ContactoTest {

    @Test
    public void contactFormIsSentAndCleared() {
        Navigation activity = AppHost.launch();
        AppHost.openSection(activity, "Contacto");
        int[] fields = {R.id.nombre_edittext, R.id.email_edit_text, R.id.telephono_edit, R.id.desc_edit_text};
        // The values contain <, > and &, so the message must show them HTML-escaped, e.g. "Eva
        // <Gil>" becomes "Eva &lt;Gil&gt;".
        String[] values = {"Eva <Gil>", "eva@example.com", "699000111", "Horario & comedor"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(values[i]);
        }
        BackendStub backend = AppHost.backend();
        int before = backend.contacts.size();
        // Marking the endpoint as broken makes the send fail; the finally block removes the mark
        // so the later steps see a working backend.
        backend.broken.add("sendContacto.php");
        try {
            activity.findViewById(R.id.send).performClick();
            AppHost.idleUntil(() -> "No se pudo enviar. Inténtelo de nuevo.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            backend.broken.remove("sendContacto.php");
        }
        // The failed send must leave the typed values in place.
        assertEquals(values[0], ((EditText) activity.findViewById(fields[0])).getText().toString());
        activity.findViewById(R.id.send).performClick();
        AppHost.idleUntil(() -> "Mensaje Enviado Exitosamente".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(before + 1, backend.contacts.size());
        assertTrue(backend.requests.contains("https://notices.example/adminpannel/sendContacto.php"));
        assertEquals("<b>Nombre:</b> Eva &lt;Gil&gt;<br><br> <b>E-Mail:</b> eva@example.com<br><br><b> Telefono: </b>699000111"
                + "<br><br><b> Descripcion: </b>Horario &amp; comedor", backend.contacts.get(before).get("message"));
        for (int field : fields) {
            assertEquals("", ((EditText) activity.findViewById(field)).getText().toString());
        }

        // Back while the form is sent: the answer still comes as a toast
        ((EditText) activity.findViewById(fields[3])).setText(values[3]);
        // Counts toasts instead of reading the latest one, because the success text was already
        // shown once above.
        int toasts = ShadowToast.shownToastCount();
        AppHost.slowBackend(() -> {
            activity.findViewById(R.id.send).performClick();
            activity.onBackPressed();
        });
        AppHost.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Mensaje Enviado Exitosamente", ShadowToast.getTextOfLatestToast());
    }
}
