package com.garvorio.stubs;

import com.garvorio.flow.base.model.po.ApplyInfoPo;
import com.garvorio.flow.base.service.ConditionService;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the host application's own branch conditions (ConditionService). The host adds no
 * condition here, so the engine's built-in result stands.
 */
@Service
public class ConditionServiceStub implements ConditionService {

    @Override
    public boolean verifySpecialCondition(ApplyInfoPo applyInfo, String userField, String operator, String userId) {
        return false;
    }

    @Override
    public boolean verifyFormCondition(Object formData, String field, String operator, String value) {
        return false;
    }
}
