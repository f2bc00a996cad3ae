/*
 * Holds one row of text values in nine string fields, each written by a numbered setN and read by
 * the matching getN, plus an int col. All strings start empty and col starts at 0, so unset fields
 * read back as "" rather than null.
 */
package com.welrinia.administracionlotteryventas;

public class buscResCuota {

    private String pre="";
    private String no="";
    private String cli="";
    private String cuo="";
    private String montvenc="";
    private String fecEsp="";
    private String ext="";
    private String add="";
    private String plus="";
    private int col=0;

    /**
     * Numbers follow the setter and getter pairs, not field order: 9 maps to plus and 6 to fecEsp.
     */
    public void set9(String txt) { plus = txt;}
    public String get9() {return plus;}

    public void set1(String txt) { pre = txt;}
    public String get1() {return pre;}

    public void set2(String txt) { no = txt;}
    public String get2() {return no;}

    public void set3(String txt) { cli = txt;}
    public String get3() {return cli;}

    public void set4(String txt) { cuo = txt;}
    public String get4() {return cuo;}

    public void set5(String txt) { montvenc = txt;}
    public String get5() {return montvenc;}

    public void set6(String txt) { fecEsp = txt;}

    public void set7(String txt) { ext = txt;}
    public void set8(String txt) { add = txt;}

    public String get7() {return ext;}
    public String get8() {return add;}

    public String get6() {return fecEsp;}

    public void setCol(int txt){col=txt;}
    public int getCol(){return col;}
}
