package com.garvorio.stubs;

import com.garvorio.utils.gson.GsonUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the host application's organisation directory: users, departments (a tree, each
 * with managers and heads) and roles, read from the JSON file named by garvorio.stubs.directory
 * (stubs/org-directory.json). The flow and sign-in stand-ins answer from it.
 */
@Component
public class OrgDirectory {

    @Data
    public static class User {
        private Long id;
        private String name;
        private String loginName;
        private String phone;
        private List<Long> deptIds = new ArrayList<>();
        private List<Long> roleIds = new ArrayList<>();
        private Long supervisorId;
        private boolean left;
        private boolean admin;
    }

    @Data
    public static class Dept {
        private Long id;
        private Long pid;
        private String name;
        private List<Long> managerIds = new ArrayList<>();
        private List<Long> headIds = new ArrayList<>();
    }

    @Data
    public static class Role {
        private Long id;
        private String code;
    }

    @Data
    public static class Content {
        private List<User> users = new ArrayList<>();
        private List<Dept> depts = new ArrayList<>();
        private List<Role> roles = new ArrayList<>();
    }

    private final Content content;

    public OrgDirectory(@Value("${garvorio.stubs.directory:${user.dir}/stubs/org-directory.json}") String file) throws Exception {
        content = GsonUtils.getBean(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), Content.class);
    }

    public List<User> users() {
        return content.getUsers();
    }

    public User user(Long id) {
        return content.getUsers().stream().filter(u -> u.getId().equals(id)).findFirst().orElse(null);
    }

    public Dept dept(Long id) {
        return content.getDepts().stream().filter(d -> d.getId().equals(id)).findFirst().orElse(null);
    }

    /**
     * The department level steps up the tree from the given one (0 = itself); the root ends the walk.
     */
    public Dept deptUp(Long id, int level) {
        Dept dept = dept(id);
        for (int i = 0; i < level && dept != null && dept(dept.getPid()) != null; i++) {
            dept = dept(dept.getPid());
        }
        return dept;
    }

    public List<Long> roleIds(String roleCodes) {
        List<String> codes = List.of(roleCodes.split(","));
        return content.getRoles().stream().filter(r -> codes.contains(r.getCode())).map(Role::getId).collect(Collectors.toList());
    }

    /**
     * Users still in the directory who have not left, in file order.
     */
    public List<User> activeUsers() {
        return content.getUsers().stream().filter(u -> !u.isLeft()).collect(Collectors.toList());
    }
}
