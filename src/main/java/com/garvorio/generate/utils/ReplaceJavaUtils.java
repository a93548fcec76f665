/*
 * Fills code-generation templates by plain string replacement of ${...} placeholders, using values
 * from BuildConfig, BuildTable and BuildField. Each method returns the content as given when
 * StringUtils.isEmpty reports it empty; the JDBC/import step at the end of commonController is the
 * exception. The methods share no state, but order matters across them. For example, the
 * ${insertStatement} text that commonBusinessBLLDLL inserts carries ${DBClass} and ${tableName},
 * and only common replaces those. Within a method, a later replace can also clear whatever an
 * earlier conditional replace left behind.
 */
package com.garvorio.generate.utils;

import com.garvorio.enums.field.FieldTypeEnum;
import com.garvorio.enums.field.IdType;
import com.garvorio.generate.enums.ConnDbType;
import com.garvorio.generate.model.BuildConfig;
import com.garvorio.generate.model.BuildField;
import com.garvorio.generate.model.BuildTable;
import com.garvorio.utils.lang.DateUtils;
import com.garvorio.utils.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/** @description 代码生成java模板替换帮助类 */
public class ReplaceJavaUtils {

	/** @description 处理树节点叶子刷新相关模板 */
	static public String commonJson(BuildConfig buildConfig, BuildTable buildTable,  String content) {
		if(!StringUtils.isEmpty(content)) {
			// Tree leaf refreshing is generated only when the table has both a pid field and a
			// leaf field; if either is missing, every tree placeholder is erased so the template
			// compiles without tree calls.
			if(buildTable.pidField != null && buildTable.leafField != null) {
				content = content.replace("${sortReloadTreeLeaf}", "if (list.size() > 0) reloadTreeLeaf(null);");
				// Only an insert reloads the leaf state of the new record's parent; the getter
				// name comes from the pid column through transferToCamel with upper-case first
				// letter.
				content = content.replace("${insertReloadTreeLeaf}", String.format("reloadTreeLeaf(masterResp.get%s());\n", StringUtils.transferToCamel(buildTable.pidField.getFieldName(), true)));
				content = content.replace("${updateReloadTreeLeaf}", "reloadTreeLeaf(null);");
				content = content.replace("${deleteReloadTreeLeaf}", "reloadTreeLeaf(null);");
				// A String-typed leaf column gets the literals true/false, and any other type gets
				// 1/0, so generated comparisons match the column's stored form.
				if(buildTable.leafField.fieldType == FieldTypeEnum.String) {
					content = content.replace("${leafValueTrue}", "true");
					content = content.replace("${leafValueFalse}", "false");
				} else {
					content = content.replace("${leafValueTrue}", "1");
					content = content.replace("${leafValueFalse}", "0");
				}
			} else {
				content = content.replace("${sortReloadTreeLeaf}", "");
				content = content.replace("${insertReloadTreeLeaf}", "");
				content = content.replace("${updateReloadTreeLeaf}", "");
				content = content.replace("${deleteReloadTreeLeaf}", "");
				content = content.replace("${leafValueTrue}", "");
				content = content.replace("${leafValueFalse}", "");
			}
		}
		return content;
	}

