package com.welrinia.administracionlotteryventas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The bancas list and the actions of a banca's menu. */
public class BancasTest extends BackendTest {

    /**
     * Set by openList, so a test may use it only after openList.
     */
    private ListView list;

    private ListadodeBancas openList() throws Exception {
        signIn("admin", "1234");
        ListadodeBancas bancas = open(ListadodeBancas.class);
        list = bancas.findViewById(R.id.lvJugadas);
        // Exactly two rows ties these tests to the seed; with another count, waitFor gives up
        // after 200 tries of 50 ms, about 10 seconds.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return bancas;
    }

    private Map<String, String> central() {
        return backend.rows("banca").get(0);
    }

    /** A number column of Central's row in the app's local copy. */
    private long centralsLocal(String column) {
        // Opened read-only and closed in finally, so the test keeps no handle on the app's file;
        // longForQuery returns the first column of the first row.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getString(R.string.dbpath), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return android.database.DatabaseUtils.longForQuery(db, "SELECT " + column + " FROM BANCAS WHERE ESTACION='B001'", null);
        } finally {
            db.close();
        }
    }

    @Test
    public void deactivatingABancaMarksItInactiveThereAndHere() throws Exception {
        openList();
        clickRow(list, 0);
        choose("Inactivar Banca");
        // The adapter is waited for as well, because the row view is read from it next, and a
        // fresh view at 0 must show Inactiva.
        waitFor(() -> "0".equals(central().get("estado")) && list.getAdapter() != null);
        TextView estado = list.getAdapter().getView(0, null, list).findViewById(R.id.txt5);
        assertEquals("Inactiva", estado.getText().toString());
        assertEquals(0, centralsLocal("ESTADO"));
    }

    @Test
    public void intermediaryCommissionIsSavedEvenAfterTheBancaCommissionWasCancelled() throws Exception {
        ListadodeBancas bancas = openList();
        // Configuracion keeps the local copy of the intermediaries; the seed's one is its row.
        bancas.Conn.execSQL("INSERT INTO INTERMEDIARIOS (ID,NOMBRE,TELEFONO,NOTA,ESTADO) VALUES (1,'Pedro Perez','','',1)");
        clickRow(list, 0);
        choose("Control de Comision");
        // The banca commission dialog shows the seed's 10 and is cancelled; the test then checks
        // that the intermediary commission still opens and saves.
        Dialog comision = waitForDialogWith(R.id.edtCxV);
        assertEquals("10", ((EditText) comision.findViewById(R.id.edtCxV)).getText().toString());
        comision.findViewById(R.id.btnCancelar).performClick();

        clickRow(list, 0);
        choose("Control de Comision de Intermediario");
        // Both dialogs hold edtCxV, so the comparison with comision keeps the cancelled dialog
        // from passing the check.
        waitFor(() -> ShadowDialog.getLatestDialog() != comision && ShadowDialog.getLatestDialog().findViewById(R.id.edtCxV) != null);
        Dialog intermediario = ShadowDialog.getLatestDialog();
        EditText venta = intermediario.findViewById(R.id.edtCxV);
        // 2 is the commission shown before any change, and 7 is then typed over it.
        assertEquals("2", venta.getText().toString());
        venta.setText("7");
        intermediario.findViewById(R.id.btnAceptar).performClick();
        // Also waiting for the dialog to close means the save has finished on screen; idinter 1 is
        // the INTERMEDIARIOS row inserted above.
        waitFor(() -> "7".equals(central().get("cvi")) && !intermediario.isShowing());
        assertEquals("1", central().get("idinter"));
    }

    @Test
    public void aNegativeCommissionIsRefusedAndNotSent() throws Exception {
        openList();
        clickRow(list, 0);
        choose("Control de Comision");
        Dialog comision = waitForDialogWith(R.id.edtCxV);
        type(comision, R.id.edtCxV, "-5");
        comision.findViewById(R.id.btnAceptar).performClick();
        // -5 is refused before any request: the message shows, no progress dialog is the latest,
        // and cv keeps the seed's 10.
        assertEquals("El monto de la comision por venta no es valido", lastMessage());
        assertEquals(false, ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        assertEquals("10", central().get("cv"));
    }

    @Test
    public void aBancasDataAreChangedThroughItsForm() throws Exception {
        ListadodeBancas bancas = openList();
        clickRow(list, 0);
        choose("Datos de la Banca");
        // Choosing the form finishes the list; the intent it started is then used to build
        // CrearBanca, as the app would.
        waitFor(bancas::isFinishing);
        CrearBanca form = Robolectric.buildActivity(CrearBanca.class, shadowOf(bancas).getNextStartedActivity()).setup().get();
        EditText nombre = form.findViewById(R.id.edtNombre);
        assertEquals("Central", nombre.getText().toString());
        nombre.setText("Central Uno, Sur");
        click(form, R.id.btnGuardar);
        waitFor(form::isFinishing);
        // The comma typed in the name is not saved, while the slogan and the local LIMITEVENTA of
        // 50000 keep their values though untouched.
        assertEquals("Central Uno Sur", central().get("nombre"));
        assertEquals("La de la suerte", central().get("eslogan"));
        assertEquals(50000, centralsLocal("LIMITEVENTA"));
    }

    @Test
    public void theUserDialogShowsTheBancaUsersNameAndLoginAndSavesThem() throws Exception {
        openList();
        // Row 1 is the seed's second banca, whose user is Ana with the login norte.
        clickRow(list, 1);
        choose("Control de Usuario");
        Dialog d = waitForDialogWith(R.id.edtContrasena);
        assertEquals("Ana", ((EditText) d.findViewById(R.id.edtNombre)).getText().toString());
        assertEquals("norte", ((EditText) d.findViewById(R.id.edtUsuario)).getText().toString());
        type(d, R.id.edtContrasena, "n3");
        type(d, R.id.edtReContrasena, "n3");
        d.findViewById(R.id.btnAceptar).performClick();
        // nomusu is checked too, so the name is sent along with the new password and not lost.
        waitFor(() -> "n3".equals(backend.rows("banca").get(1).get("password")));
        assertEquals("Ana", backend.rows("banca").get(1).get("nomusu"));
    }

    /** Waits for the per-lottery limits dialog of a picked lottery that lists so many limits. */
    private static Dialog limitsListing(int rows) throws InterruptedException {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            ListView l = d.findViewById(R.id.lvJugadas);
            // The dialog counts only when it shows, its play box is enabled and its list holds
            // exactly rows entries, a missing adapter counting as 0.
            return d.isShowing() && l != null && d.findViewById(R.id.edtLJugada).isEnabled()
                    && (l.getAdapter() == null ? 0 : l.getAdapter().getCount()) == rows;
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void perLotteryLimitsTakePickPlaysAsTypedAndOneJustAddedCanBeDeleted() throws Exception {
        openList();
        clickRow(list, 0);
        choose("Control de Numeros por Loteria");
        waitForDialogWith(R.id.btnLoterias).findViewById(R.id.btnLoterias).performClick();
        choose("Nacional");
        String[] plays = {"123 L", "1234 C", "2547"};
        // Pass i waits for i listed limits, so each play is typed only after the one before was
        // saved and listed.
        for (int i = 0; i < plays.length; i++) {
            Dialog d = limitsListing(i);
            type(d, R.id.edtLJugada, plays[i]);
            type(d, R.id.edtLCantidad, "10");
            d.findViewById(R.id.btnAceptar).performClick();
        }
        ListView limits = limitsListing(3).findViewById(R.id.lvJugadas);
        TextView last = limits.getAdapter().getView(2, null, limits).findViewById(R.id.txt3);
        // The third play, with no letter, is listed as typed.
        assertEquals("2547", last.getText().toString());
        clickRow(limits, 2);
        // Tapping a limit asks for a confirmation; the positive button deletes it, and
        // limitsListing(2) waits for the list to shrink.
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        limitsListing(2);
        assertEquals(java.util.List.of(Map.of("jugada", "123 L", "limite", "10"), Map.of("jugada", "1234 C", "limite", "10")),
                backend.rows("limiteB001_1"));
    }
}
