package com.mj.leapvpn.model;

/**
 * 用户信息
 */
public class User {
}
