package com.garvorio.flow;

import org.springframework.stereotype.Component;

/** A business rule bean that a chart's branch condition names as its target method (leaveRules.longLeave) */
@Component
public class LeaveRules {

    public Boolean longLeave(FlowJobsBase.LeaveForm form) {
        return form.getDays() >= 3;
    }
}
