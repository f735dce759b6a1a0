/*
 * Mutable bean of six String fields with getters, setters and a toString. No value is checked, so
 * a null passes straight through.
 */
package cn.aigestudio.datepicker.entities;

public class ShiChenInfo {
    private String caiShen; //财神
    private String xiShen; //喜神
    /**
     * Like the fields beside it, this holds any String given to its setter, and null is allowed.
     */
    private String taiShen;
    private String chongSha; //冲煞
    private String fuShen; //福神
    private String shenMen;


    public String getCaiShen() {
        return caiShen;
    }

    public void setCaiShen(String caiShen) {
        this.caiShen = caiShen;
    }

    public String getXiShen() {
        return xiShen;
    }

    public void setXiShen(String xiShen) {
        this.xiShen = xiShen;
    }

    public String getTaiShen() {
        return taiShen;
    }

    public void setTaiShen(String taiShen) {
        this.taiShen = taiShen;
    }

    public String getChongSha() {
        return chongSha;
    }

    public void setChongSha(String chongSha) {
        this.chongSha = chongSha;
    }

    public String getShenMen() {
        return shenMen;
    }

    public void setShenMen(String shenMen) {
        this.shenMen = shenMen;
    }

    public String getFuShen() {
        return fuShen;
    }

    public void setFuShen(String fuShen) {
        this.fuShen = fuShen;
    }

    /**
     * The output order differs from the getter order: fuShen comes before shenMen here.
     */
    @Override
    public String toString() {
        return "ShiChenInfo{" +
                "caiShen='" + caiShen + '\'' +
                ", xiShen='" + xiShen + '\'' +
                ", taiShen='" + taiShen + '\'' +
                ", chongSha='" + chongSha + '\'' +
                ", fuShen='" + fuShen + '\'' +
                ", shenMen='" + shenMen + '\'' +
                '}';
    }
}