	/** @description 处理通用模板 */
	static public String common(BuildConfig buildConfig, BuildTable buildTable, String content) {
		if(!StringUtils.isEmpty(content)) {
			// This rewrites every "com.garvorio" already in the template, not only package lines.
			// Values inserted by later replacements are not rewritten by this pass.
			if(!"com.garvorio".equals(buildConfig.groupId)) {
				content = content.replace("com.garvorio", buildConfig.groupId);
			}
			// dataSource() of the configured db key names the data source the generated code binds
			// to.
			content = content.replace("${DBKeyName}", buildConfig.dbKey.dataSource());
			content = content.replace("${author}", buildConfig.authorName);
			// The date is read at call time, so regenerating on another day changes
			// ${create_time}.
			content = content.replace("${create_time}", DateUtils.getDate("yyyy-MM-dd"));

			content = content.replace("${tableExplain}", buildTable.tableExplain);
			content = content.replace("${modelName}", buildTable.modelName);
			content = content.replace("${varModelName}", buildTable.varModelName);
			content = content.replace("${tableName}", buildTable.tableName);
			content = content.replace("${DBClass}", buildConfig.DBClass);
			// With zero enum fields the leading dot is removed along with the placeholder, so a
			// qualified reference collapses to its parent name. Otherwise only the placeholder
			// becomes the model name and the dot stays.
			if(buildTable.enumFields.intValue() == 0) {
				content = content.replace(".${modelNameEnums}", "");
			} else {
				content = content.replace("${modelNameEnums}", buildTable.modelName);
			}
			if(buildTable.primaryKey != null) {
				content = content.replace("${primaryKey}", buildTable.primaryKey.getFieldName());
				content = content.replace("${primaryCamelName}", buildTable.primaryKey.getFieldCamelName());
				String primaryMethodName = StringUtils.transferToCamel(buildTable.primaryKey.getFieldName(), true);
				content = content.replace("${primaryMethodName}", primaryMethodName);
				// Only a String primary key sets ${primaryFieldTypeEnum}; the unconditional
				// replace below then clears any remaining occurrence, covering non-String keys and
				// tables without a primary key.
				if(buildTable.primaryKey.fieldType == FieldTypeEnum.String) {
					content = content.replace("${primaryFieldTypeEnum}", ", FieldTypeEnum.String");
				}
			} else {
				content = content.replace("${primaryKey}", "id");
				content = content.replace("${primaryCamelName}", "id");
				content = content.replace("${primaryMethodName}", "Id");
			}
			content = content.replace("${primaryFieldTypeEnum}", "");
			if(buildTable.pidField != null) {
				content = content.replace("${pidField}", buildTable.pidField.getFieldName());
				content = content.replace("${pidFieldCamelName}", buildTable.pidField.getFieldCamelName());
				// This branch reads primaryKey without a null check, so a table with a pid field
				// must also have a primary key.
				if("id".equalsIgnoreCase(buildTable.primaryKey.getFieldName())) {
					content = content.replace("${treeShowColumns}", "showColumns");
				} else {
					// A primary key not named id is aliased to id for tree queries; for key
					// dept_no the result is showColumns + ",dept_no as id".
					String showColumns = String.format("showColumns + \",%s as id\"", buildTable.primaryKey.getFieldName());
					content = content.replace("${treeShowColumns}", showColumns);
				}
			} else {
				content = content.replace("${pidField}", "pid");
				content = content.replace("${pidFieldCamelName}", "pid");
				content = content.replace("${treeShowColumns}", "showColumns");
			}
			if(buildTable.foreignKey != null) {
				content = content.replace("${foreignKey}", buildTable.foreignKey.getFieldName());
			} else {
				content = content.replace("${foreignKey}", "");
			}
			if(buildTable.deleteField != null) {
				// The leaf subquery gains a soft-delete filter on alias b1; for delete column
				// deleted it becomes " and b1.deleted=0".
				content = content.replace("${leafDeleteWhere}", String.format(" and b1.%s=0", buildTable.deleteField.getFieldName()));
				content = content.replace("${deleteField}", buildTable.deleteField.getFieldName());
			} else {
				content = content.replace("${deleteField}", "");
				content = content.replace("${leafDeleteWhere}", "");
			}
			// Without a leaf field, ${leafKey} is left in the output untouched.
			if(buildTable.leafField != null) {
				content = content.replace("${leafKey}", buildTable.leafField.getFieldName());
			}

			// titleField is read unconditionally, so every table passed here must have one.
			content = content.replace("${titleField}", buildTable.titleField.getFieldName());
			content = content.replace("${titleFieldCamelName}", buildTable.titleField.getFieldCamelName());

			List<String> primaryKeys = new ArrayList<>();
			// Every field whose idGenType is not NONE is collected, so composite or generated keys
			// all appear in ${primaryKeys}, joined by joinAsList.
			for (BuildField field : buildTable.fields) {
				if(field.idGenType != IdType.NONE) {
					primaryKeys.add(field.getFieldName());
				}
			}
			content = content.replace("${primaryKeys}", StringUtils.joinAsList(primaryKeys));
			// String is the fallback when no primary key exists; otherwise getVal of the key's
			// FieldTypeEnum supplies the Java type name.
			String dataType = "String";
			if(buildTable.primaryKey != null) {
				dataType = buildTable.primaryKey.getFieldType().getVal();
			}
			content = content.replace("${primaryDataType}", dataType);
		}
		return content;
	}

