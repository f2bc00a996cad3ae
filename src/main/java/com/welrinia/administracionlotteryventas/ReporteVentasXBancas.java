/*
 * Shows a sales report grouped per row of server data for a chosen start and end date, with
 * per-row and overall balances. onCreate sets both dates to today and starts the askRepVenNum task
 * at once; picking either date restarts it. The task builds a query URL from the device data, the
 * dates and the stored "cdc" preference, and sends it in the background. On the UI thread it
 * parses the '!' and '~' separated reply into list items and fills the total fields. The shared
 * fields fechInic, fechFin, isLote and idlote are read by every task run, so a new date takes
 * effect on the next request.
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
import android.graphics.Color;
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

public class ReporteVentasXBancas extends AppCompatActivity implements View.OnClickListener{

    /**
     * btnRepVentaxBanca is only compared in onClick; it is not looked up in onCreate.
     */
    Button btnRepVentaxBanca, btnVolver ,btnFechaIni,btnFechaFin,btnLoterias ;
    Context ctx;
    Class goClass;
    ViewGroup insertPoint;
    ListView lvJugadas;
    SharedPreferences settings;
    EditText edtReg;
    ServerResponses clsResp;
    TextView tvTotVent,tvTotBal,tvbal, tvneto, tvtotcoms,tvTotPrem, tvCaida;

    SQLiteDatabase Conn = null;
    DatePickerDialog datePickerDialog;

    /**
     * Query dates are kept as year-month-day strings for the URL, while the date buttons show
     * day/month/year.
     */
    String fechInic = "" ;
    String fechFin = "";

    DatosEquipos datosEqp;
    ModFecha modfecha;
    /**
     * When isLote is true, the request adds idlote as the "l" parameter; otherwise no lote filter
     * is sent.
     */
    boolean isLote;
    int idlote = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_ventas_xbancas);
        ctx = this;
        btnVolver = (Button) findViewById(R.id.btnVolver);
        btnVolver.setOnClickListener(this);
        datosEqp = new DatosEquipos(ctx);

        modfecha = new ModFecha();
        // The "perfil" preferences are read later for the "cdc" value that every request sends.
        settings = getSharedPreferences("perfil", MODE_PRIVATE);

        edtReg = (EditText) findViewById(R.id.edtReg);
        btnFechaIni = (Button) findViewById(R.id.btnFecha);
        btnFechaFin = (Button) findViewById(R.id.btnFechaFin);
        btnFechaIni.setText(modfecha.getFecActEsp());
        fechInic = modfecha.getFecActIng();

        btnFechaFin.setText(modfecha.getFecActEsp());
        fechFin = modfecha.getFecActIng();

        lvJugadas = (ListView) findViewById(R.id.lvJugadas);
        tvTotVent = (TextView) findViewById(R.id.tvTotVent);
        tvTotPrem = (TextView) findViewById(R.id.tvTotPrem);
        tvTotBal = (TextView) findViewById(R.id.tvTotBal);
        tvbal = (TextView) findViewById(R.id.tvbal);
        tvtotcoms = (TextView) findViewById(R.id.tvtotcoms);
        tvCaida = (TextView) findViewById(R.id.tvCaida);
        tvneto = (TextView) findViewById(R.id.tvneto);


        btnFechaIni.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // The picker always opens on today's date, not on the date already chosen.
                Calendar mcurrentDate = Calendar.getInstance();
                final int mYear = mcurrentDate.get(Calendar.YEAR);
                final int mMonth = mcurrentDate.get(Calendar.MONTH);
                final int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datepicker, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear from the picker is zero-based, so 1 is added before
                        // formatting, for both the label and the query string.
                        btnFechaIni.setText(modfecha.isMenor(dayOfMonth) + "/" + modfecha.isMenor(monthOfYear + 1) + "/" + year);
                        fechInic = year + "-" + modfecha.isMenor(monthOfYear + 1) + "-" + modfecha.isMenor(dayOfMonth);
                        // Each date change starts a fresh task because an AsyncTask instance can
                        // execute only once.
                        new  askRepVenNum().execute();
                    }
                }, mYear, mMonth, mDay);


                // The dialog is its own click listener: positive runs onDateSet through the date
                // listener, and negative closes the picker without a reload.
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", datePickerDialog);
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", datePickerDialog);

                datePickerDialog.setTitle("Seleccione la fecha");
                datePickerDialog.show();

            }
        });

        btnFechaFin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                Calendar mcurrentDate = Calendar.getInstance();
                final int mYear = mcurrentDate.get(Calendar.YEAR);
                final int mMonth = mcurrentDate.get(Calendar.MONTH);
                final int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datepicker, int year, int monthOfYear, int dayOfMonth) {
                        // Works the same as the start-date handler but writes fechFin, so either
                        // end of the range can be changed on its own.
                        btnFechaFin.setText(modfecha.isMenor(dayOfMonth) + "/" + modfecha.isMenor(monthOfYear + 1) + "/" + year);
                        fechFin = year + "-" + modfecha.isMenor(monthOfYear + 1) + "-" + modfecha.isMenor(dayOfMonth);
                        new  askRepVenNum().execute();
                    }
                }, mYear, mMonth, mDay);


                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", datePickerDialog);
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", datePickerDialog);

                datePickerDialog.setTitle("Seleccione la fecha");
                datePickerDialog.show();

            }
        });

        new  askRepVenNum().execute();

    }

    /**
     * Runs one report request, with a blocking progress dialog shown from start to finish. Every
     * trigger creates a new instance: creation, each date pick and the retry button.
     */
    public class  askRepVenNum extends AsyncTask<Void, Void, Void> {

        /**
         * Starts empty, so an empty value after the request sends the user to the retry dialog.
         */
        String responseText = "";
        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();

        @Override
        protected Void doInBackground(Void... arg0) {

            String URLString = "";

            // Both URL variants carry the device id, both dates and the "cdc" preference, which
            // defaults to an empty string.
            if(isLote)
            {
                URLString = datosEqp.getUrl() + "/get_rp_vtxbc_lv.php?i=" + datosEqp.getIdEqp() + "&fi=" + fechInic + "&ff=" + fechFin + "&l=" + idlote + "&c=" + settings.getString("cdc", "");
            }else{
                URLString = datosEqp.getUrl() + "/get_rp_vtxbc_lv.php?&i=" + datosEqp.getIdEqp() + "&fi=" + fechInic + "&ff=" + fechFin + "&c=" + settings.getString("cdc", "");
            }


            Transporte obTrans = new Transporte();
            // The URL goes through getStrUrl before sending. The reply is kept in responseText for
            // onPostExecute.
            responseText = obTrans.enviar(modfecha.getStrUrl(URLString));

            // Request and reply are logged only when the showtraza string resource equals "1".
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + URLString);
                Log.e("ERR INI", "[responseText]: " + responseText);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable, so the user waits until onPostExecute dismisses it.
            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>Reporte</font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void result) {

            // The dialog is dismissed first, so every outcome below (no data, error message or
            // retry prompt) appears without it.
            if(dialog != null) {
                dialog.dismiss();
            }

            boolean blAux = (responseText.equals("")) ? true : false;

            if (!blAux)
            {

                // ServerResponses wraps the raw reply. Only a getResp() value of "OK" leads to
                // parsing, and any other value shows getMsg() instead.
                clsResp = new ServerResponses(responseText, ctx);

                if (clsResp.getResp().equals("OK"))
                {

                        String msgTMP = clsResp.getMsgOnly();
                        // A message body of exactly "0" means there are no rows for the range. The
                        // list and totals are then emptied.
                        if (msgTMP.equals("0"))
                        {
                            lvJugadas.setAdapter(null);
                            edtReg.setText(modfecha.getNumEnt(0));
                            for (TextView tv : new TextView[]{tvTotVent, tvCaida, tvTotPrem, tvTotBal, tvneto, tvtotcoms}) tv.setText(modfecha.getNumDec(0));
                            datosEqp.Toast("No se han encontrado ventas para esta fecha (" + modfecha.getFecEsp(fechInic) + ") y ( " + modfecha.getFecEsp(fechFin) + ") ");

                        } else {

                            // Rows are separated by '!', columns by '~'
                            String[] dataLoops = msgTMP.split("!");

                            ArrayList<buscResCuota> lvItms = new ArrayList<buscResCuota>();
                            buscResCuota obvec;

                            // Sales, commission and prizes are summed as float, and the caida
                            // total as double.
                            float ttotVent,ttotten,ttotPrem;
                            ttotVent = ttotten = ttotPrem = 0.00f;

                            double ttotCaida;
                            ttotCaida = 0.00;

                            for(int n = 0; n < dataLoops.length; n++)
                            {
                                // Each row must have at least seven '~' fields (indexes 0 to 6),
                                // or reading dataCols[6] throws. Field 0 is never read.
                                String[] dataCols = dataLoops[n].split("~");
                                obvec = new buscResCuota();


                                obvec.set1(dataCols[1]);
                                obvec.set2(dataCols[2]);
                                // Fields 3, 4 and 5 are parsed as numbers, shown in decimal
                                // format, and summed again further down.
                                obvec.set3(modfecha.getNumDec(modfecha.getTextFloatVal(dataCols[3])));
                                obvec.set4(modfecha.getNumDec(modfecha.getTextFloatVal(dataCols[4])));
                                obvec.set5(modfecha.getNumDec(modfecha.getTextFloatVal(dataCols[5])));
                                // sales - (commission + prizes)
                                double dbxc = modfecha.getTextFloatVal(dataCols[3]) - (modfecha.getTextFloatVal(dataCols[4]) + modfecha.getTextFloatVal(dataCols[5]));
                                obvec.set6(modfecha.getNumDec(dbxc));

                                double dbxc2 = 0;
                                float flpcaida = 0;

                                // Caida applies only when the row balance is positive and the
                                // column 6 percentage is positive. Example: sales 1000, commission
                                // 100, prizes 300 give 600; at 10, caida is 60 and the net is 540.
                                if(dbxc > 0)
                                {
                                    flpcaida = modfecha.getTextFloatVal(dataCols[6]);
                                    if(flpcaida > 0)
                                    {
                                        // column 6 is the "caida" percentage applied to a positive balance
                                        dbxc2 = ((modfecha.getTextFloatVal(dataCols[6])/100) * dbxc);
                                        obvec.set7(modfecha.getNumDec(dbxc2));
                                        dbxc = dbxc - dbxc2;
                                    }else{
                                        obvec.set7("0.00");
                                    }
                                }else{
                                    // For a zero or negative balance the row shows caida "0.00",
                                    // and its net equals its balance.
                                    obvec.set7("0.00");
                                }
                                // dbxc now holds the net after caida, or the plain balance when no
                                // caida applied.
                                obvec.set8(modfecha.getNumDec(dbxc));

                                // Totals reparse the raw text instead of reusing earlier parses,
                                // so they add the same values.
                                ttotVent += modfecha.getTextFloatVal(dataCols[3]);
                                ttotten  += modfecha.getTextFloatVal(dataCols[4]);
                                ttotPrem += modfecha.getTextFloatVal(dataCols[5]);
                                // dbxc2 stays 0 for rows without caida, so only positive-balance
                                // rows add to the total.
                                ttotCaida += dbxc2;
                                Log.e("LOG CAIDA..","caida :"+ttotCaida);

                                // Every item is given colour/style code 1 before it is added.
                                obvec.setCol(1);

                                lvItms.add(obvec);
                            }


                    /* -------------------------  adapter -------------------------  */

                            AdapBaseCuota adapter = new AdapBaseCuota(ReporteVentasXBancas.this.ctx, lvItms,8);

                            lvJugadas.setAdapter(adapter);
                            // The record count is the number of '!' separated rows. A trailing '!'
                            // would add an empty row, which fails the column reads above.
                            edtReg.setText(modfecha.getNumEnt(dataLoops.length));
                            tvTotVent.setText(modfecha.getNumDec(ttotVent));
                            tvCaida.setText(modfecha.getNumDec(ttotCaida));
                            tvTotPrem.setText(modfecha.getNumDec(ttotPrem));
                            // The overall balance nets all rows together, so negative rows offset
                            // positive ones, unlike the per-row caida test.
                            float vbal = ((ttotVent) - (ttotten + ttotPrem));
                            tvTotBal.setText(modfecha.getNumDec(vbal));
                            // The test is greater than -1, so balances from -1 exclusive up to 0
                            // still show green; for example, -0.50 is green and -1.00 is red.
                            if (vbal > -1) {
                                tvTotBal.setTextColor(Color.GREEN);
                                tvbal.setTextColor(Color.GREEN);
                            } else {
                                tvTotBal.setTextColor(Color.RED);
                                tvbal.setTextColor(Color.RED);
                            }
                            // Net equals the overall balance minus summed caida, which is also the
                            // sum of the per-row nets.
                            tvneto.setText(modfecha.getNumDec(vbal-ttotCaida));
                            tvtotcoms.setText(modfecha.getNumDec(ttotten));
                        }
                }else{

                        // The server's message is shown as is when the reply is not "OK".
                        datosEqp.showMsg(clsResp.getMsg());
                }

            } else {

                // An empty reply (no data came back from the send) opens a dialog that cannot be
                // cancelled. "NO" just closes it and leaves the screen as it was.
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle("Info")
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage("No se pudo enviar el ticket, Desea tratar de enviar nuevamente?")
                            .setNegativeButton("NO",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();

                                        }
                                    })
                            .setPositiveButton("SI",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            // Retrying needs a new task instance, since this one
                                            // has already run.
                                            new  askRepVenNum().execute();
                                        }
                                    });
                            builder.show();

            }
        }

        /**
         * Inflates one lydetrepnum row with up to three label/value pairs and appends it to the
         * activity's insertPoint. A label of "-1" hides that pair and sets its label text to "--";
         * its value is left unset.
         */
        private void AddRowView(View view,  LayoutInflater inflater, String c1,float v1, String c2, float v2, String c3, float v3)
        {
            View rowView = inflater.inflate(R.layout.lydetrepnum, insertPoint, false);
            TextView  tv1 = (TextView) rowView.findViewById(R.id.tv1);
            TextView  tv2 = (TextView) rowView.findViewById(R.id.tv2);
            TextView  tv3 = (TextView) rowView.findViewById(R.id.tv3);
            EditText  edt1 = (EditText) rowView.findViewById(R.id.edt1);
            EditText  edt2 = (EditText) rowView.findViewById(R.id.edt2);
            EditText  edt3 = (EditText) rowView.findViewById(R.id.edt3);

            tv1.setText(c1);
            edt1.setText(modfecha.getNumDec(v1));

            // The first pair is always shown; only the second and third can be hidden this way.
            if (c2.equals("-1"))
            {
                tv2.setVisibility(View.INVISIBLE);
                edt2.setVisibility(View.INVISIBLE);
                tv2.setText("--");
            }else{
                tv2.setText(c2);
                edt2.setText(modfecha.getNumDec(v2));
            }

            if (c3.equals("-1"))
            {
                tv3.setVisibility(View.INVISIBLE);
                edt3.setVisibility(View.INVISIBLE);
                tv3.setText("--");
            }else{
                tv3.setText(c3);
                edt3.setText(modfecha.getNumDec(v3));
            }

            // Add the row to the parent layout
            ReporteVentasXBancas.this.insertPoint.addView(rowView);
        }
    }

    /**
     * Behaves the same as the task's AddRowView, and appends to the same insertPoint container.
     * Each call adds a new row without removing earlier ones.
     */
    private void AddRowView(View view,  LayoutInflater inflater, String c1,float v1, String c2, float v2, String c3, float v3)
    {
        View rowView = inflater.inflate(R.layout.lydetrepnum, insertPoint, false);
        TextView  tv1 = (TextView) rowView.findViewById(R.id.tv1);
        TextView  tv2 = (TextView) rowView.findViewById(R.id.tv2);
        TextView  tv3 = (TextView) rowView.findViewById(R.id.tv3);
        EditText  edt1 = (EditText) rowView.findViewById(R.id.edt1);
        EditText  edt2 = (EditText) rowView.findViewById(R.id.edt2);
        EditText  edt3 = (EditText) rowView.findViewById(R.id.edt3);

        tv1.setText(c1);
        edt1.setText(modfecha.getNumDec(v1));

        if (c2.equals("-1"))
        {
            tv2.setVisibility(View.INVISIBLE);
            edt2.setVisibility(View.INVISIBLE);
            tv2.setText("--");
        }else{
            tv2.setText(c2);
            edt2.setText(modfecha.getNumDec(v2));
        }

        if (c3.equals("-1"))
        {
            tv3.setVisibility(View.INVISIBLE);
            edt3.setVisibility(View.INVISIBLE);
            tv3.setText("--");
        }else{
            tv3.setText(c3);
            edt3.setText(modfecha.getNumDec(v3));
        }


        // Add the row to the parent layout
        insertPoint.addView(rowView);
    }

    @Override
    public void onClick(View view) {
        if (view == btnVolver) {
            Go(Reportes.class);
        }

        if (view == btnRepVentaxBanca) {
            // Navigating to this same class starts a fresh instance, which reloads today's report.
            Go(ReporteVentasXBancas.class);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btnVolver.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void Go(Class gClass)
    {
        Intent intent = new Intent(ReporteVentasXBancas.this.ctx, gClass);
        Bundle bnd = new Bundle();
        bnd.putString("i","");
        bnd.putBoolean("ini", true);
        intent.putExtras(bnd);
        startActivity(intent);
        finish();
    }

}
