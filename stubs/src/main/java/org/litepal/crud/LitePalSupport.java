// Stand-in for LitePal (no version is served): save/update of a model row through org.litepal.LitePal;
// the model's long field "id" is the row id, assigned by save().
package org.litepal.crud;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {

    /** 新行插入并写回 id；已有行（id 存在）则更新 */
    public boolean save() {
        long id = getId();
        if (id > 0 && LitePal.find(getClass(), id) != null) {
            return update(id) > 0;
        }
        synchronized (LitePal.class) {
            long rowId = LitePal.db(getClass()).insert(LitePal.table(getClass()), null, LitePal.values(this));
            if (rowId == -1) {
                return false;
            }
            setId(rowId);
        }
        return true;
    }

    /** 用本对象的字段更新第 id 行，返回更新的行数 */
    public int update(long id) {
        synchronized (LitePal.class) {
            // Every column is written, nulls and zeros included; LitePal's update skips fields
            // left at their default value unless setToDefault names them.
            return LitePal.db(getClass()).update(LitePal.table(getClass()), LitePal.values(this),
                    "id = ?", new String[]{String.valueOf(id)});
        }
    }

    private Field idField() {
        for (Field f : LitePal.columns(getClass())) {
            if ("id".equals(f.getName()) && f.getType() == long.class) {
                return f;
            }
        }
        return null;
    }

    private long getId() {
        try {
            Field f = idField();
            return f == null ? 0 : f.getLong(this);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void setId(long id) {
        try {
            Field f = idField();
            if (f != null) {
                f.setLong(this, id);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
