/*
 * Serializable data holder for a flow submission, carrying the submit mode, the release, apply and
 * task ids, the apply status, the id of the main application record and three JSON payloads kept
 * as raw strings; Lombok @Data generates its accessors, equals, hashCode and toString.
 */
package com.garvorio.base;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * 
 * 提交流程实体封装
 */
@Data
public class FlowEntity implements Serializable {

	@ApiModelProperty(value = "提交类型：draft：草稿；apply：提交流程；save：保存", position = 1)
	private String submitType;

	@ApiModelProperty(value = "流程发布Id", position = 2)
	private Long releaseId;

	@ApiModelProperty(value = "流程申请Id", position = 3)
	private Long applyId;

	@ApiModelProperty(value = "主键", position = 4)
	private Long taskId;

	@ApiModelProperty(value = "流程状态", position = 5)
	private String applyStatus;

	@ApiModelProperty(value = "申请信息主表Id", position = 6)
	private Long idleaf;

	@ApiModelProperty(value = "自选人员信息，json数组", position = 7)
	private String selfUser;

	@ApiModelProperty(value = "审批流程受理人，json树对象", position = 7)
	private String approvalTree;

	@ApiModelProperty(value = "子流程树关系，json对象", position = 7)
	private String subflowTree;
}
