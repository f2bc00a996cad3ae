/*
 * Shows a balance report for one betting station, or for all of them, over a date range, and
 * prints it on a 32-column Bluetooth receipt printer. Stations come from the local SQLite table
 * BANCAS. Choosing a station or a date starts askCuadre, which fetches totals from the web service
 * and writes them into the TextViews and the counter fields. The print button then reads those
 * same views and counters back. Printer mode 2 prints through the Bluetooth SDK service, where
 * Print runs from mHandler once the connection is up; mode 3 prints directly through
 * Impresion_Ticket in Print3, mode 1 through its tagged text in PrintDpp. Conn stays open from
 * onCreate until nextActivity; mService is created in onStart, and again by ConnectDevice after a
 * print has dropped it.
 */
package com.welrinia.administracionlotteryventas;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

/**
 * Activity that holds the selected station, the date range and the last fetched totals; the report
 * screen and both receipt builders share that state.
 */
public class Cuadre extends AppCompatActivity {
    TextView tvTitulo;
    TextView tvMensaje;
    Context ctx;
    /**
     * These views make up the on-screen report, and Print and Print3 copy their text onto the
     * receipt, so a receipt always matches the last values displayed.
     */
    TextView tvResultado, tvTotPremios,tvTotalVenta,tvCanTickTot,tvCanTickVal,tvCanAnul,tvMonTickTot;
    TextView tvMonTickVal,tvMonAnul,tvCantTickPrem,tvCantTickCob,tvCanticCob,tvestado;
    TextView tvComxVenta,tvTotCom, tvComBenef, tvComTotal, tvMontTickCob,tvMontTickPrem,tvMontporpag;


