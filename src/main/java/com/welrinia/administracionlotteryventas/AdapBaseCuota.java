/*
 * List rows over buscResCuota: txt1 to txt8 show get1 to get8, the text coloured by getCol
 * (0 inactive or annulled in red, 1 and 99 active in green, any other in blue). The mode names
 * the screen that lists the rows; every screen reads the cells back by the same ids.
 */
package com.welrinia.administracionlotteryventas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class AdapBaseCuota extends BaseAdapter {

    private static final int[] CELDAS = {R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5, R.id.txt6, R.id.txt7, R.id.txt8};
    private final Context ctx;
    private final ArrayList<buscResCuota> filas;
    final int modo;

    public AdapBaseCuota(Context ctx, ArrayList<buscResCuota> filas, int modo) {
        this.ctx = ctx;
        this.filas = filas;
        this.modo = modo;
    }

    @Override
    public int getCount() { return filas.size(); }

    @Override
    public Object getItem(int position) { return filas.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(ctx).inflate(R.layout.lyrowcuota, parent, false);
        buscResCuota fila = filas.get(position);
        String[] valores = {fila.get1(), fila.get2(), fila.get3(), fila.get4(), fila.get5(), fila.get6(), fila.get7(), fila.get8()};
        int color = ContextCompat.getColor(ctx, fila.getCol() == 0 ? R.color.rojo : fila.getCol() == 1 || fila.getCol() == 99 ? R.color.verde : R.color.blue);
        for (int i = 0; i < CELDAS.length; i++) {
            TextView celda = (TextView) view.findViewById(CELDAS[i]);
            celda.setText(valores[i]);
            celda.setTextColor(color);
        }
        return view;
    }
}
