/*
 * Covers installation with a client code, sign-in and the main menu's permissions against the back
 * end's users and codes. install types a code into Instalacion and waits until its button is
 * enabled again. It then returns the class of the activity Instalacion started, or null if none.
 * An unknown code stores no client key. The known code 123, even with spaces around it, stores the
 * key 82L26 and leads to MainActivity.
 */
package com.welrinia.administracionlotteryventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Installation with the client code, sign-in and the main menu's permissions. */
public class SignInTest extends BackendTest {

    private String install(String code) throws InterruptedException {
        Instalacion inst = Robolectric.buildActivity(Instalacion.class).setup().get();
        ((EditText) inst.findViewById(R.id.edtUsuario)).setText(code);
        click(inst, R.id.btnEntrar);
        // The button must be enabled again before the started activity is read.
        waitFor(() -> inst.findViewById(R.id.btnEntrar).isEnabled());
        Intent next = shadowOf(inst).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void installationKeepsTheClientKeyOfAKnownCodeOnly() throws Exception {
        SharedPreferences perfil = ctx.getSharedPreferences("perfil", Context.MODE_PRIVATE);
        assertNull(install("999"));
        assertEquals("", perfil.getString("cdc", ""));
        assertTrue(lastMessage().contains("no registrado"));

        // The spaces around the code must be trimmed before it is checked.
        assertEquals(MainActivity.class.getName(), install(" 123 "));
        assertEquals("82L26", perfil.getString("cdc", ""));
    }

    @Test
    public void aWrongPasswordLeavesTheUserOnSignIn() throws Exception {
        assertNull(signIn("admin", "0000"));
        assertTrue(lastMessage().contains("incorrectos"));
    }

    @Test
    public void theMainMenuOpensOnlyWhatTheUserMayEnter() throws Exception {
        // The user cobro may enter only Bancas and Reportes. The menu must disable the other
        // buttons, and clicking Bancas must open ListadodeBancas and finish the menu.
        signIn("cobro", "5678");
        MenuPrincipal menu = open(MenuPrincipal.class);
        assertTrue(menu.findViewById(R.id.btnBancas).isEnabled());
        assertTrue(menu.findViewById(R.id.btnReportes).isEnabled());
        assertFalse(menu.findViewById(R.id.btnPremios).isEnabled());
        assertFalse(menu.findViewById(R.id.btnConfiguracion).isEnabled());
        assertFalse(menu.findViewById(R.id.btnLoterias).isEnabled());
        click(menu, R.id.btnBancas);
        assertEquals(ListadodeBancas.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }
}
