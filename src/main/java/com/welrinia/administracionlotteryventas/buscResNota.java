/*
 * Holds one row of text values and three boolean flags, written through setters and read through
 * getters. Setter numbers don't match field order: setTxt3 writes cant, setTxt4 prec, setTxt5
 * mont.
 */
package com.welrinia.administracionlotteryventas;

public class buscResNota {
    //ATRIBUTOS PRIVADOS
    private String id="",desc="",mont="",prec="",cant="",ext="";
    /**
     * These flags have package access and are false until set.
     */
    boolean par,pareja,mayor;

    public void setTxt1(String txt){id=txt;}
    public String getID(){return id;}

    public void setTxt2(String txt){desc=txt;}
    public String getDesc(){return desc;}

    public void setTxt5(String txt){mont=txt;}
    public String getMont(){return mont;}

    public void setTxt4(String txt){prec=txt;}
    public String getPrec(){return prec;}

    public void setTxt3(String txt){cant=txt;}
    public String getCant(){return cant;}

    public boolean getPar(){return par;}
    public void setPar(boolean bool){par=bool;}
    public boolean getPareja(){return pareja;}
    public void setPareja(boolean bool){pareja=bool;}
    public boolean getMayor(){return mayor;}
    public void setMayor(boolean bool){mayor=bool;}

    /**
     * Ignores its argument and stores nothing.
     */
    public void setCol(int txt){ return;}
    public void setTxt6(String txt){ext=txt;}
    public String getExtra(){return ext;}
}
