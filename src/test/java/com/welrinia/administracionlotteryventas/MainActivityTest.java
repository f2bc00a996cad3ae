/*
 * Starts the entry activity under Robolectric with no database file and checks where it leads,
 * depending on the stored client code. Without a code it starts Instalacion and finishes itself.
 * With one it shows the sign-in button and creates the local tables, PERMISOS among them. Each
 * test begins by deleting the database at the path given by R.string.dbpath.
 */
package com.welrinia.administracionlotteryventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        File db = new File(ctx.getString(R.string.dbpath));
        // The parent folder must exist so the app can create the database there later, and delete
        // removes any file left by an earlier test.
        db.getParentFile().mkdirs();
        db.delete();
    }

    @Test
    public void withoutClientCodeStartOpensInstalacion() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Instalacion.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void withClientCodeStartShowsSignInAndMakesLocalTables() {
        // The database version of an earlier install stays in the preferences when its database is gone.
        ctx.getSharedPreferences("perfil", Context.MODE_PRIVATE).edit().putString("cdc", "82L26").putInt("vdb", 8).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull((Button) main.findViewById(R.id.btnEntrar));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getString(R.string.dbpath), null, SQLiteDatabase.OPEN_READONLY);
        // The query throws if PERMISOS does not exist, which is the whole check; the cursor is
        // closed unread.
        db.rawQuery("SELECT * FROM PERMISOS", null).close();
        db.close();
    }
}
