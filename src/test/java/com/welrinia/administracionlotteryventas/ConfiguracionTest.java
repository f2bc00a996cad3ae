package com.welrinia.administracionlotteryventas;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Configuracion's settings, kept by the back end and in the local copy. */
public class ConfiguracionTest extends BackendTest {

    private Configuracion config;

    private void openConfig() throws Exception {
        signIn("admin", "1234");
        config = open(Configuracion.class);
    }

    private static Dialog shownDialog(int viewId) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(viewId) != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aSuperPalePairIsListedAndKeptLocally() throws Exception {
        openConfig();
        click(config, R.id.btnLoteSuper);
        shownDialog(R.id.btnLoterias).findViewById(R.id.btnLoterias).performClick();
        choose("Nacional");
        choose("Loteka");
        waitFor(() -> backend.rows("loteria").get(0).get("idlotesuper").equals("2"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getString(R.string.dbpath), null, SQLiteDatabase.OPEN_READONLY);
        waitFor(() -> {
            try (Cursor c = db.rawQuery("SELECT IDLOTESUPER FROM LOTERIAS WHERE IDLOTERIA=1", null)) {
                return c.moveToFirst() && c.getString(0).equals("2");
            }
        });
        db.close();
        click(config, R.id.btnLoteSuper);
        ListView pairs = shownDialog(R.id.lvJugadas).findViewById(R.id.lvJugadas);
        assertEquals(1, pairs.getAdapter().getCount());
    }
}
