/*
 * Holds one list entry: an id, est and name fixed at construction, plus a checked flag that is the
 * only field setChecked can change afterwards.
 */
package com.welrinia.administracionlotteryventas;

public class buscAdpBanxUsu {

    private String id;
    private String est,name;
    private boolean checked;

    public buscAdpBanxUsu (String id, String est,String name, boolean checked){
        this.id = id;
        this.est= est;
        this.name = name;
        this.checked = checked;
    }
    public String getId(){
        return id;
    }
    public String getEst(){
        return est;
    }
    public String getName(){
        return name;
    }
    public boolean isChecked() {
        return checked;
    }
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
