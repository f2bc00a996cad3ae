/*
 * Sends two texts from the contact screen. A four-letter text must be refused with a message
 * containing "tan peque". A longer text must then reach the back end as its only recorded message.
 */
package com.welrinia.administracionlotteryventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;

/** Contacto sends the user's message to setsms.php; a too short one is not sent. */
public class ContactoTest extends BackendTest {

    @Test
    public void aMessageReachesTheServerAndAShortOneDoesNot() throws Exception {
        Contacto contacto = open(Contacto.class);
        EditText mensaje = contacto.findViewById(R.id.edtMensaje);
        mensaje.setText("hola");
        click(contacto, R.id.btnEnviar);
        assertTrue(lastMessage().contains("tan peque"));

        mensaje.setText("Necesito ayuda con la banca B001");
        click(contacto, R.id.btnEnviar);
        waitFor(() -> backend.messages().size() == 1);
        assertTrue(backend.messages().get(0).contains("Necesito ayuda con la banca B001"));
        // Checking the count after the wait means a late send of the short text would also fail
        // the test.
        assertEquals(1, backend.messages().size());
    }
}
