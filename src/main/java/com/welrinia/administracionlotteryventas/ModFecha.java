/*
 * Date, hour and number helpers shared by the screens: today's date in the Spanish (dd/MM/yyyy)
 * and English (yyyy-MM-dd) forms the back end takes, text to number conversions that fall back to
 * 0, money formats, the URL clean-up before a request and the names of the play types.
 */
package com.welrinia.administracionlotteryventas;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ModFecha {

    private String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public String getFecActEsp() { return format("dd/MM/yyyy", new Date()); }

    public String getFecActIng() { return format("yyyy-MM-dd", new Date()); }

    public String getHora() { return format("HH:mm:ss", new Date()); }

    public String getFecTimeEsp() { return format("dd/MM/yyyy hh:mm:ss a", new Date()); }

    // "2024-03-07" (time after it kept) becomes "07/03/2024"; other text comes back as it is.
    public String getFecEsp(String fecIng) {
        if (fecIng == null || !fecIng.matches("\\d{4}-\\d{2}-\\d{2}.*")) return fecIng == null ? "" : fecIng;
        return fecIng.substring(8, 10) + "/" + fecIng.substring(5, 7) + "/" + fecIng.substring(0, 4) + fecIng.substring(10);
    }

    // Short form for list cells: "2024-03-07 14:05:09" becomes "07/03 14:05".
    public String getFecEspRes(String fecIng) {
        String esp = getFecEsp(fecIng);
        if (!esp.matches("\\d{2}/\\d{2}/\\d{4}.*")) return esp;
        String hora = esp.substring(10).trim();
        return esp.substring(0, 5) + (hora.length() >= 5 ? " " + hora.substring(0, 5) : "");
    }

    // Seconds from the first "yyyy-MM-dd HH:mm[:ss]" to the second (Premios: a lottery's close to now); 0 when either can't be read.
    public float getDiffSeconInDates(String desde, String hasta) {
        try {
            return (parse(hasta).getTime() - parse(desde).getTime()) / 1000f;
        } catch (ParseException e) {
            return 0;
        }
    }

    private Date parse(String fecha) throws ParseException {
        String f = fecha.trim();
        return new SimpleDateFormat(f.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm", Locale.US).parse(f);
    }

    // Day and month numbers below 10 get their leading zero: 7 gives "07".
    public String isMenor(int num) {
        return num < 10 ? "0" + num : "" + num;
    }

    public boolean isNumero(String txt) {
        return txt != null && txt.trim().matches("\\d+");
    }

    public float getTextFloatVal(String txt) {
        try {
            return Float.parseFloat(txt.replace(",", "").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public int getTextInttVal(String txt) {
        try {
            return Integer.parseInt(txt.replace(",", "").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public String getNumDec(double num) {
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(num);
    }

    public String getNumEnt(double num) {
        return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(num);
    }

    // Spaces, '#' and characters outside ASCII are escaped; the URL's own separators stay.
    public String getStrUrl(String url) {
        StringBuilder sb = new StringBuilder();
        for (char c : url.toCharArray()) {
            if (c == ' ') sb.append("%20");
            else if (c == '#' || c > 126) {
                try {
                    sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    sb.append(c);
                }
            } else sb.append(c);
        }
        return sb.toString();
    }

    // Play types by IDJUGADA: 1 quiniela, 2 pale, 3 tripleta, 4 super pale, 5 pick 3, 6 pick 4.
    public String getTipJugDec(int idJugada, String jugada) {
        switch (idJugada) {
            case 1: return "QUIN";
            case 2: return "PALE";
            case 3: return "TRIP";
            case 4: return "SUPER";
            case 5: return "PICK3";
            case 6: return "PICK4";
            default: return "";
        }
    }

    // Quiniela, pale, tripleta and super pale numbers go in pairs: "071523" gives "07-15-23".
    public String getJugDec(int idJugada, String jugada) {
        if (idJugada > 4 || jugada == null) return jugada == null ? "" : jugada;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < jugada.length(); i += 2) {
            if (i > 0) sb.append('-');
            sb.append(jugada, i, Math.min(i + 2, jugada.length()));
        }
        return sb.toString();
    }

    public String getAbrLote(SQLiteDatabase db, String idLoteria) {
        String abr = "";
        Cursor c = db.rawQuery("SELECT ABREVIATURA FROM LOTERIAS WHERE IDLOTERIA=?", new String[]{idLoteria});
        if (c.moveToFirst()) abr = c.getString(0);
        c.close();
        return abr;
    }
}
