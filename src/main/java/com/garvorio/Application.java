package com.garvorio;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.AutoConfigurationExcludeFilter;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.TypeExcludeFilter;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;

/**
 * 程序启动类，组件扫描 com.garvorio 下所有包
 */
@SpringBootApplication
@ComponentScan(excludeFilters = {
        @ComponentScan.Filter(type = FilterType.CUSTOM, classes = TypeExcludeFilter.class),
        @ComponentScan.Filter(type = FilterType.CUSTOM, classes = AutoConfigurationExcludeFilter.class),
        // 工作流中依赖宿主服务（组织机构、处理人、条件、消息通知）的组件，宿主服务接入后再扫描
        @ComponentScan.Filter(type = FilterType.REGEX, pattern = "com\\.garvorio\\.flow\\.base\\.(runner|service\\.inner|service\\.flow\\.impl)"
                + "\\.(?!FlowQueryServiceImpl|FlowDbServiceImpl|TaskInnerService).*")})
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }
}
