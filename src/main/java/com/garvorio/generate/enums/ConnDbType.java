/*
 * Lists the two connection styles, jdbc and mybatis, each carrying identical val and name strings
 * exposed through the BaseEnum accessors.
 */
package com.garvorio.generate.enums;

import com.garvorio.base.BaseEnum;

public enum ConnDbType implements BaseEnum<ConnDbType> {

    JDBC("jdbc", "jdbc"),
    MYBATIS("mybatis", "mybatis");

    private String val;
    private String name;

    ConnDbType(String val, String name) {
        this.val = val;
        this.name = name;
    }

    @Override
    public String getVal() {
        return val;
    }

    @Override
    public String getName() {
        return name;
    }
}
