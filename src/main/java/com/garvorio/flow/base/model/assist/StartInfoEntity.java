package com.garvorio.flow.base.model.assist;

import java.io.Serializable;

/**
 * <p>功能描述: 创建流程实例，控制辅助信息（启动接口用于传递申请人和自已人员多个属性信息）</p>
 */
public class StartInfoEntity implements Serializable {
    /**
     * Serializable carrier for the applicant and self-user data given when a flow instance is
     * started. Keep this version number stable while the field layout stays compatible.
     */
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

    public Long getApplyUid() {
        return this.applyUid;
    }

    public Long getApplyDid() {
        return this.applyDid;
    }

    public String getSelfUserIds() {
        return this.selfUserIds;
    }

    public void setApplyUid(final Long applyUid) {
        this.applyUid = applyUid;
    }

    public void setApplyDid(final Long applyDid) {
        this.applyDid = applyDid;
    }

    public void setSelfUserIds(final String selfUserIds) {
        this.selfUserIds = selfUserIds;
    }

    /**
     * Value equality over all three fields, where null equals only null. canEqual lets a subclass
     * that overrides it refuse equality with this class, so the relation stays symmetric.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof StartInfoEntity)) return false;
        final StartInfoEntity other = (StartInfoEntity) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$applyUid = this.getApplyUid();
        final Object other$applyUid = other.getApplyUid();
        if (this$applyUid == null ? other$applyUid != null : !this$applyUid.equals(other$applyUid)) return false;
        final Object this$applyDid = this.getApplyDid();
        final Object other$applyDid = other.getApplyDid();
        if (this$applyDid == null ? other$applyDid != null : !this$applyDid.equals(other$applyDid)) return false;
        final Object this$selfUserIds = this.getSelfUserIds();
        final Object other$selfUserIds = other.getSelfUserIds();
        if (this$selfUserIds == null ? other$selfUserIds != null : !this$selfUserIds.equals(other$selfUserIds))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof StartInfoEntity;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields as equals, with 59 as multiplier and 43 for null. With every field
        // null the result is ((1*59+43)*59+43)*59+43 = 357642.
        final int PRIME = 59;
        int result = 1;
        final Object $applyUid = this.getApplyUid();
        result = result * PRIME + ($applyUid == null ? 43 : $applyUid.hashCode());
        final Object $applyDid = this.getApplyDid();
        result = result * PRIME + ($applyDid == null ? 43 : $applyDid.hashCode());
        final Object $selfUserIds = this.getSelfUserIds();
        result = result * PRIME + ($selfUserIds == null ? 43 : $selfUserIds.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "StartInfoEntity(applyUid=" + this.getApplyUid() + ", applyDid=" + this.getApplyDid() + ", selfUserIds=" + this.getSelfUserIds() + ")";
    }
}
