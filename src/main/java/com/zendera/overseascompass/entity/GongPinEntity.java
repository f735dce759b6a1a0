/*
 * Holds five lists of Detail records, named guo, hua, lazhu, shui and xiang.
 */
package com.zendera.overseascompass.entity;

import java.util.List;

public class GongPinEntity {

    public List<Detail> guo;
    public List<Detail> hua;
    public List<Detail> lazhu;
    public List<Detail> shui;
    public List<Detail> xiang;

    /**
     * Inner class that is not static. Prices in cny, coin and usd are kept as strings, while
     * shijian is a long.
     */
    public class Detail {

        public String cny;
        public String coin;
        public String gognyu;
        public String name;
        public int num;
        public long shijian;
        public String type;
        public String usd;
        public String userchannel;
        public String _id;
    }
}
