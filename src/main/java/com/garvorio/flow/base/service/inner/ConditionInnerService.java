/*
 * Decides whether a branch node's condition holds for an application. verifyNode chooses by
 * condition type. A defined type reads a list of condition groups: the node matches when any group
 * matches, and verifyConditions needs every condition in a group to pass. A method type calls a
 * reflective target that must return a Boolean. Each form or special condition is first checked by
 * the built-in logic here, and an injected ConditionService gets a second chance only when that
 * check fails. Missing or unknown configuration raises AppException rather than silently choosing
 * a branch.
 */
package com.garvorio.flow.base.service.inner;

import com.garvorio.enums.design.Operator;
import com.garvorio.exception.AppException;
import com.garvorio.flow.base.enums.flow.condition.ConditionTypeEnum;
import com.garvorio.flow.base.enums.flow.condition.SpecWhereEnum;
import com.garvorio.flow.base.enums.flow.condition.VerifyTypeEnum;
import com.garvorio.flow.base.model.chart.props.NodePropsEntity;
import com.garvorio.flow.base.model.chart.props.condition.ConditionEntity;
import com.garvorio.flow.base.model.po.ApplyInfoPo;
import com.garvorio.flow.base.service.ConditionService;
import com.garvorio.flow.base.service.FlowOrgService;
import com.garvorio.flow.base.utils.ConditionUtils;
import com.garvorio.flow.base.utils.InvokeUtils;
import com.garvorio.flow.base.utils.i18nUtils;
import com.garvorio.utils.lang.StringUtils;
import com.garvorio.utils.lang.ValueUtils;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 审批流引擎-条件分支校验子服务类
 *
 */
@Service
public class ConditionInnerService {

    /**
     * Supplies the role, department, manager and head user id lists that verifySpecialCondition
     * compares against the applicant.
     */
    @Resource
    private FlowOrgService flowOrgService;

    /**
     * Second-chance evaluator for conditions the built-in checks reject; verifyConditions checks
     * it for null before each use.
     */
    @Resource
    private ConditionService conditionService;

    /**
     * 根据条件类型，执行节点校验
     */
    public boolean verifyNode(NodePropsEntity nodeProps, ApplyInfoPo flowApply, Object modelReq) {
        // A missing node config gives false, so this branch is not taken, instead of an error.
        if (nodeProps == null) {return false;}

        String conditionType = nodeProps.getConditionType();

        if (StringUtils.isEmpty(conditionType)) {
            throw new AppException(i18nUtils.getErrorCode(3140, "分支条件验证未设置【条件类型】！"));

        } else if (ConditionTypeEnum.DEFINE.getVal().equals(conditionType)) {
            List<List<ConditionEntity>> conditionGroup = nodeProps.getConditionGroup();
            // An empty outer list throws, but an empty inner group is accepted by
            // verifyConditions, so [[]] matches every application.
            if (conditionGroup == null || conditionGroup.isEmpty()) {
                throw new AppException(i18nUtils.getErrorCode(3141, "分支条件验证未设置【条件组】！"));
            }
            for (List<ConditionEntity> groupEntity : conditionGroup) {
                // Groups are ORed and the first matching group returns at once; with [[a,b],[c]]
                // the node matches when a and b both pass, or when c passes.
                if (verifyConditions(groupEntity, flowApply, modelReq)) return true;
            }

        } else if (ConditionTypeEnum.METHOD.getVal().equals(conditionType)) {
            if (verifyInvokeTarget(nodeProps.getInvokeTarget(), modelReq)) return true;
        } else {
            throw new AppException(i18nUtils.getErrorCode(3142, "分支条件验证，不支持条件类型: %s", conditionType));
        }

        // Reached when no group matched or the invoke target returned false or null.
        return false;
    }

    /**
     * 校验条件组是否达到条件(条件间是且的逻辑)
     */
    public boolean verifyConditions(List<ConditionEntity> conditions, ApplyInfoPo flowApply, Object modelReq) {
        // A null or empty group counts as satisfied.
        if (conditions == null || conditions.isEmpty()) return true;

        for (ConditionEntity condition: conditions) {

            if (VerifyTypeEnum.FORM.getVal().equals(condition.getType())) {
                // When the built-in check fails, an injected ConditionService decides instead. Only
                // its refusal ends the group; when it accepts, the later conditions are checked.
                if (!verifyFormCondition(modelReq, condition.getField(), condition.getOperator(), condition.getValue())) {
                    if (conditionService == null || !conditionService.verifyFormCondition(modelReq, condition.getField(), condition.getOperator(), condition.getValue())) {
                        return false;
                    }
                }

            } else if (VerifyTypeEnum.SPECIAL.getVal().equals(condition.getType())) {
                // Special conditions use the same fallback as form conditions: only a refusal from
                // both checks ends the group with false.
                if (!verifySpecialCondition(flowApply, condition.getField(), condition.getOperator(), condition.getValue())) {
                    if (conditionService == null || !conditionService.verifySpecialCondition(flowApply, condition.getField(), condition.getOperator(), condition.getValue())) {
                        return false;
                    }
                }
            } else {
                // An unknown condition type throws even when earlier conditions in the group have
                // already passed.
                throw new AppException(i18nUtils.getErrorCode(3143, "条件组验证，不支持类型: %s", condition.getType()));
            }
        }
        return true;
    }

