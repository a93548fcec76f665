/*
 * Boot entry point: main passes the class and the command-line arguments to SpringApplication.run,
 * which starts the Spring context.
 */
package com.garvorio;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 程序启动类，组件扫描 com.garvorio 下所有包
 */
@SpringBootApplication
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }
}