    ServerResponses clsResp;
    Dialog dialogLotDispOrej;
    CheckBox chkEntendido;
    Dialog dialogTermsOrej;
    String idPub = "-1";
    Button btnLoterias,btnVolver,btnFechaIni,btnFechaFin;
    /**
     * Opened once by OpendbConn in onCreate and closed only in nextActivity, so every query in
     * between reuses this connection.
     */
    SQLiteDatabase Conn =null;
    SharedPreferences.Editor editor;
    SharedPreferences settings;
    /**
     * Target activity stored by ProximaActivity and read by nextActivity.
     */
    Class goClass ;
    /**
     * Station code sent as the d parameter: "B999" for the all-stations entry, "" when the chosen
     * item has no dash, otherwise the part after the dash in the chosen item.
     */
    String tos="",estacion="";
    DatePickerDialog datePickerDialog;
    boolean adLoaded = false;    boolean isAdVideo = false;
    boolean isLote;
    DatosEquipos datosEqp;
    /**
     * Bluetooth print progress set by mHandler: -1 before any attempt, 1 connected, 2 connecting,
     * 3 connection lost, 4 unable to connect; Print and Print3 stop the service only when it is 1.
     */
    int PrintState = -1;
    ModFecha modfecha;
    Impresion_Ticket clsImpresion;
    /**
     * Commission percentages, filled only by getPorcComis from the COMISION table.
     */
    float porcComVent,porcComGanancia;
    /**
     * Query dates in year-month-day form, as built in onDateSet, while the date buttons show
     * day/month/year.
     */
    String fechInic ,fechFin ;
    String listTickNOProc = "";
    /**
     * Report counters written by askCuadre.onPostExecute; the print button checks cantTickVal plus
     * cantTickNul before printing, and a positive cantTickNoProc adds a note to the receipt.
     */
    int cantTickVal = 0, cantTickNoProc = 0, cantTickPre = 0, cantTickNul = 0,pagado,nopagado;
    float motTicVal = 0.00f, motTicPre = 0.00f, motTicAnul = 0.00f,comxven = 0.00f,comxben = 0.00f ;
    float motTicPag = 0.00f, motTicNoPag = 0.00f;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CHOSE_BMP = 3;
    private static final int REQUEST_CAMER = 4;
    /**
     * Message codes matched in mHandler; for MESSAGE_STATE_CHANGE, arg1 carries the connection
     * state.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;
    private BluetoothAdapter mBluetoothAdapter = null;
    private com.zj.btsdk.BluetoothService mService = null;
    /**
     * GBK charset name, passed to every PrinterCommand.POS_Print_Text call to encode the receipt
     * text.
     */
    private static final String CHINESE = "GBK";
    /**
     * When false, both receipt builders add a bold test-mode banner at the top and a footer line
     * at the bottom.
     */
    boolean isAppActive = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuadre);
        // The "perfil" preferences supply the receipt header (nomb, eslog, dir, telf), the seller
        // name (vend) and the cdc request parameter.
        settings = getSharedPreferences("perfil", Context.MODE_PRIVATE);
        ctx=this;
        datosEqp = new DatosEquipos(this);
        modfecha = new ModFecha();
        // The printer helper is built with the stored Bluetooth address and print mode, the same
        // values the print button checks later.
        clsImpresion = new Impresion_Ticket(this,datosEqp.getBTdir(),datosEqp.getModPrint());
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        btnLoterias=(Button)findViewById(R.id.btnLoterias);
        btnVolver=(Button)findViewById(R.id.btnVolver);
        btnFechaIni=(Button)findViewById(R.id.btnFechaIni);
        btnFechaFin=(Button)findViewById(R.id.btnFechaFin);
        // The database must be open before the BANCAS query below runs.
        OpendbConn();

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ctx,android.R.layout.select_dialog_singlechoice);
        // Role 1 gets the all-stations entry at the top of the list, ahead of the individual
        // stations.
        if( datosEqp.getIdRol() == 1){ arrayAdapter.add("Todas-BANCAS");}
        // Each row becomes "NOMBRE-ESTACION" so the selection handler can recover the station code
        // from the part after the dash.
        Cursor c = Conn.rawQuery("SELECT NOMBRE,ESTACION FROM  BANCAS ORDER BY  ESTACION ASC  ", null);
        if (c != null &&  c.moveToFirst()) {
            do {
                arrayAdapter.add(c.getString(0)+"-"+c.getString(1));
            } while (c.moveToNext());
        }
        // The adapter already holds copies of the strings, so the cursor can be closed before the
        // dialog is shown.
        c.deactivate();c.close();
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(ctx);
        builderSingle.setTitle("Seleccione: ");
        builderSingle.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,int id) {
                dialog.dismiss();
            }
        });
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Example: "Central-B001" yields estacion "B001". An item with no dash sets
                // estacion to "", and CargaCuadre then reports that no station was found.
                if( arrayAdapter.getItem(which).indexOf("-") > -1  ) {
                    if(arrayAdapter.getItem(which).equals("Todas-BANCAS"))
                    {
                        // The all-stations entry is sent to the server as the fixed code B999
                        // rather than a real station code.
                        estacion="B999";
                    }
                    else
                    {
                        // The station is the part after the last "-", whatever the name holds.
                        String[] splited = arrayAdapter.getItem(which).split("-");
                        estacion=splited[splited.length-1];
                    }

                }else{
                   estacion="";
                }

                    // The button shows the chosen item, and the report for it is requested at
                    // once.
                    btnLoterias.setText(arrayAdapter.getItem(which));
                CargaCuadre();


            }
        });

                btnLoterias.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same builder is shown on every click, so each tap opens a fresh
                        // dialog backed by the same adapter.
                        builderSingle.show();


                    }
                });

        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Leaves for the Reportes screen; the back key also routes here through onKeyDown.
                ProximaActivity(Reportes.class);
            }
        });
        Button btnImprimir = (Button) findViewById(R.id.btnImprimir);

        tvResultado = (TextView) findViewById(R.id.tvResultado);
        tvTotPremios = (TextView) findViewById(R.id.tvTotPremios);
        tvTotalVenta = (TextView) findViewById(R.id.tvTotalVenta);
        tvCanTickVal = (TextView) findViewById(R.id.tvCanTickVal);
        tvCanTickTot= (TextView) findViewById(R.id.tvCanTickTot);
        tvCanAnul= (TextView) findViewById(R.id.tvCanAnul);
        tvMonTickVal= (TextView) findViewById(R.id.tvMonTickVal);
        tvMonAnul= (TextView) findViewById(R.id.tvMonAnul);
        tvMonTickTot= (TextView) findViewById(R.id.tvMonTickTot);
        tvCanticCob= (TextView) findViewById(R.id.tvCanticCob);
        tvCantTickCob= (TextView) findViewById(R.id.tvCantTickCob);
        tvCantTickPrem= (TextView) findViewById(R.id.tvCantTickPrem);
        tvComTotal= (TextView) findViewById(R.id.tvComTotal);
        tvComxVenta= (TextView) findViewById(R.id.tvComxVenta);
        tvComBenef= (TextView) findViewById(R.id.tvComBenef);
        tvTotCom= (TextView) findViewById(R.id.tvTotCom);
        tvMontTickPrem= (TextView) findViewById(R.id.tvMontTickPrem);
        tvMontTickCob= (TextView) findViewById(R.id.tvMontTickCob);
        tvMontporpag= (TextView) findViewById(R.id.tvMontporpag);
        tvestado= (TextView) findViewById(R.id.tvestado);


        // Both ends of the range default to today, in display form on the buttons and in query
        // form in the fields.
        btnFechaFin.setText(modfecha.getFecActEsp());
        fechFin = modfecha.getFecActIng();
        btnFechaIni.setText(modfecha.getFecActEsp());
        fechInic = modfecha.getFecActIng();
        btnFechaFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens at today's date, not at the date currently shown on the
                // button.
                Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);


                datePickerDialog = new DatePickerDialog(Cuadre.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // DatePicker months are zero-based, so monthOfYear 2 is written as month
                        // 3. The button gets day/month/year and fechFin gets year-month-day.
                        btnFechaFin.setText( modfecha.isMenor(dayOfMonth) + "/" + modfecha.isMenor(monthOfYear + 1) + "/"  + year);
                        fechFin = year+"-"+modfecha.isMenor(monthOfYear + 1)+"-"+modfecha.isMenor(dayOfMonth) ;
                        CargaCuadre();
                    }
                }, mYear, mMonth, mDay);

                // The dialog is itself the click listener, so relabelling the buttons in Spanish
                // keeps the default behaviour, where the positive button fires onDateSet.
                datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "Aceptar", datePickerDialog);
                datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancelar", datePickerDialog);

                datePickerDialog.setTitle("Seleccione la fecha");
                datePickerDialog.show();
            }
        });
        btnFechaIni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);


                datePickerDialog = new DatePickerDialog(Cuadre.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        btnFechaIni.setText( modfecha.isMenor(dayOfMonth) + "/" + modfecha.isMenor(monthOfYear + 1) + "/"  + year);
                        fechInic = year+"-"+modfecha.isMenor(monthOfYear + 1)+"-"+modfecha.isMenor(dayOfMonth) ;
                        // Goes through CargaCuadre like the end date, so an empty estacion makes no
                        // request.
                        CargaCuadre();

                    }
                }, mYear, mMonth, mDay);

                datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "Aceptar", datePickerDialog);
                datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancelar", datePickerDialog);

                datePickerDialog.setTitle("Seleccione la fecha");
                datePickerDialog.show();
            }
        });

        btnImprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no valid and no annulled tickets loaded, there is nothing to print and no
                // printer is contacted.
                if(cantTickVal+cantTickNul == 0)
                {
                    datosEqp.showMsg("Lo sentimos, pero no encontramos nada para imprimir");
                }
                else if (mBluetoothAdapter == null) {     //bluetooth is not supported by the device
                    datosEqp.showMsg("No se puede imprimir "+settings.getString("nomb","Usuari@")+", este dispositivo no soporta bluetooth");
                } else if (datosEqp.isPrintSel()) {
                    if (datosEqp.isReadyImps()) {
                        // Mode 1 prints the tagged text of PrintDpp. Mode 2 only opens the Bluetooth
                        // connection, and the receipt is printed later by mHandler once it is
                        // connected. Mode 3 prints straight away through Print3.
                        if (datosEqp.getModPrint() == 1) {
                            PrintDpp();
                        } else if (datosEqp.getModPrint() == 2) {
                            ConnectDevice();
                        } else if (datosEqp.getModPrint() == 3) {
                            Print3();
                        }
                    }
                } else {
                    // With no printer chosen yet, the user picks one, and dEQPListener then
                    // connects.
                    datosEqp.selPrintSelected(new dEQPListener());
                }

            }
        });
        // Opens the station chooser as soon as the screen is built, so the first report loads once
        // the user picks a station.
        btnLoterias.performClick();
    }
    /**
     * Callback for printer selection; it calls ConnectDevice whatever value res carries.
     */
    public class dEQPListener implements DatosEquipos.dEQPListener {
        @Override
        public void Salida(boolean res) {
            ConnectDevice();
        }
    }
    /**
     * Starts the report request only when a station code is set; an empty code shows "Banca no
     * encontrada" and makes no request.
     */
    private void CargaCuadre(){
        if(!btnLoterias.equals("Seleccione"))
        {  if(estacion.equals(""))
        {
            datosEqp.showMsg("Banca no encontrada");
        }else
        {
            new askCuadre().execute();
        }

        }

    }

    /**
     * Reads the first COMISION row into the percentage fields; if the table is empty, the fields
     * keep their previous values.
     */
    private void getPorcComis()
    {
        Cursor c = Conn.rawQuery("SELECT COMISXVENTA,COMISXGANACIA   FROM  COMISION   ", null);
        if (c != null && c.moveToFirst()) {
            porcComVent = c.getFloat(0);
            porcComGanancia = c.getFloat(1);
        }
        c.deactivate();
        c.close();
    }


    /**
     * Stores the target and leaves through nextActivity, so every exit closes the database first.
     */
    private void ProximaActivity(Class oClass) {
        this.goClass = oClass;
        nextActivity();

    }

    /**
     * The connection is closed before the next screen starts, and finish removes this screen from
     * the back stack.
     */
    private void nextActivity() {
        ClosedbConn();
        Intent goMainMenu = new Intent();
        goMainMenu.setClass(this, goClass);
        startActivity(goMainMenu);
        this.finish();
    }

    /**
     * An invalid stored address is ignored with no message. mService is created by KeyListenerInit
     * when a print has dropped it. The outcome of the connection reaches mHandler as state
     * messages.
     */
    private void ConnectDevice() {
        if (BluetoothAdapter.checkBluetoothAddress(datosEqp.getBTdir())) {
            BluetoothDevice con_dev = mBluetoothAdapter.getRemoteDevice(datosEqp.getBTdir());
            if (mService == null) KeyListenerInit();
            mService.connect(con_dev);
        }
    }
        //BT lib methods------------------------------------------------------------------------------------
    private void KeyListenerInit() {
        // mHandler is passed in so the service's connection-state messages reach this activity's
        // handler.
        mService = new com.zj.btsdk.BluetoothService(this, mHandler);
    }

    /**
     * "D" pads on the right and any other tipo pads on the left, up to mg characters. For example
     * CompletarMarg("7", 3, "D") gives "7  ". A string already at or over mg is returned unchanged
     * because the loop never runs.
     */
    public String CompletarMarg(String item, int mg, String tipo ) {
        int longitem = item.length();
        for (int i = 0; i < mg - longitem; i++) {
            if(tipo.equals("D")) {item = item + " "; }
            else {item = " " + item; }

        }
        return item;
    }

    /**
     * Left-pads to width mg so numbers line up on the right; CompletarI("15", 22) returns 20
     * spaces followed by "15".
     */
    public String CompletarI(String item, int mg) {
        int longitem = item.length();
        for (int i = 0; i < (mg - longitem); i++) {
            item = " " + item;
        }
        return item;
    }

    /**
     * Right-pads to width mg; CompletarD("ab", 4) returns "ab  ".
     */
    public String CompletarD(String item, int mg) {
        int longitem = item.length();
        for (int i = 0; i < (mg - longitem); i++) {
            item = item + " ";
        }
        return item;
    }

    /**
     * Alternates prepending and appending, starting on the left, so odd spare space goes to the
     * left. "ABC" at width 6 has 3 spare: left, right, left, giving "  ABC ".
     */
    public String CentrarEspacio(String item, int mg) {
        mg = mg - item.length();
        for (int i = 0; i <   mg ; i++) {
            if (i % 2 == 0) { item = " " + item; } else {  item = item + " "; }
        }
        return item;
    }
    /**
     * Spreads item and txt across the fixed 32-column line with txt at the right edge; if their
     * lengths add to 32 or more, no spaces are inserted.
     */
    public String CompletMed(String item, String txt) {
        int tamanototal = 32;
        int longitem =item.length();
        int longtxt = txt.length();
        int cant = tamanototal -( longitem + longtxt );
        for (int i = 0; i <    cant; i++) {item = item + " ";}
        item = item +txt;
        return item;
    }
    /**
     * The bound is recomputed from the growing id on each pass, so "42" gains two zeros and
     * becomes "0042".
     */
    private String complete(String id){

        for( int i =0; i < (5 - id.length());i++){ id = "0" + id;  }
        return id;
    }



    /**
     * Data sent while the service is not in state 3 is dropped with a toast, so each later piece
     * of a receipt is also dropped, each with its own toast.
     */
    private void SendDataByte(byte[] data) {
        // state 3: connected
        if (mService.getState() != 3) {
            Toast.makeText(this, "not_connected", Toast.LENGTH_SHORT).show();
            return;
        }

        mService.write(data);
    }

    /**
     * Mode-1 receipt: the lines of Print3 as tagged text for Impresion_Ticket's printer.
     */
    private void PrintDpp(){
        StringBuffer sb = new StringBuffer("{reset}{center}{b}" + settings.getString("nomb", "Banca Demo") + "{/b}{br}");
        if (!"".equals(settings.getString("eslog", "Eslogan Demo"))) sb.append("{reset}{center}" + settings.getString("eslog", "Eslogan Demo") + "{br}");
        if (!"".equals(settings.getString("dir", "Direccion Demo"))) sb.append("{reset}{center}" + settings.getString("dir", "Direccion Demo") + "{br}");
        if (!"".equals(settings.getString("telf", "000-000-0000"))) sb.append("{reset}{center}" + settings.getString("telf", "000-000-0000") + "{br}");
        if (!isAppActive) sb.append("{reset}{center}{b}**MODO DE PRUEBA**{/b}{br}");
        sb.append("{reset}{center}{b}REPORTE{/b}{br}");
        sb.append("{reset}{center}Del " + btnFechaIni.getText().toString() + " al " + btnFechaFin.getText().toString() + "{br}");
        sb.append("{reset}--------------------------------{br}");
        sb.append("{reset}{center}{b}Cantidad de Ticket{/b}{br}");
        sb.append("{reset} Validos: " + CompletarI(tvCanTickVal.getText().toString(), 22) + "{br}");
        sb.append("{reset}Anulados: " + CompletarI(tvCanAnul.getText().toString(), 22) + "{br}");
        sb.append("{reset}   Total: " + CompletarI(tvCanTickTot.getText().toString(), 22) + "{br}");
        sb.append("{reset}{center}{b}Montos de Ticket{/b}{br}");
        sb.append("{reset} Validos: " + CompletarI(tvMonTickVal.getText().toString(), 22) + "{br}");
        sb.append("{reset}Anulados: " + CompletarI(tvMonAnul.getText().toString(), 22) + "{br}");
        sb.append("{reset}   Total: " + CompletarI(tvMonTickTot.getText().toString(), 22) + "{br}");
        sb.append("{reset}{center}{b}Tickets Premiados{/b}{br}");
        sb.append("{reset}Premiados: " + CompletarI(tvCantTickPrem.getText().toString(), 21) + "{br}");
        sb.append("{reset}  Pagados: " + CompletarI(tvCantTickCob.getText().toString(), 21) + "{br}");
        sb.append("{reset}Por Pagar: " + CompletarI(tvCanticCob.getText().toString(), 21) + "{br}");
        sb.append("{reset}{center}{b}Comision{/b}{br}");
        sb.append("{reset}Com. x Venta: " + CompletarI(tvComxVenta.getText().toString(), 18) + "{br}");
        sb.append("{reset}Com. x Benef: " + CompletarI(tvComBenef.getText().toString(), 18) + "{br}");
        sb.append("{reset}Total Comisi: " + CompletarI(tvTotCom.getText().toString(), 18) + "{br}");
        sb.append("{reset}{center}{b}Resultado{/b}{br}");
        sb.append("{reset}Tick Total: " + CompletarI(tvTotalVenta.getText().toString(), 20) + "{br}");
        sb.append("{reset}   Premios: " + CompletarI(tvTotPremios.getText().toString(), 20) + "{br}");
        sb.append("{reset}  Comision: " + CompletarI(tvComTotal.getText().toString(), 20) + "{br}");
        sb.append("{reset}     Total: " + CompletarI(tvResultado.getText().toString(), 20) + "{br}");
        sb.append("{reset}--------------------------------{br}");
        if (cantTickNoProc > 0) sb.append("{reset}Nota: " + settings.getString("vend", "Vendedor Demo") + ".Hay (" + cantTickNoProc + ") tickets, que aun no se han procesado{br}");
        sb.append("{reset}{center}IMPRESO{br}");
        sb.append("{reset}Fecha: " + modfecha.getFecActEsp() + " Hora: " + modfecha.getHora() + "{br}");
        if (!isAppActive) sb.append("{reset}{center}{b}www.ventas-demo.example/app/{/b}{br}");
        sb.append("{reset} {br}{reset} {br}{reset} {br}");
        clsImpresion.setImprimir2(sb);
    }

    /**
     * Mode-3 receipt: every line is written between setImprimirSocket and setCloseSocket, with
     * formatting sent as separate commands before the text they affect.
     */
    private void Print3(){
        clsImpresion.setImprimirSocket();
        clsImpresion.setDataCmd(clsImpresion.center());
        clsImpresion.setDataCmd(clsImpresion.bold(true));
        clsImpresion.setDataCmd(clsImpresion.ZH());
        // Header lines are centred to the 32-column width, with demo defaults when a preference is
        // missing.
        clsImpresion.printData(CentrarEspacio(settings.getString("nomb", "Banca Demo"), 32));
        clsImpresion.setDataCmd(clsImpresion.bold(false));
        clsImpresion.setDataCmd(clsImpresion.normal());
        // A preference stored as an empty string skips its line, while a missing preference still
        // prints its demo default.
        if (!"".equals(settings.getString("eslog", "Eslogan Demo"))) {clsImpresion.printData(CentrarEspacio(settings.getString("eslog", "Eslogan Demo"), 32));    }
        if (!"".equals(settings.getString("dir", "Direccion Demo"))) {clsImpresion.printData(CentrarEspacio(settings.getString("dir", "Direccion Demo"), 32));   }
        if (!"".equals(settings.getString("telf", "000-000-0000"))) {clsImpresion.printData(CentrarEspacio(settings.getString("telf", "000-000-0000"), 32));  }

        if (!isAppActive) {
            clsImpresion.setDataCmd(clsImpresion.bold(true));
            clsImpresion.printData(CentrarEspacio("**MODO DE PRUEBA**",  32));
            clsImpresion.setDataCmd(clsImpresion.bold(false));
        }
        clsImpresion.setDataCmd(clsImpresion.bold(true));
        clsImpresion.printData(CentrarEspacio("REPORTE",  32));
        clsImpresion.setDataCmd(clsImpresion.bold(false));
        // The range is taken from the button text, so it prints in the day/month/year display
        // form.
        clsImpresion.printData(CentrarEspacio("Del "+btnFechaIni.getText().toString()+" al "+btnFechaFin.getText().toString(),  32));

        clsImpresion.printData("--------------------------------");
        clsImpresion.setDataCmd(clsImpresion.bold(true));
        clsImpresion.printData(CentrarEspacio("Cantidad de Ticket",  32));
        clsImpresion.setDataCmd(clsImpresion.bold(false));
        // A 10-character label plus 22 padded characters fills exactly 32 columns.
        clsImpresion.printData(" Validos: "+CompletarI(tvCanTickVal.getText().toString(),22));
        clsImpresion.printData("Anulados: "+CompletarI(tvCanAnul.getText().toString(),22));
        clsImpresion.printData("   Total: "+CompletarI(tvCanTickTot.getText().toString(),22));
        clsImpresion.setDataCmd(clsImpresion.bold(true));
        clsImpresion.printData(CentrarEspacio("Montos de Ticket",  32));
        clsImpresion.setDataCmd(clsImpresion.bold(false));
        clsImpresion.printData(" Validos: "+CompletarI(tvMonTickVal.getText().toString(),22));
        clsImpresion.printData("Anulados: "+CompletarI(tvMonAnul.getText().toString(),22));
        clsImpresion.printData("   Total: "+CompletarI(tvMonTickTot.getText().toString(),22));
        clsImpresion.setDataCmd(clsImpresion.bold(true));
        clsImpresion.printData(CentrarEspacio("Tickets Premiados",  32));
        clsImpresion.setDataCmd(clsImpresion.bold(false));
        // An 11-character label plus 21 padded characters gives 32 columns.
        clsImpresion.printData("Premiados: "+CompletarI(tvCantTickPrem.getText().toString(),21));
        clsImpresion.printData("  Pagados: "+CompletarI(tvCantTickCob.getText().toString(),21));
        clsImpresion.printData("Por Pagar: "+CompletarI(tvCanticCob.getText().toString(),21));

        clsImpresion.setDataCmd(clsImpresion.bold(true));
        clsImpresion.printData(CentrarEspacio("Comision",  32));
        clsImpresion.setDataCmd(clsImpresion.bold(false));
        // A 14-character label plus 18 padded characters gives 32 columns.
        clsImpresion.printData("Com. x Venta: "+CompletarI(tvComxVenta.getText().toString(),18));
        clsImpresion.printData("Com. x Benef: "+CompletarI(tvComBenef.getText().toString(),18));
        clsImpresion.printData("Total Comisi: "+CompletarI(tvTotCom.getText().toString(),18));
        clsImpresion.setDataCmd(clsImpresion.bold(true));
        clsImpresion.printData(CentrarEspacio("Resultado",  32));
        clsImpresion.setDataCmd(clsImpresion.bold(false));
        // A 12-character label plus 20 padded characters gives 32 columns.
        clsImpresion.printData("Tick Total: "+CompletarI(tvTotalVenta.getText().toString(),20));
        clsImpresion.printData("   Premios: "+CompletarI(tvTotPremios.getText().toString(),20));
        clsImpresion.printData("  Comision: "+CompletarI(tvComTotal.getText().toString(),20));

        clsImpresion.printData("     Total: "+CompletarI(tvResultado.getText().toString(),20));
        clsImpresion.printData("--------------------------------");
        if(cantTickNoProc > 0) {
            // The note is neither padded nor centred, so it runs past one 32-column line when the
            // seller name is long.
            clsImpresion.printData("Nota: "+settings.getString("vend","Vendedor Demo")+".Hay ("+cantTickNoProc+") tickets, que aun no se han procesado");
        }

        clsImpresion.printData(CentrarEspacio("IMPRESO",  32));
        clsImpresion.printData("Fecha: "+modfecha.getFecActEsp()+" Hora: "+modfecha.getHora());

        if (!isAppActive) {
            clsImpresion.setDataCmd(clsImpresion.bold(true));
            clsImpresion.printData(CentrarEspacio("www.ventas-demo.example/app/",  32));
            clsImpresion.setDataCmd(clsImpresion.bold(false));
        }

        // Three empty lines end the receipt before the socket is closed.
        clsImpresion.printData("");
        clsImpresion.printData("");
        clsImpresion.printData("");
        clsImpresion.setCloseSocket();
        // PrintState is only 1 after a mode-2 connection, so this stops and clears the Bluetooth
        // service only in that case.
        if (PrintState == 1) {
            if (mService != null) {
                mService.stop();
                mService = null;
            }
        }
    }

    /**
     * Mode-2 receipt, run from mHandler once the SDK reports a connection. Each piece is encoded
     * by PrinterCommand and sent through SendDataByte, with bold switched on and off around each
     * section heading.
     */
    private void Print() {
        SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(settings.getString("nomb","Banca Demo"),32) +"\n", CHINESE, 0, 0, 2, 0));

        if (!"".equals(settings.getString("eslog", "Eslogan Demo"))) {
            SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(settings.getString("eslog","Eslogan Demo"),32) +"\n", CHINESE, 0, 0, 0, 0));

        }

        if (!"".equals(settings.getString("dir", "Eslogan Demo"))) {
            SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(settings.getString("dir","Direccion Demo"),32) +"\n", CHINESE, 0, 0, 0, 0));

        }
        if (!"".equals(settings.getString("telf", "Eslogan Demo"))) {
            SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(settings.getString("telf","000-000-0000"),32) +"\n", CHINESE, 0, 0, 0, 0));

        }
        // Holds the text to send next; it is reset or reassigned before most sections.
        String cadenfinal = "";

        if (!isAppActive) {
            SendDataByte(PrinterCommand.POS_Set_Bold(1));
            cadenfinal +=  (CentrarEspacio("**MODO DE PRUEBA**" ,  32) + "\n");
            SendDataByte(PrinterCommand.POS_Print_Text(cadenfinal, CHINESE, 0, 0, 1, 0));
            SendDataByte(PrinterCommand.POS_Set_Bold(0));
        }

        cadenfinal += CentrarEspacio("REPORTE", 32) + "\n";
        cadenfinal += CentrarEspacio("Del "+btnFechaIni.getText().toString()+" al "+btnFechaFin.getText().toString(),  32) + "\n";
        SendDataByte(PrinterCommand.POS_Set_Bold(1));
        SendDataByte(PrinterCommand.POS_Print_Text(cadenfinal, CHINESE, 0, 0, 0, 0));
        SendDataByte(PrinterCommand.POS_Set_Bold(0));
        SendDataByte(PrinterCommand.POS_Print_Text("--------------------------------"+ "\n", CHINESE, 0, 0, 0, 0));

        // Each section sends its heading in bold first, then its three padded lines in a single
        // send.
        cadenfinal = CentrarEspacio("Cantidad de Ticket",  32) + "\n";
        SendDataByte(PrinterCommand.POS_Set_Bold(1));
        SendDataByte(PrinterCommand.POS_Print_Text(cadenfinal, CHINESE, 0, 0, 0, 0));
        SendDataByte(PrinterCommand.POS_Set_Bold(0));
        cadenfinal="";
        cadenfinal += " Validos: "+CompletarI(tvCanTickVal.getText().toString(),22)+ "\n";
        cadenfinal += "Anulados: "+CompletarI(tvCanAnul.getText().toString(),22)+ "\n";
        cadenfinal += "   Total: "+CompletarI(tvCanTickTot.getText().toString(),22)+ "\n";
        SendDataByte(PrinterCommand.POS_Print_Text(cadenfinal, CHINESE, 0, 0, 0, 0));

        cadenfinal = CentrarEspacio("Montos de Ticket",  32) + "\n";
        SendDataByte(PrinterCommand.POS_Set_Bold(1));
        SendDataByte(PrinterCommand.POS_Print_Text(cadenfinal, CHINESE, 0, 0, 0, 0));
        SendDataByte(PrinterCommand.POS_Set_Bold(0));
        cadenfinal="";
        cadenfinal += " Validos: "+CompletarI(tvMonTickVal.getText().toString(),22)+ "\n";
        cadenfinal += "Anulados: "+CompletarI(tvMonAnul.getText().toString(),22)+ "\n";
        cadenfinal += "   Total: "+CompletarI(tvMonTickTot.getText().toString(),22)+ "\n";
        SendDataByte(PrinterCommand.POS_Print_Text(cadenfinal, CHINESE, 0, 0, 0, 0));

        cadenfinal = CentrarEspacio("Cantidad Tickets Premiados",  32) + "\n";
        SendDataByte(PrinterCommand.POS_Set_Bold(1));
        SendDataByte(PrinterCommand.POS_Print_Text(cadenfinal, CHINESE, 0, 0, 0, 0));
        SendDataByte(PrinterCommand.POS_Set_Bold(0));
        cadenfinal="";
        cadenfinal += "Premiados: "+CompletarI(tvCantTickPrem.getText().toString(),21)+ "\n";
        cadenfinal += "  Pagados: "+CompletarI(tvCantTickCob.getText().toString(),21)+ "\n";
        cadenfinal += "Por Pagar: "+CompletarI(tvCanticCob.getText().toString(),21)+ "\n";
        SendDataByte(PrinterCommand.POS_Print_Text(cadenfinal, CHINESE, 0, 0, 0, 0));
        // This block prints the prize amounts, a section that Print3 does not include.
        cadenfinal = CentrarEspacio("Monto Tickets Premiados",  32) + "\n";
        SendDataByte(PrinterCommand.POS_Set_Bold(1));
        SendDataByte(PrinterCommand.POS_Print_Text(cadenfinal, CHINESE, 0, 0, 0, 0));
        SendDataByte(PrinterCommand.POS_Set_Bold(0));
        cadenfinal="";
        cadenfinal += "Premiados: "+CompletarI(tvMontTickPrem.getText().toString(),21)+ "\n";
        cadenfinal += "  Pagados: "+CompletarI(tvMontTickCob.getText().toString(),21)+ "\n";
        cadenfinal += "Por Pagar: "+CompletarI(tvMontporpag.getText().toString(),21)+ "\n";
        SendDataByte(PrinterCommand.POS_Print_Text(cadenfinal, CHINESE, 0, 0, 0, 0));
        cadenfinal = CentrarEspacio("Comision",  32) + "\n";
        SendDataByte(PrinterCommand.POS_Set_Bold(1));
        SendDataByte(PrinterCommand.POS_Print_Text(cadenfinal, CHINESE, 0, 0, 0, 0));
        SendDataByte(PrinterCommand.POS_Set_Bold(0));
        cadenfinal="";
        cadenfinal += "Com. x Venta: "+CompletarI(tvComxVenta.getText().toString(),18)+ "\n";
        cadenfinal += "Com. x Benef: "+CompletarI(tvComBenef.getText().toString(),18)+ "\n";
        cadenfinal += "Total Comisi: "+CompletarI(tvTotCom.getText().toString(),18)+ "\n";
        SendDataByte(PrinterCommand.POS_Print_Text(cadenfinal, CHINESE, 0, 0, 0, 0));

        cadenfinal = CentrarEspacio("Resultado",  32) + "\n";
        SendDataByte(PrinterCommand.POS_Set_Bold(1));
        SendDataByte(PrinterCommand.POS_Print_Text(cadenfinal, CHINESE, 0, 0, 0, 0));
        SendDataByte(PrinterCommand.POS_Set_Bold(0));
        cadenfinal="";
        cadenfinal += "Tick Total: "+CompletarI(tvTotalVenta.getText().toString(),20)+ "\n";
        cadenfinal += "   Premios: "+CompletarI(tvTotPremios.getText().toString(),20)+ "\n";
        cadenfinal += "  Comision: "+CompletarI(tvComTotal.getText().toString(),20)+ "\n";
        // The status label from tvestado, such as "Beneficio:", is right-aligned to 11 columns,
        // plus one space and a 20-column amount, giving 32.
        cadenfinal += CompletarI(tvestado.getText().toString(),11)+" "+CompletarI(tvResultado.getText().toString(),20)+ "\n";
        SendDataByte(PrinterCommand.POS_Print_Text(cadenfinal, CHINESE, 0, 0, 0, 0));

        SendDataByte(PrinterCommand.POS_Print_Text("--------------------------------"+ "\n", CHINESE, 0, 0, 0, 0));
        if(cantTickNoProc > 0) {
            SendDataByte(PrinterCommand.POS_Print_Text("Nota: "+settings.getString("vend","Vendedor Demo")+".Hay ("+cantTickNoProc+") tickets, que aun no se han procesado", CHINESE, 0, 0, 0, 0));
        }

        cadenfinal = CentrarEspacio("IMPRESO",  32) + "\n";

        cadenfinal +=  "Fecha: "+modfecha.getFecActEsp()+" Hora: "+modfecha.getHora()+ "\n";
        SendDataByte(PrinterCommand.POS_Print_Text(cadenfinal, CHINESE, 0, 0, 0, 0));
        if (!isAppActive) {
            SendDataByte(PrinterCommand.POS_Set_Bold(1));
            cadenfinal = CentrarEspacio("www.ventas-demo.example/app/" ,  32) + "\n";
            SendDataByte(PrinterCommand.POS_Print_Text(cadenfinal, CHINESE, 0, 0, 1, 0));
            SendDataByte(PrinterCommand.POS_Set_Bold(0));
        }
        cadenfinal = "\n\n\n";
        // After the final blank lines, the printer gets a cut command and then an initialize
        // command that resets its settings.
        SendDataByte(PrinterCommand.POS_Print_Text(cadenfinal, CHINESE, 0, 0, 0, 0));  SendDataByte(PrinterCommand.POS_Set_Cut(1));
        SendDataByte(PrinterCommand.POS_Set_PrtInit());
        // Once the receipt is sent, the service is stopped and cleared, so a later print needs a
        // new service.
        if (PrintState == 1) {
            if (mService != null) {
                mService.stop();
                mService = null;
            }
        }
    }

    /**
     * Created on the main thread, so the Bluetooth service's state messages are handled on the UI
     * thread, where toasts and Print can run.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:

                    switch (msg.arg1) {
                        // The receipt prints as soon as the connection opens; any exception while
                        // sending is shown as a message instead of ending the activity.
                        case 3: // connected
                            Toast.makeText(getApplicationContext(), "Conectado", Toast.LENGTH_SHORT).show();
                            PrintState = 1;
                            try {Print(); } catch (Exception e) { datosEqp.showMsg("ERR: "+e.getMessage()); }
                            break;
                        case 2: // connecting
                            PrintState = 2;
                            break;
                    }
                    break;
                case MESSAGE_CONNECTION_LOST:
                    // A lost connection only records the state; no message is shown.
                    PrintState = 3;
                    break;
                case MESSAGE_UNABLE_CONNECT:
                    PrintState = 4;
                    Toast.makeText(getApplicationContext(), "No se pudo conectar, el dispositivo", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else {
                if (mService == null) KeyListenerInit();
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through btnVolver, so it closes the database and opens Reportes instead of
        // just finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btnVolver.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Looks up a station code by exact name. estacion is cleared first, so it stays "" when no row
     * matches.
     */
    private void getIdLote( String tx)
    {
        estacion  = "";
        Cursor c = Conn.rawQuery("SELECT  ESTACION FROM  BANCAS WHERE NOMBRE = ? ", new String[]{String.valueOf(tx)});
        if (c != null && c.moveToFirst()) {
            estacion= c.getString(0);
        }
        c.deactivate();
        c.close();
    }

    /**
     * Opens the database at the path held in the dbpath string resource, and only when no
     * connection is already open.
     */
    private void OpendbConn()
    {
        if (Conn == null){
            Conn  =  SQLiteDatabase.openDatabase(getString(R.string.dbpath), null, SQLiteDatabase.OPEN_READWRITE);
        }
    }


        /**
         * Closes the shared connection; Conn keeps its reference afterwards.
         */
        private void ClosedbConn()
    {
        if (Conn != null) {Conn.close();  }
    }

    /**
     * Fetches totals for estacion between fechInic and fechFin from the server, then fills the
     * report views and counters on the UI thread.
     */
    public class askCuadre extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog = null;
        final DlgHandler handler = new DlgHandler();

        @Override
        protected void onPreExecute() {
            // Clears the counters before the request, so the print check sees no tickets of an
            // earlier range; on success onPostExecute overwrites all the displayed values.
            motTicVal = 0.00f;
            cantTickVal = 0;
            cantTickNul = 0;
            motTicPre = 0.00f;
            cantTickNoProc = 0;
            cantTickPre = 0;
            pagado = 0;
            nopagado = 0;
            // The inline font colours tint the dialog's title and message, and the window
            // background comes from a colour resource.
            dialog = ProgressDialog.show(ctx, Html.fromHtml("<font color='#ffffff'>" + "Cuadre" + "</font>"), Html.fromHtml("<font color='#fffa65'>Por Favor Espere</font>"), false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.col_app_back_dialog);
           handler.setDialog(dialog);
        }

        @Override
        protected void onPostExecute(Void result) {

            if(dialog != null) {dialog.dismiss();  }
            // An empty reply means the server gave no usable response, and the user is offered a
            // retry.
            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText,ctx);
                if (clsResp.getResp().equals("OK")) {
                    // A body of exactly "0" means no tickets in the range, and the views keep
                    // their earlier values.
                    if(  clsResp.getMsgOnly().equals("0"))
                    {
                        datosEqp.Toast("No se han encontrado ticket para esta fecha ("+modfecha.getFecEsp(fechInic)+") y ( "+modfecha.getFecEsp(fechFin)+") ");
                    }
                    else
                    {
                        // The body must have at least 10 semicolon-separated fields, in this
                        // order: valid count, annulled count, valid amount, annulled amount, paid
                        // prize count, unpaid prize count, paid prize amount, unpaid prize amount,
                        // sales commission and benefit commission.
                        String[] splited = clsResp.getMsgOnly().split(";");

                        cantTickVal = modfecha.getTextInttVal(splited[0]);
                        cantTickNul = modfecha.getTextInttVal(splited[1]);
                        motTicVal = modfecha.getTextFloatVal(splited[2]);
                        motTicAnul = modfecha.getTextFloatVal(splited[3]);
                        pagado = modfecha.getTextInttVal(splited[4]);
                        nopagado = modfecha.getTextInttVal(splited[5]);
                        // The prize count is paid plus unpaid, so the "Por Pagar" value shown
                        // below (cantTickPre minus pagado) equals nopagado.
                        cantTickPre = pagado + nopagado;
                        motTicPag = modfecha.getTextFloatVal(splited[6]);
                        motTicNoPag = modfecha.getTextFloatVal(splited[7]);
                        motTicPre = motTicPag + motTicNoPag;
                        comxven = modfecha.getTextFloatVal(splited[8]);
                        comxben = modfecha.getTextFloatVal(splited[9]);
                        tvMontTickPrem.setText(modfecha.getNumDec(motTicPag + motTicNoPag));
                        tvMontTickCob.setText(modfecha.getNumDec(motTicPag));
                        tvMontporpag.setText(modfecha.getNumDec(motTicNoPag));
                        tvCantTickPrem.setText(modfecha.getNumEnt(cantTickPre));
                        tvCanTickVal.setText(modfecha.getNumEnt(cantTickVal));
                        tvCanAnul.setText(modfecha.getNumEnt(cantTickNul));
                        tvCanTickTot.setText(modfecha.getNumEnt(cantTickVal + cantTickNul));
                        tvMonAnul.setText(modfecha.getNumDec(motTicAnul));
                        tvMonTickVal.setText(modfecha.getNumDec(motTicVal));
                        // The ticket total includes annulled amounts, but total sales below use
                        // only the valid amount.
                        tvMonTickTot.setText(modfecha.getNumDec(motTicVal + motTicAnul));
                        tvTotPremios.setText(modfecha.getNumDec(motTicPre));
                        tvTotalVenta.setText(modfecha.getNumDec(motTicVal));
                        tvCantTickCob.setText(modfecha.getNumEnt(pagado));
                        tvCanticCob.setText(modfecha.getNumEnt(cantTickPre - pagado));

                        // A commission of zero or less is shown as the integer 0 instead of a
                        // decimal.
                        if (comxven > 0) {
                            tvComxVenta.setText(modfecha.getNumDec(comxven));
                        } else{
                            tvComxVenta.setText(modfecha.getNumEnt(0));
                        }
                        if (comxben > 0) {
                            tvComBenef.setText(modfecha.getNumDec(comxben));
                        } else{

                            tvComBenef.setText(modfecha.getNumEnt(0));
                        }
                        tvTotCom.setText(modfecha.getNumDec(comxven + comxben));
                        tvComTotal.setText(modfecha.getNumDec(comxven + comxben));
                        // Net result is sales minus prizes minus commissions. For example, 1000 in
                        // sales, 300 in prizes and commissions of 50 + 20 give 630, which is shown
                        // as "Beneficio:".
                        float totaldef = motTicVal - motTicPre - (comxven+comxben);
                        tvResultado.setText(modfecha.getNumDec(totaldef));

                        // Green for a profit, white for an exact balance, red with white text for
                        // a loss.
                        if (totaldef > 0) {
                            tvestado.setText("Beneficio:");
                            tvResultado.setBackgroundColor(Color.GREEN);
                            tvestado.setBackgroundColor(Color.GREEN);
                            tvResultado.setTextColor(Color.BLACK);
                            tvestado.setTextColor(Color.BLACK);

                        } else if (totaldef == 0) {

                            tvestado.setText("Balanceado:");
                            tvResultado.setBackgroundColor(Color.WHITE);
                            tvestado.setBackgroundColor(Color.WHITE);
                            tvResultado.setTextColor(Color.BLACK);
                            tvestado.setTextColor(Color.BLACK);

                        } else {
                            tvResultado.setBackgroundColor(Color.RED);
                            tvestado.setBackgroundColor(Color.RED);
                            tvResultado.setTextColor(Color.WHITE);
                            tvestado.setTextColor(Color.WHITE);
                            tvestado.setText("Perdida:");
                        }

                    }

                }
                else {
                    datosEqp.showMsg(clsResp.getMsg() );
                }


            } else {
                // The dialog cannot be cancelled by touch, so the user must answer SI or NO.
                android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(ctx);
                alert.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("No se pudo enviar el ticket, Desea tratar de enviar nuevamente?");
                alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();

                    }
                });
                alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // A retry needs a new task object because an AsyncTask instance can run
                        // only once.
                        new askCuadre().execute();

                    }
                });
                alert.show();

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Query parameters: d is the station code, i is the device id, fi and ff are the date
            // range and c is the stored cdc preference.
            String webservice = "/get_cuadrban_lv.php";
            String urlInicio =
                    datosEqp.getUrl() + webservice + "?d=" + estacion + "&i=" + datosEqp.getIdEqp() + "&fi="
                            + fechInic + "&ff=" + fechFin + "&c=" + settings.getString("cdc", "");
            responseText = new Transporte().enviar(modfecha.getStrUrl(urlInicio));
            // When the showtraza resource is "1", the request URL and the raw reply are written to
            // the error log.
            if(getString(R.string.showtraza).equals("1")) { Log.e("ERR INI", "[URLString]: " + urlInicio);  Log.e("ERR INI", "[responseText]: " + responseText);  }


            return null;
        }
        @Override

        protected void onProgressUpdate(Void... values) {


        }
    }


    /**
     * Sends the device id and today's date to getorejas.php, shows any error reply and offers a
     * retry when there is no reply; a successful reply is not used beyond that check.
     */
    public class askBuscaNums extends AsyncTask<Void, Void, Void> {
        String responseText = "";
        ProgressDialog dialog = null;
        ServerResponses clsResp;
        final DlgHandler handler = new DlgHandler();

        @Override
        protected void onPreExecute() {

            dialog = ProgressDialog.show(Cuadre.this, getString(R.string.app_name), getString(R.string.cargando), false);
           handler.setDialog(dialog);
        }

        @Override
        protected void onPostExecute(Void result) {
            if(dialog != null) dialog.dismiss();
            if (!responseText.equals("")) {
                clsResp = new ServerResponses(responseText,Cuadre.this);
                if (!clsResp.getResp().equals("OK")) {
                    datosEqp.showMsg(clsResp.getMsg());
                }
            } else {
                android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(Cuadre.this);
                alert.setTitle("Info").setCancelable(false).setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(getString(R.string.noresp));
                alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // SI starts a fresh task, since a finished AsyncTask cannot be run again.
                        new askBuscaNums().execute();

                    }
                });
                alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();

                    }
                });
                alert.show();


            }
        }

        @Override
        protected Void doInBackground(Void... params) {
                // The path has no leading slash, unlike the one in askCuadre, so datosEqp.getUrl()
                // must supply the separator.
                String line = "getorejas.php";

                String urlInicio =

                        datosEqp.getUrl() + line +
                                "?i=" + datosEqp.getIdEqp() + "&p="+modfecha.getFecActIng();
                responseText = new Transporte().enviar(modfecha.getStrUrl(urlInicio));
                if(getString(R.string.showtraza).equals("1")) { Log.e("ERR INI", "[URLString]: " + urlInicio);  Log.e("ERR INI", "[responseText]: " + responseText);  }



            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {


        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
