/*
 * A generic envelope that Gson fills through its private fields, with T fixed by the Retrofit
 * method's return type. Only msg can be changed after parsing.
 */
package com.norretix.seatodriver.mvp.model.entity;

/**
 * 接口响应外层：status 为 "succ" 时 data 有效，code 10000 表示登录失效
 */
public class HttpResultEntity<T> {
    private String status;
    private int code;
    private String msg;
    private T data;

    public String getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }
}
