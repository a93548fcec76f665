package com.garvorio.model.system;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;

import lombok.Data;

/**
 * 数据权限实体，后端赋值，无需传参
 */
@ApiModel(value = "数据权限实体")
@Data
public class DataPerVo implements Serializable {
}
