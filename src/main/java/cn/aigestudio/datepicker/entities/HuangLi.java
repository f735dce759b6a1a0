/*
 * Mutable bean with eleven String fields and a getter and setter for each one. It does no parsing
 * or validation, so any value, including null, is stored as given. toString prints every field in
 * declaration order.
 */
package cn.aigestudio.datepicker.entities;

/**
 * Field names are used exactly as written here, so a renamed field also needs its accessors and
 * the toString entry renamed.
 */
public class HuangLi {
    private String yi;
    private String ji;
    private String pzbj;
    private String jsyq;
    private String xsyj;
    private String wx;
    private String cs;
    private String zhishen;
    private String jianchu;
    private String stars28;
    private String taishen;

    public String getYi() {
        return yi;
    }

    public void setYi(String yi) {
        this.yi = yi;
    }

    public String getJi() {
        return ji;
    }

    public void setJi(String ji) {
        this.ji = ji;
    }

    public String getPzbj() {
        return pzbj;
    }

    public void setPzbj(String pzbj) {
        this.pzbj = pzbj;
    }

    public String getJsyq() {
        return jsyq;
    }

    public void setJsyq(String jsyq) {
        this.jsyq = jsyq;
    }

    public String getXsyj() {
        return xsyj;
    }

    public void setXsyj(String xsyj) {
        this.xsyj = xsyj;
    }

    public String getWx() {
        return wx;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }

    public String getCs() {
        return cs;
    }

    public void setCs(String cs) {
        this.cs = cs;
    }

    public String getZhishen() {
        return zhishen;
    }

    public void setZhishen(String zhishen) {
        this.zhishen = zhishen;
    }

    public String getJianchu() {
        return jianchu;
    }

    public void setJianchu(String jianchu) {
        this.jianchu = jianchu;
    }

    public String getStars28() {
        return stars28;
    }

    public void setStars28(String stars28) {
        this.stars28 = stars28;
    }

    public String getTaishen() {
        return taishen;
    }

    public void setTaishen(String taishen) {
        this.taishen = taishen;
    }

    /**
     * Fields appear in the same order as they are declared, each wrapped in single quotes, so a
     * null field shows as 'null'.
     */
    @Override
    public String toString() {
        return "HuangLi{" +
                "yi='" + yi + '\'' +
                ", ji='" + ji + '\'' +
                ", pzbj='" + pzbj + '\'' +
                ", jsyq='" + jsyq + '\'' +
                ", xsyj='" + xsyj + '\'' +
                ", wx='" + wx + '\'' +
                ", cs='" + cs + '\'' +
                ", zhishen='" + zhishen + '\'' +
                ", jianchu='" + jianchu + '\'' +
                ", stars28='" + stars28 + '\'' +
                ", taishen='" + taishen + '\'' +
                '}';
    }
}
