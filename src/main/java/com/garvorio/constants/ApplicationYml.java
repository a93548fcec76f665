package com.garvorio.constants;

import org.springframework.stereotype.Component;

/**
 * 配置文件application.yml赋值
 */
@Component
public class ApplicationYml {
}
