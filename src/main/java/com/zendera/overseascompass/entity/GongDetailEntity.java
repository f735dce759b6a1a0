/*
 * Groups five Info records, named guo, hua, lazhu, shui and xiang.
 */
package com.zendera.overseascompass.entity;

public class GongDetailEntity {
    public Info guo;
    public Info hua;
    public Info lazhu;
    public Info shui;
    public Info xiang;

    /**
     * Inner class that is not static, so an Info instance needs an enclosing GongDetailEntity.
     */
    public class Info {
        public long end;
        public String name;
        public int num;
        public long start;
        public long ttl;

    }

}