	/** @description 处理通用Service模板 */
	static public String commonServiceImpl(BuildTable buildTable, String content) {
		if(!StringUtils.isEmpty(content)) {
			content = content.replace("${varModelName}", buildTable.varModelName);
			// Without a sort field the generated service uses the property name sortOrder.
			if(buildTable.softField != null) {
				content = content.replace("${softFieldCamelName}", buildTable.softField.getFieldCamelName());
			} else {
				content = content.replace("${softFieldCamelName}", "sortOrder");
			}
			if(buildTable.pidField != null) {
				// Here the params key is the pid field's camel name, while commonBusinessBLLDLL
				// uses the raw column name for the same placeholder.
				String pidFieldParameter = String.format("if(sort.getPid() != null) params.put(\"%s\", sort.getPid());", buildTable.pidField.getFieldCamelName());
				content = content.replace("${pidFieldParameter}", pidFieldParameter);
			} else {
				content = content.replace("${pidFieldParameter}", "");
			}
		}
		return content;
	}

	/** @description 处理BLLDLL模板 */
	static public String commonBusinessBLLDLL(BuildTable buildTable, String content) {
		if(!StringUtils.isEmpty(content)) {
			// defaultWhere is assembled as SQL text and then wrapped as a Java expression. With
			// delete column deleted, a flow table t_order, key id and org column org_id, it grows
			// to "a1.deleted=0 and b1.deleted=0 and b1.table_name='t_order' and a1.id=b1.idleaf
			// and a1.org_id=", and finally gets "+ BLL_LoginUser.getOrgId()" appended outside the
			// quotes.
			String defaultWhere = "";
			if(buildTable.deleteField != null) {
				defaultWhere = String.format("a1.%s=0", buildTable.deleteField.getFieldName());
			}
			if(buildTable.flowTable) {
				// A flow table without a primary key joins on the column name idleaf.
				String primaryKey = buildTable.primaryKey != null ? buildTable.primaryKey.fieldName : "idleaf";
				defaultWhere = String.format("%sb1.deleted=0 and b1.table_name='%s' and a1.%s=b1.idleaf", defaultWhere.isEmpty() ? "" : defaultWhere + " and ", buildTable.tableName, primaryKey);
			}
			if(buildTable.orgField != null) {
				if(StringUtils.isNotEmpty(defaultWhere)) {
					defaultWhere += " and ";
				}
				defaultWhere += String.format("a1.%s=", buildTable.orgField.getFieldName());
			}
			if(buildTable.orgField != null) {
				defaultWhere = String.format("\"%s\" + BLL_LoginUser.getOrgId()", defaultWhere);
			} else {
				defaultWhere = String.format("\"%s\"", defaultWhere);
			}
			content = content.replace("${defaultWhere}", defaultWhere);

			List<String> masterOrderBys = new ArrayList<>();
			// Tree tables (with a pid field) sort ascending and others descending; the same
			// direction is used for every order key below.
			String softFieldDesc = buildTable.pidField != null ? "asc" : "desc";
			if(buildTable.softField != null) {
				content = content.replace("${softFieldName}", buildTable.softField.fieldName);
				masterOrderBys.add(String.format("a1.%s %s", buildTable.softField.fieldName, softFieldDesc));
			} else {
				content = content.replace("${softFieldName}", "sort_idx");
			}
			// The second order key is the create-time column, or the primary key when there is
			// none. For a tree table with sort_idx and create_time this yields "a1.sort_idx
			// asc,a1.create_time asc". With none of the three fields the list is empty.
			if(buildTable.createTimeField != null) {
				masterOrderBys.add(String.format("a1.%s %s", buildTable.createTimeField.fieldName, softFieldDesc));
			} else if(buildTable.primaryKey != null) {
				masterOrderBys.add(String.format("a1.%s %s", buildTable.primaryKey.fieldName, softFieldDesc));
			}
			content = content.replace("${masterOrderBy}", StringUtils.joinAsList(masterOrderBys, ","));

			if(buildTable.pidField != null) {
				String pidFieldParameter = String.format("if(sort.getPid() != null) params.put(\"%s\", sort.getPid());", buildTable.pidField.getFieldName());
				content = content.replace("${pidFieldParameter}", pidFieldParameter);
				content = content.replace("${pidCamelNameFirstUpper}", StringUtils.transferToCamel(buildTable.pidField.getFieldName(), true));
				// Tree tables pass an extra root-pid argument of 0 to the generated call.
				content = content.replace("${rootPidVal}", ", 0");
			} else {
				content = content.replace("${pidFieldParameter}", "");
				content = content.replace("${pidCamelNameFirstUpper}", "Pid");
				content = content.replace("${rootPidVal}", "");
			}

			// The inserted statements themselves contain ${primaryMethodName},
			// ${primaryShortDataType}, ${DBClass} and ${tableName}. They must go in before the
			// replacements below, which resolve the first two; the last two are resolved only by
			// common.
			if (BuildFieldUtils.isPrimaryKeyAutoInc(buildTable.fields)) {
				content = content.replace("${insertStatement}", "record.set${primaryMethodName}(${DBClass}.insertTable(params, \"${tableName}\", ${primaryShortDataType}));");
			} else {
				content = content.replace("${insertStatement}", "${DBClass}.insertTable(params, \"${tableName}\");");
			}

			String dataType = "String";
			String primaryMethodName = "Id";
			if(buildTable.primaryKey != null) {
				dataType = buildTable.primaryKey.getFieldType().getVal();
				primaryMethodName = StringUtils.transferToCamel(buildTable.primaryKey.getFieldName(), true);
				content = content.replace("${primaryMethodName}", primaryMethodName);
			} else {
				content = content.replace("${primaryMethodName}", primaryMethodName);
			}
			// For an auto-increment key, Long and Integer get a typed zero default and success is
			// primaryVal > 0. Any other type gets an empty-string default, a commented-out setter
			// ("//") and success fixed to true.
			if (BuildFieldUtils.isPrimaryKeyAutoInc(buildTable.fields)) {
				if ("Long".equals(dataType)) {
					content = content.replace("${setPrimaryMethodName}", "");
					content = content.replace("${primaryShortDataType}", "0L");
					content = content.replace("${insertSuccess}", "primaryVal > 0");
				} else if ("Integer".equals(dataType)) {
					content = content.replace("${setPrimaryMethodName}", "");
					content = content.replace("${primaryShortDataType}", "0");
					content = content.replace("${insertSuccess}", "primaryVal > 0");
				} else {
					content = content.replace("${setPrimaryMethodName}", "//");
					content = content.replace("${primaryShortDataType}", "\"\"");
					content = content.replace("${insertSuccess}", "true");
					dataType = "String";
				}
			} else {
				// Without auto-increment, the setter line is always commented out and the insert
				// is always treated as successful; only the default literal depends on the key
				// type.
				if ("Long".equals(dataType)) {
					content = content.replace("${primaryShortDataType}", "0L");
				} else if ("Integer".equals(dataType)) {
					content = content.replace("${primaryShortDataType}", "0");
				} else {
					content = content.replace("${primaryShortDataType}", "\"\"");
				}
				content = content.replace("${setPrimaryMethodName}", "//");
				content = content.replace("${insertSuccess}", "true");
			}

			// The same export field text fills both the export and the import placeholders.
			String exportFields =  BuildJavaUtils.exportFields(buildTable);
			content = content.replace("${excel.exportFields}", exportFields);
			content = content.replace("${excel.inportFields}", exportFields);
			String templateFields = BuildJavaUtils.templateFields(buildTable);
			content = content.replace("${excel.templateFields}", templateFields);
		}
		return content;
	}

