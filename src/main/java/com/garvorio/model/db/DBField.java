package com.garvorio.model.db;

import com.garvorio.enums.field.FieldLate;
import com.garvorio.enums.field.FieldTag;
import com.garvorio.enums.field.IdType;
import com.garvorio.utils.lang.StringUtils;

/**
 *  DB类字段模型
 */
public class DBField {

    /**表字段及类型*/
    //表字段
    public String column = "";
    //备注
    public String fieldExplain = "";
    //每个字段对象类型
    public Class<?> clazz;
    //每个字段对象类型转字符串
    public String valType;
    //驼峰命名
    public String camelName;
    //是否必填
    public Boolean required = false;
    //主键类型
    public IdType idType = IdType.NONE;
    //服务自动填充 0-不填充；2-插入；3-修改；5-插入&修改
    public int export;
    public int modify;
    //字段值
    public Object value;
    //插入自动填充
    public String addDefVal = "";
    //修改自动填充
    public String modDefVal = "";
    //标签
    public FieldTag fieldTag = FieldTag.NOT_SET;
    //如果该字段是日期时,日期格式配置默认为年月日时分秒
    public FieldLate fieldLate = FieldLate.DateTime;
    //别名
    public String alias = "";
    //运算符 like、>、<、>=、<=、!=、=、in、not in、is null、is not null
    public String operator;
    //前端传递表单参数(将字符串转换为外部where条件)(支持BETWEEN语法：10,20 -> table.field between 10 and 20)
    public String toWhere;
    //操作关键字 + field，例如(like：%field%) ————>值变成数组：[%,field,%]
    public String opWhere;
    //当运算符为like、in时，需在前或后加%，下标0为前缀，下标1为字段名，下标2为后缀
    public String[] opKeys;

    /**
     *  表字段别名前缀，无别名时为空串
     * @return alias 如：t1.
     */
    public String getAlias() {
        // An empty or null alias yields an empty prefix, so the column is used bare. Otherwise a
        // dot is appended, e.g. alias "t1" gives "t1.".
        if (StringUtils.isEmpty(alias)) {
            return "";
        }
        return alias + '.';
    }

    /**
     *  表字段加别名前缀
     * @return aliasColumn 如：t1.column
     */
    public String getColumn() {
        // Example: alias "t1" and column "name" give "t1.name". With no alias this is just "name".
        return getAlias() + column;
    }
}
