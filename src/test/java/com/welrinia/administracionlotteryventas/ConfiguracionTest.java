package com.welrinia.administracionlotteryventas;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** Configuracion's settings, kept by the back end and in the local copy. */
public class ConfiguracionTest extends BackendTest {

    private Configuracion config;

    private void openConfig() throws Exception {
        signIn("admin", "1234");
        config = open(Configuracion.class);
    }

    @Test
    public void aSuperPalePairIsKeptLocallyListedWithItsPartnerAndFreedOnDelete() throws Exception {
        openConfig();
        click(config, R.id.btnLoteSuper);
        waitForDialogWith(R.id.btnLoterias).findViewById(R.id.btnLoterias).performClick();
        choose("Nacional");
        choose("Loteka");
        // Choosing Nacional and then Loteka pairs lottery 1 with lottery 2 on the back end.
        waitFor(() -> backend.rows("loteria").get(0).get("idlotesuper").equals("2"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getString(R.string.dbpath), null, SQLiteDatabase.OPEN_READONLY);
        waitFor(() -> {
            // try-with-resources closes the cursor on each poll; db stays open across the wait and
            // is closed after it.
            try (Cursor c = db.rawQuery("SELECT IDLOTESUPER FROM LOTERIAS WHERE IDLOTERIA=1", null)) {
                return c.moveToFirst() && c.getString(0).equals("2");
            }
        });
        db.close();
        click(config, R.id.btnLoteSuper);
        ListView pairs = waitForDialogWith(R.id.lvJugadas).findViewById(R.id.lvJugadas);
        android.view.View nacional = pairs.getAdapter().getView(0, null, pairs);
        assertEquals("Nacional", ((TextView) nacional.findViewById(R.id.txt1)).getText().toString());
        // Nacional's row lists its partner in txt3.
        assertEquals("Loteka", ((TextView) nacional.findViewById(R.id.txt3)).getText().toString());
        clickRow(pairs, 0);
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        // Deleting the pair frees both lotteries, so every row goes back to -1.
        waitFor(() -> backend.rows("loteria").stream().allMatch(l -> l.get("idlotesuper").equals("-1")));
    }

    @Test
    public void aUsersBancasBelowTheScreenStayAssigned() throws Exception {
        List<Map<String, String>> bancas = backend.rows("banca");
        // 28 copies of banca 2 are added, ids 3 to 30 with stations B003 to B030, so that banca 30
        // lies far below the visible rows.
        for (int i = 3; i <= 30; i++) {
            Map<String, String> b = new LinkedHashMap<>(bancas.get(1));
            b.put("id", String.valueOf(i));
            b.put("estacion", String.format("B%03d", i));
            bancas.add(b);
        }
        Map<String, String> cobro = backend.rows("usuario").get(1);
        // The user in row 1 starts with bancas 2 and 30, separated by ';'.
        cobro.put("bancas", "2;30");
        openConfig();
        click(config, R.id.btCrearUsuario);
        ListView users = waitForDialogWith(R.id.lvJugadas).findViewById(R.id.lvJugadas);
        clickRow(users, 1);
        choose("Bancas del usuario");
        Dialog d = waitForDialogWith(R.id.lvListBancas);
        ListView list = d.findViewById(R.id.lvListBancas);
        // Banca 2 is on screen and is taken off; banca 30 is far below and stays.
        list.getChildAt(1).findViewById(R.id.chkRow).performClick();
        d.findViewById(R.id.btnAceptar).performClick();
        // Getting "30" shows that the saved list comes from every entry's tick, not only from the
        // rows that were drawn.
        waitFor(() -> "30".equals(cobro.get("bancas")));
    }

    @Test
    public void changingThePasswordKeepsTheName() throws Exception {
        openConfig();
        click(config, R.id.btnCambiarContrasena);
        Dialog d = waitForDialogWith(R.id.edtOldContrasena);
        // The dialog comes filled with the signed-in user's login and name.
        assertEquals("admin", ((EditText) d.findViewById(R.id.edtUsuario)).getText().toString());
        assertEquals("Administrador", ((EditText) d.findViewById(R.id.edtNombre)).getText().toString());
        type(d, R.id.edtOldContrasena, "1234");
        type(d, R.id.edtContrasena, "9999");
        type(d, R.id.edtReContrasena, "9999");
        d.findViewById(R.id.btnAceptar).performClick();
        Map<String, String> admin = backend.rows("usuario").get(0);
        waitFor(() -> admin.get("password").equals("9999"));
        // The name must come through the password change unchanged.
        assertEquals("Administrador", admin.get("nombre"));
    }

    @Test
    public void aPickPlayWithItsLetterIsLimitedAsTyped() throws Exception {
        openConfig();
        click(config, R.id.btnNumerosEsp);
        Dialog d = waitForDialogWith(R.id.edtLJugada);
        type(d, R.id.edtLJugada, "123 L");
        type(d, R.id.edtLCantidad, "20");
        d.findViewById(R.id.btnAceptar).performClick();
        waitFor(() -> backend.rows("limite").size() == 1);
        // The play is stored with its space and letter, exactly as typed.
        assertEquals(Map.of("jugada", "123 L", "limite", "20"), backend.rows("limite").get(0));
    }
}
