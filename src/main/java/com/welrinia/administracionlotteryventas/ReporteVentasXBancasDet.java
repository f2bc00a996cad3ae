/*
 * Shows a per-bank sales report for a date range fetched from a remote PHP endpoint. onCreate
 * wires the views, sets both dates to today from ModFecha and starts an askRepVenNum task, and
 * each date picked on either button starts another one. The task builds the query URL from the
 * shared fechInic and fechFin fields and fetches it off the UI thread. Back on the UI thread it
 * splits the reply into rows, fills the list and writes six column totals, or offers a retry when
 * the reply is empty. The back key is routed through Volver, which leaves through Go and finishes
 * this screen.
 */
package com.welrinia.administracionlotteryventas;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class ReporteVentasXBancasDet extends AppCompatActivity implements View.OnClickListener{
    Context ctx;
    SQLiteDatabase Conn = null;
    DatePickerDialog datePickerDialog;
    Button btnRepVentaxBanca;
    Button btnVolver,btnFechaIni,btnFechaFin;
    Button btnLoterias;
    ServerResponses clsResp;
    ModFecha modfecha;
    DatosEquipos datosEqp;
    Class goClass;
    SharedPreferences settings;
    EditText edtReg;
    /**
     * Range start in year-month-day form, sent as the fi parameter; the matching button shows the
     * same date as day/month/year.
     */
    String fechInic="";
    String fechFin="";
    ListView lvJugadas;
    TextView tvtotquin;
    TextView tvTtvtotpal;
    TextView tvtottrip;
    TextView tvtotsup;
    TextView tvtotp3;
    TextView tvtotp4;
    /**
     * When true, the request carries an extra l parameter holding idlote.
     */
    boolean isLote;
    int idlote=-1;
    ViewGroup insertPoint;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_ventas_xbancas_det);

        ctx = this;

        btnVolver            = (Button)findViewById(R.id.btnVolver);
        btnVolver.setOnClickListener(this);
        datosEqp = new DatosEquipos(ctx);
        modfecha = new ModFecha();
        settings = getSharedPreferences("perfil", Context.MODE_PRIVATE);

        edtReg               = (EditText)findViewById(R.id.edtReg);
        btnFechaIni          = (Button)findViewById(R.id.btnFecha);
        btnFechaFin          = (Button)findViewById(R.id.btnFechaFin);
        btnFechaIni.setText(modfecha.getFecActEsp());
        fechInic=modfecha.getFecActIng();
        btnFechaFin.setText(modfecha.getFecActEsp());
        fechFin=modfecha.getFecActIng();
        lvJugadas = (ListView) findViewById(R.id.lvJugadas);

        tvtotquin = (TextView) findViewById(R.id.tvtotquin);
        tvTtvtotpal = (TextView) findViewById(R.id.tvTtvtotpal);
        tvtottrip = (TextView) findViewById(R.id.tvtottrip);
        tvtotsup = (TextView) findViewById(R.id.tvtotsup);
        tvtotp3 = (TextView) findViewById(R.id.tvtotp3);
        tvtotp4 = (TextView) findViewById(R.id.tvtotp4);


        // Picking a start date updates the label and fechInic and reruns the report at once; the
        // picker always opens on today's date, not on the current selection.
        btnFechaIni.setOnClickListener(v -> {
            // calendario
            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);

            datePickerDialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    btnFechaIni.setText(modfecha.isMenor(dayOfMonth) + "/" + modfecha.isMenor(month + 1) + "/" + year);
                    // DatePicker months are zero-based, so month + 1 is used; month index 2 is
                    // written as 3.
                    fechInic= (year+"-"+modfecha.isMenor(month + 1)+"-"+modfecha.isMenor(dayOfMonth));
                    new askRepVenNum().execute();
                }
            }, yy, mm, dd);
            // The dialog is its own click listener, so Aceptar commits through the
            // OnDateSetListener above and Cancelar only closes it.
            datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", datePickerDialog);
            datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", datePickerDialog);
            datePickerDialog.setTitle("Seleccione la fecha");
            datePickerDialog.show();
        });

        // Same flow as the start button but writes fechFin; either change reloads using both
        // current fields.
        btnFechaFin.setOnClickListener(v -> {
            // calendario
            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);

            datePickerDialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    btnFechaFin.setText(modfecha.isMenor(dayOfMonth) + "/" + modfecha.isMenor(month + 1) + "/" + year);
                    fechFin= (year+"-"+modfecha.isMenor(month + 1)+"-"+modfecha.isMenor(dayOfMonth));
                    new askRepVenNum().execute();
                }
            }, yy, mm, dd);
            datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", datePickerDialog);
            datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", datePickerDialog);
            datePickerDialog.setTitle("Seleccione la fecha");
            datePickerDialog.show();
        });
        // First load, with both dates still set to today.
        new askRepVenNum().execute();
    }


    /**
     * An AsyncTask instance can execute only once, so every refresh, date change and retry creates
     * a new askRepVenNum.
     */
    public class askRepVenNum extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();


        @Override
        protected void onPreExecute (){
            // Shown before the request starts and dismissed in onPostExecute; the handler is given
            // the same dialog.
            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Reporte</font>"),Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }

        @Override
        protected Void doInBackground(Void... Temp) {
            String URLString;
            // Both branches send the equipment id, the two dates and the cdc value from the perfil
            // preferences (empty if unset); only the lote branch adds l.
            if(isLote) {
                URLString = datosEqp.getUrl() + "/get_rp_vtxbcdt_lv.php?i=" + datosEqp.getIdEqp() + "&fi=" + fechInic + "&ff=" + fechFin + "&l=" + idlote+"&c="+settings.getString("cdc", "");
            }else{
                URLString = datosEqp.getUrl() + "/get_rp_vtxbcdt_lv.php?&i=" + datosEqp.getIdEqp() + "&fi=" + fechInic + "&ff=" + fechFin+"&c="+settings.getString("cdc", "");
            }


            Transporte tp = new Transporte();
            // Runs on the background thread; the reply text is kept in responseText, and an empty
            // string is treated as a failed send in onPostExecute.
            responseText = tp.enviar(modfecha.getStrUrl(URLString));

            // Request and reply are logged only when the showtraza string resource equals "1".
            if(getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " +URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... Temp) {
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissed first so any toast or dialog shown below is not hidden behind the progress
            // dialog.
            if (dialog != null )
                dialog.dismiss();

            if( !responseText.equals("") ) {
                clsResp = new ServerResponses(responseText, ctx);

                // A reply of OK with message "0" means no sales in the range; any other OK message
                // is the row data, and a non-OK reply shows the server message.
                if (clsResp.getResp().equals("OK")) {
                    if(clsResp.getMsgOnly().equals("0")){
                        // No sales: the list and totals of an earlier range are emptied.
                        lvJugadas.setAdapter(null);
                        edtReg.setText(modfecha.getNumEnt(0));
                        for (TextView tv : new TextView[]{tvtotquin, tvTtvtotpal, tvtottrip, tvtotsup, tvtotp3, tvtotp4}) tv.setText(modfecha.getNumDec(0));
                        datosEqp.Toast("No se han encontrado ventas para esta fecha ("+modfecha.getFecEsp(fechInic)+") y ( "+modfecha.getFecEsp(fechFin)+") ");
                    }else {
                        ArrayList<buscResCuota> lista = new ArrayList<buscResCuota>();
                        // Rows are separated by '!' and fields by '~'; field 0 is skipped, fields
                        // 1 and 2 are text and fields 3 to 8 are amounts, so every row needs at
                        // least nine fields or indexing throws ArrayIndexOutOfBoundsException.
                        String[] Temp = clsResp.getMsgOnly().split("!");


                        float _tquin,_tot2,_ttot3,_ttot4,_ttot5,_ttot6;
                        // The totals are floats; the long literal 0L widens to 0.0f.
                        _tquin=_tot2=_ttot3=_ttot4=_ttot5=_ttot6=0L;
                        for (int i = 0; i < Temp.length; i++) {
                            String[] Temp2 = Temp[i].split("~");
                            buscResCuota clsbusres = new buscResCuota();
                            clsbusres.set1(Temp2[1]);
                            clsbusres.set2(Temp2[2]);

                            // Each amount is parsed to a float and then formatted for display in
                            // the row.
                            clsbusres.set3(modfecha.getNumDec(modfecha.getTextFloatVal(Temp2[3])));
                            clsbusres.set4(modfecha.getNumDec(modfecha.getTextFloatVal(Temp2[4])));
                            clsbusres.set5(modfecha.getNumDec(modfecha.getTextFloatVal(Temp2[5])));
                            clsbusres.set6(modfecha.getNumDec(modfecha.getTextFloatVal(Temp2[6])));
                            clsbusres.set7(modfecha.getNumDec(modfecha.getTextFloatVal(Temp2[7])));
                            clsbusres.set8(modfecha.getNumDec(modfecha.getTextFloatVal(Temp2[8])));

                            // Totals add the parsed values, not the formatted strings; rows with
                            // field 3 equal to 10 and 5 give tvtotquin the formatted value of 15.
                            _tquin+=modfecha.getTextFloatVal( Temp2[3]);
                            _tot2+= modfecha.getTextFloatVal( Temp2[4]);
                            _ttot3+=modfecha.getTextFloatVal( Temp2[5]);
                            _ttot4+=modfecha.getTextFloatVal( Temp2[6]);
                            _ttot5+=modfecha.getTextFloatVal( Temp2[7]);
                            _ttot6+=modfecha.getTextFloatVal( Temp2[8]);

                            clsbusres.setCol(1);
                            lista.add(clsbusres);
                        }
                        // The list is replaced on each load, so an earlier range's rows never
                        // remain.
                        lvJugadas.setAdapter(new AdapBaseCuota(ctx, lista, 9));
                        // The record count is the number of '!' pieces, that is, one per row.
                        edtReg.setText( modfecha.getNumEnt( Temp.length) );
                        tvtotquin.setText("" + modfecha.getNumDec( _tquin) );
                        tvTtvtotpal.setText("" + modfecha.getNumDec( _tot2) );
                        tvtottrip.setText("" + modfecha.getNumDec( _ttot3) );
                        tvtotsup.setText("" + modfecha.getNumDec( _ttot4) );
                        tvtotp3.setText("" + modfecha.getNumDec( _ttot5) );
                        tvtotp4.setText("" + modfecha.getNumDec( _ttot6) );
                    }
                } else {
                    datosEqp.showMsg(clsResp.getMsg());
                }
            }else{
                // setCancelable(false) forces a choice; SI closes the dialog and starts a fresh
                // task, because this one has already run.
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Info")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No se pudo enviar el ticket, Desea tratar de enviar nuevamente?")
                        .setNegativeButton("NO",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }})
                        .setPositiveButton("SI",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        new askRepVenNum().execute();
                                    }
                                });

                builder.show();
            }
        }

        /**
         * Inflates one lydetrepnum row into insertPoint: the first label and amount always show,
         * while "-1" as the second or third label hides that label and its amount and leaves the
         * amount unset.
         */
        private void AddRowView(View viIn, LayoutInflater inflater, String tv1, float edt1val, String tv2, float edt2val, String tv3, float edt3val) {
            View view = inflater.inflate(R.layout.lydetrepnum, insertPoint, false);

            TextView tv1p = view.findViewById(R.id.tv1);
            TextView tv2p = view.findViewById(R.id.tv2);
            TextView tv3p = view.findViewById(R.id.tv3);
            EditText edt1p = view.findViewById(R.id.edt1);
            EditText edt2p = view.findViewById(R.id.edt2);
            EditText edt3p = view.findViewById(R.id.edt3);

            tv1p.setText(tv1);
            edt1p.setText(modfecha.getNumDec(edt1val));
            if(tv2.equals("-1")){
                tv2p.setVisibility(View.INVISIBLE);
                edt2p.setVisibility(View.INVISIBLE);
                tv2p.setText("--");
            }else{
                tv2p.setText(tv2);
                edt2p.setText(modfecha.getNumDec(edt2val));
            }

            if(tv3.equals("-1")){
                tv3p.setVisibility(View.INVISIBLE);
                edt3p.setVisibility(View.INVISIBLE);
                tv3p.setText("--");
            }else{
                tv3p.setText(tv3);
                edt3p.setText(modfecha.getNumDec(edt3val));
            }
            insertPoint.addView(view);
        }
    }

    /**
     * Same row builder as the task's copy, at activity level; insertPoint must be assigned before
     * either copy is called, or addView fails on null.
     */
    private void AddRowView(View viIn, LayoutInflater inflater, String tv1, float edt1val, String tv2, float edt2val, String tv3, float edt3val) {
        View view = inflater.inflate(R.layout.lydetrepnum, insertPoint, false);

        TextView tv1p = view.findViewById(R.id.tv1);
        TextView tv2p = view.findViewById(R.id.tv2);
        TextView tv3p = view.findViewById(R.id.tv3);
        EditText edt1p = view.findViewById(R.id.edt1);
        EditText edt2p = view.findViewById(R.id.edt2);
        EditText edt3p = view.findViewById(R.id.edt3);

        tv1p.setText(tv1);
        edt1p.setText(modfecha.getNumDec(edt1val));
        if(tv2.equals("-1")){
            tv2p.setVisibility(View.INVISIBLE);
            edt2p.setVisibility(View.INVISIBLE);
            tv2p.setText("--");
        }else{
            tv2p.setText(tv2);
            edt2p.setText(modfecha.getNumDec(edt2val));
        }

        if(tv3.equals("-1")){
            tv3p.setVisibility(View.INVISIBLE);
            edt3p.setVisibility(View.INVISIBLE);
            tv3p.setText("--");
        }else{
            tv3p.setText(tv3);
            edt3p.setText(modfecha.getNumDec(edt3val));
        }
        insertPoint.addView(view);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by reference; Volver returns to the Reportes menu.
        if(view == btnVolver){
            Go(Reportes.class);
        }
        if(view == btnRepVentaxBanca){
            Go(ReporteVentasXBancas.class);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handled as a Volver click, so it always leaves through Go.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            btnVolver.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Passes i as an empty string and ini as true, then finishes this activity so it is not left
     * on the back stack.
     */
    private void Go( Class goTo ) {
        Intent ventana = new Intent( ctx, goTo );
        Bundle b = new Bundle();
        b.putString("i", "");
        b.putBoolean("ini",true);
        ventana.putExtras(b);
        startActivity( ventana );
        finish();
    }


}
