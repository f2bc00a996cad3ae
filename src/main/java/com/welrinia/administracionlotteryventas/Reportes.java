/*
 * Reports menu that opens the local SQLite database, reads the user's permissions from it and
 * disables the report buttons the user may not enter, then sends each enabled button to its report
 * screen. The connection is opened in onCreate and closed in Go just before leaving, and Go also
 * finishes this activity. The back key acts like Volver and returns to the main menu.
 */
package com.welrinia.administracionlotteryventas;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class Reportes extends AppCompatActivity implements View.OnClickListener{
    Context ctx;
    SQLiteDatabase Conn = null;
    Button btnCuadreBancas;
    Button btnRepTicket;
    Button btnRepJugadas;
    Button btnRepVentaxBanca;
    Button btnRepVentaxBancaDet;
    Button btnReportedeComisionInter;
    Button btnMovimiento;
    Button btnVolver;
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportes);

        ctx = this;
        OpendbConn();


        btnReportedeComisionInter = (Button)findViewById(R.id.btnReportedeComisionInter);
        btnReportedeComisionInter.setOnClickListener(this);
        btnRepVentaxBanca = (Button)findViewById(R.id.btnRepVentaxBanca);
        btnRepVentaxBanca.setOnClickListener(this);
        btnRepVentaxBancaDet = (Button)findViewById(R.id.btnRepVentaxBancaDet);
        btnRepVentaxBancaDet.setOnClickListener(this);
        btnRepJugadas = (Button)findViewById(R.id.btnRepJugadas);
        btnRepJugadas.setOnClickListener(this);
        btnRepTicket = (Button)findViewById(R.id.btnRepTicket);
        btnRepTicket.setOnClickListener(this);
        btnCuadreBancas = (Button)findViewById(R.id.btnCuadreBancas);
        btnCuadreBancas.setOnClickListener(this);
        btnVolver = (Button)findViewById(R.id.btnVolver);
        btnVolver.setOnClickListener(this);

        btnMovimiento = (Button)findViewById(R.id.btnMovimiento);
        btnMovimiento.setOnClickListener(this);


        // The supervisor flag from the string resources disables five report buttons; Cuadre and
        // Movimientos stay governed only by the permissions below.
        if(getString(R.string.issupervisor).equals("1")){
            btnRepVentaxBanca.setEnabled(false);
            btnRepVentaxBancaDet.setEnabled(false);
            btnRepJugadas.setEnabled(false);
            btnRepTicket.setEnabled(false);
            btnReportedeComisionInter.setEnabled(false);
        }



        // ClsPermisos reads through Conn, so OpendbConn must have run first; each check below only
        // disables, so a button turned off above stays off whatever it returns.
        ClsPermisos obPer = new ClsPermisos(Conn);

        if( !obPer.getEntrarVentaxBanca() ){
            btnRepVentaxBanca.setEnabled(false);
        }

        if( !obPer.getEntrarVentaxBancaDet() ){
            btnRepVentaxBancaDet.setEnabled(false);
        }

        if( !obPer.getEntrarVerRepTicket() ){
            btnRepTicket.setEnabled(false);
        }

        if( !obPer.getVerRepJugadas() ){
            btnRepJugadas.setEnabled(false);
        }
        if( !obPer.getVerCuadreBancas() ){
            btnCuadreBancas.setEnabled(false);
        }
        if( !obPer.getVerRepMovimientos() ){
            btnMovimiento.setEnabled(false);
        }
        if( !obPer.getVerRepComisInt() ){
            btnReportedeComisionInter.setEnabled(false);
        }


    }

    //----Conexion-DB-------------------------------------------------------------
    private void OpendbConn() {
        // The null check reuses an open connection; CREATE_IF_NECESSARY creates the database file
        // at that path if it does not exist.
        if( Conn==null )
            Conn = SQLiteDatabase.openDatabase( getString(R.string.dbpath), null, SQLiteDatabase.CREATE_IF_NECESSARY);
    }
    private void ClosedbConn() {
        if( Conn!=null )
            Conn.close();
    }

    @Override
    public void onClick(View view) {

        // Independent checks by reference; only one button matches a given click, so Go runs once.
        if(view == btnReportedeComisionInter){
            Go(ReportedeComisionIntermediario.class);
        }
        if(view == btnMovimiento){
            Go(Movimientos.class);
        }
        if(view == btnCuadreBancas){
            Go(Cuadre.class);
        }

        if(view == btnVolver){
            Go(MenuPrincipal.class);
        }

        if(view == btnRepVentaxBanca){
            Go(ReporteVentasXBancas.class);
        }

        if(view == btnRepVentaxBancaDet){
            Go(ReporteVentasXBancasDet.class);
        }

        if(view == btnRepJugadas){
            Go(ReportedeJugadas.class);
        }

        if(view == btnRepTicket){
            Go(ReportedeTicket.class);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            btnVolver.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void Go( Class goTo ) {
        // The connection is closed before navigating, because finish ends this activity and
        // nothing else here uses it again.
        ClosedbConn();
        Intent ventana = new Intent( ctx, goTo );
        Bundle b = new Bundle();
        b.putString("i", "");
        b.putBoolean("ini",true);
        ventana.putExtras(b);
        startActivity( ventana );
        finish();
    }


}