    /**
     * 校验条件，执行反射方法获取结果
     */
    public boolean verifyInvokeTarget(String invokeTarget, Object modelReq) {
        if (StringUtils.isEmpty(invokeTarget)) {
            throw new AppException(i18nUtils.getErrorCode(3144, "分支条件验证未设置【调用目标方法】！"));
        }
        Object value = null;
        String methodName;
        try {
            value = InvokeUtils.invokeMethod(invokeTarget, modelReq);
        }catch (Exception ex){
            // Any exception from the reflective call is replaced by one fixed error code for a
            // failed target call.
            throw new AppException(i18nUtils.getErrorCode(3145, "分支条件【调用目标方法】出错！"));
        }
        // A null result means the condition is not met, not an error.
        if (value == null) return false;

        // Only a Boolean result is accepted; any other type throws with the method name taken from
        // the target string.
        if (value instanceof Boolean) return ValueUtils.toBoolean(value);

        methodName = InvokeUtils.getMethodName(invokeTarget);
        throw new AppException(i18nUtils.getErrorCode(3146, "条件节点目标方法返回类型出错【%s】！", methodName));
    }

    /**
     * 特殊字段（系统提供的字段）条件校验
     */
    public boolean verifySpecialCondition(ApplyInfoPo flowApply, String field, String operator, Object value) {
        Long applyUserId = flowApply == null ? null : flowApply.getApplyUid();
        // Without an applicant id, no special field can be checked, so the condition fails.
        if (flowApply == null || applyUserId == null) {return false;}

        if (SpecWhereEnum.SUBMIT_ROLE.getVal().equals(field)) {
            Long roleId = ValueUtils.toLong(value);
            // When the configured value cannot be converted to a Long id, the condition fails.
            if (roleId == null) return false;

            List<Long> roleIds = flowOrgService.getUserRoleIds(applyUserId);

            // Only EQ and NE are handled for roles; other operators fall through to false at the
            // end.
            if (Operator.EQ.getVal().equals(operator)) {
                return roleIds.contains(roleId);
            } else if (Operator.NE.getVal().equals(operator)) {
                return !roleIds.contains(roleId);
            }
        }
        else if (SpecWhereEnum.SUBMIT_DEPT.getVal().equals(field)) {
            Long deptId = ValueUtils.toLong(value);
            if (deptId == null) return false;

            List<Long> deptIds = flowOrgService.getUserDeptIds(applyUserId);

            if (Operator.EQ.getVal().equals(operator)) {
                return deptIds.contains(deptId);
            } else if (Operator.NE.getVal().equals(operator)) {
                return !deptIds.contains(deptId);
            }
        }
        else if (SpecWhereEnum.DEPT_MANAGER.getVal().equals(field)) {
            // The configured department ids are passed on as a single string, with an empty value
            // sent as "".
            String deptIds = StringUtils.isEmpty(value)? "": value.toString();

            List<Long> userIds = flowOrgService.deptManagerUserIds(deptIds, null);

            // For managers, EQ and NOTNULL both mean the applicant is one of the returned
            // managers.
            if (Operator.EQ.getVal().equals(operator) || Operator.NOTNULL.getVal().equals(operator)) {
                return userIds.contains(applyUserId);
            } else if (Operator.NE.getVal().equals(operator)) {
                return !userIds.contains(applyUserId);
            }
        }
        else if (SpecWhereEnum.DEPT_HEAD.getVal().equals(field)) {
            String deptIds = StringUtils.isEmpty(value)? "": value.toString();

            List<Long> userIds = flowOrgService.deptHeadUserIds(deptIds, null);

            if (Operator.EQ.getVal().equals(operator) || Operator.NOTNULL.getVal().equals(operator)) {
                return userIds.contains(applyUserId);
            } else if (Operator.NE.getVal().equals(operator)) {
                return !userIds.contains(applyUserId);
            }
        }
        // An unknown field or an unsupported operator ends here with false, which leaves the
        // decision to the ConditionService fallback in verifyConditions.
        return false;
    }

    /**
     * 表单字段条件校验。 modelReq 为接口请求的请求实体对象；field 为请求实体中的属性，可嵌套。
     */
    public boolean verifyFormCondition(Object modelReq, String field, String operator, String value) {
        Object modelValue = ConditionUtils.getModelValue(modelReq, field);

        if (modelValue == null) {
            // A missing model value matches only the NULL operator, so EQ, NE and NOTNULL all fail
            // here.
            return Operator.NULL.getVal().equals(operator);
        }

        if (Operator.NOTNULL.getVal().equals(operator)) {
            return true;  // 表单值不为空，返回true。
        }

        // A null expected value fails every remaining operator; NULL and NOTNULL have already been
        // decided above.
        if (value == null) {return false;}

        Operator op = Operator.fromValue(operator);

        if (op == null) {
            // An unknown operator is a configuration error and throws instead of returning false.
            throw new AppException(i18nUtils.getErrorCode(3147, "不支持的操作符: %s", operator));
        }

        // 根据字段类型执行验证
        if (modelValue instanceof String) {
            // A String model value is always compared as text, even when both sides look numeric.
            return ConditionUtils.verifyStringValue((String) modelValue, op, value);
        } else if (ConditionUtils.isNumber(modelValue) && ConditionUtils.isNumber(value)) {
            // Reached only when both sides pass isNumber; both are converted to BigDecimal, so an
            // Integer, Long or Double model value is compared with the configured string as a
            // number.
            return ConditionUtils.verifyNumberValue(ConditionUtils.toBigDecimal(modelValue), op, ConditionUtils.toBigDecimal(value));
        } else {
            return ConditionUtils.verifyObjectValue(modelValue, op, value);
        }
    }

}
