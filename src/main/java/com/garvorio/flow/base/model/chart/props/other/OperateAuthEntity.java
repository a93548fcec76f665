/*
 * Serializable bean listing what a chart node allows: an e-signature flag, extra features, how and
 * by what strategy the flow goes back, and upload and accept options.
 */
package com.garvorio.flow.base.model.chart.props.other;

import com.garvorio.annotation.Dict;
import com.garvorio.flow.base.enums.flow.operate.BackTypeEnum;
import com.garvorio.flow.base.enums.po.BackStrategyEnum;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class OperateAuthEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**电子签章*/
    private Boolean sign;

    /**扩展功能*/
    private List<String> more;

    /**流程退回*/
    @Dict(dictEnum = BackTypeEnum.class)
    private String backType;

    /**退回策略*/
    @Dict(dictEnum = BackStrategyEnum.class)
    private String backStrategy;

    /**上传文件*/
    private List<String> upload;

    /**接受条件*/
    private List<String> accept;
}
