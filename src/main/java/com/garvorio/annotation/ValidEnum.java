/*
 * Declares a Bean Validation constraint that EnumValidator checks; target names the enum class,
 * and required is handed to the validator as an annotation attribute.
 */
package com.garvorio.annotation;

import com.garvorio.validation.EnumValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 枚举值校验注解
 * 值必须为目标枚举 getVal() 取值之一
 */
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = EnumValidator.class)
public @interface ValidEnum {

    /**
     * 目标枚举
     */
    Class<?> target();

    /**
     * 是否必填
     */
    boolean required() default false;

    // Default violation message used when the check fails.
    String message() default "值不在枚举范围内";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

}
