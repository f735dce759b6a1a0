/*
 * Mutable bean with five String fields and matching getters and setters. It has no toString
 * override, so printing an instance shows only Object's default class name and hash.
 */
package cn.aigestudio.datepicker.entities;

public class ShenWei {
    private String FuShen;
    private String XiShen;
    private String CaiShen;
    private String YangGuiRen;
    private String YinGuiRen;

    public String getXiShen() {
        return XiShen;
    }

    /**
     * The field name starts with an upper-case letter and the parameter with a lower-case one, so
     * the plain assignment reaches the field without needing this.
     */
    public void setXiShen(String xiShen) {
        XiShen = xiShen;
    }

    public String getFuShen() {
        return FuShen;
    }

    public void setFuShen(String fuShen) {
        FuShen = fuShen;
    }

    public String getCaiShen() {
        return CaiShen;
    }

    public void setCaiShen(String caiShen) {
        CaiShen = caiShen;
    }

    public String getYangGuiRen() {
        return YangGuiRen;
    }

    public void setYangGuiRen(String yangGuiRen) {
        YangGuiRen = yangGuiRen;
    }

    public String getYinGuiRen() {
        return YinGuiRen;
    }

    public void setYinGuiRen(String yinGuiRen) {
        YinGuiRen = yinGuiRen;
    }
}
