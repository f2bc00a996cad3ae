/*
 * Signs in as admin and checks that the next activity is MenuPrincipal. It then opens the app's
 * SQLite database read-only, prints the LOTERIAS and BANCAS rows, and requires BANCAS to hold
 * exactly two rows.
 */
package com.welrinia.administracionlotteryventas;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

/** The README's start command: signs in against the back-end stand-in and prints what the app did. */
public class StartTest extends BackendTest {

    @Test
    public void signInOpensMainMenuWithTheLocalCopy() throws Exception {
        Intent next = signIn("admin", "1234");
        assertEquals(MenuPrincipal.class.getName(), next.getComponent().getClassName());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getString(R.string.dbpath), null, SQLiteDatabase.OPEN_READONLY);
        System.out.println("Signed in as admin; MainActivity opened " + next.getComponent().getShortClassName());
        // Each query selects three columns, so the loop prints columns 0 to 2. Try-with-resources
        // closes each cursor before the next query runs.
        for (String sql : new String[]{"SELECT IDLOTERIA,NOMBRE,CIERRELAV FROM LOTERIAS", "SELECT ESTACION,NOMBRE,ESTADO FROM BANCAS"}) {
            try (Cursor c = db.rawQuery(sql, null)) {
                System.out.println(sql + ": " + c.getCount() + " rows");
                while (c.moveToNext()) System.out.println("  " + c.getString(0) + " | " + c.getString(1) + " | " + c.getString(2));
            }
        }
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM BANCAS", null)) {
            // COUNT(*) always yields one row, so the result of moveToFirst needs no check.
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
        }
        db.close();
    }
}
