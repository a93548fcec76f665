package com.garvorio.flow.base.service;

import com.garvorio.flow.base.model.assist.task.ActionUserEntity;

import java.util.List;

/**
 * 审批人接口
 */
public interface FlowOrgService {

    /**
     * 根据账号，返回流程处理人员信息
     * @param userId
     * @return
     */
    ActionUserEntity getAssigneeUser(Long userId);

    /**
     * 根据账号集合，返回流程处理人员信息
     * @param userIds
     * @return
     */
    List<ActionUserEntity> getAssigneeUsers(List<Long> userIds, boolean isAllLeave);

    /**
     * 获取审批负责人，即角色所属人信息
     * @param roleCodes 根据角色编码获取负责人
     * @return List<Long> 返回账号集合
     */
    List<Long> flowRoleUserIds(String roleCodes);

    /**
     * 获取用户所有角色
     * @param userId
     * @return
     */
    List<Long> getUserRoleIds(Long userId);

    /**
     * 获取用户所有部门，包括兼职部门
     * @param userId
     * @return
     */
    List<Long> getUserDeptIds(Long userId);

    /**
     * 根据部门获取所有上级部门负责人
     * @param userId
     * @param level
     * @return
     */
    List<Long> deptManagerUserIds(String userId, Integer level);

    /**
     * 上级部门分管领导
     * @param userId
     * @param level
     * @return
     */
    List<Long> deptHeadUserIds(String userId, Integer level);

    /**
     * 获取直属领导,即上级部门同岗位人员
     * @param userId
     * @param level
     * @return
     */
    List<Long> getSupervisor(Long userId, Integer level);


    /**
     * 查找申请人所在部门与之关系。
     * @param applyUserId   申请人
     * @param nodeDeptIds  节点设置的部门关联的默认的部门ID集合，如财务部ID，多个用逗号分割，如：100,101,102
     * @return  一个数组，元素一是否在财务部门中，二是否是财务部门的主管，三是否是财务部门的分管领导。  如:[1,1,1]  在财务部门的主管也是财务部门的分管领导
     */
    List<Integer> getDeptMemberTypes(Long applyUserId, String nodeDeptIds);
}
