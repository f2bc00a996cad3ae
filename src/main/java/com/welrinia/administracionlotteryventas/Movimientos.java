/*
 * Shows the cash movements (cobros and pagos) of one banca over a date range, and lets the user
 * annul a movement or register a new one. onCreate fills a single-choice dialog from the local
 * BANCAS table and opens it at once. Choosing a banca, or changing either date, runs askRepVenNum,
 * whose reply showMOvs turns into list rows and totals. Tapping a row asks for confirmation, then
 * runs askAnulMov. btnCrear runs askBalBan, whose balance feeds showdlgNumerosEspx; accepting
 * there runs askDescListPreLote. Each task's doInBackground reads shared fields (estacion,
 * fechInic, fechFin, idmov, mmontMov, tpmov, ventBruta), so the UI thread must set them before it
 * calls execute.
 */
package com.welrinia.administracionlotteryventas;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class Movimientos extends AppCompatActivity implements View.OnClickListener {
    /**
     * Local SQLite database, opened by OpendbConn and closed by Go when the activity is left; it
     * feeds the banca chooser and ClsPermisos.
     */
    SQLiteDatabase Conn = null;
    Button btnBancas, btnFechaIni, btnFechaFin, btnCrear, btnRepVentaxBanca;
    ListView lvMovs;
    EditText edtReg;
    TextView tvTotPrem, tvTotcobros, tvTotBal, tvbal, tvTotpagos;
    Button btnVolver;
    /**
     * Range bounds in the year-month-day form, joined by hyphens, that goes into every request as
     * fi and ff; the buttons show the same dates as day/month/year.
     */
    String fechInic = "", fechFin = "";
    int idlote = -1;
    /**
     * Station code of the chosen banca, taken from the text after "-" in the chooser entry; while
     * it is empty, btnCrear refuses to fetch a balance.
     */
    String estacion = "";
    ServerResponses clsResp;
    /**
     * Number (txt1) of the row chosen for annulment; it is set just before askAnulMov runs and
     * read in its doInBackground.
     */
    String idmov = "";
    DatePickerDialog datePickerDialog;
    SharedPreferences settings;
    ModFecha modfecha;
    /**
     * Movement type code from the balance reply ("1" cobro, "0" pago, anything else neither); kept
     * so that a suggested-amount pick can reopen the entry dialog with the same type.
     */
    String tip = "";
    DatosEquipos datosEqp;
    ViewGroup insertPoint;
    AlertDialog alertDialogRegMOv;
    Context ctx;
    Class goClass;
    /**
     * Amount typed in the entry dialog, with any minus signs removed; sent as m by
     * askDescListPreLote.
     */
    float mmontMov;
    /**
     * Expected amount, read from the balance field of the entry dialog with minus signs removed;
     * the typed amount is checked against it.
     */
    float mmontPag;
    /**
     * Type sent as t: 1 for a cobro, 0 for a pago, -1 when the balance reply gave neither.
     */
    int tpmov = -1;
    /**
     * Pending balance and gross sales from the last balance reply; both go back to the server when
     * a movement is registered.
     */
    float bal = 0;
    float ventBruta;
    /**
     * Permission flags read from the local database; they decide whether a cobro or pago may be
     * smaller than the pending balance.
     */
    ClsPermisos perm;

    boolean isLote = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movimientos);
        ctx = this;
        btnVolver = (Button) findViewById(R.id.btnVolver);
        btnVolver.setOnClickListener(this);

        btnBancas = (Button) findViewById(R.id.btnBancas);
        btnBancas.setOnClickListener(this);

        btnCrear = (Button) findViewById(R.id.btnCrear);
        btnCrear.setOnClickListener(this);

        datosEqp = new DatosEquipos(ctx);
        modfecha = new ModFecha();
        // The "perfil" preferences supply the "cdc" value that every request sends as parameter c.
        settings = getSharedPreferences("perfil", MODE_PRIVATE);
        edtReg = (EditText) findViewById(R.id.edtReg);

        btnFechaIni = (Button) findViewById(R.id.btnFecha);
        btnFechaFin = (Button) findViewById(R.id.btnFechaFin);
        // Both bounds start at today: getFecActEsp gives the button text and getFecActIng gives
        // the request value.
        btnFechaIni.setText(modfecha.getFecActEsp());
        fechInic = modfecha.getFecActIng();
        btnFechaFin.setText(modfecha.getFecActEsp());
        fechFin = modfecha.getFecActIng();
        lvMovs = (ListView) findViewById(R.id.lvMovs);
        tvTotcobros = (TextView) findViewById(R.id.tvTotcobros);
        tvTotPrem = (TextView) findViewById(R.id.tvTotPrem);
        tvTotBal = (TextView) findViewById(R.id.tvTotBal);
        tvbal = (TextView) findViewById(R.id.tvbal);
        tvTotpagos = (TextView) findViewById(R.id.tvTotpagos);
        // Must come before ClsPermisos and the BANCAS query, because both use Conn.
        OpendbConn();
        perm = new ClsPermisos(Conn);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ctx, android.R.layout.select_dialog_singlechoice);
        // Each row becomes "NOMBRE-ESTACION", sorted by station; the chooser's click handler
        // splits this text on "-" to get the station back.
        Cursor c = Conn.rawQuery("SELECT NOMBRE,ESTACION FROM  BANCAS ORDER BY  ESTACION ASC  ", null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    arrayAdapter.add(c.getString(0) + "-" + c.getString(1));

                } while (c.moveToNext());
            }
        }
        c.deactivate();
        c.close();

        final androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(ctx);
        builderSingle.setTitle("Seleccione la Banca: ");

        builderSingle.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An entry without "-" leaves estacion empty. The list request still runs, but
                // btnCrear will then ask for a banca. The station is the part after the last "-",
                // so a name with a "-" in it keeps its station.
                if (arrayAdapter.getItem(which).indexOf("-") > -1) {
                    String[] dat = arrayAdapter.getItem(which).split("-");
                    estacion = dat[dat.length - 1];
                } else {
                    estacion = "";
                }
                btnBancas.setText(arrayAdapter.getItem(which));
                // A new banca reloads the movements for the current date range.
                new askRepVenNum().execute();
            }
        });

        // Row views hold the movement fields that showMOvs set: txt1 number, txt2 cobro, txt3
        // pago, txt5 type, txt6 date, and txt7 the state flag, where "0" marks an annulled
        // movement.
        lvMovs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                final TextView txt3 = (TextView) view.findViewById(R.id.txt3);
                final TextView txt4 = (TextView) view.findViewById(R.id.txt4);
                final TextView txt5 = (TextView) view.findViewById(R.id.txt5);
                final TextView txt6 = (TextView) view.findViewById(R.id.txt6);

                final TextView txt2 = (TextView) view.findViewById(R.id.txt2);
                final TextView txt1 = (TextView) view.findViewById(R.id.txt1);
                TextView txt7 = (TextView) view.findViewById(R.id.txt7);

                if (txt7.getText().toString().equals("0")) {
                    datosEqp.showMsg("Ya este movimiento esta anulado");
                } else {
                    Dialog dialog = new AlertDialog.Builder(ctx)
                            .setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.app_name) + "</font>"))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setMessage(Html.fromHtml("<font color='#fffa65'>"
                                    + "En realidad desea eliminar este movimiento<br><br>" +
                                    "   No: " + txt1.getText().toString() +
                                    "<br>Cobro: " + txt2.getText().toString() +
                                    "<br> Pago: " + txt3.getText().toString() +
                                    "<br> Tipo: " + txt5.getText().toString() +
                                    " <br>Fecha: " + txt6.getText().toString() + "?</font>"))
                            .setPositiveButton(Html.fromHtml("<font color='#ffffff'>SI</font>"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // idmov must be set before execute, since the background
                                    // request reads the field and not a parameter.
                                    idmov = txt1.getText().toString();
                                    new askAnulMov().execute();
                                }
                            })
                            .setNegativeButton(Html.fromHtml("<font color='#ffffff'>NO</font>"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create();

                    dialog.show();
                    dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_sms);
                }
            }
        });

        // Replaces the listener that was set to this activity, so onClick(View) never handles
        // btnBancas; a tap only reopens the chooser.
        btnBancas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builderSingle.show();
            }
        });

        btnFechaIni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today's date, not on the date chosen last.
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                datePickerDialog = new DatePickerDialog(ctx,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                btnFechaIni.setText(modfecha.isMenor(dayOfMonth) + "/" + modfecha.isMenor((monthOfYear + 1)) + "/" + year);
                                // Picking 5 March 2024 stores year 2024, month index 2 plus 1, and
                                // day 5, joined as year-month-day, then reloads the list at once.
                                fechInic = year + "-" + modfecha.isMenor((monthOfYear + 1)) + "-" + modfecha.isMenor(dayOfMonth);
                                new askRepVenNum().execute();
                            }
                        }, year, month, day);
                // Passing the dialog itself as the listener relabels the buttons and keeps the
                // picker's own accept and cancel handling.
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        "Aceptar", datePickerDialog);
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        "Cancelar", datePickerDialog);
                datePickerDialog.setTitle("Seleccione la fecha");
                datePickerDialog.show();
            }
        });
        btnFechaFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                datePickerDialog = new DatePickerDialog(ctx,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                btnFechaFin.setText(modfecha.isMenor(dayOfMonth) + "/" + modfecha.isMenor((monthOfYear + 1)) + "/" + year);
                                // The end bound is set the same way as the start. Nothing here
                                // compares the two, so the server gets the range as chosen.
                                fechFin = year + "-" + modfecha.isMenor((monthOfYear + 1)) + "-" + modfecha.isMenor(dayOfMonth);
                                new askRepVenNum().execute();
                            }
                        }, year, month, day);
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        "Aceptar", datePickerDialog);
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        "Cancelar", datePickerDialog);
                datePickerDialog.setTitle("Seleccione la fecha");
                datePickerDialog.show();
            }
        });

        // Opens the banca chooser as soon as the screen loads, through the listener set above.
        btnBancas.performClick();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * resp holds records separated by "!", with ";"-separated fields: [0] number, [1] date, [2]
     * pago, [3] cobro, [4] type, [5] state. A record with fewer than six fields throws an
     * ArrayIndexOutOfBoundsException. Only records with state "1" add to the totals and the row
     * count. Each row's set4 shows the running balance (cobros minus pagos) up to that row.
     * Example: an active cobro of 100, an active pago of 30, then an annulled cobro of 50 give
     * running balances 100, 70 and 70, two counted rows, and a total balance of 70.
     */
    private void showMOvs(String resp) {
        ArrayList<buscResCuota> lst = new ArrayList<buscResCuota>();
        buscResCuota bol;
        String[] loMnu = resp.split("!");
        String[] loReg;
        int regis = 0;
        float totpagos = 0;
        float totcobros = 0;
        for (int i = 0; i < loMnu.length; i++) {
            loReg = loMnu[i].split(";");
            bol = new buscResCuota();
            bol.set1(loReg[0]);
            bol.set6(modfecha.getFecEsp(loReg[1]));
            bol.set2(modfecha.getNumDec(modfecha.getTextFloatVal(loReg[3])));
            bol.set3(modfecha.getNumDec(modfecha.getTextFloatVal(loReg[2])));
            bol.set5(loReg[4]);
            bol.set7(loReg[5]);
            bol.set8("");
            // Solo los movimientos activos suman a los totales
            if (loReg[5].equals("1")) {
                regis++;
                totpagos = totpagos + (modfecha.getTextFloatVal(loReg[2]));
                totcobros = totcobros + (modfecha.getTextFloatVal(loReg[3]));
                // The colour flag follows the state: 1 for active rows, 0 for annulled ones.
                bol.setCol(1);
            } else {
                bol.setCol(0);
            }
            bol.set4(modfecha.getNumDec(totcobros - totpagos));
            lst.add(bol);
        }
        AdapBaseCuota adapbus = new AdapBaseCuota(ctx, lst, 14);
        lvMovs.setAdapter(adapbus);
        edtReg.setText(modfecha.getNumEnt(regis));
        tvTotpagos.setText(modfecha.getNumDec(totpagos));
        tvTotcobros.setText(modfecha.getNumDec(totcobros));
        float baltt = totcobros - totpagos;
        // Only a strictly positive balance is green; a zero or negative balance is shown in red.
        if (baltt > 0) {
            tvTotBal.setTextColor(getResources().getColor(R.color.verde));
        } else {
            tvTotBal.setTextColor(getResources().getColor(R.color.rojo));
        }
        tvTotBal.setText(modfecha.getNumDec(baltt));
    }

    /**
     * res is "balance;gross sales;prefilled amount;type". askBalBan calls it with "0" as the
     * amount, which leaves the amount field blank. The suggested-amount picker in
     * askDescListPreLote calls it with the chosen amount. The method overwrites the shared bal,
     * ventBruta and tip fields that askDescListPreLote reads.
     */
    private void showdlgNumerosEspx(String title, final String res) {
        final String[] dat = res.split(";");
        LayoutInflater factory = LayoutInflater.from(ctx);
        final View view = factory.inflate(R.layout.dlgregmov, null);
        // show() displays the dialog right away. It is dismissed again at the end if the balance
        // is zero.
        alertDialogRegMOv = new AlertDialog.Builder(ctx).setView(view).setCancelable(false).show();
        final TextView tvCant = (TextView) view.findViewById(R.id.tvcant);
        final TextView tvCobPag = (TextView) view.findViewById(R.id.tvCobPag);
        final TextView tvTitulo = (TextView) view.findViewById(R.id.tvTitulo);
        final EditText edtLJugada = (EditText) view.findViewById(R.id.edtLJugada);
        final TextView txt1 = (TextView) view.findViewById(R.id.txt1);

        final TextView tvBala = (TextView) view.findViewById(R.id.tvbala);
        final EditText edtLCantidad = (EditText) view.findViewById(R.id.edtLCantidad);
        final ListView lvJugadas = (ListView) view.findViewById(R.id.lvJugadas);
        ventBruta = 0.0f;
        bal = modfecha.getTextFloatVal(dat[0]);
        ventBruta = modfecha.getTextFloatVal(dat[1]);
        tip = dat[3];
        final Button btnAceptar = (Button) view.findViewById(R.id.btnAceptar);
        final Button btnCancelar = (Button) view.findViewById(R.id.btnCancelar);
        if (!dat[2].equals("0")) {
            edtLCantidad.setText(modfecha.getNumDec(modfecha.getTextFloatVal(dat[2])));
        }
        // Type "1" styles the dialog green as a cobro and "0" red as a pago. Any other type
        // disables Aceptar and the amount field, so no movement can be sent.
        if (dat[3].equals("1")) {
            tvCobPag.setText("Cobro");
            txt1.setText("Cobro a Banca");
            txt1.setBackgroundColor(getResources().getColor(R.color.verde));
            edtLJugada.setTextColor(getResources().getColor(R.color.verde));
            tvCobPag.setBackgroundColor(getResources().getColor(R.color.verde));
            tvBala.setBackgroundColor(getResources().getColor(R.color.verde));
        } else {
            if (dat[3].equals("0")) {
                txt1.setBackgroundColor(getResources().getColor(R.color.rojo));
                tvCobPag.setBackgroundColor(getResources().getColor(R.color.rojo));
                edtLJugada.setTextColor(getResources().getColor(R.color.rojo));
                tvBala.setBackgroundColor(getResources().getColor(R.color.rojo));
                tvCobPag.setText("Pago");
                txt1.setText("Pago a Banca");
            } else {
                tvCobPag.setText("NO HAY COBROS NI PAGOS");
                btnAceptar.setEnabled(false);
                edtLCantidad.setEnabled(false);
            }
        }

        // The balance field is editable. At Aceptar its text, not bal, becomes mmontPag, so an
        // edited value changes the comparison.
        edtLJugada.setText(modfecha.getNumDec(bal));
        final ArrayList<buscResCuota> lstb = new ArrayList<buscResCuota>();
        tvTitulo.setText(title);
        edtLJugada.requestFocus();
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus signs are stripped here, but the negative check below reads the raw text,
                // so an entry such as "-50" is rejected before this value is used.
                mmontMov = modfecha.getTextFloatVal(edtLCantidad.getText().toString().replace("-", ""));
                mmontPag = modfecha.getTextFloatVal(edtLJugada.getText().toString());

                // tpmov is derived again on every press, because the shared field may have been
                // changed by an earlier dialog.
                if (dat[3].equals("1")) {
                    tpmov = 1;
                } else if (dat[3].equals("0")) {
                    tpmov = 0;
                } else {
                    tpmov = -1;
                }

                // Overwrites the value read two lines up, this time without minus signs. A pago
                // balance shown as -250 is therefore compared as 250.
                mmontPag = modfecha.getTextFloatVal(edtLJugada.getText().toString().replace("-", ""));

                // The checks run in order: empty amount, negative amount, then the type-specific
                // comparison against the expected amount.
                if (edtLCantidad.getText().toString().trim().equals("")) {
                    edtLCantidad.requestFocus();
                    if (tpmov == 1) {
                        datosEqp.showMsg("Info", "Digite el Monto del Cobro", android.R.drawable.ic_dialog_info);
                    } else if (tpmov == 0) {
                        datosEqp.showMsg("Info", "Digite el Monto del Pago", android.R.drawable.ic_dialog_info);
                    } else {
                        datosEqp.showMsg("Movimiento desconocido");
                    }
                } else if (modfecha.getTextFloatVal(edtLCantidad.getText().toString().trim()) < 0) {
                    edtLCantidad.requestFocus();
                    if (tpmov == 1) {
                        datosEqp.showMsg("Info", "El monto digitado para el cobro no es valido", android.R.drawable.ic_dialog_info);
                    } else if (tpmov == 0) {
                        datosEqp.showMsg("Info", "El monto digitado para el pago no es valido", android.R.drawable.ic_dialog_info);
                    } else {
                        datosEqp.showMsg("Movimiento desconocido");
                    }
                } else if (tpmov == 1) {
                    // With an expected amount of 250: typing 300 is rejected; typing 250 is
                    // accepted; typing 200 is accepted only if getMovCobrarMenos allows a partial
                    // cobro, and otherwise the mismatch message is shown.
                    if (mmontMov > mmontPag) {
                        datosEqp.showMsg("El monto digitado  de cobro (" + modfecha.getNumDec(mmontMov) + ") no puede ser mayor al monto a cobrar (" + modfecha.getNumDec(mmontPag) + ")");
                    } else {
                        if (perm.getMovCobrarMenos()) {
                            btnAceptar.setEnabled(false);
                            // Disabling Aceptar before starting the task stops a second tap from
                            // sending the same movement twice. bal is passed by value, so the task
                            // keeps the balance of this dialog.
                            new askDescListPreLote(bal).execute();
                            alertDialogRegMOv.dismiss();
                        } else {
                            if (mmontMov == mmontPag) {
                                btnAceptar.setEnabled(false);
                                new askDescListPreLote(bal).execute();
                                alertDialogRegMOv.dismiss();
                            } else {
                                datosEqp.showMsg("El monto digitado  de cobro (" + modfecha.getNumDec(mmontMov) + ") es diferente al monto a recibir (" + modfecha.getNumDec(mmontPag) + ")");
                            }
                        }
                    }

                } else if (tpmov == 0) {
                    // A pago follows the same rules as a cobro, but partial amounts depend on
                    // getMovpagarMenos.
                    if (mmontMov > mmontPag) {
                        datosEqp.showMsg("El monto digitado de pago (" + modfecha.getNumDec(mmontMov) + ") no puede ser mayor al monto a pagar (" + modfecha.getNumDec(mmontPag) + ")");
                    } else {
                        if (perm.getMovpagarMenos()) {
                            btnAceptar.setEnabled(false);
                            new askDescListPreLote(bal).execute();
                            alertDialogRegMOv.dismiss();
                        } else {
                            if (mmontMov == mmontPag) {
                                btnAceptar.setEnabled(false);
                                new askDescListPreLote(bal).execute();
                                alertDialogRegMOv.dismiss();
                            } else {
                                datosEqp.showMsg("El monto digitado de pago " + modfecha.getNumDec(mmontMov) + " es diferente al monto a pagar (" + modfecha.getNumDec(mmontPag) + ")");
                            }
                        }
                    }
                }
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogRegMOv.dismiss();
            }
        });

        // A zero balance means there is nothing to register: the dialog is closed and the user is
        // told that the banca has no pending balance for the range.
        if (bal == 0) {
            datosEqp.showMsg("Esta banca (" + btnBancas.getText().toString() + ")<br><br>" + "No tiene Balance pendiente para este rango de fechas (" + modfecha.getFecEsp(fechInic) + ") y ( " + modfecha.getFecEsp(fechFin) + ") ");
            if (alertDialogRegMOv != null) {
                alertDialogRegMOv.dismiss();
            }
        } else {
            alertDialogRegMOv.show();
        }
    }

    @Override
    public void onClick(View v) {

        // A balance is only requested once a banca with a station code has been chosen.
        if (v == btnCrear) {
            if (estacion.equals("")) {
                datosEqp.showMsg("Seleccione la Banca");
            } else {
                new askBalBan().execute();
            }
        }

        if (v == btnVolver) {
            Go(Reportes.class);
        }

        if (v == btnRepVentaxBanca) {
            Go(ReporteVentasXBancas.class);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is sent through btnVolver, so it also closes the database and finishes this
        // activity on the way to Reportes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btnVolver.performClick();
            return (true);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Abre la conexion con la Base de Datos
     */
    private void OpendbConn() {
        // Opens only once, in read-write mode, at the path stored in the dbpath string resource.
        if (Conn == null) {
            Conn = SQLiteDatabase.openDatabase(getString(R.string.dbpath), null, SQLiteDatabase.OPEN_READWRITE);
        }
    }

    /**
     * Cierre la conexion con la Base de Datos
     */
    private void ClosedbConn() {
        if (Conn != null) {
            Conn.close();
        }
    }

    /**
     * Metodo para ir hacia un activity determinado
     *
     * @param cls parametro que contiene la clase que se va ejecutar en el intent
     */
    private void Go(Class<?> cls) {
        // Closes the database before the next activity starts. finish() removes this screen, so
        // back from the target does not return here.
        ClosedbConn();
        Intent t = new Intent(ctx, cls);
        Bundle b = new Bundle();
        b.putString("i", "");
        b.putBoolean("ini", true);
        t.putExtras(b);
        startActivity(t);
        finish();
    }

    /**
     * Annuls movement idmov on the server. Like askRepVenNum, it treats the reply payload as the
     * movement list for the same banca and range, and redraws the screen with it.
     */
    public class askAnulMov extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>" + "Anulando Movimiento" + "</font>"), Html.fromHtml("<font color='#fffa65'>" + "Por Favor Espere" + "</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // An empty response counts as no answer from the server. A retry creates a new task,
            // because an AsyncTask instance can run only once.
            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);
                if (clsResp.getResp().equals("OK")) {
                    // A payload of "0" means no movements remain, so the list is cleared and a
                    // toast is shown instead.
                    if (clsResp.getMsgOnly().equals("0")) {
                        lvMovs.setAdapter(null);
                        datosEqp.showToast("No se han encontrado movimiento" + " " + " en la  Banca (" + btnBancas.getText().toString() + ") para esta fecha (" + modfecha.getFecEsp(fechInic) + ") y ( " + modfecha.getFecEsp(fechFin) + ") ");
                    } else {
                        showMOvs(clsResp.getMsgOnly());
                    }

                } else {
                    datosEqp.showMsg(clsResp.getResp(), clsResp.getMsg(), android.R.drawable.ic_dialog_info);
                }
            } else {
                AlertDialog.Builder build = new AlertDialog.Builder(ctx);
                build.setTitle("Info").setCancelable(false).
                        setIcon(android.R.drawable.ic_dialog_alert).setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        new askAnulMov().execute();
                    }
                });
                build.show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sends the profile code, station, movement number and range. getStrUrl prepares the
            // URL before Transporte sends it.
            String urlString = datosEqp.getUrl() + "/set_anul_mov2_lv.php?" +
                    "c=" + settings.getString("cdc", "") +
                    "&e=" + estacion +
                    "&i=" + idmov +
                    "&fi=" + fechInic +
                    "&ff=" + fechFin;

            Transporte t = new Transporte();
            responseText = t.enviar(modfecha.getStrUrl(urlString));
            // Request and response are logged only when the showtraza resource is "1".
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + urlString );
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }
    }

    /**
     * Loads the movement list for the current banca and range. The old adapter is cleared first,
     * so stale rows do not stay on screen after an error or an empty result.
     */
    public class askRepVenNum extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>" + "Movimientos" + "</font>"), Html.fromHtml("<font color='#fffa65'>" + "Por Favor Espere" + "</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            lvMovs.setAdapter(null);
            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);
                if (clsResp.getResp().equals("OK")) {
                    if (clsResp.getMsgOnly().equals("0")) {
                        datosEqp.showToast("No se han encontrado movimiento" + " " + " en la  Banca (" + btnBancas.getText().toString() + ") para esta fecha (" + modfecha.getFecEsp(fechInic) + ") y ( " + modfecha.getFecEsp(fechFin) + ") ");
                    } else {
                        showMOvs(clsResp.getMsgOnly());
                    }

                } else {
                    // A reply other than "OK" shows only its message text. askAnulMov, by
                    // contrast, also shows the response code as the title.
                    datosEqp.showMsg(clsResp.getMsg());
                }
            } else {
                AlertDialog.Builder build = new AlertDialog.Builder(ctx);
                build.setTitle("Info").setCancelable(false).
                        setIcon(android.R.drawable.ic_dialog_alert).setMessage("No se pudo enviar el ticket, Desea tratar de enviar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        new askRepVenNum().execute();
                    }
                });
                build.show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected Void doInBackground(Void... params) {
            String urlString = datosEqp.getUrl() + "/get_rp_movbns_lv.php?" +
                    "&e=" + estacion +
                    "&fi=" + fechInic +
                    "&ff=" + fechFin +
                    "&c=" + settings.getString("cdc", "");

            Transporte t = new Transporte();
            responseText = t.enviar(modfecha.getStrUrl(urlString));
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + urlString );
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }
    }

    /**
     * Asks the server for the banca's pending balance over the range. A getRespComp of "0" means
     * nothing is pending. Otherwise P1 is ";"-separated: fields 0, 1 and 3 become the balance,
     * gross sales and type, and "0" fills the amount slot so the entry dialog opens empty.
     */
    public class askBalBan extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>" + "Movimientos" + "</font>"), Html.fromHtml("<font color='#fffa65'>" + "Por Favor Espere" + "</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);
                if (clsResp.getResp().equals("OK")) {
                    if (clsResp.getRespComp().equals("0")) {
                        datosEqp.showToast("La Banca (" + btnBancas.getText().toString() + ")\n\n" + " No tiene pendiente Balance para este rango de fechas (" + modfecha.getFecEsp(fechInic) + ") y ( " + modfecha.getFecEsp(fechFin) + ") ");
                    } else {
                        String[] dat = clsResp.getP1().split(";");
                        showdlgNumerosEspx(btnBancas.getText().toString(), dat[0] + ";" + dat[1] + ";0;" + dat[3]);
                    }

                } else {
                    datosEqp.showMsg(clsResp.getMsg());
                }
            } else {
                AlertDialog.Builder build = new AlertDialog.Builder(ctx);
                build.setTitle("Info").setCancelable(false).
                        setIcon(android.R.drawable.ic_dialog_alert).setMessage("No se pudo enviar el ticket, Desea tratar de enviar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        new askBalBan().execute();
                    }
                });
                build.show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected Void doInBackground(Void... params) {
            String urlString = datosEqp.getUrl() +
                    "/get_bal_ban2.php?e=" + estacion +
                    "&fi=" + fechInic +
                    "&ff=" + fechFin +
                    "&c=" + settings.getString("cdc", "");

            Transporte t = new Transporte();
            responseText = t.enviar(modfecha.getStrUrl(urlString));
            if (getString(R.string.showtraza).equals("1")) {
                Log.e("ERR INI", "[URLString]: " + urlString );
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }
    }

    /**
     * Registers the cobro or pago on the server. The list and totals are cleared while the task
     * runs. The reply payload is drawn as the new movement list.
     */
    public class askDescListPreLote extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog = null;
        String listLotProc = "";
        final DlgHandler handler = new DlgHandler();
        /**
         * Shadows the activity's bal. Retries and suggested-amount picks reuse the balance
         * captured when this task was built.
         */
        float bal;

        public askDescListPreLote(float bal) {
            this.bal = bal;

        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>" + "Registrando" + "</font>"), Html.fromHtml("<font color='#fffa65'>" + "Por Favor Espere" + "</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
            handler.setDialog(dialog);
            lvMovs.setAdapter(null);
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            lvMovs.setAdapter(null);
            tvTotcobros.setText("");
            tvTotpagos.setText("");
            tvTotBal.setText("");
            listLotProc = "";
            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText, ctx);
                if (clsResp.getResp().equals("OK")) {
                    ArrayList<buscResCuota> lstb = new ArrayList<buscResCuota>();
                    // An Sms of "0" means the server only returned a message to show; otherwise
                    // the payload is the refreshed list.
                    if (clsResp.getSms().equals("0")) {
                        datosEqp.showToast(clsResp.getMsg());
                    } else {
                        alertDialogRegMOv.dismiss();

                        showMOvs(clsResp.getMsgOnly());
                    }

                } else {
                    // El servidor rechaza el monto y propone montos validos
                    if (clsResp.getMsg().equals("MNTVAL")) {
                        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ctx, android.R.layout.select_dialog_singlechoice);
                        String[] dat = clsResp.getP2().split(";");
                        if (!dat[0].equals("0")) {
                            arrayAdapter.add(dat[0]);
                        }
                        if (!dat[1].equals("0")) {
                            arrayAdapter.add(dat[1]);
                        }
                        if (!dat[2].equals("0")) {
                            arrayAdapter.add(dat[2]);
                        }

                        final androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(ctx);
                        builderSingle.setTitle("Montos Sugeridos: ");

                        builderSingle.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });

                        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showdlgNumerosEspx(btnBancas.getText().toString(), bal + ";" + ventBruta + ";" + arrayAdapter.getItem(which) + ";" + tip);
                            }
                        });
                        builderSingle.show();
                    } else {
                        datosEqp.showMsg(clsResp.getMsg());
                    }
                }
            } else {
                AlertDialog.Builder build = new AlertDialog.Builder(ctx);
                build.setTitle("Info").setCancelable(false).
                        setIcon(android.R.drawable.ic_dialog_alert).setMessage("No hubo respuesta del servidor, Desea intentar nuevamente?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        new askDescListPreLote(bal).execute();
                    }
                });
                build.show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Float values are joined with Java's default float formatting, so a typed 250 is sent
            // as m=250.0. The movement is tied to the same range that the balance came from.
            String urlString = datosEqp.getUrl() + "/set_reg_movcyp2_lv.php?" +
                    "c=" + settings.getString("cdc", "") + "&e=" + estacion +
                    "&m=" + mmontMov +
                    "&t=" + tpmov +
                    "&fi=" + fechInic +
                    "&ff=" + fechFin +
                    "&vb=" + ventBruta +
                    "&bal=" + bal;

            Transporte t = new Transporte();
            responseText = t.enviar(modfecha.getStrUrl(urlString));
            if (getString(R.string.showtraza).equals("1")) {
                // The "&tz=1" suffix appears only in the logged URL; the URL actually sent does
                // not have it.
                Log.e("ERR INI", "[URLString]: " + urlString + "&tz=1");
                Log.e("ERR INI", "[responseText]: " + responseText);
            }
            return null;
        }
    }
}
