/*
 * Sends an HTTP GET to a URL and returns the response body, then parses a server reply into a
 * status and a message, with extra pipe-separated fields readable as ids. Callers run enviar, pass
 * its result to setSesponse, then read getResp, getMsg, getIdRec or getIdPag. The getters read
 * resp and temp as setSesponse left them, so setSesponse must run first.
 */
package com.welrinia.administracionlotteryventas;

import android.os.Build;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class Transporte {

    private String resp,msg;
    String[] temp;

    //METODO PARA ENVIO DE DATOS AL SERVIDOR
    String enviar(String surl) {

        // On API levels above 9 the thread policy is replaced with one that permits everything, so
        // the blocking network calls below can run on whichever thread calls enviar.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        URL url = null;
        try {
            url = new URL(surl);
        } catch(MalformedURLException e){
            e.printStackTrace();
        }

        HttpURLConnection urlConnection=null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
        } catch(IOException e){
            e.printStackTrace();
        }

        try {
            urlConnection.setRequestMethod("GET");
        } catch(ProtocolException e){
            e.printStackTrace();
        }
        // Connect and read each give up after 30000 ms (30 seconds).
        urlConnection.setConnectTimeout(30000);
        urlConnection.setReadTimeout(30000);

        try {
            urlConnection.connect();
        } catch(IOException e){
            e.printStackTrace();
        }

        BufferedReader buffer = null;
        // ircode stays 0 if getResponseCode throws, so the body is then skipped.
        int ircode = 0;
        try {
            ircode = urlConnection.getResponseCode();
        } catch(IOException e){
            e.printStackTrace();
        }

        // The builder stays empty unless a 200 body is read, so non-200 replies return "".
        StringBuilder strbld = new StringBuilder();
        String linea="";

        //SOLO SE LEE EL CUERPO SI LA RESPUESTA ES 200
        if (ircode == HttpURLConnection.HTTP_OK) {
            try {
                buffer = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            } catch(IOException e){
                e.printStackTrace();
            }

            try {
                while (true) {
                    linea = buffer.readLine();
                    if (linea == null)
                        break;
                    // readLine strips line endings, so each line gets "\n" back; the trim on
                    // return drops the final one.
                    strbld.append(linea+"\n");
                }
            } catch(IOException e){
                e.printStackTrace();
            }

            urlConnection.disconnect();
        }
        return strbld.toString().trim();
    }

    public void setSesponse(String param)
    {
        // An exact "OK" sets msg to "BN" and has no ids, so getIdRec and getIdPag give "".
        if(param.equals("OK")){
            resp="OK";
            msg="BN";
            temp=new String[]{resp,"",""};
        }else if(param.indexOf("|")>0){
            // split takes a regular expression, so the pipe is escaped; -1 keeps an empty message.
            temp = param.split("\\|", -1);
            resp=temp[0];
            msg=temp[1];
        }else{
            resp="ERROR";
            msg="Respuesta Desconocida";
        }
    }

    String getResp(){
        return resp;
    }
    String getMsg(){
        return msg;
    }
    /**
     * Reads temp[1] when resp is "OK"; for "OK|12|34" this gives "12", and getIdPag gives "34".
     */
    public String getIdRec(){
        if(resp.equals("OK"))
            return temp[1];
        else
            return "";
    }
    public String getIdPag(){
        if(resp.equals("OK"))
            return temp[2];
        else
            return "";
    }

}
