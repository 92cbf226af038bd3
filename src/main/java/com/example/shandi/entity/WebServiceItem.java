package com.example.shandi.entity;

/**
 * 首页轮播图的一项（代码只用到这个类型）
 */
public class WebServiceItem {
}