	/** @description 处理通用Controller模板 */
	static public String commonController(BuildConfig buildConfig, BuildTable buildTable, String content) {
		if(!StringUtils.isEmpty(content)) {
			content = content.replace("${tableExplain}", buildTable.tableExplain);
			content = content.replace("${varModelName}", buildTable.varModelName);
			content = content.replace("${requestUrl}", buildTable.requestUrl);
			String dataType = "String";
			String primaryMethodName = "Id";
			if(buildTable.primaryKey != null) {
				dataType = buildTable.primaryKey.getFieldType().getVal();
				primaryMethodName = StringUtils.transferToCamel(buildTable.primaryKey.getFieldName(), true);
				content = content.replace("${primaryMethodName}", primaryMethodName);
			} else {
				content = content.replace("${primaryMethodName}", primaryMethodName);
			}
			String detailParameter = "";
			// A String key is validated with @NotBlank, while other types get @NotNull, @Range(min
			// = 1) and @RequestParam. For a Long key id the parameter ends "@RequestParam Long
			// id". Both branches read primaryKey, so a primary key is required here.
			if("String".equals(dataType)) {
				detailParameter += "\n\t\t\t@NotBlank(message = \"主键不能为空\")";
				detailParameter += String.format(" String %s", buildTable.primaryKey.getFieldCamelName());
			} else {
				detailParameter += "\n\t\t\t@NotNull(message = \"主键不能为空\")";
				detailParameter += "\n\t\t\t@Range(min = 1, message = \"主键必须大于0\")";
				detailParameter += String.format("\n\t\t\t@RequestParam %s %s", dataType, buildTable.primaryKey.getFieldCamelName());
			}
			content = content.replace("${detailParameter}", detailParameter);
			// Same where-clause construction as in commonBusinessBLLDLL but without the flow-table
			// join.
			String defaultWhere = "";
			if(buildTable.deleteField != null) {
				defaultWhere = String.format("a1.%s=0", buildTable.deleteField.getFieldName());
			}
			if(buildTable.orgField != null) {
				if(StringUtils.isNotEmpty(defaultWhere)) {
					defaultWhere += " and ";
				}
				defaultWhere += String.format("a1.%s=", buildTable.orgField.getFieldName());
			}
			if(buildTable.orgField != null) {
				defaultWhere = String.format("\"%s\" + BLL_LoginUser.getOrgId()", defaultWhere);
			} else {
				defaultWhere = String.format("\"%s\"", defaultWhere);
			}
			content = content.replace("${defaultWhere}", defaultWhere);
			// The permission prefix is the lower-cased table name with underscores turned into
			// colons; for table SYS_USER the page permission is "sys:user:page".
			String prefix = buildTable.tableName.toLowerCase().replaceAll("_", ":");
			if(buildConfig.isBuildAuth) {
				String permissions = "\n\t@RequiresPermissions(\"%s:%s\")";
				content = content.replace("${controller.RequiresPermissions.page}", String.format(permissions, prefix, "page"));
				content = content.replace("${controller.RequiresPermissions.tree}", String.format(permissions, prefix, "tree"));
				content = content.replace("${controller.RequiresPermissions.list}", String.format(permissions, prefix, "list"));
				content = content.replace("${controller.RequiresPermissions.sort}", String.format(permissions, prefix, "sort"));
				content = content.replace("${controller.RequiresPermissions.add}", String.format(permissions, prefix, "add"));
				content = content.replace("${controller.RequiresPermissions.mod}", String.format(permissions, prefix, "mod"));
				// The delete placeholder maps to the action name del, not delete.
				content = content.replace("${controller.RequiresPermissions.delete}", String.format(permissions, prefix, "del"));
				content = content.replace("${controller.RequiresPermissions.export}", String.format(permissions, prefix, "export"));
				content = content.replace("${controller.RequiresPermissions.inport}", String.format(permissions, prefix, "inport"));
			} else {
				content = content.replace("${controller.RequiresPermissions.page}", "");
				content = content.replace("${controller.RequiresPermissions.tree}", "");
				content = content.replace("${controller.RequiresPermissions.list}", "");
				content = content.replace("${controller.RequiresPermissions.sort}", "");
				content = content.replace("${controller.RequiresPermissions.add}", "");
				content = content.replace("${controller.RequiresPermissions.mod}", "");
				content = content.replace("${controller.RequiresPermissions.delete}", "");
				content = content.replace("${controller.RequiresPermissions.export}", "");
				content = content.replace("${controller.RequiresPermissions.inport}", "");
			}
			// Each log annotation pairs a LogTypeEnum constant with a fixed operation label; with
			// logging off, all the placeholders are removed.
			if(buildConfig.isBuildLog) {
				String syslog = "\n\t@HandleLog(type = LogTypeEnum.%s, operate = \"%s\")";
				content = content.replace("${controller.SysLog.page}", String.format(syslog, "QUERY", "分页查询"));
				content = content.replace("${controller.SysLog.tree}", String.format(syslog, "QUERY", "树查询"));
				content = content.replace("${controller.SysLog.list}", String.format(syslog, "QUERY", "列表查询"));
				content = content.replace("${controller.SysLog.sort}", String.format(syslog, "OPERATE", "拖动排序"));
				content = content.replace("${controller.SysLog.detail}", String.format(syslog, "OPERATE", "获取详细"));
				content = content.replace("${controller.SysLog.add}", String.format(syslog, "OPERATE", "新增"));
				content = content.replace("${controller.SysLog.mod}", String.format(syslog, "OPERATE", "修改"));
				content = content.replace("${controller.SysLog.delete}", String.format(syslog, "OPERATE", "批量删除"));
				content = content.replace("${controller.SysLog.export}", String.format(syslog, "OPERATE", "导出Excel"));
				content = content.replace("${controller.SysLog.import}", String.format(syslog, "OPERATE", "导入Excel"));
			} else {
				content = content.replace("${controller.SysLog.page}", "");
				content = content.replace("${controller.SysLog.tree}", "");
				content = content.replace("${controller.SysLog.list}", "");
				content = content.replace("${controller.SysLog.sort}", "");
				content = content.replace("${controller.SysLog.detail}", "");
				content = content.replace("${controller.SysLog.add}", "");
				content = content.replace("${controller.SysLog.mod}", "");
				content = content.replace("${controller.SysLog.delete}", "");
				content = content.replace("${controller.SysLog.export}", "");
				content = content.replace("${controller.SysLog.import}", "");
			}
		}
		// This step sits outside the empty-content check. For JDBC connections every "My_"
		// anywhere in the content becomes "BLL_", not only class names, and no MyBatis import is
		// added.
		if(buildConfig.connDbType == ConnDbType.JDBC) {
			content = content.replace("${importMybatisPackage}", "");
			content = content.replace("My_", "BLL_");
		} else {
			String dbKeyName = buildConfig.dbKey.dataSource();
			String modelName = buildTable.modelName;
			// For example, group id org.acme, data source key main and model User give "import
			// org.acme.core.build.main.mybatis.My_User;".
			String importMybatisPackage = "\nimport " + buildConfig.groupId + ".core.build.%s.mybatis.My_%s;";
			content = content.replace("${importMybatisPackage}", String.format(importMybatisPackage, dbKeyName, modelName));
		}
		return content;
	}

