/*
 * Holds the application context in a static field so that code outside Spring injection can look
 * up beans.
 */
package com.garvorio.utils.web;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Spring 上下文工具类，获取容器中的 bean，获取不到时返回null
 */
@Component
public class SpringUtils implements ApplicationContextAware {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Set by Spring when this component is created; until then every lookup returns null.
        context = applicationContext;
    }

    public static <T> T getBean(Class<T> clazz) {
        try {
            return context == null ? null : context.getBean(clazz);
        } catch (BeansException e) {
            // A missing bean, or several beans of the requested type, raises BeansException, which
            // is turned into null.
            return null;
        }
    }

    public static Object getBean(String name) {
        try {
            return context == null ? null : context.getBean(name);
        } catch (BeansException e) {
            return null;
        }
    }
}
