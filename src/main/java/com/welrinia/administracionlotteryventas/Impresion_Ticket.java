/*
 * Formats receipt text and sends it to a Bluetooth printer in one of three modes chosen by the
 * constructor's imp value. Mode 0 connects through BluetoothConnector into a Printer, mode 1 opens
 * an RFCOMM socket that initPrinter wraps in a Printer, and mode 2 talks to a BluetoothService
 * whose state messages reach mHandler. setImprimir2 stores the text in sb and runs askImprimiendo,
 * whose background step calls connectBth; it prints, sets isPrinted, and the close helpers report
 * through InterfOutPrint. Padding helpers build fixed-width columns, and
 * getDatoImpresion loads the header fields that getEncabazado formats. A separate raw-socket path
 * (setImprimirSocket, setDataCmd, printData, setCloseSocket) writes bytes straight to a paired
 * device.
 */
package com.welrinia.administracionlotteryventas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.datecs.android.bluetooth.BluetoothConnector;
import com.datecs.android.bluetooth.PatchedInputStream;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.PrinterInformation;
import com.datecs.api.printer.ProtocolAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds one printer connection at a time, and sb, isPrinted and outprint are shared
 * between the UI thread, the AsyncTask thread and the print threads started in connectBth.
 */
public class Impresion_Ticket  {
    boolean isImpLogo;
    /**
     * Charset name passed to POS_Print_Text in setImp2 to encode the outgoing text.
     */
    private static final String CHINESE = "GBK";
    private final Context ctx;
    /**
     * Address from the constructor; askImprimiendo requires it to contain ':', and
     * FindBluetoothDevice matches it as a substring of a bonded device's address.
     */
    private String connectionString;
    private BluetoothConnector mBthConnector;
    /**
     * Streams of the raw socket opened by openBluetoothPrinter; setDataCmd, printData and
     * beginListenData use them, so they stay null until that open succeeds.
     */
    InputStream inputStream;
    OutputStream outputStream;
    BluetoothAdapter bluetoothAdapter;
    BluetoothDevice bluetoothDevice;
    BluetoothDevice device;
    BluetoothSocket bluetoothSocket;
    Thread thread;
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Volatile because disconnectBT sets it on the caller's thread while the listener thread
     * started in beginListenData reads it in its loop condition.
     */
    volatile boolean stopWorker;
    String textProgress;
    /**
     * Text handed to connectBth by askImprimiendo and returned to failedConect when printing did
     * not succeed.
     */
    StringBuffer sb=new StringBuffer();
    /**
     * Set to true by a print thread only after printing and paper feed both finish without an
     * IOException; reset to false at the start of each print request.
     */
    boolean isPrinted = false;
    /**
     * Header fields filled from the CONFIG table by getDatoImpresion; an empty value makes
     * getEncabazado and getEncabazado2 skip that line.
     */
    String  nombanc ="";
    String  dirbanc="";
    String  telbanc="";
    String  mensbanc="";
    String  vendbanc="";
    /**
     * Result callback; the one-argument setImprimir2 leaves whatever listener an earlier call
     * stored here, and every use is guarded by a null check.
     */
    private InterfOutPrint outprint = null;
    private InterfNewPrinterSms SmsPrinter = null;
    BluetoothDevice con_dev = null;
    private BluetoothSocket mBluetoothSocket = null;
    /**
     * Assigned in mode 0 by connectBth and in mode 1 by initPrinter; the print threads and
     * closeBluetoothConn use whichever printer was set last.
     */
    private Printer mPrinter = null;
    private PrinterInformation mPrinterInfo;
    private static String TAG = " Impresion";
    /**
     * width() and underlined() OR bits into format[2] in place, so those bits stay set across
     * calls and normal() does not clear them.
     */
    byte[] format = { 27, 33, 0 };
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CHOSE_BMP = 3;
    private static final int REQUEST_CAMER = 4;
    private com.zj.btsdk.BluetoothService mService = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    byte ZN[]={0x1d,0x21,0x00};
    byte RS[] = new byte[] {   0x1b,   0x40  };
    byte FE[] = {0x0C};
    byte NL[] = {0x0A };
    byte BI[]={(byte)0x1B,0x45,0x01};
    byte BE[]={(byte)0x1B,0x45,0x00};
    byte ALC[]={(byte)0x1B,(byte)0x61,(byte)0x01};
    byte ALR[]={(byte)0x1B,(byte)0x61,(byte)0x02};
    byte ALL[]={(byte)0x1B,(byte)0x61,(byte)0x00};
    byte ZH[] = {0x1B,0x21,0x10};
    byte INIPOS[] = { 0x1B, 0x24,0x00};
    /**
     * Height argument for POS_Print_Text in setImp2; setImp2ZH sets it to 2 and setImp2ZN back to
     * 0, and it applies to every later setImp2 call.
     */
    int fnH = 0;
    ONBt2Listener bt2listener;
    /**
     * Pads cadena with spaces up to nuval characters: "D" appends them, any other posl prepends
     * them. Example: ("12", 5, "D") gives "12   " and ("12", 5, "I") gives "   12". A string
     * already nuval or longer comes back unchanged, since nuval - csl is then zero or negative.
     */
    public String CompletarMarg(String cadena,int nuval,String posl){
        int csl  = cadena.length();
        // The bound uses the length taken before the loop, so the string growing inside the loop
        // does not change how many spaces are added.
        for (int i = 0;i<nuval-csl;i++) {
            if (posl.equals("D")){
                cadena = cadena+" ";
            }else{
                cadena = " "+cadena;
            }
        }
        return cadena;
    }
    /**
     * Receives true when mHandler sees the connected state and false when it gets
     * MESSAGE_UNABLE_CONNECT.
     */
    public interface  ONBt2Listener{
        void callbackbt2(Boolean flag);
    }
    /**
     * Position value that getPrintObject puts under "position"; no method here assigns it.
     */
    String vfalg;
    JSONObject printJson = new JSONObject();
    String vfBO="0";
    String vfSz="1";
    String vfls = "3";
    /**
     * Builds a JSON description of one text line from the current vfSz, vfalg, vfBO, vfHe and vfIT
     * values, logging each one first. Every value goes in as a string, and a JSONException is only
     * printed, so the object is returned with whatever keys were already put.
     */
    private JSONObject getPrintObject(String text){
        JSONObject p = new JSONObject();
        Log.e("VF PRINT","---------------------");
        Log.e("VF PRINT","content-type: "+"txt");
        Log.e("VF PRINT","content: "+text);
        Log.e("VF PRINT","size: "+vfSz);
        Log.e("VF PRINT","position: "+vfalg);
        Log.e("VF PRINT","offset: "+"0");
        Log.e("VF PRINT","bold: "+vfBO);
        Log.e("VF PRINT","italic: "+vfIT);
        Log.e("VF PRINT","height: "+vfHe);
        try {
            p.put("content-type","txt");
            p.put("content",text);
            p.put("size",vfSz);
            p.put("position",vfalg);
            p.put("offset","0");
            p.put("bold",vfBO);
            p.put("height",vfHe);
            p.put("italic",vfIT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return p;
    }
    JSONArray printTest = new JSONArray();
    String vfIT="0";
    /**
     * Height value for getPrintObject; setvfhN, setvfhM and setvfhH change it to "1", "2" and "3".
     */
    String vfHe="-1";

    public void setvfhN(){
        vfHe = "1";
    }
    public void setvfhH(){
        vfHe = "3";
    }
    public void setvfhM(){
        vfHe = "2";
    }
    /**
     * Leaves vfHe unchanged, so the height stays at the default "-1" or whatever an earlier setter
     * stored.
     */
    public void setvfhL(){
    }
    /**
     * Receives the BluetoothService messages because KeyListenerInit passes it to the service's
     * constructor; it also runs the Runnables posted by RespImpresion and error. bt2listener must
     * already be set through ConnectDevice or setMyCustomListener, because both handled cases call
     * it without a null check.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    // 3 is the connected state code that SendDataByte also checks before writing.
                    if (msg.arg1 == 3) { // STATE_CONNECTED
                        Toast.makeText(ctx, "Conectado", Toast.LENGTH_SHORT).show();
                        bt2listener.callbackbt2(true);
                    }
                    break;
                case MESSAGE_UNABLE_CONNECT:
                    bt2listener.callbackbt2(false);
                    Toast.makeText(ctx, "No se pudo conectar, el dispositivo", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    public void checkisCorrects(){
    }

    public void setIni(){
    }

    /**
     * Encodes the line plus a newline with the current fnH height and sends it through
     * SendDataByte, so it needs a mode 2 service created by the constructor, onStar or setService.
     */
    public void setImp2(String data) {
        byte[] temp = null;
            temp = PrinterCommand.POS_Print_Text(data + "\n", CHINESE, 0,0, fnH, 0);
        SendDataByte(temp);
    }

    /**
     * Writes only when the service reports state 3; otherwise the bytes are dropped and a toast is
     * shown, so nothing is queued for later.
     */
    private void SendDataByte(byte[] data) {

        // 3 = STATE_CONNECTED
        if (mService.getState() != 3) {
            Toast.makeText(ctx, "not_connected", Toast.LENGTH_SHORT).show();
            return;
        }
        mService.write(data);

    }
    public void setImp2ZH(){
        fnH=2;
    }
    public void setImp2ZN(){
        fnH=0;
    }
    /**
     * Stops and clears the service; onStar, iniciaServicio2 or setService has to provide a new one
     * before setImp2 or setCmd can be used again.
     */
    public void END(){
        if (mService != null) {
            mService.stop();
            mService = null;
        }
    }
    /**
     * Registered on protocol channel 1 in initPrinter; overheat, no-paper and low-battery events
     * cause no action here.
     */
    private final ProtocolAdapter.ChannelListener mChannelListener = new ProtocolAdapter.ChannelListener() {
        @Override
        public void onOverHeated() {
        }

        @Override
        public void onNoPaper() {

        }

        @Override
        public void onLowBattery() {

        }
    };

    private final Handler mHandlerNBT =new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case 0://STATE_NONE:
                            setTag("STATE_NONE");
                            break;
                        case 1://STATE_LISTEN:
                            setTag("STATE_LISTEN");
                            break;
                        case 2://STATE_CONNECTING:
                            setTag("STATE_CONNECTING");
                            break;
                        case 3://STATE_CONNECTED
                            Toast.makeText(ctx, "Connect successful", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
                case MESSAGE_CONNECTION_LOST:
                    Toast.makeText(ctx, "Device connection was lost", Toast.LENGTH_SHORT).show();
                    setTag("MESSAGE_CONNECTION_LOST");
                    break;
                case MESSAGE_UNABLE_CONNECT:
                    Toast.makeText(ctx, "Unable to connect device", Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_DEVICE_NAME:
                    setTag("Connected to DEVICE_NAME");
                    break;
            }
        }
    };
    /**
     * Sets the connection callback without starting a connection, unlike ConnectDevice, which sets
     * it and connects.
     */
    public  void setMyCustomListener(ONBt2Listener listener) {
        bt2listener = listener;
    }

    /**
     * Replaces U+FFFD replacement characters with plain ASCII letters, so the two CompletRecRemp
     * methods measure and cut the cleaned string rather than the raw one.
     */
    public String Remplace(String cadena){
        cadena = cadena.replace("\ufffd","n");
        cadena = cadena.replace("\ufffd","a");
        cadena = cadena.replace("\ufffd","e");
        cadena = cadena.replace("\ufffd","e");
        cadena = cadena.replace("\ufffd","i");
        cadena = cadena.replace("\ufffd","o");
        cadena = cadena.replace("\ufffd","u");
        cadena = cadena.replace("\ufffd","e");
        return cadena;
    }

    /**
     * Right-aligns to exactly nuval characters: the cleaned text is cut to its first nuval
     * characters when longer, otherwise left-padded. Example: ("abc", 5) gives "  abc" and
     * ("abcdef", 4) gives "abcd".
     */
    public String CompletRecRempI(String cadena,int nuval){
        String cadenaRec = Remplace(cadena);
        int csl  = cadenaRec.length();
        if (csl>nuval) {
            return cadenaRec.substring(0,nuval);
        }

        for (int i = 0;i<nuval-csl;i++) {
            cadenaRec = " "+cadenaRec;
        }
        return cadenaRec;
    }

    /**
     * Left-aligns to exactly nuval characters by cutting or right-padding the cleaned text.
     * Example: ("abc", 5) gives "abc  ".
     */
    public String CompletRecRempD(String cadena,int nuval){
        String cadenaRec = Remplace(cadena);
        int csl  = cadenaRec.length();
        if (csl>nuval) {
            return cadenaRec.substring(0,nuval);
        }

        for (int i = 0;i<nuval-csl;i++) {
            cadenaRec = cadenaRec+" ";
        }
        return cadenaRec;
    }
    /**
     * Left-pads to nuval columns with one space or one "&nbsp;" entity per missing column, so with
     * nb the result counts columns, not string length. Example: ("7", 3, true) gives
     * "&nbsp;&nbsp;7". Longer input is not cut.
     */
    public String CompletarI(String cadena,int nuval,boolean nb){
        int csl  = cadena.length();
        for (int i = 0;i<nuval-csl;i++) {
            if(nb){
                cadena = "&nbsp;"+cadena;
            }else{
                cadena = " "+cadena;
            }
        }
        return cadena;
    }
    /**
     * Right-padding counterpart of CompletarI; ("7", 3, false) gives "7  ", and input already
     * nuval or longer is returned as is.
     */
    public String CompletarD(String cadena,int nuval,boolean nb){
        int csl  = cadena.length();
        for (int i = 0;i<nuval-csl;i++) {
            if(nb){
                cadena = cadena+"&nbsp;";
            }else{
                cadena = cadena+" ";
            }
        }
        return cadena;
    }

    /**
     * Centres by alternating sides, starting on the left: even i prepends, odd i appends. Example:
     * ("ab", 5) has 3 pads, giving " ab", then " ab ", then "  ab ", so an odd pad count puts the
     * extra space on the left.
     */
    public String CentrarEspacio(String cdm,int vfltCpl){
        int Hasta = (vfltCpl-cdm.length());
        for (int i = 0; i < Hasta ; i++){
            if (((i % 2)!=0)) {
                cdm = cdm+" ";}
            else{
                cdm = " "+cdm;}
        }
        return cdm;
    }
    /**
     * Same alternation as the two-argument version, with "&nbsp;" entities when nb is true; the
     * pad count comes from the length before padding, so each entity stands for one column.
     */
    public String CentrarEspacio(String cdm,int vfltCpl,boolean nb){
        int Hasta = (vfltCpl-cdm.length());
        for (int i = 0; i < Hasta ;i++){

            if (((i % 2)==0)) {
                if(nb){
                    cdm = "&nbsp;"+cdm;
                }else{
                    cdm = " "+cdm;
                }
                }
            else{
                if(nb) {
                    cdm = cdm+ "&nbsp;";
                }else{
                    cdm = cdm+" ";
                }
                }
        }
        return cdm;
    }
    /**
     * Joins two strings into a 32-column line with the gap between them. Example: ("Total", "50")
     * adds 32 - 7 = 25 fillers after "Total". When the two already take 32 or more columns, they
     * are joined directly with no filler.
     */
    public String CompletMed(String cadena1,String cadena2,boolean nb){
        int csl1    = cadena1.length();
        int csl2    = cadena2.length();
        for (int i = 0;i<32-(csl1+csl2);i++) {
            if(nb) {
                cadena1 = cadena1+"&nbsp;";
            }else{
                cadena1 = cadena1+" ";
            }
        }
        return cadena1+=cadena2;
    }
    /**
     * Loads the header fields from the first CONFIG row. Four fields are cleared first, so with no
     * rows they stay empty and the header helpers print nothing, while vendbanc keeps its previous
     * value.
     */
    void getDatoImpresion(SQLiteDatabase dbase){
        nombanc="";
        dirbanc="";
        telbanc="";
        mensbanc="";
        Cursor cursor  = dbase.rawQuery(" SELECT  NOMBREASIG,DIRASIG,TELASIG,MENSATIC,NOMUSUARIO  "+
                " FROM CONFIG ", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                nombanc=cursor.getString(0);
                dirbanc=cursor.getString(1);
                telbanc=cursor.getString(2);
                mensbanc=cursor.getString(3);
                vendbanc=cursor.getString(4);
            }
        }
        cursor.deactivate();
        cursor.close();
    }
    /**
     * Stores the text and result callback, clears isPrinted and starts a print task; execute runs
     * onPreExecute on the calling thread, which shows a ProgressDialog on ctx.
     */
    void setImprimir2(StringBuffer txtamp,InterfOutPrint myOut){
        sb=null;
        sb=txtamp;
        outprint = myOut;
        isPrinted=false;
        new askImprimiendo().execute();
    }
    /**
     * Same as the two-argument version but keeps the previously stored outprint.
     */
    void setImprimir2(StringBuffer txtamp){
        sb=null;
        sb=txtamp;
        isPrinted=false;
        new askImprimiendo().execute();
    }
    /**
     * Posts the callback to mHandler so outPrint runs on the thread that owns that handler instead
     * of the print thread; callers check outprint for null first.
     */
    void RespImpresion(){
        mHandler.post(new Runnable() {
            public void run() {
                outprint.outPrint(isPrinted,"");
            }
        });
    }
    /**
     * outPrint receives the final isPrinted value from the close helpers, and failedConect
     * receives the unprinted text from onPostExecute.
     */
    public interface InterfOutPrint {
        void outPrint(boolean isPrinted,String data);
        void failedConect(StringBuffer textImp);
    }
    public interface InterfNewPrinterSms {
        void SmsPrinter(boolean isPrinted,String new_dir);
    }
    /**
     * Mode 2 sets up the BluetoothService right away and casts ctx to Activity, so ctx must be an
     * Activity in that mode; modes 0 and 1 connect later inside connectBth.
     */
    public Impresion_Ticket(Context c,String address,int imp){
        ctx = c;
        connectionString = address;
        modPrint = imp;
        if(modPrint == 2) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            iniciaServicio2((Activity) ctx);
        }
    }
    /**
     * Builds tagged header text, with one centred bold line per non-empty field, in the tag form
     * that printTaggedText consumes in connectBth. getDatoImpresion must run first, or every field
     * is empty and the result is empty.
     */
    StringBuffer getEncabazado (){

        StringBuffer tmpCadena =new StringBuffer();
        String textoFinal = "";

        if(!getNomBan().equals("")) {
            textoFinal = "{reset}" + "{center}" + "{b}" + getNomBan() + "{/b}" + "{br}" ;
            tmpCadena.append(textoFinal);
        }
        if(!getDirBan().equals("")) {
            textoFinal = "{reset}" + "{center}" + "{b}" + getDirBan() + "{/b}" + "{br}";
            tmpCadena.append(textoFinal);
        }
        if(!getTelBan().equals("")) {
            textoFinal = "{reset}" + "{center}" + "{b}" + getTelBan() + "{/b}" + "{br}" ;
            tmpCadena.append(textoFinal);
        }
        return  tmpCadena;
    }
    /**
     * Printer mode from the constructor: 0 uses BluetoothConnector, 1 a raw RFCOMM socket with
     * initPrinter, 2 the BluetoothService.
     */
    int modPrint;
    /**
     * Plain-text version of the header, one field per newline-terminated line.
     */
    StringBuffer getEncabazado2 (){
        StringBuffer tmpCadena =new StringBuffer();
        if(!getNomBan().equals(""))
            tmpCadena.append(getNomBan()+"\n");
        if(!getDirBan().equals(""))
            tmpCadena.append(getDirBan()+"\n");
        if(!getTelBan().equals(""))
            tmpCadena.append(getTelBan()+"\n");
        return  tmpCadena;
    }
    String getNomBan(){
        return nombanc;
    }
    String getDirBan(){
        return dirbanc;
    }
    String getTelBan(){
        return telbanc;
    }
    String getMensBan(){
        return mensbanc;
    }
    public String getVendBan(){
        return vendbanc;
    }
    /**
     * Replaces sb with the given text and sends it through the service's sendMessage as GBK;
     * mService must already exist.
     */
    public void setImpText(String txtprt){
        sb = null;
        sb=new StringBuffer(txtprt);
        isPrinted=false;
        mService.sendMessage(sb.toString(), "GBK");
    }
    /**
     * Only usable in mode 2, where the constructor set mBluetoothAdapter; when Bluetooth is on and
     * no service exists it creates one bound to mHandler.
     */
    void onStar(){
        if (!mBluetoothAdapter.isEnabled()) {
            Toast.makeText(ctx, "Por favor encienda el bluetooh", Toast.LENGTH_LONG).show();
        } else {
            if (mService == null) {
                setTag("El SERVICIO ES NULO");
                KeyListenerInit();
            } else
                setTag("SERVICIO ESTA WORK");

        }
    }
    void error(int msg,String sgm){
        mHandler.post(new Runnable() {
            public void run() {
            }
        });
    }
    /**
     * Runs on the askImprimiendo background thread. Modes 0 and 1 open the connection here and
     * print on this same thread, so isPrinted is set before the method returns. Mode 2 does
     * nothing in this method.
     */
    void connectBth(final String address, final StringBuffer textimp){
        if(modPrint == 0) {
            try {
                mBthConnector = BluetoothConnector.getConnector(ctx);
                mBthConnector.connect(address);
                Printer sl = getPrinter(mBthConnector.getInputStream(), mBthConnector.getOutputStream());
                mPrinter = sl;
            } catch (IOException e) {
                error(R.drawable.bg_search, "Impresonra no encontrada/detectada");
                isPrinted = false;
                return;
            }
            if (mBthConnector != null) {

                new Thread() {
                    public void run() {
                        try {

                            // The printer is reset before the tagged text, and after printing the
                            // paper is fed by 110 units.
                            mPrinter.reset();
                            mPrinter.printTaggedText(textimp.toString());
                            mPrinter.feedPaper(110);
                            isPrinted = true;

                        } catch (IOException e) {
                            Log.d("error", " ******* CLOSE CONN FIN mBluetoothSocket********");
                            closeBlueConn("Otro Printer 1");
                            error(R.drawable.bg_search, "Error Imprimiendo. " + e.getMessage());
                            isPrinted = false;
                        }
                               Log.d("error", " ******* CLOSE CONN FIN TERMINO HILO********");
                        // Runs on both the success and the failure path, so the connector is
                        // always closed when the thread ends.
                        closeBlueConn("Otro Printer 1");
                   }
                }.run();

            }
        }else if(modPrint == 1){
            try {
                BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice mDevice = mAdapter.getRemoteDevice(address);
                UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                // Discovery is cancelled first because an ongoing scan slows down or disrupts
                // connect().
                mAdapter.cancelDiscovery();
                mBluetoothSocket = mDevice.createRfcommSocketToServiceRecord(MY_UUID);
                // Blocks until the socket connects or throws; an IOException here goes to the
                // outer catch, which closes and reports.
                mBluetoothSocket.connect();

                Log.i("INICIO", "oothConnector.getConne FINE...");
                Log.d("NUEVO", "establishBluetoothConnection");
                try {
                    initPrinter(mBluetoothSocket.getInputStream(), mBluetoothSocket.getOutputStream());
                } catch (IOException e) {
                    mPrinter = null;
                    Log.d("error", " ******* CLOSE CONN ERROR CONECTANDO connectBth********");
                    // closeBluetoothConn also reports the cleared isPrinted through RespImpresion
                    // when a callback is set.
                    closeBluetoothConn();
                    isPrinted =false;
                    error(R.drawable.bg_search, "Error Imprimiendo. " + e.getMessage());
                    Log.i("ERROR"," e.getMessage() "+e.getMessage());
                    return;
                }

                if (mBluetoothSocket != null) {

                    new Thread() {
                        public void run() {
                            try {

                                    mPrinter.reset();
                                    mPrinter.printTaggedText(textimp.toString());
                                    mPrinter.feedPaper(110);

                                isPrinted = true;
                            } catch (IOException e) {
                                Log.d("error", " ******* CLOSE CONN FIN mBluetoothSocket********");
                                closeBluetoothConn();
                                error(R.drawable.bg_search, "Error imprimiendo. " + e.getMessage());
                                isPrinted = false;
                            }
                            Log.d("error", " ******* CLOSE CONN FIN TERMINO HILO********");
                            // Closing the socket here also delivers isPrinted through
                            // RespImpresion and stops any BluetoothService.
                            closeBluetoothConn();

                        }
                    }.run();
                } else {
                    if (outprint != null)
                        outprint.outPrint(isPrinted, "");
                }
            }catch (IOException e) {
                Log.d("error", " ******* CLOSE CONN X ERROR BluetoothAdapter ********");
                closeBluetoothConn();
                error(R.drawable.bg_search, e.getMessage());
                return;
            }
            mPrinterInfo = getPrinterInfo();
        }
    }
    /**
     * Queries the printer status before closing the socket and only logs a failure, so the close
     * still happens. It then reports the result through RespImpresion when a callback exists and
     * stops and clears mService in every mode.
     */
    void closeBluetoothConn() {
        try {
            if (mBluetoothSocket != null) {
                if (mPrinter != null) {
                    try {
                        mPrinter.getStatus();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d("error", "err sts " + e.getMessage());
                    }
                }
                mBluetoothSocket.close();
                mBluetoothSocket = null;
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        if ( outprint != null)
            RespImpresion();
        if (mService != null) {
            mService.stop();
            mService = null;
        }
    }
    /**
     * Mode 0 queries status and closes the connector without reporting; mode 1 calls outPrint
     * directly on the current thread; mode 2 stops and clears the service.
     */
    void closeBlueConn(String source) {
        if(modPrint == 0) {
            if (mBthConnector != null) {
                try {
                    Log.d("error", " ******* mPrinter.getStatus() A: ********");
                    if (mPrinter != null) {
                        mPrinter.getStatus();
                        Log.d("error", " ******* mPrinter.getStatus() B: " + mPrinter.getStatus() + " ********");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("error", "err sts " + e.getMessage());
                }
                try {
                    mBthConnector.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else if(modPrint == 1){
            if ( outprint != null) {
                outprint.outPrint(isPrinted, "");
            }
        }else if(modPrint == 2){
            Log.e("bluePrint","destro CLOSE CONN (*"+source+"*)");
            if(mService != null) {
                Log.e("bluePrint","SE CERRo STOP");
                mService.stop();
                mService = null;
            }else
                mService = null;
        }
    }
    /**
     * When the protocol adapter is active, the Printer is built on channel 1 with mChannelListener
     * attached; otherwise it works on the patched stream directly. Reading the printer information
     * at the end throws IOException to the caller if the printer does not answer.
     */
    protected void initPrinter(InputStream inputStream, OutputStream outputStream) throws IOException {
        PatchedInputStream patchedInputStream = new PatchedInputStream(inputStream);
        ProtocolAdapter protocolAdapter = new ProtocolAdapter(patchedInputStream, outputStream);

        if (protocolAdapter.isProtocolEnabled()) {

            Log.d("error", "olAdapter.isProtocolEnabl YES");
            // Get printer channel
            ProtocolAdapter.Channel channel = protocolAdapter.getChannel(1);
            channel.setListener(mChannelListener);

            // Create new event pulling thread; it ends once closeBluetoothConn drops the socket
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mBluetoothSocket != null) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

            mPrinter = new Printer(channel.getInputStream(), channel.getOutputStream());

        } else {
            mPrinter = new Printer(patchedInputStream, outputStream);
        Log.d("error", "olAdapter.isProtocolEnabl NOP");
        }
        mPrinterInfo = mPrinter.getInformation();
    }
    /**
     * Like initPrinter but without the patched stream or channel listener, and it returns the
     * Printer instead of storing it.
     */
    Printer getPrinter(InputStream inputStream, OutputStream outputStream) throws IOException {
        ProtocolAdapter protocolAdapter = new ProtocolAdapter(inputStream, outputStream);

        if (protocolAdapter.isProtocolEnabled()) {
            ProtocolAdapter.Channel channel = protocolAdapter.getChannel(1);

            inputStream = channel.getInputStream();
            outputStream = channel.getOutputStream();
        }
        return new Printer(inputStream, outputStream);
    }
    /**
     * Returns null when the printer cannot be queried; mPrinter must not be null.
     */
    PrinterInformation getPrinterInfo() {
        try {
            return mPrinter.getInformation();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Writes raw bytes to the service without the state check that SendDataByte makes.
     */
    public void setCmd(byte[] cmd){
        mService.write(cmd);
    }
    public void setImpLogo(boolean logo) {
        this.isImpLogo = logo;
    }
    private class OnReadyListener {

        /**
         * true starts another print task with the current sb.
         */
        public void ready(boolean _flag) {
            if (_flag)
                new askImprimiendo().execute();
            else {
                if (outprint != null)
                    outprint.outPrint(true, "");
            }
        }
        public void ready(boolean _flag, String path) {

        }
        public void SetView(EditText v) {

        }
    }
    public void getStatImp(){
        mService.getState();
    }
    /**
     * Cuts to at most num characters; ("abcdef", 3) gives "abc" and shorter text is returned
     * unchanged.
     */
    public String cortarStr(String txt,int num){
        if(txt.length()>num )
            txt = txt.substring(0,num);
        return txt;
    }
    /**
     * Lets the caller supply an existing service, so mode 2 printing can use a connection made
     * elsewhere.
     */
    public void setService(com.zj.btsdk.BluetoothService __serv){
        mService = __serv;
    }
    /**
     * If Bluetooth is off, it asks the user to enable it and creates no service on that path;
     * onStar or setService can provide one afterwards.
     */
    private void iniciaServicio2( Activity acciv ){
        if( mBluetoothAdapter != null ) {
            if( !mBluetoothAdapter.isEnabled() ) {
                Intent enableIntent = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE );
                acciv.startActivityForResult( enableIntent, REQUEST_ENABLE_BT );
            }
            else if( mService == null )
                KeyListenerInit();
        }
    }
    /**
     * Passing mHandler makes the service's state messages and connect failures reach mHandler and
     * from there bt2listener.
     */
    private void KeyListenerInit() {
        mService = new com.zj.btsdk.BluetoothService(ctx, mHandler);

    }

    /**
     * The connect outcome arrives later through mHandler, not from this call. An address failing
     * checkBluetoothAddress is ignored with no callback at all, and mService plus
     * mBluetoothAdapter must exist, which holds in mode 2.
     */
    void ConnectDevice(String adress,final ONBt2Listener myCustomListener){
        this.bt2listener = myCustomListener;

        String address = adress;
        if( BluetoothAdapter.checkBluetoothAddress(address) ) {
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            mService.connect(device);
        }
    }
    /**
     * mHandler and mHandlerNBT compare msg.what against these codes.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;
    private final static boolean DEBUG=true;
    private void setTag(String _tag){
    }

    /**
     * Walks the bonded devices and keeps in bluetoothDevice the first whose address contains
     * connectionString. With no match, or no bonded devices, bluetoothDevice is null.
     */
    void FindBluetoothDevice(){
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            bluetoothDevice = null;
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice devices : pairedDevices) {
                    if (devices.getAddress().indexOf(connectionString) > -1) {
                        bluetoothDevice = devices;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects a paired device and opens the raw socket to it; a failure to open leaves
     * outputStream unset, so later setDataCmd or printData calls cannot write.
     */
    public void setImprimirSocket(){
        FindBluetoothDevice();
        try {
            openBluetoothPrinter();
        } catch (IOException ex) {
            setToast(" ERRo openin  " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void setCloseSocket(){
        try{
            disconnectBT();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Writes one byte to the raw socket opened by openBluetoothPrinter; a write error, or no
     * stream because the socket never opened, is ignored.
     */
    public void setDataCmd(byte _cmd) {
        try {
            outputStream.write(_cmd);
        }catch (IOException | NullPointerException ex){
        }
    }

    /**
     * Array version of setDataCmd, with the same requirement for an open socket and the same
     * ignored write errors.
     */
    public void setDataCmd(byte[] _cmd) {
        try {
            outputStream.write(_cmd);
        }catch (IOException | NullPointerException ex){
        }
    }

    /**
     * Connects to the device chosen by FindBluetoothDevice, keeps its streams and starts the read
     * loop; a failure reaches the caller as an IOException, leaving the previous streams in place.
     */
    void openBluetoothPrinter() throws IOException {
        try{
            //Standard uuid from string //
            UUID uuidSting = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuidSting);
            bluetoothSocket.connect();
            outputStream = bluetoothSocket.getOutputStream();
            inputStream = bluetoothSocket.getInputStream();

            beginListenData();
        }catch (Exception ex){
            throw new IOException(ex);
        }
    }

    void beginListenData(){
        try{
            // Created on the calling thread, so that thread needs a Looper.
            final Handler handler = new Handler();
            final byte delimiter = 10; //This is the ASCII code for a newline character
            stopWorker = false;
            readBufferPosition = 0;
            // Holds one line up to its newline; a line longer than 1024 bytes overflows inside the
            // loop, which sets stopWorker and ends the thread.
            readBuffer = new byte[1024];
            thread = new Thread(new Runnable() {
                public void run()
                {
                    // Polls available() until disconnectBT sets stopWorker, the thread is
                    // interrupted or a read fails.
                    while(!Thread.currentThread().isInterrupted() && !stopWorker)
                    {
                        try {
                            int dataAvailable = inputStream.available();
                            if(dataAvailable > 0)
                            {
                                byte[] packetByte = new byte[dataAvailable];
                                inputStream.read(packetByte);
                                for(int i=0; i< dataAvailable;i++)
                                {
                                    byte b = packetByte[i];
                                    if(b == delimiter)
                                    {
                                        // Copies the bytes collected before the newline and resets
                                        // the position, so the next line starts at index 0.
                                        byte[] encodedByte = new byte[readBufferPosition];
                                        System.arraycopy(
                                                readBuffer, 0,
                                                encodedByte, 0,
                                                encodedByte.length
                                        );
                                        new String(encodedByte, "US-ASCII");
                                        readBufferPosition = 0;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        });
                                    }
                                    else
                                    {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        }catch(Exception ex){
                            stopWorker = true;
                        }
                    }

                }
            });

            thread.start();

        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Appends a newline and writes the text encoded with the platform default charset; errors are
     * only printed.
     */
    void printData(String data) {
        try{
            data = data + "\n";
            outputStream.write(data.getBytes());
        }catch (Exception e) {e.printStackTrace();}
    }

    /**
     * stopWorker is set first so the read loop exits before its stream is closed; then both
     * streams and the socket are closed in that order.
     */
    void disconnectBT() throws IOException {
        try{
            stopWorker = true;
            outputStream.close();
            inputStream.close();
            bluetoothSocket.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void setToast(String msg){
        Toast.makeText(ctx, "XXX: " + msg, Toast.LENGTH_LONG).show();
    }

    public static byte[] right(){
        byte[] result = new byte[3];
        result[0] = 0x1b;
        result[1] = 0x61;
        result[2] = 2;
        return result;
    }

    public static byte[] left(){
        byte[] result = new byte[3];
        result[0] = 0x1b;
        result[1] = 0x61;
        result[2] = 0;
        return result;
    }

    public byte[] center() {
        return new byte[] { 27, 97, 1 };
    }

    public byte[] NL(){
        return "\n".getBytes();
    }

    public byte[] normal() {
        return new byte[] { 27, 33, 0 };
    }

    public byte width() {
        // Sets bit 32 in the shared format array and returns the new value; after underlined() as
        // well it is 32 | 128 = 160, which comes back as the signed byte -96.
        return format[2]|=32;
    }

    public byte[] ZH(){
        return new byte[]{0x1B,0x21,0x10};
    }


    public byte underlined() {
        // Sets bit 128 in the shared format array, so it keeps any bit an earlier width() call
        // set.
        return format[2]|=128;
    }

    public byte[] ZN(){
        return new byte[]{0x1B,0x21,0x00};
    }

    /**
     * Returns a fresh three-byte command whose last byte is 1 when fl is true and 0 otherwise.
     */
    public byte[] bold(boolean fl) {
        byte[] temp = new byte[] { 27, 69, 0 };

        if( fl )
            temp[2] = 1;

        return temp;
    }

    /**
     * Shows a progress dialog, runs connectBth off the UI thread, then dismisses the dialog and
     * reports a failure through failedConect.
     */
    public class askImprimiendo extends AsyncTask<Void, Void, Void> {
        ProgressDialog dlg = null;
        final DlgHandler handler    = new DlgHandler();
        @Override
        protected Void doInBackground(Void... params) {

            Log.e("SAVIN FILE","xconnectionString..."+connectionString);
            // A connection string without ':' throws IllegalArgumentException from the background
            // thread after clearing isPrinted.
            if (connectionString.indexOf(":") > -1) {


                String address = connectionString;

                if (connectionString.startsWith("bth:"))
                    address = connectionString.substring(connectionString.startsWith("bth://") ? 6 : 4);
                Log.e("SAVIN FILE","xaddress..."+address);
                connectBth(address,sb);
            } else {
                isPrinted = false;
                throw new IllegalArgumentException("Unsupported connection string");
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable, and onPostExecute dismisses it.
            dlg = ProgressDialog.show(ctx, "Imprimiendo...." , "Por Favor Espere", false);

            handler.setDialog(dlg);
        }

        @Override
        protected void onPostExecute(Void result) {

            if (dlg != null)
                dlg.dismiss();

            // doInBackground returns once printing has ended, and failedConect receives the
            // same sb that was sent to connectBth.
            if (!isPrinted && outprint != null)
                outprint.failedConect(sb);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

}
