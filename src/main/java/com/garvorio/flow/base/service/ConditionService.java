package com.garvorio.flow.base.service;

import com.garvorio.flow.base.model.po.ApplyInfoPo;

/**
 * 条件计算接口
 */
public interface ConditionService {

    /**
     * 验证申请人下一节点指定的操作用户是否符合条件
     * @param applyInfo
     * @param userField
     * @return
     */
    boolean verifySpecialCondition(ApplyInfoPo applyInfo, String userField, String operator, String userId);

    /**
     * 使用流程表单数据进行条件匹配
     * @param formData
     * @param field
     * @return
     */
    boolean verifyFormCondition(Object formData, String field, String operator, String value);
}
