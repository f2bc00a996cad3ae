/*
 * Gives the rest of the app one place for stored settings, device facts, messages to the user and
 * printer selection, all built on the Context passed in and its "perfil" preferences file. Most
 * members are get/set pairs over one preference key each. Setters commit synchronously, and
 * getters fall back to a fixed default when a key is absent. Printer readiness in isReadyImps
 * combines the Bluetooth adapter state with the address that setBTdir stores, usually reached
 * through the pairing dialog in selPrintSelected. The SQLite helpers read PROXSEC from SECUENCIAS
 * and then increment it.
 */
package com.welrinia.administracionlotteryventas;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

public class DatosEquipos {
    /**
     * Used for preferences, system services, resources and every dialog, so dialog helpers need a
     * Context that can show windows.
     */
    Context cxt;
    private SharedPreferences settings;
    /**
     * Overwritten on each isInternetHab call with the last active-network snapshot.
     */
    NetworkInfo infInternet;
    dEQPListener dteListener;
    SalStringList salstringList;
    /**
     * Refreshed by getBlueTSupport and selPrintSelected; null on devices without Bluetooth.
     */
    BluetoothAdapter mBluetoothAdapter;


    /**
     * selPrintSelected calls Salida(true) once a paired printer has been chosen and saved;
     * cancelling calls nothing.
     */
    public interface dEQPListener{
        void Salida(boolean opcion);
    }

    public interface SalStringList{
        void SalidaStr(String valor);
    }

    public DatosEquipos(Context cxt){
        this.cxt = cxt;
        // Mode 0 is Context.MODE_PRIVATE, so every instance shares one app-private "perfil" file.
        settings = cxt.getSharedPreferences("perfil", Context.MODE_PRIVATE);
    }


    /**
     * commit() writes to disk on the calling thread before returning; each setter in this class
     * follows the same pattern.
     */
    public void  setGpsState(boolean estado){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("gpson",estado );
        editor.commit();
    }

    public boolean getGpsState(){
        return  settings.getBoolean("gpson",false );
    }

