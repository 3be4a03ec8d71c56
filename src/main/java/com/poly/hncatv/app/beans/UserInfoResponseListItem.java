package com.poly.hncatv.app.beans;

import java.io.Serializable;

/**
 * 用户信息反馈请求返回的一条用户列表
 */
public class UserInfoResponseListItem implements Serializable {
}
