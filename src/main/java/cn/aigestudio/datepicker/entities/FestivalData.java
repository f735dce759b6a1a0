/*
 * Plain data holder with no logic of its own. FestivalData keeps three maps from String keys to
 * lists of FestivalDataInterior records, and each record carries five String fields. Values come
 * in only through the setters and go out through the getters, and nothing is checked or copied on
 * the way. Both classes provide a toString that prints every field for logging.
 */
package cn.aigestudio.datepicker.entities;

import java.util.List;
import java.util.Map;

/**
 * Each of the three maps is stored by reference, so a caller that changes a map it passed in also
 * changes what the getters return.
 */
public class FestivalData {
    private Map<String, List<FestivalDataInterior>> S;
    private Map<String, List<FestivalDataInterior>> L;
    private Map<String, List<FestivalDataInterior>> W;

    public Map<String, List<FestivalDataInterior>> getS() {
        return S;
    }

    public void setS(Map<String, List<FestivalDataInterior>> s) {
        S = s;
    }

    public Map<String, List<FestivalDataInterior>> getL() {
        return L;
    }

    public void setL(Map<String, List<FestivalDataInterior>> l) {
        L = l;
    }

    public Map<String, List<FestivalDataInterior>> getW() {
        return W;
    }

    public void setW(Map<String, List<FestivalDataInterior>> w) {
        W = w;
    }

    /**
     * A null map prints as the literal text null, so toString never throws on a partly filled
     * object.
     */
    @Override
    public String toString() {
        return "FestivalData{" +
                "S=" + S +
                ", L=" + L +
                ", W=" + W +
                '}';
    }

    /**
     * Static nested record, so it can be created without an outer FestivalData instance, and it is
     * mutable through its setters.
     */
    public static class FestivalDataInterior {
        private String V;
        private String P;
        private String Y;
        private String L;
        private String K;
        public String getV() {
            return V;
        }

        public void setV(String v) {
            V = v;
        }

        public String getP() {
            return P;
        }

        public void setP(String p) {
            P = p;
        }

        public String getY() {
            return Y;
        }

        public void setY(String y) {
            Y = y;
        }

        public String getL() {
            return L;
        }

        public void setL(String l) {
            L = l;
        }

        public String getK() {
            return K;
        }

        public void setK(String k) {
            K = k;
        }

        /**
         * Each value is wrapped in single quotes, so an empty string shows as '' and can be told
         * apart from a null, which shows as 'null'.
         */
        @Override
        public String toString() {
            return "FestivalDataInterior{" +
                    "V='" + V + '\'' +
                    ", P='" + P + '\'' +
                    ", Y='" + Y + '\'' +
                    ", L='" + L + '\'' +
                    ", K='" + K + '\'' +
                    '}';
        }
    }
}