    /**
     * Form-encodes with UTF-8, so "a b&c" becomes "a+b%26c"; the catch cannot fire because every
     * Java platform supports UTF-8, and the text would then come back unchanged.
     */
    public String getUrlEncode(String texto){
        try {
            texto= URLEncoder.encode(texto, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return texto;
    }

    public boolean getDescont(){
        return  settings.getBoolean("descont",false );
    }

    public String getZona()
    {
        return settings.getString("zon","");
    }

    /**
     * This and setRest write the same "res" flag that getIsRest reads, which is false until either
     * runs.
     */
    public void setNoRest(){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("res",false );
        editor.commit();
    }

    public void setRest(){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("res",true );
        editor.commit();
    }

    public boolean getIsRest(){
        return  settings.getBoolean("res",false );
    }

    /**
     * Pairs with setInactiva on the "activa" key read by getBanActiva.
     */
    public void setActiva(){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("activa",true );
        editor.commit();
    }

    public void setInactiva(){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("activa",false );
        editor.commit();
    }

    public boolean getBanActiva(){
        return  settings.getBoolean("activa",false );
    }

    /**
     * null when never stored, so callers must check before using the value.
     */
    public String getNumReg()
    {
        return settings.getString("noregapp",null);
    }

    public String getVersion() {
       return cxt.getString(R.string.intversion);
    }

    public boolean getImpCuoInc()
    {
        return settings.getBoolean("impcuoinc",false);
    }

    public void setImpCuoInc(boolean val){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("impcuoinc",val );
        editor.commit();
    }

    public boolean getImpAboCuo()
    {
        return settings.getBoolean("impabocuo",false);
    }

    public void setImpAboCuo(boolean val){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("impabocuo",val );
        editor.commit();
    }

    public boolean getImpZonRec()
    {
        return settings.getBoolean("impzonrec",false);
    }

    public void setImpZonRec(boolean val){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("impzonrec",val );
        editor.commit();
    }

    public boolean getAplpagAut()
    {
        return settings.getBoolean("aplpagaut",false);
    }

    public void setAplpagAut(boolean val){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("aplpagaut",val );
        editor.commit();
    }

    public boolean getOrdNoOrden()
    {
        return settings.getBoolean("ordnoord",false);
    }

    public void setOrdNoOrden(boolean val){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ordnoord",val );
        editor.commit();
    }

    public void setMostUbic(boolean val){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("mosubi",val );
        editor.commit();
    }

    public boolean getMostUbic()
    {
        return settings.getBoolean("mosubi",false);
    }

    public void setMostAcuPag(boolean val){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("acupag",val );
        editor.commit();
    }

    public boolean getMostAcuPag()
    {
        return settings.getBoolean("acupag",false);
    }

    /**
     * 0.0f when no "sini" value has been stored.
     */
    public float getSalIni()
    {
        return settings.getFloat("sini",0.0F);
    }

    public String getMyOperadorName(){
        TelephonyManager tel = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
        return  tel.getSimOperatorName();
    }

    /**
     * Each recognised operator name maps to a distinct power of two (1, 2, 4 … 64); a null or
     * unlisted name leaves 0. The name is fetched again for each comparison.
     */
    public Integer getIdTelefonica(){
        Integer idoper =0;
            if (getMyOperadorName() !=null ) {
                {
                    if (getMyOperadorName().equals("Claro"))
                        idoper = 1;
                    else if (getMyOperadorName().equals("Orange"))
                        idoper = 2;
                    else if (getMyOperadorName().equals("Tricom"))
                        idoper = 4;
                    else if (getMyOperadorName().equals("Viva"))
                        idoper = 8;
                    else if (getMyOperadorName().equals("Mount"))
                        idoper = 16;
                    else if (getMyOperadorName().equals("Digicel"))
                        idoper = 32;
                    else if (getMyOperadorName().equals("NatCom"))
                        idoper = 64;
                }
            }
            return idoper;
    }


    /**
     * This getter and the next two return null when the key is missing.
     */
    public String getPortLoc(){
     return  settings.getString("portloc",null);
    }


    public String getPort(){
        return  settings.getString("port",null);
    }


    public String getNomEqp(){
        return  settings.getString("nomequ",null);
    }

    public boolean getOrdCuoMont(){   //ordenamiento por cuota
        return  settings.getBoolean("ordmon",false);
    }

    public void setOrdCuoMont(boolean valor){   //ordenamiento por cuota
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ordmon",valor );
        editor.commit();
    }

    /**
     * The only boolean in this class that defaults to true.
     */
    public boolean getBusqInst(){   //se hara busqueda instantane
        return  settings.getBoolean("busint",true); //por defecto la busqueda sera true
    }

    public void setBusqInst(boolean valor){   // aqui se configura la busqueda instanatanea
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("busint",valor );
        editor.commit();
    }


    /**
     * Writes the "clivis" key that getNoVisCliVis reads.
     */
    public void setVisCliVis(boolean valor){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("clivis",valor );
        editor.commit();
    }

    public void setNoVisColores(boolean valor){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("noviscol",valor );
        editor.commit();
    }

    public boolean getNoVisCliVis(){
        return  settings.getBoolean("clivis",false);
    }

    public boolean getNoVisColores(){
        return  settings.getBoolean("noviscol",false);
    }

    /**
     * Read back by getLastFecApe, which yields "" when unset.
     */
    public void setLastFecApe( String lfecape){
        SharedPreferences.Editor editor = settings.edit();
         editor.putString("fecape",lfecape );
         editor.commit();
    }

    public void setLastTimeSave(String szo){
        SharedPreferences.Editor editor = settings.edit();
        String uc = settings.getString("lasttime",null);
        if (uc != null){
            editor.putString("lasttime",szo );
            editor.commit();
        }
    }

    public String getLastFecApe()
    {
        return settings.getString("fecape","");
    }

    public String getSesion()
    {
        return settings.getString("sesion",null);
    }


    /**
     * Reads the same "nomequ" key as getNomEqp.
     */
    public String getDisp()
    {
        return settings.getString("nomequ",null);
    }


    public int getIdRol()
    {
        // -1 marks that no role has been stored.
        return settings.getInt("rol",-1);
    }


    public String getIdUsuario()
    {
        // The string "-1" is returned when no user id is stored, not null.
        return settings.getString("idusu","-1");
    }

    public String getNomUsuario()
    {
        return settings.getString("nomusu","-1");
    }

    public String getIdEqp(){
        // ANDROID_ID is a hex string; upper-casing keeps it stable for comparisons.
        return Settings.Secure.getString(cxt.getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
    }

    public String getUrl(){
        return  cxt.getString(R.string.urlcon);
    }

    public String getUrl2(){
        return  cxt.getString(R.string.urlsms);
    }

    /**
     * A null argument is ignored and the previous selection stays stored; setLastIDLoteSel behaves
     * the same way.
     */
    public void setLastNomLoteSel(String szo){
        SharedPreferences.Editor editor = settings.edit();
        if (szo != null){
            editor.putString("nomlotesel",szo );
            editor.commit();
        }
    }

    public void setLastIDLoteSel(String szo){
        SharedPreferences.Editor editor = settings.edit();
        if (szo != null) {
            editor.putString("lotesel", szo);
            editor.commit();
        }
    }

    public String getLastIDLoteSel(){
        return settings.getString("lotesel","");
    }


    public String getLastNomLoteSel(){
        return settings.getString("nomlotesel","");
    }


    /**
     * User-visible release string, while getSDK returns the numeric API level.
     */
    public static String getSDKVersion(){
        return android.os.Build.VERSION.RELEASE;
    }

    public static int getSDK(){
        return android.os.Build.VERSION.SDK_INT;
    }

    protected int getNivelBateria() {

        // A null receiver only returns the current sticky battery intent and registers nothing.
        Intent battery = cxt.getApplicationContext().registerReceiver(null,   new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if( level<0 || scale<=0) return -1; //unable to get battery level
        // Returns the raw level, not level divided by scale, so it reads as a percentage only when
        // scale is 100 (level 45, scale 100 → 45).
        return level;
    }

    /**
     * True when ConnectivityManager reports any active network, false when it returns null.
     */
    protected boolean isInternetHab()
    {
        ConnectivityManager cnn=((ConnectivityManager)cxt.getSystemService(Context.CONNECTIVITY_SERVICE));
        infInternet=cnn.getActiveNetworkInfo();
        if (infInternet == null)
            return false;
        return  true;
    }

    public BluetoothAdapter getBlueTSupport(){
        // getDefaultAdapter returns null when the device has no Bluetooth hardware.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter;
    }

    /**
     * Order matters: no adapter shows the no-Bluetooth dialog, a disabled adapter launches the
     * enable request, and an enabled one without a stored printer shows the selection message;
     * true comes only from an enabled adapter plus a selected printer.
     */
    public boolean isReadyImps(){
        if (getBlueTSupport() != null) {
            if (getBlueTSupport().isEnabled()) {
                if (isPrintSel()) {
                    return true;
                }
                getSmsNoPrinSel();
            } else {
                blueTIsOff();
            }
        } else {
            getSmsNoPrinSup();
        }
        return false;
    }

    boolean isSDMounted(){
        // A read-only mount reports a different state, so it counts as not mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    public void getSmsNoPrinSel(){
        showMsgPrint("No se puede imprimir, no se ha seleccionado ninguna impresora.");
    }

    public void getSmsNoPrinSup() {
        showMsgBlueTooth("No se puede imprimir, este dispositivo no soporta Bluetooth.");
    }

    public void getSmsNoIntDisp(){
        showMsg("No hay conexion a internet disponible.");
    }

    public void getSmsErrImp(){
        showMsgPrint("Error, no se pudo imprimir.");
    }

    public void blueTIsOff() {
        // Launches the system prompt to turn Bluetooth on; its result is not observed here, so
        // callers must check again afterwards.
        Intent turnBTon = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Needed when cxt is not an Activity, since starting an activity from another Context
        // requires a new task.
        turnBTon.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cxt.startActivity(turnBTon);
    }

    public void getSmsPrinterApagado() {
        showMsgBlueTooth("El bluetooth esta apagado");
    }

    public void getSmsNoPueSelImp() {
        showMsgBlueTooth("No se puede seleccionar un impresor, este dispositivo no soporta Bluetooth.");
    }

    public void showMsgBlueTooth(String msg) {
        new AlertDialog.Builder(cxt)
                .setTitle("Info")
                .setIcon(R.drawable.ic_icono)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // An empty handler is enough: the positive button dismisses the dialog on its
                    // own.
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }

    public void showMsg(String msg, String titlo){

        // msg and titlo are wrapped in font markup and parsed as HTML, so any markup inside them
        // is interpreted too.
        Dialog sms = new AlertDialog.Builder(cxt)
                .setTitle(Html.fromHtml("<font color='#ffffff'>"+ titlo +"</font>"))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(Html.fromHtml("<font color='#fffa65'>"+msg+"</font>"))
                .setPositiveButton(Html.fromHtml("<font color='#ffffff'>OK</font>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();

        sms.show();
        // The window background is replaced after show(), which gives the dialog its app colour.
        sms.getWindow().setBackgroundDrawableResource(R.color.col_app_back_sms);

    }

    public void showMsgPrint(String msg) {
        new AlertDialog.Builder(cxt)
                .setTitle("Info")
                .setIcon(android.R.drawable.ic_menu_month)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    public void showMsg(String msg){


        Dialog sms = new AlertDialog.Builder(cxt)
                .setTitle(Html.fromHtml("<font color='#ffffff' size='7' >"+ cxt.getString(R.string.app_name) +"</font>"))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(Html.fromHtml("<font color='#fffa65' size='7' >"+msg+"</font>"))
                .setPositiveButton(Html.fromHtml("<font color='#ffffff' size='7' >OK</font>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();

        sms.show();
        ((AlertDialog)sms).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(cxt, R.color.col_text));
        sms.getWindow().setBackgroundDrawableResource(R.color.col_app_back_sms);

    }

    public void showMsg(Spanned msg){


        // The Spanned message is used as given, so callers control all of its formatting.
        Dialog sms = new AlertDialog.Builder(cxt)
                .setTitle(Html.fromHtml("<font color='#ffffff' size='7' >Info</font>"))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(msg)
                .setPositiveButton(Html.fromHtml("<font color='#ffffff' size='7' >OK</font>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();

        sms.show();
        ((AlertDialog)sms).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(cxt, R.color.col_text));
        sms.getWindow().setBackgroundDrawableResource(R.color.col_app_back_sms);

    }

    void showMsg(String tit, String msg, int img){

        Dialog sms = new AlertDialog.Builder(cxt)
                .setTitle(Html.fromHtml("<font color='#ffffff'>"+ tit +"</font>"))
                .setIcon(img)
                .setMessage(Html.fromHtml("<font color='#fffa65'>"+msg+"</font>"))
                .setPositiveButton(Html.fromHtml("<font color='#ffffff'>OK</font>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();

        sms.show();
        sms.getWindow().setBackgroundDrawableResource(R.color.col_app_back_sms);

    }

    /**
     * Plain-text variant: no HTML wrapping, only the background colour change.
     */
    public void showMsgResponse(String tit, String msg, int img){

        Dialog sms = new AlertDialog.Builder(cxt)
                .setTitle(tit)
                .setIcon(img)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();

        sms.show();
        sms.getWindow().setBackgroundDrawableResource(R.color.col_app_back_sms);

    }

    /**
     * This and setToast are identical short toasts; showToast uses the long duration.
     */
    public void Toast(String mensa){
        Toast.makeText(cxt,mensa, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String mensa){
        Toast.makeText(cxt,mensa, Toast.LENGTH_LONG).show();
    }
    public void setToast(String mensa){
        Toast.makeText(cxt,mensa, Toast.LENGTH_SHORT).show();
    }

    public void setOnEventListener (dEQPListener eventListener){
        this.dteListener = eventListener;
    }

    public void setBTdir(String dir, String noPrin){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("dirimp",dir );
        // The printer name picks the stored model code, matched case-insensitively: a name such as
        // "MY-DPP" contains "dpp" and stores 1, one containing "inner" stores 3, and any other
        // name stores 2.
        if (noPrin.toLowerCase().indexOf("dpp")>-1){
            editor.putInt("modprin",1 );
        }else if (noPrin.toLowerCase().indexOf("inner")>-1){
            editor.putInt("modprin",3 );///verifico la impresora inner
        }else{
            editor.putInt("modprin",2 );
        }
        editor.commit();

    }

    public void setLog(String txt){
        // Logged at error level under a fixed tag.
        Log.e("MY ERR", txt);
    }

    public String getSoporte(){
        return "CONTROL";
    }

    public String getBTdir(){
        return settings.getString("dirimp","");
    }

    /**
     * isReadyImps relies on this check to decide whether a printer has been chosen.
     */
    public boolean isPrintSel(){
        if (!getDirImp().equals("bth://00:00:00:00:00:00")) {
            return true;
        }
        return false;
    }

    public int getModPrint(){
        // Defaults to 1, the same code as the "dpp" case, when setBTdir has never run.
        return settings.getInt("modprin", 1);
    }
    public String getDirImp(){
        return settings.getString("dirimp","bth://00:00:00:00:00:00");
    }

    public void showLog(String txt){
    }

    String convertToBase64(Bitmap srcImg){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 100 keeps full JPEG quality; Base64.DEFAULT wraps the output with line breaks
        // every 76 characters.
        srcImg.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bitmapdata = bos.toByteArray();
        String encodedImage = Base64.encodeToString(bitmapdata, Base64.DEFAULT);
        return encodedImage;
    }

    String convertToBase64(String imageLocation){
        String encodedImage = "";
        // The file is decoded at full size before the same JPEG and Base64 encoding as the Bitmap
        // overload.
        Bitmap bm = BitmapFactory.decodeFile(imageLocation);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] image = bos.toByteArray();
        encodedImage = Base64.encodeToString(image, Base64.DEFAULT);
        return encodedImage;
    }

    /////////////////////dlg para la seleccion de impresores

    public void selPrintSelected(dEQPListener dlt){
        // When the device has no Bluetooth the method does nothing, and the listener is never
        // called.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter != null){
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            final ArrayAdapter<String> devices = new ArrayAdapter<>(cxt,android.R.layout.select_dialog_item);
            for(BluetoothDevice bt: pairedDevices){
                // Each entry is "name\naddress"; the click handler below splits on that newline,
                // so the format must stay in step with it.
                devices.add(bt.getName()+"\n"+bt.getAddress());}
            AlertDialog.Builder adb = new AlertDialog.Builder(cxt);
            adb.setIcon(R.drawable.ic_icono);
            adb.setTitle("Seleccione uno: ");
            // Cancelling only dismisses the dialog, and the listener is not notified.
            adb.setNegativeButton("cancel",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            adb.setAdapter(devices, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // For an entry "P1\n<address>", tk[0] is the name used to pick the model code
                    // and tk[1] the address stored as "dirimp".
                    String[] tk=devices.getItem(which).split("\n");
                    setBTdir(tk[1],tk[0]);
                    // Runs after setBTdir has committed, so the listener can read the new printer
                    // address and model right away.
                    dlt.Salida(true);
                }
            });
            adb.show();
        }
    }


    /**
     * A NameNotFoundException from the lookup means the package is not installed.
     */
    boolean whatsappInstalledOrNot(String packageName) {
        PackageManager pm = cxt.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    int getSecuencia(SQLiteDatabase db)
    {
        int rec=0;
        // Reads PROXSEC from the first row returned; the result stays 0 when the table is empty.
        Cursor curSec= db.rawQuery("SELECT PROXSEC FROM  SECUENCIAS",null);
        if (curSec!= null) {
            if(curSec.moveToFirst()){
                rec = curSec.getInt(0);}}

        curSec.deactivate();
        curSec.close();
        return rec;
    }

    ///actualiza la secueia
    void updateSec(SQLiteDatabase db) {
        // No WHERE clause, so every row of SECUENCIAS is incremented; call it after getSecuencia
        // so the next read yields the following number.
        db.execSQL("UPDATE SECUENCIAS SET  PROXSEC=PROXSEC+1");                    }


}
