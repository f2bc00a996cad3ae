/*
 * Bancas a user may belong to, one row each: chkRow ticked as the entry is, txt1 the station,
 * txt2 the name and txt3 the banca id that Configuracion collects from the ticked rows. A tick
 * is kept in the entry so a recycled row shows it again.
 */
package com.welrinia.administracionlotteryventas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomAdapterListBancasXUsuarios extends BaseAdapter {

    private final Context ctx;
    private final ArrayList<buscAdpBanxUsu> bancas;

    public CustomAdapterListBancasXUsuarios(Context ctx, ArrayList<buscAdpBanxUsu> bancas) {
        this.ctx = ctx;
        this.bancas = bancas;
    }

    @Override
    public int getCount() { return bancas.size(); }

    @Override
    public Object getItem(int position) { return bancas.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(ctx).inflate(R.layout.lyrowbanxusu, parent, false);
        final buscAdpBanxUsu banca = bancas.get(position);
        CheckBox chkRow = (CheckBox) view.findViewById(R.id.chkRow);
        chkRow.setOnCheckedChangeListener(null);
        chkRow.setChecked(banca.isChecked());
        chkRow.setOnCheckedChangeListener((boton, marcado) -> banca.setChecked(marcado));
        ((TextView) view.findViewById(R.id.txt1)).setText(banca.getEst());
        ((TextView) view.findViewById(R.id.txt2)).setText(banca.getName());
        ((TextView) view.findViewById(R.id.txt3)).setText(banca.getId());
        return view;
    }
}
