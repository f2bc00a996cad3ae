/*
 * The signed-in user's permissions, as MainActivity stores them after sign-in in the one row of
 * the local PERMISOS table: 1 allows, anything else (or no row) denies.
 */
package com.welrinia.administracionlotteryventas;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Each getter runs its own query, so the caller must keep this database open until every
 * permission is read; MenuPrincipal reads them all in onCreate, before Go or Salir closes it.
 */
public class ClsPermisos {

    private final SQLiteDatabase conn;

    public ClsPermisos(SQLiteDatabase conn) {
        this.conn = conn;
    }

    private boolean get(String columna) {
        boolean permitido = false;
        // The column name is joined into the SQL, not bound, and it only ever comes from the fixed
        // names of the getters below.
        Cursor c = conn.rawQuery("SELECT " + columna + " FROM PERMISOS", null);
        // Only the first row is read; an empty table leaves false, and a stored 2 denies just as 0
        // does.
        if (c.moveToFirst()) permitido = c.getInt(0) == 1;
        c.close();
        return permitido;
    }

    /**
     * The ENTRARA... columns gate whole screens, the VERREP... columns single reports and the
     * MOVCP... columns cobrar and pagar menos on movements.
     */
    public boolean getEntrarBancas() { return get("ENTRARABANCA"); }
    public boolean getEntrarPremios() { return get("ENTRARAPREMIOS"); }
    public boolean getEntrarReportes() { return get("ENTRARAREPORTES"); }
    public boolean getEntrarConfiguracion() { return get("ENTRARACONFIGURACION"); }
    public boolean getEntrarVentaxBanca() { return get("VERREPVENTAXBANCA"); }
    public boolean getEntrarVentaxBancaDet() { return get("VERREPVENTAXBANCADET"); }
    public boolean getEntrarVerRepTicket() { return get("VERREPTICKET"); }
    public boolean getVerRepJugadas() { return get("VERREPJUGADAS"); }
    public boolean getVerCuadreBancas() { return get("VERREPCUADREBANCAS"); }
    public boolean getVerRepMovimientos() { return get("VERREPMOVIMIENTOS"); }
    public boolean getVerRepComisInt() { return get("VERREPCOMISIONINERM"); }
    public boolean getMovCobrarMenos() { return get("MOVCPCOBRARMENOS"); }
    public boolean getMovpagarMenos() { return get("MOVCPPAGARMENOS"); }
}
