/*
 * Version update description that can be passed whole between components because it is
 * Serializable. It carries version identifiers, the text shown to the user, the download url and
 * the upgrade type.
 */
package com.zendera.overseascompass.entity;

import java.io.Serializable;

public class UpdateInfoEntity implements Serializable {
    /**
     * 当前版本号
     */
    public String vn;
    /**
     * 版本更新库版本号
     */
    public String vc;
    public String title;
    /**
     * 版本更新内容，换行分隔
     */
    public String content;
    /**
     * 当前要升级的版本链接
     */
    public String url;
    /**
     * 0表示正常升级 1表示必须升级  2 表示不需要升级
     */
    public int upgrade_type;
    /**
     * 是否是点击更新过来的
     */
    public int isClickUpdate;
    /**
     * 升级分支
     */
    public String upgrade_branch;
    /**
     * 当前升级的版本号
     */
    public int upgrade_version;
    /**
     * 更新第几次
     */
    public int versionCount;

    /**
     * Prints only the first six fields. isClickUpdate, upgrade_branch, upgrade_version and
     * versionCount do not appear in log output built from this method.
     */
    @Override
    public String toString() {
        return "UpdateInfoEntity{" +
                "vn='" + vn + '\'' +
                ", vc='" + vc + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                ", upgrade_type=" + upgrade_type +
                '}';
    }
}
