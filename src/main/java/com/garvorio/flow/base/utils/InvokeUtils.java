/*
 * Calls a method named by a target string, passing the given arguments in order. The string is
 * split into a target name and a method name. A target name with more than one dot is loaded as a
 * class and instantiated, and any other name is looked up as a Spring bean. Reflection failures
 * are turned into AppException codes.
 */
package com.garvorio.flow.base.utils;

import com.garvorio.exception.AppException;
import com.garvorio.utils.lang.StringUtils;
import com.garvorio.utils.web.SpringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * 工作流·方法调用工具类
 */
public class InvokeUtils {

    /**
     * 调用对象方法
     */
    public static Object invokeMethod(String invokeTarget, Object ...methodParams) {
        if(StringUtils.isEmpty(invokeTarget)){
            throw new AppException(i18nUtils.getErrorCode(3183, "调用目标字符串未定义！"));
        }
        // Anything from the first parenthesis on is ignored, so arguments come only from
        // methodParams. Example: "myService.doWork(x)" gives bean myService and method doWork.
        String beanName = getBeanName(invokeTarget);
        String methodName = getMethodName(invokeTarget);
        if(StringUtils.isEmpty(beanName)){
            throw new AppException(i18nUtils.getErrorCode(3184, "调用目标对象未找到！"));
        }
        if(StringUtils.isEmpty(methodName)){
            throw new AppException(i18nUtils.getErrorCode(3185, "调用目标方法未找到！"));
        }
        // 判断是否为Spring容器对象
        if(!isValidClassName(beanName)){
            Object bean = SpringUtils.getBean(beanName);
            try {
                return executeMethod(bean, methodName, methodParams);
            } catch (NoSuchMethodException e) {
                throw new AppException(i18nUtils.getErrorCode(3186, "调用目标方法未找到【%s】！", methodName));
            } catch (IllegalAccessException e) {
                throw new AppException(i18nUtils.getErrorCode(3187, "目标方法没有调用权限【%s】！", methodName));
            }catch (Exception e) {
                // Other failures, including ones thrown inside the invoked method, are rethrown
                // through AppException.getAppException when AppException.isAppException recognises
                // them. Everything else is reported as error 3188.
                if(AppException.isAppException(e)){
                    throw AppException.getAppException(e);
                }else{
                    throw new AppException(i18nUtils.getErrorCode(3188, "调用目标方法出错【%s】！", methodName));
                }
            }
        }else{
            try {
                Class<?> clazz = Class.forName(beanName);
                // A new instance is created on every call, so the class needs an accessible
                // no-argument constructor and keeps no state between calls.
                Object classInstance = clazz.newInstance();
                return executeMethod(classInstance, methodName, methodParams);
            } catch (NoSuchMethodException e) {
                throw new AppException(i18nUtils.getErrorCode(3186, "调用目标方法未找到【%s】！", methodName));
            } catch (IllegalAccessException e) {
                throw new AppException(i18nUtils.getErrorCode(3187, "目标方法没有调用权限【%s】！", methodName));
            } catch (ClassNotFoundException e) {
                throw new AppException(i18nUtils.getErrorCode(3189, "调用目标类未找到【%s】！", beanName));
            } catch (Exception e) {
                if(AppException.isAppException(e)){
                    throw AppException.getAppException(e);
                }else{
                    throw new AppException(i18nUtils.getErrorCode(3188, "调用目标方法出错【%s】！", methodName));
                }
            }
        }
    }

    /**
     * 执行方法调用
     */
    private static Object executeMethod(Object bean, String methodName, Object ...methodParams)
            throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // getDeclaredMethod searches only methods declared on the runtime class itself, not
        // inherited ones. It matches parameter types exactly against the argument classes. An
        // Integer argument therefore does not match an int or Number parameter, and such a
        // mismatch surfaces as NoSuchMethodException.
        if(methodParams != null && methodParams.length > 0) {
            Method method = bean.getClass().getDeclaredMethod(methodName, getMethodParamsType(methodParams));
            return method.invoke(bean, methodParams);
        }else {
            Method method = bean.getClass().getDeclaredMethod(methodName);
            return method.invoke(bean);
        }
    }

    /**
     * 是否为类名
     */
    private static boolean isValidClassName(String invokeTarget) {
        // Applied to the bean name, not the full target; more than one dot marks a fully qualified
        // class name.
        return StringUtils.countMatches(invokeTarget, ".") > 1;
    }

    /**
     * 获取bean名称
     */
    private static String getBeanName(String invokeTarget) {
        String beanName = StringUtils.substringBefore(invokeTarget, "(");
        return StringUtils.substringBeforeLast(beanName, ".");
    }

    /**
     * 获取bean方法
     */
    public static String getMethodName(String invokeTarget) {
        String methodName = StringUtils.substringBefore(invokeTarget, "(");
        return StringUtils.substringAfterLast(methodName, ".");
    }

    /**
     * 获取方法参数类型
     */
    private static Class<?>[] getMethodParamsType(Object... methodParams) {
        if (methodParams == null) {
            return new Class<?>[0];
        }
        // A null argument maps to Object.class, so it only matches a parameter declared as Object.
        return Arrays.stream(methodParams)
                .map(param -> param != null ? param.getClass() : Object.class)
                .toArray(Class<?>[]::new);
    }
}
