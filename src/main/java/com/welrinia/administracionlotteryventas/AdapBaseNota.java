/*
 * List rows over buscResNota: txt1 the id, txt2 the description, txt3 the quantity, txt4 the
 * price, txt5 the amount and txt6 the extra text, the numbers matching the setTxtN that filled
 * them.
 */
package com.welrinia.administracionlotteryventas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapBaseNota extends BaseAdapter {

    private final Context ctx;
    private final ArrayList<buscResNota> filas;
    final int modo;

    public AdapBaseNota(Context ctx, ArrayList<buscResNota> filas, int modo) {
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
        View view = convertView != null ? convertView : LayoutInflater.from(ctx).inflate(R.layout.lyrownota, parent, false);
        buscResNota fila = filas.get(position);
        ((TextView) view.findViewById(R.id.txt1)).setText(fila.getID());
        ((TextView) view.findViewById(R.id.txt2)).setText(fila.getDesc());
        ((TextView) view.findViewById(R.id.txt3)).setText(fila.getCant());
        ((TextView) view.findViewById(R.id.txt4)).setText(fila.getPrec());
        ((TextView) view.findViewById(R.id.txt5)).setText(fila.getMont());
        ((TextView) view.findViewById(R.id.txt6)).setText(fila.getExtra());
        return view;
    }
}
