package com.garvorio.enums.design;

/**
 * Json类型
 */
public enum JsonType {
    /** Bean类型。
     * table=User, return User
     */
    model,

    /** JsonArray类型
     * table=User, return List<User>
     */
    list
}
