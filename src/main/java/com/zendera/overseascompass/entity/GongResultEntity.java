/*
 * Result record with a numeric status and two identifiers, gongid and dingdanid.
 */
package com.zendera.overseascompass.entity;

public class GongResultEntity {

    public int status;
    public String gongid;
    public String dingdanid;

}
