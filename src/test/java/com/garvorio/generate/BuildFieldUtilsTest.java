package com.garvorio.generate;

import static org.assertj.core.api.Assertions.assertThat;

import com.garvorio.enums.field.FieldTag;
import com.garvorio.enums.field.FieldTypeEnum;
import com.garvorio.enums.field.IdType;
import com.garvorio.generate.enums.XTypeEnum;
import com.garvorio.generate.model.BuildField;
import com.garvorio.generate.model.BuildTable;
import com.garvorio.generate.utils.BuildFieldUtils;
import com.garvorio.model.db.FieldVo;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class BuildFieldUtilsTest {

    static FieldVo column(String name, FieldTypeEnum type, int length, String comment) {
        FieldVo field = new FieldVo();
        field.setFieldName(name);
        field.setFieldType(type);
        field.setFieldLength(length);
        field.setFieldExplain(comment);
        return field;
    }

    @Test
    void columnsBecomeGeneratorFields() {
        FieldVo id = column("id", FieldTypeEnum.Long, 19, "");
        id.setIsPrimaryKey(true);
        id.setIsAutoInc(true);
        FieldVo dict = column("kind", FieldTypeEnum.String, 20, "类别[dictKey:K2]");
        dict.setDictKey("K1");
        List<FieldVo> columns = Arrays.asList(id, column("pid", FieldTypeEnum.Long, 19, ""),
                column("create_uid", FieldTypeEnum.Long, 19, "创建人"), column("status", FieldTypeEnum.Integer, 10, "状态[1:启用;0:停用]"),
                column("level", FieldTypeEnum.Integer, 10, "级别[1:高;2:低]"), column("dept", FieldTypeEnum.String, 20, "部门[dictKey:SYS_DEPT]"),
                column("qty", FieldTypeEnum.Integer, 10, "数量：件"), column("birthday", FieldTypeEnum.Date, 10, "生日"),
                column("note", FieldTypeEnum.String, 500, "说明"), column("photo", FieldTypeEnum.String, 200, "照片[upload]"),
                column("code", FieldTypeEnum.String, 50, "编码[unique]"), column("name", FieldTypeEnum.String, 50, "名称\r\n[title]"), dict,
                column("", FieldTypeEnum.String, 10, "skipped"));
        BuildTable table = new BuildTable();
        table.primaryKeyCount = BuildFieldUtils.getPrimaryKeyCount(columns);
        List<BuildField> fields = BuildFieldUtils.getFieldModels(table, columns);

        assertThat(fields).extracting(BuildField::getFieldName)
                .containsExactly("id", "pid", "create_uid", "status", "level", "dept", "qty", "birthday", "note", "photo", "code", "name", "kind");
        assertThat(fields).extracting(BuildField::getFieldTag).containsExactly(FieldTag.PK, FieldTag.PID, FieldTag.CUID, FieldTag.NOT_SET,
                FieldTag.NOT_SET, FieldTag.NOT_SET, FieldTag.NOT_SET, FieldTag.NOT_SET, FieldTag.NOT_SET, FieldTag.NOT_SET, FieldTag.NOT_SET,
                FieldTag.TITLE, FieldTag.NOT_SET);
        assertThat(fields).extracting(BuildField::getXType).containsExactly(XTypeEnum.HIDDEN, XTypeEnum.SINGLETREE, XTypeEnum.NOT_SET,
                XTypeEnum.SINGLECOMB, XTypeEnum.SINGLECOMB, XTypeEnum.SINGLETREE, XTypeEnum.NUMBER, XTypeEnum.DATE, XTypeEnum.TEXTAREA,
                XTypeEnum.UPLOAD, XTypeEnum.INPUT, XTypeEnum.INPUT, XTypeEnum.SINGLECOMB);
        assertThat(fields).extracting(BuildField::getDictKey).containsExactly("", "", "SYS_USER", "ENUM_ENABLE", "ENUM_LEVEL", "SYS_DEPT", "",
                "", "", "", "", "", "K1");
        assertThat(fields).extracting(BuildField::getFieldExplain).containsExactly("", "", "创建人", "状态", "级别", "部门", "数量", "生日", "说明",
                "照片", "编码", "名称", "类别");
        assertThat(fields.get(0).idGenType).isEqualTo(IdType.AUTO);
        assertThat(fields.get(2).defaultValue).isEqualTo("#S_UserId");
        assertThat(fields.get(4).getDictItems()).extracting(item -> item.value + ":" + item.label).containsExactly("1:高", "2:低");
        assertThat(fields.get(10).isUnique).isTrue();
        assertThat(fields.get(3).placeholder).isEqualTo("请选择状态");
        assertThat(fields.get(6).placeholder).isEqualTo("请输入数量");
        // 查询、列表、表单字段
        assertThat(fields).filteredOn(f -> f.isSearchField).extracting(BuildField::getFieldName)
                .containsExactly("status", "level", "dept", "qty", "birthday", "note", "code", "name", "kind");
        assertThat(fields).filteredOn(f -> f.isColumnField).extracting(BuildField::getFieldName)
                .containsExactly("status", "level", "dept", "qty", "birthday", "note", "code", "name", "kind");
        assertThat(fields).filteredOn(f -> !f.isFormField).extracting(BuildField::getFieldName).containsExactly("create_uid");
    }
}
