/*
 * Main menu, opened by MainActivity after sign-in and returned to from the screens below it.
 * Each button opens its screen the way Reportes does (extras "i" and "ini", this one finished);
 * the stored permissions disable the bancas, prizes, reports and configuration buttons that the
 * user may not enter. Lotteries live under configuration, so the same permission governs them.
 */
package com.welrinia.administracionlotteryventas;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class MenuPrincipal extends AppCompatActivity implements View.OnClickListener {

    SQLiteDatabase Conn = null;
    Button btnBancas, btnLoterias, btnPremios, btnReportes, btnConfiguracion, btnContacto, btnSalir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_principal);

        btnBancas = boton(R.id.btnBancas);
        btnLoterias = boton(R.id.btnLoterias);
        btnPremios = boton(R.id.btnPremios);
        btnReportes = boton(R.id.btnReportes);
        btnConfiguracion = boton(R.id.btnConfiguracion);
        btnContacto = boton(R.id.btnContacto);
        btnSalir = boton(R.id.btnSalir);

        Conn = SQLiteDatabase.openDatabase(getString(R.string.dbpath), null, SQLiteDatabase.CREATE_IF_NECESSARY);
        ClsPermisos obPer = new ClsPermisos(Conn);
        btnBancas.setEnabled(obPer.getEntrarBancas());
        btnPremios.setEnabled(obPer.getEntrarPremios());
        btnReportes.setEnabled(obPer.getEntrarReportes());
        btnConfiguracion.setEnabled(obPer.getEntrarConfiguracion());
        btnLoterias.setEnabled(obPer.getEntrarConfiguracion());
    }

    private Button boton(int id) {
        Button b = (Button) findViewById(id);
        b.setOnClickListener(this);
        return b;
    }

    @Override
    public void onClick(View v) {
        if (v == btnBancas) Go(ListadodeBancas.class);
        if (v == btnLoterias) Go(ListadodeLoterias.class);
        if (v == btnPremios) Go(Premios.class);
        if (v == btnReportes) Go(Reportes.class);
        if (v == btnConfiguracion) Go(Configuracion.class);
        if (v == btnContacto) Go(Contacto.class);
        if (v == btnSalir) {
            Conn.close();
            finish();
        }
    }

    private void Go(Class goTo) {
        Conn.close();
        Intent ventana = new Intent(this, goTo);
        Bundle b = new Bundle();
        b.putString("i", "");
        b.putBoolean("ini", true);
        ventana.putExtras(b);
        startActivity(ventana);
        finish();
    }
}
