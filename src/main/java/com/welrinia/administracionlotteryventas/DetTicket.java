/*
 * Shows one stored ticket, chosen by the "tic" intent extra, and reprints it on a Bluetooth
 * receipt printer with every copy marked as reprinted. onCreate opens the SQLite database and
 * fills the header views and the details menu from the TICKET row through CargaTicket. It then
 * starts askCargaList, which fills the list view from TEMPJUGADAS joined with LOTERIAS. The
 * reprint button picks one of three paths from the printer mode in DatosEquipos: PrintDpp builds a
 * tagged text buffer for Impresion_Ticket, Print3 writes through Impresion_Ticket's socket, and
 * mode 2 connects mService so that mHandler calls Print once the link is up. Each path queries the
 * ticket's plays again, grouped by lottery, and lays them out in 32-character lines, one or two
 * plays per line depending on the "impjugcol" setting. Leaving by the back key or btnVolver closes
 * the database and opens ReportedeTicket.
 */
package com.welrinia.administracionlotteryventas;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class DetTicket extends AppCompatActivity {

    Context ctx;
    Button btnVolver,btnCrearTicket,btnLoterias, btnMenuopc;
    LinearLayout lyPremios;
    TextView tvReg,tvTitulo,tvNoTicket,tvFecha,tvHora,tvPremio,lblPremio,tvTotales;
    CheckBox chkValido,chkPremiado,chkPagado;
    EditText edtCantidad,edtJugada;
    ListView lvJugadas;
    /**
     * Target of nextActivity; ProximaActivity sets it just before calling nextActivity.
     */
    Class goClass;

    /**
     * Opened once by OpendbConn in onCreate and shared by CargaTicket, the three print methods and
     * the background task; ClosedbConn closes it when the activity is left.
     */
    SQLiteDatabase Conn=null;
    ModFecha modfecha;

    /**
     * Written by askCargaList on its worker thread and read in its onPostExecute: total is the sum
     * of IMPORTE and cantReg the number of rows read.
     */
    float total;
    int cantReg;
    /**
     * Ticket number taken from the "tic" extra; it stays empty when no extras arrive and is bound
     * as the ? parameter of every query on the ticket.
     */
    String idTick="";
    /**
     * Stays -1 until mHandler receives a state message; it becomes 1 when the connection is
     * established, 2 for the other state change it handles, 3 on connection lost and 4 when it
     * could not connect. Print and Print3 stop and drop mService only when it is 1.
     */
    int  PrintState=-1 ;
    /**
     * When isAppActive is false, each print path adds the test-mode banner and a footer line;
     * isImpCol selects the two-plays-per-line layout.
     */
    boolean adLoaded=false,isAdVideo=false,isAppActive,isImpCol;

    AlertDialog dialogLote;
    /**
     * Rows of the "Mas detalles" dialog, all added by CargaTicket; when it adds none, btnMenuopc
     * is hidden.
     */
    ArrayAdapter<String> arrayAdapter;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    DatosEquipos datosEqp;
    Impresion_Ticket clsImpresion;

    /**
     * These codes are compared with msg.what in mHandler, which has cases for only
     * MESSAGE_STATE_CHANGE, MESSAGE_CONNECTION_LOST and MESSAGE_UNABLE_CONNECT.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;		//mensajes en el estado de la conexión
    public static final int MESSAGE_READ = 2;				//Estado de lectura de datos
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;		//Recibir y nombre de dispositivo conectado
    public static final int MESSAGE_TOAST = 5;				//Mensaje de un brindis
    public static final int MESSAGE_CONNECTION_LOST = 6;    //pérdida de la conexión
    public static final int MESSAGE_UNABLE_CONNECT = 7;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Request code for the enable-Bluetooth intent that onStart starts.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CHOSE_BMP = 3;
    private static final int REQUEST_CAMER = 4;
    /**
     * Charset name passed to every PrinterCommand.POS_Print_Text call in Print.
     */
    private static final String CHINESE = "GBK";

    private BluetoothAdapter mBluetoothAdapter = null;      //Nombre local Bluetooth Adaptador
    /**
     * Created in onStart only when Bluetooth is already on, with mHandler as its callback; Print
     * and Print3 set it back to null after a session that reached PrintState 1, so the next
     * ConnectDevice creates a new one.
     */
    private com.zj.btsdk.BluetoothService mService = null;



    /**
     * Receives connection events from mService. On state 3, the value the existing comment marks
     * as connection established, it records PrintState 1 and prints at once through Print. Print
     * therefore runs only after a connection started by ConnectDevice. The other cases only record
     * the state, and on failure they also show a toast.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case 3:			//Se ha establecido la conexión
                            Toast.makeText(getApplicationContext(), "Conectado", Toast.LENGTH_SHORT).show();
                            PrintState=1;
                            Print();
                            break;
                        case 2:
                            PrintState=2;
                            break;
                    }
                    break;
                case MESSAGE_CONNECTION_LOST:							//conexión perdida
                    PrintState=3;
                    break;
                case MESSAGE_UNABLE_CONNECT:					    //No se pudo conectar
                    PrintState=4;
                    Toast.makeText(getApplicationContext(), "No se pudo conectar, el dispositivo", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_det_ticket    );
        ctx=this;
        // Must exist before CargaTicket, which adds the detail rows to it.
        arrayAdapter=new ArrayAdapter<String>(ctx,android.R.layout.simple_list_item_1);
        settings=getSharedPreferences("perfil", MODE_PRIVATE);
        isAppActive=settings.getBoolean("islvact",false);
        datosEqp=new DatosEquipos(ctx);
        modfecha=new ModFecha();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Impresion_Ticket receives the printer address and mode that DatosEquipos holds at this
        // moment.
        clsImpresion =new Impresion_Ticket(ctx,datosEqp.getBTdir(),datosEqp.getModPrint());

        // A stored value of exactly 1 selects two columns; any other value, including the default
        // 0 when the key is missing, prints one play per line.
        if(settings.getInt("impjugcol",0)==1){
            isImpCol=true;
        }else{
            isImpCol=false;
        }
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            idTick=(String) extras.get("tic");
        }



        lyPremios=(LinearLayout)findViewById(R.id.lyPremios);
        btnCrearTicket=(Button)findViewById(R.id.btnCrearTicket);
        btnVolver=(Button)findViewById(R.id.btnVolver);
        btnLoterias=(Button)findViewById(R.id.btnLoterias);
        btnMenuopc=(Button)findViewById(R.id.btnMenuopc);

        lvJugadas=(ListView)findViewById(R.id.lvJugadas);
        tvTotales=(TextView)findViewById(R.id.tvTotales);
        tvReg=(TextView)findViewById(R.id.tvReg);
        tvTitulo=(TextView)findViewById(R.id.tvTitulo);
        // Built from idTick before any query, so it shows no number when the extra is missing.
        tvTitulo.setText("Datos del Ticket No. "+idTick);
        tvNoTicket=(TextView)findViewById(R.id.tvNoTicket);
        tvFecha=(TextView)findViewById(R.id.tvFecha);
        tvHora=(TextView)findViewById(R.id.tvHora);
        tvPremio=(TextView)findViewById(R.id.tvPremio);
        lblPremio=(TextView)findViewById(R.id.lblPremio);
        chkValido=(CheckBox)findViewById(R.id.chkValido);
        chkPagado=(CheckBox)findViewById(R.id.chkPagado);
        chkPremiado=(CheckBox)findViewById(R.id.chkPremiado);
        // Hidden by default; CargaTicket shows it only when the ticket's PREMIO is above zero.
        chkPremiado.setVisibility(View.GONE);

        // The connection must be open before CargaTicket and askCargaList query it.
        OpendbConn();
        CargaTicket();

        btnMenuopc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builderMenu = new AlertDialog.Builder(ctx,R.style.AppCompatAlertDialogStyle);
                builderMenu.setTitle("Mas detalles");
                builderMenu.setNegativeButton("Cerrar", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                // Tapping a detail row does nothing; the rows only display data.
                builderMenu.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });
                builderMenu.show();
            }
        });

        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProximaActivity(ReportedeTicket.class);
            }
        });

        btnCrearTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of checks matters: no adapter means no Bluetooth support. With a
                // selected printer, the print runs only when isReadyImps is true, and mode 1, 2 or
                // 3 picks PrintDpp, the mService connection or Print3; any other mode prints
                // nothing.
                if (mBluetoothAdapter == null) {
                    datosEqp.showMsg("No se puede imprimir "+settings.getString("nomb","Usuari@")+", este dispositivo no soporta bluetooth");
                }else if(datosEqp.isPrintSel()){
                    if(datosEqp.isReadyImps())
                    {
                        if(datosEqp.getModPrint()==1 ){
                            PrintDpp();
                        }else if(datosEqp.getModPrint()==2 ){
                            ConnectDevice();
                        }else if(datosEqp.getModPrint()==3 ) {
                            Print3();
                        }
                    }
                }else{
                    // With no printer selected, DatosEquipos lets the user choose one, and
                    // dEQPListener then connects through mService, the mode-2 path, whatever mode
                    // was chosen.
                    datosEqp.selPrintSelected(new dEQPListener());
                }
            }
        });

        // Starts after CargaTicket; the query runs on a worker thread and the list is bound in
        // onPostExecute.
        new askCargaList().execute();

    }


    /**
     * Callback for selPrintSelected; it ignores activo and always calls ConnectDevice.
     */
    public class dEQPListener implements DatosEquipos.dEQPListener
    {

        @Override
        public void Salida(boolean  activo)
        {
            ConnectDevice();
        }
    }

    /**
     * Builds the whole receipt as one brace-tagged text ({reset}, {center}, {b}, {h}, {br}) and
     * sends nothing until the final setImprimir2 call. OnReadyListener receives that same buffer
     * when the send fails, so a retry reprints exactly this text.
     */
    private void PrintDpp(){
        StringBuffer sb=new StringBuffer();
        sb.append("{reset}{center}{b}"+settings.getString("nomb","Banca Demo")+"{/b}{br}");
        if(!settings.getString("eslog","Eslogan Demo").equals("")){
            sb.append("{reset}{center}"+settings.getString("eslog","Eslogan Demo")+"{br}");
        }
        if(!settings.getString("dir","Direccion Demo").equals("")){
            sb.append("{reset}{center}"+settings.getString("dir","Direccion Demo")+"{br}");
        }
        if(!settings.getString("telf","Telefono Demo").equals("")){
            sb.append("{reset}{center}"+settings.getString("telf","Telefono Demo")+"{br}");
        }
        if(!isAppActive) {
            sb.append("{reset}{center}{b}**MODO DE PRUEBA**{/b}{br}");
        }
        // complete adds leading zeros to the number, for example "42" becomes "0042".
        sb.append("{reset}{center}{b}TICKET NO. "+complete(""+idTick)+"{/b}{br}");
        sb.append("{reset}{center}{b}**REIMPRESO**{/b}{br}");
        sb.append("{reset}{center}"+"FECHA:" + tvFecha.getText().toString() + "  HORA:" + tvHora.getText().toString()+"{br}");
        if(isImpCol){
            sb.append("{reset}{center}"+"---------------  ---------------{br}");
            sb.append("{reset}{center}"+" JUGADA   MONTO   JUGADA   MONTO{br}");
            sb.append("{reset}{center}"+"---------------  ---------------{br}");
        }else{
            sb.append("{reset}{center}"+"--------------------------------{br}");
            sb.append("{reset}{center}"+"LOTERIA  JUGADA   TIPO     MONTO{br}");
            sb.append("{reset}{center}"+"--------------------------------{br}");
        }
        String lote="";
        int cant=0,posi=1;
        float montoPrint =0;
        String jugada="";
        String LineaIz="";
        String Tipo="";
        // Plays are ordered by lottery, then IDJUGADA (the play type), then JUGADA, so rows of one lottery are
        // contiguous and a lottery name is printed only when it changes.
        Cursor cursorJ=Conn.rawQuery("SELECT   IDJUGADA,JUGADA ,CANTIDAD ,NOMBRE  FROM TEMPJUGADAS ,LOTERIAS WHERE  TEMPJUGADAS .IDLOTERIA=LOTERIAS.IDLOTERIA AND TEMPJUGADAS .ID=? ORDER BY  TEMPJUGADAS .IDLOTERIA ASC, IDJUGADA ASC ,JUGADA ASC ",new String[]{idTick});
        if (cursorJ != null && cursorJ.moveToFirst()) {
            cant = cursorJ.getCount();
            while (!cursorJ.isAfterLast())
            {
                // lote is empty only on the first row, so this prints the first lottery name; the
                // change check below then matches and adds nothing for that row.
                if(lote.equals("")){
                    lote=cursorJ.getString(3);
                    sb.append("{reset}{b}"+cursorJ.getString(3)+"{/b}{br}");
                }
                if(!lote.equals(cursorJ.getString(3))){
                    // A left entry still waiting for its pair is printed alone under its own
                    // lottery before the next header.
                    if(posi==2){
                        sb.append("{reset}{h}"+LineaIz +"{/h}{br}");
                        posi=1;
                    }
                    lote=cursorJ.getString(3);
                    sb.append("{reset}{b}"+cursorJ.getString(3)+"{br}");

                }

                // Play digits are printed in pairs: 2 digits are QUIN, 4 are PALE and 6 are TRIP.
                // For example "0715" becomes "07-15" right-padded to 8 characters, and "071523"
                // becomes "07-15-23", exactly 8. For 8 digits or any other length, jugada and Tipo
                // keep the previous row's values, which are empty on the first row.
                if(isImpCol){
                    if(cursorJ.getString(1).length()==2){
                        jugada=CompletarD(cursorJ.getString(1),8);
                        Tipo="QUIN";
                    }else if(cursorJ.getString(1).length()==4){
                        jugada=CompletarD(cursorJ.getString(1).substring(0,2)+"-"+cursorJ.getString(1).substring(2,4),8);
                        Tipo="PALE";
                    }else if(cursorJ.getString(1).length()==6){
                        jugada=CompletarD(cursorJ.getString(1).substring(0,2)+"-"+cursorJ.getString(1).substring(2,4)+"-"+cursorJ.getString(1).substring(4,6),8);
                        Tipo="TRIP";
                    }else if(cursorJ.getString(1).length()==8){
                    } else{
                    }
                }else{
                    // Single-column layout pads the play to 9 characters instead of 8, so "07"
                    // becomes "07" plus 7 spaces.
                    if(cursorJ.getString(1).length()==2){
                        jugada=CompletarD( cursorJ.getString(1),9);
                        Tipo="QUIN";
                    }else if(cursorJ.getString(1).length()==4){
                        jugada=CompletarD(cursorJ.getString(1).substring(0,2)+"-"+cursorJ.getString(1).substring(2,4),9);
                        Tipo="PALE";
                    }else if(cursorJ.getString(1).length()==6){
                        jugada=CompletarD(cursorJ.getString(1).substring(0,2)+"-"+cursorJ.getString(1).substring(2,4)+"-"+cursorJ.getString(1).substring(4,6),9);
                        Tipo="TRIP";
                    }else if(cursorJ.getString(1).length()==8){
                    } else{
                    }
                }

                // The printed total is the sum of CANTIDAD, column 2, the same value shown as each
                // play's amount.
                montoPrint +=cursorJ.getFloat(2);

                // In two columns each entry is 8 + 1 + 6 = 15 characters, and a pair joined by two
                // spaces fills 32. posi 1 holds the entry as the left half, and if that row is the
                // last one it is printed alone, as it is when the lottery changes.
                if(isImpCol){
                    // La columna izquierda se guarda hasta tener su pareja
                    String linea=jugada+" "+CompletarI(modfecha.getNumDec(cursorJ.getFloat(2)),6);
                    if(posi==1){
                        if(cursorJ.isLast()){
                            sb.append("{reset}{h}"+linea +"{/h}{br}");
                        }
                        LineaIz=linea;
                        posi=2;
                    }else{
                        sb.append("{reset}{h}"+LineaIz +"  "+ linea +"{/h}{br}");
                        posi=1;
                    }
                }else{
                    // Single-column line: 9 spaces + 9-character play + 1 + 4-letter type + 1 +
                    // amount right-aligned to 8 = 32 characters.
                    LineaIz="         "+jugada+" "+Tipo+" "+CompletarI(modfecha.getNumDec(cursorJ.getFloat(2)),8);
                    sb.append("{reset}{h}"+LineaIz +"{/h}{br}");

                }
                cursorJ.moveToNext();
            }

        }else{
            // With no plays, the count and total print as zero under an empty list; the footer is
            // still added.
            cant =0;
            montoPrint =0;
        }
        //Cierra cursor
        cursorJ.deactivate();
        cursorJ.close();
        if(isImpCol){
            sb.append("{reset}{center}"+"---------------  ---------------{br}");
        }else{
            sb.append("{reset}{center}"+"--------------------------------{br}");
        }

        // CompletMed pushes the count to the left edge and the total to the right edge of one
        // 32-character line.
        LineaIz="CANT JUG: "+modfecha.getNumEnt(cant);
        String LineaDe="MONTO: "+modfecha.getNumDec(montoPrint);
        jugada=CompletMed(LineaIz,LineaDe);
        sb.append("{reset}{h}"+jugada +"{/h}{br}");
        sb.append("{reset}{center}{b}**REIMPRESO**{/b}{br}");
        sb.append("{reset}{center}"+ modfecha.getFecTimeEsp()+"{br}");
        sb.append("{reset}{center}"+ settings.getString("msg", "Que tenga mucha Suerte!!!")+"{br}");
        if(!isAppActive) {
            sb.append("{reset}{center}{b}www.ventas-demo.example/app/{/b}{br}");
        }
        if(!settings.getString("vend","Vendedor Demo").equals("")){
            sb.append("{reset}{center}{b}"+settings.getString("vend","Vendedor Demo")+"{/b}{br}");
        }
        sb.append("{reset} {br}");
        sb.append("{reset} {br}");
        clsImpresion.setImprimir2(sb,new OnReadyListener());
    }

    /**
     * Only a well-formed address is used; nothing happens otherwise. The result of the connection
     * arrives later as messages in mHandler.
     */
    private void ConnectDevice() {
        if(BluetoothAdapter.checkBluetoothAddress(datosEqp.getBTdir())){
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(datosEqp.getBTdir());
            if (mService == null) KeyListenerInit();
            mService.connect(device);
        }
    }

    /**
     * Binds the service to mHandler, so all connection events go through it.
     */
    private void KeyListenerInit() {
        mService = new com.zj.btsdk.BluetoothService(this, mHandler);
    }



    /**
     * If Bluetooth is off, this asks the user to enable it and leaves mService null; the service
     * is created only when Bluetooth is already on and no service exists. A device without
     * Bluetooth gets no service at all.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled())
            {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else {
                if (mService == null)
                {
                    KeyListenerInit();
                }
            }
        }
    }

    /**
     * Each time the activity returns to the foreground, a service reporting state 0 is started
     * again.
     */
    @Override
    public synchronized void onResume() {
        super.onResume();
        if(mService != null) {
            if (mService.getState() == 0) {
                mService.start();
            }
        }
    }

    @Override
    public synchronized void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

    }


    /**
     * Pads with spaces up to totcarcater: "D" appends them on the right and any other value
     * prepends them; text already that long or longer is returned unchanged.
     */
    public  String CompletarMarg(String Texto,int totcarcater,String posicion){
        String Linea=Texto;
        int cant = Texto.length();
        for (int i=0;i<totcarcater-cant;i++){
            if(posicion.equals("D")){
                Linea=Linea+" ";
            }else{
                Linea=" "+Linea;
            }
        }
        return  Linea;
    }

    /**
     * Right-aligns by prepending spaces, for example "5.00" with width 6 becomes "  5.00".
     */
    public  String CompletarI(String Texto,int totcarcater){
        String Linea=Texto;
        int cant = Texto.length();
        for (int i=0;i<totcarcater-cant;i++){
            Linea=" "+Linea;
        }
        return  Linea;
    }

    /**
     * Left-aligns by appending spaces, for example "07" with width 8 becomes "07" plus 6 spaces.
     */
    public  String CompletarD(String Texto,int totcarcater){
        String Linea=Texto;
        int cant = Texto.length();
        for (int i=0;i<totcarcater-cant;i++){
            Linea=Linea+" ";
        }
        return  Linea;
    }

    /**
     * Alternates padding, starting on the left, so odd gaps put the extra space on the left: "ABC"
     * with width 8 gets 3 spaces before and 2 after. Text of width length or longer is unchanged.
     */
    public  String CentrarEspacio(String Texto,int  totcaracter){
        String Linea=Texto;
        int cant = Texto.length();
        int suma=totcaracter- cant;
        for (int i=0;i<suma;i++){
            if(i%2==0){
                Linea=" "+Linea;
            }else{
                Linea=Linea+" ";
            }
        }
        return  Linea;
    }

    /**
     * Fills the gap with spaces so the line is 32 characters: a left part of 11 characters and a
     * right part of 12 get 9 spaces between them. When both lengths add up to 32 or more, they are
     * joined directly.
     */
    public String CompletMed(String left,String right){
        String Linea=left;
        int cant = left.length();
        int cant2=right.length();
        for (int i=0;i<(32-(cant+cant2));i++){
            Linea=Linea+" ";
        }
        Linea=Linea+right;
        return  Linea;
    }

    /**
     * Pads with leading zeros to five characters: "42" becomes "00042" and "1234" becomes
     * "01234"; five or more characters are left unchanged.
     */
    private String complete(String st){
        while(st.length()<5){
            st = "0" + st;
        }
        return st;
    }


    /**
     * Writes only while mService reports state 3, the value mHandler treats as connected;
     * otherwise the bytes are dropped and a toast is shown, so the rest of Print continues without
     * output.
     */
    private void SendDataByte(byte[] data) {

        if (mService.getState() != 3) {
            Toast.makeText(this, "not_connected", Toast.LENGTH_SHORT).show();
            return;
        }
        mService.write(data);
    }

    /**
     * Reads the TICKET row with the number idTick and uses the column indexes of the select list:
     * 3 ESTADO, 4 PREMIO, 5 PAGADO, 6-8 annulment, 9-11 payment, 12 registrar. If no row matches,
     * no view is changed, the adapter stays empty and the menu button is hidden.
     */
    private void CargaTicket(){

        Cursor cursorTick=Conn.rawQuery("SELECT   NUMERO ,FECHA,HORA,ESTADO,PREMIO,PAGADO,ANULADOPOR,FECHAANUl,HORAANUL,PAGADOPOR,FECHAPAG,HORAPAG,REGISTRADOPOR   FROM TICKET WHERE NUMERO= ? ",new String[]{idTick});
        if (cursorTick != null && cursorTick.moveToFirst()) {
            tvNoTicket.setText(cursorTick.getString(0));
            tvFecha.setText(modfecha.getFecEsp(cursorTick.getString(1)));
            tvHora.setText(cursorTick.getString(2));
            // A PREMIO above zero shows the prize block and the prize checkbox; otherwise both
            // prize views are made invisible and the block is removed from the layout.
            if(cursorTick.getFloat(4)>0){
                tvPremio.setText(modfecha.getNumDec(cursorTick.getFloat(4)));
                lyPremios.setVisibility(View.VISIBLE);
                chkPremiado.setChecked(true);
                chkPremiado.setText("Premiado");
                chkPremiado.setVisibility(View.VISIBLE);
            }else{
                tvPremio.setVisibility(View.INVISIBLE);
                lblPremio.setVisibility(View.INVISIBLE);
                lyPremios.setVisibility(View.GONE);
            }
            arrayAdapter.add("Registrado por: "+cursorTick.getString(12));
            arrayAdapter.add("Fecha Registro: "+modfecha.getFecEsp(cursorTick.getString(1)));
            arrayAdapter.add("Hora Registro: "+cursorTick.getString(2));
            // ESTADO 1 is shown as valid. Any other value is shown as annulled, hides the reprint
            // button so the ticket cannot be reprinted from here, and adds the annulment rows to
            // the details.
            if(cursorTick.getInt(3)==1){
                chkValido.setChecked(true);
                chkValido.setText("Valido");
            }else{
                chkValido.setChecked(true);
                chkValido.setText("Anulado");
                btnCrearTicket.setVisibility(View.GONE);
                arrayAdapter.add("Anulado por: "+cursorTick.getString(6));
                arrayAdapter.add("Fecha Anulacion: "+modfecha.getFecEsp(cursorTick.getString(7)));
                arrayAdapter.add("Hora Anulacion: "+cursorTick.getString(8));
            }
            // PAGADO 1 adds who paid and when. An unpaid ticket with a prize is labelled "No
            // Pagado", and an unpaid ticket without a prize hides the checkbox.
            if(cursorTick.getInt(5)==1){
                chkPagado.setChecked(true);
                chkPagado.setText("Pagado");
                arrayAdapter.add("Pagado por: "+cursorTick.getString(9));
                arrayAdapter.add("Fecha pago: "+modfecha.getFecEsp(cursorTick.getString(10)));
                arrayAdapter.add("Hora pago: "+cursorTick.getString(11));
            }else{
                if(cursorTick.getFloat(4)>0){
                    chkPagado.setChecked(true);
                    chkPagado.setText("No Pagado");
                }else{
                    chkPagado.setVisibility(View.INVISIBLE);
                }
            }

        }
        cursorTick.deactivate();
        cursorTick.close();
        if(arrayAdapter.getCount()>0){
            btnMenuopc.setVisibility(View.VISIBLE);
        }else{
            btnMenuopc.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the Impresion_Ticket socket first and closes it last; between those calls every
     * setDataCmd changes the formatting for the printData calls that follow it. A later reorder
     * therefore moves bold or size changes onto other lines.
     */
    private void Print3(){
        clsImpresion.setImprimirSocket();
        clsImpresion.setDataCmd(clsImpresion.center());
        clsImpresion.setDataCmd(clsImpresion.bold(true));
        clsImpresion.setDataCmd(clsImpresion.ZH());
        clsImpresion.printData(CentrarEspacio(settings.getString("nomb","Banca Demo"),32));
        clsImpresion.setDataCmd(clsImpresion.bold(false));
        clsImpresion.setDataCmd(clsImpresion.normal());
        if(!settings.getString("eslog","Eslogan Demo").equals("")){
            clsImpresion.printData(CentrarEspacio(settings.getString("eslog","Eslogan Demo"),32));
        }
        if(!settings.getString("dir","Direccion Demo").equals("")){
            clsImpresion.printData(CentrarEspacio(settings.getString("dir","Direccion Demo"),32));
        }
        if(!settings.getString("telf","000-000-0000").equals("")){
            clsImpresion.printData(CentrarEspacio(settings.getString("telf","000-000-0000"),32));
        }
        if(!isAppActive) {
            clsImpresion.setDataCmd(clsImpresion.bold(true));
            clsImpresion.printData(CentrarEspacio("**MODO DE PRUEBA**", 32));
            clsImpresion.setDataCmd(clsImpresion.bold(false));
        }
        clsImpresion.printData(CentrarEspacio("TICKET NO. "+complete(""+idTick)+"",32));
        clsImpresion.setDataCmd(clsImpresion.bold(true));
        clsImpresion.printData(CentrarEspacio("**REIMPRESO**",32));
        clsImpresion.setDataCmd(clsImpresion.bold(false));

        clsImpresion.printData("FECHA:"+tvFecha.getText().toString()+"  HORA:"+tvHora.getText().toString());
        if(isImpCol){
            clsImpresion.printData("---------------  ---------------");
            clsImpresion.printData(" JUGADA   MONTO   JUGADA   MONTO");
            clsImpresion.printData("---------------  ---------------");
        }else{
            clsImpresion.printData("--------------------------------");
            clsImpresion.printData("LOTERIA  JUGADA   TIPO      MONTO");

            clsImpresion.printData("--------------------------------");
        }

        String lote="";
        int cant=0,posi=1;
        float montoPrint =0;
        String jugada="";
        String LineaIz="";
        String Tipo="";
        Cursor cursorJ=Conn.rawQuery("SELECT   IDJUGADA,JUGADA ,CANTIDAD ,NOMBRE  FROM TEMPJUGADAS  JOIN LOTERIAS ON    TEMPJUGADAS .IDLOTERIA=LOTERIAS.IDLOTERIA WHERE   TEMPJUGADAS .ID=? ORDER BY  TEMPJUGADAS .IDLOTERIA ASC, IDJUGADA ASC ,JUGADA ASC ",new String[]{idTick});
        if (cursorJ != null && cursorJ.moveToFirst()) {
            cant = cursorJ.getCount();
            while (!cursorJ.isAfterLast())
            {
                if(lote.equals("")){
                    lote=cursorJ.getString(3);
                    clsImpresion.setDataCmd(Impresion_Ticket.left());
                    clsImpresion.setDataCmd(clsImpresion.bold(true));
                    clsImpresion.printData(cursorJ.getString(3));
                    clsImpresion.setDataCmd(clsImpresion.bold(false));
                }

                // On a lottery change in two columns, a held left entry is printed before the new
                // header and posi returns to 1, so here pairs never straddle two lotteries.
                if(!lote.equals(cursorJ.getString(3))){

                    lote=cursorJ.getString(3);

                    if(isImpCol){
                        if(!LineaIz.equals("")){
                            clsImpresion.setDataCmd(Impresion_Ticket.left());
                            clsImpresion.setDataCmd(clsImpresion.bold(true));
                            clsImpresion.printData(LineaIz);
                            clsImpresion.setDataCmd(clsImpresion.bold(false));
                        }
                        LineaIz="";
                        posi=1;
                    }
                    clsImpresion.setDataCmd(Impresion_Ticket.left());
                    clsImpresion.setDataCmd(clsImpresion.bold(true));
                    clsImpresion.printData(cursorJ.getString(3));
                    clsImpresion.setDataCmd(clsImpresion.bold(false));
                }

                if(isImpCol){
                    if(cursorJ.getString(1).length()==2){
                        jugada=CompletarD(cursorJ.getString(1),8);
                        Tipo="QUIN";
                    }else if(cursorJ.getString(1).length()==4){
                        jugada=CompletarD(cursorJ.getString(1).substring(0,2)+"-"+cursorJ.getString(1).substring(2,4),8);
                        Tipo="PALE";
                    }else if(cursorJ.getString(1).length()==6){
                        jugada=CompletarD(cursorJ.getString(1).substring(0,2)+"-"+cursorJ.getString(1).substring(2,4)+"-"+cursorJ.getString(1).substring(4,6),8);
                        Tipo="TRIP";
                    }else if(cursorJ.getString(1).length()==8){
                    } else{
                    }
                }else{
                    if(cursorJ.getString(1).length()==2){
                        jugada=CompletarD( cursorJ.getString(1),9);
                        Tipo="QUIN";
                    }else if(cursorJ.getString(1).length()==4){
                        jugada=CompletarD(cursorJ.getString(1).substring(0,2)+"-"+cursorJ.getString(1).substring(2,4),9);
                        Tipo="PALE";
                    }else if(cursorJ.getString(1).length()==6){
                        jugada=CompletarD(cursorJ.getString(1).substring(0,2)+"-"+cursorJ.getString(1).substring(2,4)+"-"+cursorJ.getString(1).substring(4,6),9);
                        Tipo="TRIP";
                    }else if(cursorJ.getString(1).length()==8){
                    } else{
                    }
                }
                montoPrint +=cursorJ.getFloat(2);
                if(isImpCol){
                    // La columna izquierda se guarda hasta tener su pareja
                    String linea=jugada+" "+CompletarI(modfecha.getNumDec(cursorJ.getFloat(2)),6);
                    // posi becomes 2 before the last-row check. The lone last entry is printed and
                    // also kept in LineaIz, which the loop then no longer uses.
                    if(posi==1){
                        posi=2;
                        if(cursorJ.isLast()){
                            clsImpresion.setDataCmd(clsImpresion.ZH());
                            clsImpresion.printData(linea);
                            clsImpresion.setDataCmd(clsImpresion.normal());
                        }
                        LineaIz=linea;
                    }else{
                        clsImpresion.setDataCmd(clsImpresion.ZH());
                        clsImpresion.printData(LineaIz +"  "+ linea);
                        clsImpresion.setDataCmd(clsImpresion.normal());
                        LineaIz="";
                        posi=1;
                    }
                }else{
                    LineaIz="         "+jugada+" "+Tipo+" "+CompletarI(modfecha.getNumDec(cursorJ.getFloat(2)),8);
                    clsImpresion.setDataCmd(clsImpresion.ZH());
                    clsImpresion.printData(LineaIz);
                    clsImpresion.setDataCmd(clsImpresion.normal());
                }


                cursorJ.moveToNext();
            }

        }else{
            cant =0;
            montoPrint =0;
        }
        //Cierra cursor
        cursorJ.deactivate();
        cursorJ.close();
        if(isImpCol){
            clsImpresion.printData("---------------  ---------------");
        }else{
            clsImpresion.printData("--------------------------------");
        }



        LineaIz="CANT JUG: "+modfecha.getNumEnt(cant);
        String LineaDe="MONTO: "+modfecha.getNumDec(montoPrint);
        jugada=CompletMed(LineaIz,LineaDe);
        clsImpresion.setDataCmd(clsImpresion.ZH());
        clsImpresion.printData(jugada);
        clsImpresion.setDataCmd(clsImpresion.normal());

        clsImpresion.setDataCmd(clsImpresion.bold(true));
        clsImpresion.printData(CentrarEspacio("**REIMPRESO**",32));
        clsImpresion.printData(CentrarEspacio(modfecha.getFecTimeEsp(),32));
        clsImpresion.printData(CentrarEspacio(settings.getString("msg","Que tenga mucha Suerte!!!"),32));
        clsImpresion.setDataCmd(clsImpresion.bold(false));
        if(!isAppActive) {
            clsImpresion.setDataCmd(clsImpresion.bold(true));
            clsImpresion.printData(CentrarEspacio("www.ventas-demo.example/app/", 32));
            clsImpresion.setDataCmd(clsImpresion.bold(false));
        }

        if(!settings.getString("vend","Vendedor Demo").equals("")){
            clsImpresion.printData(CentrarEspacio(settings.getString("vend","Vendedor Demo"),32));
        }
        clsImpresion.printData("");
        clsImpresion.printData("");
        clsImpresion.printData("");
        // The trailing blank lines are written before the socket is closed.
        clsImpresion.setCloseSocket();
        // Reached with PrintState 1 only when an mService connection had been established earlier;
        // the service is then stopped and dropped.
        if(PrintState ==1) {
            // Stop bluetooth
            if (mService != null) {
                mService.stop();
                mService = null;
            }
        }
    }

    /**
     * Called from mHandler once the connection is up. Each block is encoded by PrinterCommand and
     * written through SendDataByte, and bold is switched on and off around the emphasized text.
     * After the footer, the printer receives blank lines, a cut command and a reset.
     */
    private void Print(){

        String titulo=CentrarEspacio(settings.getString("nomb","Banca Demo"),32)+ "\n";
        SendDataByte(PrinterCommand.POS_Print_Text(titulo, CHINESE, 0, 0, 2, 0));
        if(!settings.getString("eslog","Eslogan Demo").equals("")){
            titulo=CentrarEspacio(settings.getString("eslog","Eslogan Demo"),32)+ "\n";
            SendDataByte(PrinterCommand.POS_Print_Text(titulo, CHINESE, 0, 0, 0, 0));
        }
        if(!settings.getString("dir","Eslogan Demo").equals("")){
            titulo=CentrarEspacio(settings.getString("dir","Direccion Demo"),32)+ "\n";
            SendDataByte(PrinterCommand.POS_Print_Text(titulo, CHINESE, 0, 0, 0, 0));
        }
        if(!settings.getString("telf","Eslogan Demo").equals("")){
            titulo=CentrarEspacio(settings.getString("telf","000-000-0000"),32)+ "\n";
            SendDataByte(PrinterCommand.POS_Print_Text(titulo, CHINESE, 0, 0, 0, 0));
        }
        if(!isAppActive) {
            titulo=CentrarEspacio("**MODO DE PRUEBA**",32)+ "\n";
            SendDataByte(PrinterCommand.POS_Set_Bold(1));
            SendDataByte(PrinterCommand.POS_Print_Text(titulo,  CHINESE, 0, 0, 1, 0));
            SendDataByte(PrinterCommand.POS_Set_Bold(0));
        }
        titulo=CentrarEspacio("TICKET NO. "+complete(""+idTick),32) + "\n";
        SendDataByte(PrinterCommand.POS_Set_Bold(1));
        // The ticket number and the reprint mark go out in one bold block.
        SendDataByte(PrinterCommand.POS_Print_Text(titulo+CentrarEspacio("**REIMPRESO**",32) + "\n", CHINESE, 0, 0, 0, 0));
        SendDataByte(PrinterCommand.POS_Set_Bold(0));

        titulo="FECHA:"+tvFecha.getText().toString()+"  HORA:"+tvHora.getText().toString()+ "\n";
        if(isImpCol){
            titulo +="---------------  ---------------"+ "\n";
            titulo +=" JUGADA   MONTO   JUGADA   MONTO"+ "\n";
            titulo +="---------------  ---------------"+ "\n";
        }else{
            titulo +="--------------------------------"+ "\n";
            titulo +="LOTERIA  JUGADA   TIPO     MONTO"+ "\n";
            titulo +="--------------------------------"+ "\n";
        }
        SendDataByte(PrinterCommand.POS_Print_Text(titulo, CHINESE, 0, 0, 0, 0));
        String lote="";
        int cant=0,posi=1;
        float montoPrint =0;
        String jugada="";
        String LineaIz="";
        String Tipo="";
        Cursor cursorJ=Conn.rawQuery("SELECT   IDJUGADA,JUGADA ,CANTIDAD ,NOMBRE  FROM TEMPJUGADAS ,LOTERIAS WHERE  TEMPJUGADAS .IDLOTERIA=LOTERIAS.IDLOTERIA AND TEMPJUGADAS .ID=? ORDER BY  TEMPJUGADAS .IDLOTERIA ASC, IDJUGADA ASC ,JUGADA ASC ",new String[]{idTick});
        if (cursorJ != null && cursorJ.moveToFirst()) {
            cant = cursorJ.getCount();
            while (!cursorJ.isAfterLast())
            {
                if(lote.equals("")){
                    lote=cursorJ.getString(3);

                    SendDataByte(PrinterCommand.POS_Set_Bold(1));
                    SendDataByte(PrinterCommand.POS_Print_Text(cursorJ.getString(3)+ "\n", CHINESE, 0, 0, 0, 0));
                    SendDataByte(PrinterCommand.POS_Set_Bold(0));

                }

                if(!lote.equals(cursorJ.getString(3))){

                    lote=cursorJ.getString(3);

                    // Same flush as in Print3: a held left entry is printed before the new lottery
                    // name, and pairing starts over.
                    if(isImpCol){
                        if(!LineaIz.equals("")){
                            SendDataByte(PrinterCommand.POS_Print_Text(LineaIz+ "\n", CHINESE, 0, 0, 1, 0));
                        }
                        LineaIz="";
                        posi=1;
                    }
                    SendDataByte(PrinterCommand.POS_Set_Bold(1));
                    SendDataByte(PrinterCommand.POS_Print_Text(cursorJ.getString(3)+ "\n", CHINESE, 0, 0, 0, 0));
                    SendDataByte(PrinterCommand.POS_Set_Bold(0));
                }

                if(isImpCol){
                    if(cursorJ.getString(1).length()==2){
                        jugada=CompletarD(cursorJ.getString(1),8);
                        Tipo="QUIN";
                    }else if(cursorJ.getString(1).length()==4){
                        jugada=CompletarD(cursorJ.getString(1).substring(0,2)+"-"+cursorJ.getString(1).substring(2,4),8);
                        Tipo="PALE";
                    }else if(cursorJ.getString(1).length()==6){
                        jugada=CompletarD(cursorJ.getString(1).substring(0,2)+"-"+cursorJ.getString(1).substring(2,4)+"-"+cursorJ.getString(1).substring(4,6),8);
                        Tipo="TRIP";
                    }else if(cursorJ.getString(1).length()==8){
                    } else{
                    }
                }else{
                    if(cursorJ.getString(1).length()==2){
                        jugada=CompletarD( cursorJ.getString(1),9);
                        Tipo="QUIN";
                    }else if(cursorJ.getString(1).length()==4){
                        jugada=CompletarD(cursorJ.getString(1).substring(0,2)+"-"+cursorJ.getString(1).substring(2,4),9);
                        Tipo="PALE";
                    }else if(cursorJ.getString(1).length()==6){
                        jugada=CompletarD(cursorJ.getString(1).substring(0,2)+"-"+cursorJ.getString(1).substring(2,4)+"-"+cursorJ.getString(1).substring(4,6),9);
                        Tipo="TRIP";
                    }else if(cursorJ.getString(1).length()==8){
                    } else{
                    }
                }

                montoPrint +=cursorJ.getFloat(2);
                if(isImpCol){
                    // La columna izquierda se guarda hasta tener su pareja
                    String linea=jugada+" "+CompletarI(modfecha.getNumDec(cursorJ.getFloat(2)),6);
                    if(posi==1){
                        posi=2;
                        if(cursorJ.isLast()){
                            SendDataByte(PrinterCommand.POS_Print_Text(linea+ "\n", CHINESE, 0, 0, 1, 0));
                        }
                        LineaIz=linea;
                    }else{
                        SendDataByte(PrinterCommand.POS_Print_Text(LineaIz +"  "+ linea, CHINESE, 0, 0, 1, 0));
                        LineaIz="";
                        posi=1;
                    }
                }else{
                    SendDataByte(PrinterCommand.POS_Print_Text("         "+jugada+" "+Tipo+" "+CompletarI(modfecha.getNumDec(cursorJ.getFloat(2)),8), CHINESE, 0, 0, 1, 0));
                }


                cursorJ.moveToNext();
            }

        }else{
            cant =0;
            montoPrint =0;
        }
        //Cierra cursor
        cursorJ.deactivate();
        cursorJ.close();

        if(isImpCol){
            titulo="";
            titulo +="---------------  ---------------"+ "\n";

        }else{
            titulo="";
            titulo +="--------------------------------"+ "\n";
        }
        SendDataByte(PrinterCommand.POS_Print_Text(titulo, CHINESE, 0, 0, 0, 0));

        LineaIz="CANT JUG: "+modfecha.getNumEnt(cant);
        String LineaDe="MONTO: "+modfecha.getNumDec(montoPrint);
        jugada=CompletMed(LineaIz,LineaDe);
        titulo =jugada+ "\n";
        SendDataByte(PrinterCommand.POS_Print_Text(titulo, CHINESE, 0, 0, 1, 0));

        SendDataByte(PrinterCommand.POS_Set_Bold(1));
        SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio("**REIMPRESO**",32)+"\n", CHINESE, 0, 0, 0, 0));
        SendDataByte(PrinterCommand.POS_Set_Bold(0));
        SendDataByte(PrinterCommand.POS_Print_Text(CentrarEspacio(modfecha.getFecTimeEsp(),32)+"\n", CHINESE, 0, 0, 0, 0));

        titulo=CentrarEspacio(settings.getString("msg","Que tenga mucha Suerte!!!"),32)  + "\n";
        SendDataByte(PrinterCommand.POS_Set_Bold(0));
        SendDataByte(PrinterCommand.POS_Print_Text(titulo , CHINESE, 0, 0, 0, 0));
        if(!isAppActive) {
            titulo=CentrarEspacio("www.ventas-demo.example/app/",32) + "\n";
            SendDataByte(PrinterCommand.POS_Set_Bold(1));
            SendDataByte(PrinterCommand.POS_Print_Text(titulo , CHINESE, 0, 0, 1, 0));
            SendDataByte(PrinterCommand.POS_Set_Bold(0));
        }

        if(!settings.getString("vend","Vendedor Demo").equals("")){
            titulo=CentrarEspacio(settings.getString("vend","Vendedor Demo"),32) + "\n";
            SendDataByte(PrinterCommand.POS_Print_Text(titulo , CHINESE, 0, 0, 0, 0));
        }

        // titulo becomes "\n\n", and one more "\n" is added when it is sent, so three line feeds
        // come before the cut.
        titulo="";
        titulo +=titulo+""+ "\n"+ "\n";
        SendDataByte(PrinterCommand.POS_Print_Text(titulo+"\n", CHINESE, 0, 0, 0, 0));
        SendDataByte(PrinterCommand.POS_Set_Cut(1));
        SendDataByte(PrinterCommand.POS_Set_PrtInit());
        // The service is stopped and dropped here; the next ConnectDevice creates a new one.
        if(PrintState ==1) {
            if (mService != null) {
                mService.stop();
                mService = null;
            }
        }
    }

    /**
     * Opens read-write only when no connection exists yet; the path comes from the dbpath string
     * resource.
     */
    private void OpendbConn(){
        if(Conn==null)
        {
            Conn= SQLiteDatabase.openDatabase(getString(R.string.dbpath), null, SQLiteDatabase.OPEN_READWRITE);
        }
    }

    /**
     * Closes the connection but keeps the reference, so OpendbConn would not reopen it.
     */
    private void ClosedbConn(){
        if(Conn!=null)
            Conn.close();
    }

    /**
     * The back key does the same as btnVolver, so the database is closed on that route as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            btnVolver.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the target class and leaves at once through nextActivity.
     */
    private void ProximaActivity(Class goclass){
        goClass=goclass;
        nextActivity();
    }

    /**
     * Closes the database before starting the next screen and finishing this one, so nothing here
     * may use Conn after this call.
     */
    private void nextActivity(){
        ClosedbConn();
        Intent i=new Intent();
        i.setClass(ctx,goClass);
        startActivity(i);
        finish();
    }


    /**
     * Loads the list rows off the UI thread into results and the shared total and cantReg fields,
     * and binds them in onPostExecute on the UI thread.
     */
    public class askCargaList extends AsyncTask<Void, Void, Void> {
        ArrayList<buscResCuota> results=new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Resets the total on the UI thread before the worker runs; doInBackground resets it
            // again together with cantReg.
            total=0;
        }

        @Override
        protected void onPostExecute(Void dummy) {
            // Runs after doInBackground, so results and total are complete when the adapter and
            // the totals are set.
            AdapBaseCuota adaptador = new AdapBaseCuota(ctx,results,12);
            lvJugadas.setAdapter(adaptador);
            tvTotales.setText("$: " + modfecha.getNumDec(total));
            tvReg.setText("J: " +cantReg);


        }

        @Override
        protected Void doInBackground(Void... params) {
            total=0;
            cantReg=0;

            // Reads the ticket's TEMPJUGADAS rows joined with LOTERIAS, ordered by lottery, then
            // IDJUGADA, then JUGADA.
            Cursor cursorJu=Conn.rawQuery("SELECT   IDJUGADA,JUGADA ,CANTIDAD ,NOMBRE,PREMIO,IMPORTE,TEMPJUGADAS.IDLOTESUP FROM TEMPJUGADAS JOIN LOTERIAS ON TEMPJUGADAS.IDLOTERIA=LOTERIAS.IDLOTERIA WHERE TEMPJUGADAS.ID=? ORDER BY TEMPJUGADAS.IDLOTERIA ASC, IDJUGADA ASC ,JUGADA ASC ",new String[]{idTick});
            if (cursorJu != null && cursorJu.moveToFirst()) {
                cantReg=cursorJu.getCount();
                while (!cursorJu.isAfterLast())
                {
                    buscResCuota data=new buscResCuota();
                    // The play type and play text are both derived by ModFecha from IDJUGADA and
                    // the raw digits, and CANTIDAD is shown as an integer.
                    data.set2(modfecha.getTipJugDec(cursorJu.getInt(0),cursorJu.getString(1)));
                    data.set1(modfecha.getJugDec(cursorJu.getInt(0), cursorJu.getString(1)));
                    data.set5(modfecha.getNumEnt(cursorJu.getInt(2)));
                    data.set3(modfecha.getNumDec(cursorJu.getFloat(5)));

                    // For IDJUGADA 4 the lottery name gets " SP (" plus the abbreviation that
                    // getAbrLote returns for IDLOTESUP, column 6, and ")".
                    if(cursorJu.getInt(0)==4){
                        data.set4(cursorJu.getString(3)+" SP ("+modfecha.getAbrLote(Conn,cursorJu.getString(6))+")");
                    }else{
                        data.set4(cursorJu.getString(3));
                    }

                    Log.e("PRESAN: ","---------------");
                    Log.e("PRESAN: "," JUG: "+cursorJu.getString(1));
                    Log.e("PRESAN: "," NIV: "+cursorJu.getString(4));

                    // The prize is set only when PREMIO is above zero; otherwise the row keeps the
                    // default of buscResCuota.
                    if(cursorJu.getFloat(4)>0){

                        data.set6(modfecha.getNumDec(cursorJu.getFloat(4)));
                    }

                    data.setCol(1);
                    // The list total sums IMPORTE, column 5, while the printed total sums
                    // CANTIDAD.
                    total=total + cursorJu.getFloat(5);
                    results.add(data);

                    cursorJu.moveToNext();
                }

            }

            cursorJu.deactivate();
            cursorJu.close();



            return null;
        }
    }


    /**
     * Receives the result of setImprimir2. On failure the user is asked to retry, and a yes
     * resends the same buffer with a new listener, so each further failure asks again until the
     * user answers no.
     */
    private class OnReadyListener  implements Impresion_Ticket.InterfOutPrint{

        @Override
        public void failedConect(final StringBuffer data) {
            AlertDialog.Builder adb=new AlertDialog.Builder(ctx);
            adb.setTitle("Imprimir");
            adb.setMessage("Al parecer hubo un error al imprimir.\n\nDeseas Imprimir de nuevo?");
            adb.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clsImpresion.setImprimir2(data,new OnReadyListener());
                    dialog.dismiss();
                }
            });
            adb.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            adb.create().show();
        }

        @Override
        public void outPrint(boolean value, String msg) {

        }
    }
}