	/** @description 处理通用ControllerView模板 */
	static public String commonControllerView(BuildConfig buildConfig, BuildTable buildTable, String content) {
		if(!StringUtils.isEmpty(content)) {
			// Only the naming placeholders are filled here, including the table's letter alias.
			content = content.replace("${tableExplain}", buildTable.tableExplain);
			content = content.replace("${modelName}", buildTable.modelName);
			content = content.replace("${varModelName}", buildTable.varModelName);
			content = content.replace("${tableLetter}", buildTable.tableLetter);
		}
		return content;
	}

	/** @description 处理通用枚举类模板 */
	static public String commonEnum(BuildField model, String content) {
		if(!StringUtils.isEmpty(content)) {
			// ${fieldName} is the camel-cased column with upper-case first letter, and
			// ${varFieldName} is the raw column upper-cased, so user_status becomes USER_STATUS.
			content = content.replace("${fieldExplain}", model.getFieldExplain());
			content = content.replace("${fieldName}", StringUtils.transferToCamel(model.getFieldName(), true));
			content = content.replace("${varFieldName}", model.getFieldName().toUpperCase());
			content = content.replace("${model.dataType}", model.getFieldType().getVal());
		}
		return content;
	}

	/** @description 处理自增主键模板 */
	static public String primaryKeyAutoInc(BuildTable buildTable, String content) {
		if(!StringUtils.isEmpty(content)) {
			// The ${useGeneratedKeys} text is whatever BuildFieldUtils.primaryKeyAutoInc derives
			// from the table's fields.
			String primaryKeyAutoInc = BuildFieldUtils.primaryKeyAutoInc(buildTable.fields);
			content = content.replace("${useGeneratedKeys}", primaryKeyAutoInc);
		}
		return content;
	}

	/** @description 处理作者信息  模板 */
	static public String author(String content, String author_name) {
		if(!StringUtils.isEmpty(content)) {
    		// Fills only the author and date placeholders, in the same way common does, for
    		// templates that need nothing table-specific.
    		content = content.replace("${author}", author_name);
    		content = content.replace("${create_time}", DateUtils.getDate("yyyy-MM-dd"));
		}
		return content;
	}
}
