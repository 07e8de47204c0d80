package com.fentarex.niu.entity;

/**
 * 超级牛保页面的测试数据项（页面只用它占位，不读任何字段）.
 */
public class ChaoNiuBaoTestBean {
}
