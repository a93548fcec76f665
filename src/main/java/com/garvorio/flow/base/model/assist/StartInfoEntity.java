/*
 * Carries the applicant's user and department ids and a string of the applicant's own people into
 * the flow-instance start interface, serialized with the request.
 */
package com.garvorio.flow.base.model.assist;

import java.io.Serializable;

import lombok.Data;

/**
 * <p>功能描述: 创建流程实例，控制辅助信息（启动接口用于传递申请人和自已人员多个属性信息）</p>
 */
@Data
public class StartInfoEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 申请人id
     */
    private Long applyUid;
    /**
     * 申请人所属部门id
     */
    private Long applyDid;
    /**
     *自已人员列表
     */
    private String selfUserIds;
}
