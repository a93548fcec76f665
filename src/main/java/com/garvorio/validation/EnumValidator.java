/*
 * Bean Validation check for ValidEnum: initialize keeps the annotation, and isValid accepts a
 * value whose text equals the text of some constant's getVal() result on the annotation's target
 * enum.
 */
package com.garvorio.validation;

import com.garvorio.annotation.ValidEnum;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnumValidator implements ConstraintValidator<ValidEnum, Object> {

    private final static Logger log = LoggerFactory.getLogger(EnumValidator.class);

    /**
     * Set by initialize before isValid runs; supplies target and required.
     */
    private ValidEnum annotation;

    @Override
    public void initialize(ValidEnum constraintAnnotation) {
        this.annotation = constraintAnnotation;
    }

    /**
     * @param value   被校验参数
     * @param constraintValidatorContext constraint validator context
     * @return 值是否为目标枚举的getVal()取值之一
     */
    @Override
    public boolean isValid(Object value, ConstraintValidatorContext constraintValidatorContext) {
        boolean result = false;
        Class<?> cls = this.annotation.target();
        // A null or empty value passes unless the constraint marks it required; a non-enum
        // target passes any other value.
        if (value == null || (value.toString().length() == 0)) {
            return !this.annotation.required();
        }
        if (!cls.isEnum()) {
            return true;
        }

        Object[] objects = cls.getEnumConstants();
        try {
            // The target must declare or inherit a public no-argument getVal; without one the
            // warning below is logged and the value fails.
            Method dictVal = cls.getMethod("getVal");
            for (Object obj : objects) {
                Object val = dictVal.invoke(obj);
                // Both sides are compared by toString, so the value "1" matches a getVal() of
                // Integer 1; an enum without constants accepts nothing.
                if (value.toString().equals(val.toString())) {
                    result = true;
                    break;
                }
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e){
            log.warn("EnumValidator call isValid() method exception.");
            result = false;
        }
        return result;
    }
}
