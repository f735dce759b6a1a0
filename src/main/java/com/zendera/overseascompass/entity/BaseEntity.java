/*
 * Generic holder for a parsed request result: numeric status fields, message text and a typed data
 * payload. There are only getters.
 */
package com.zendera.overseascompass.entity;

/**
 * 请求结果的解析的基类
 */

public class BaseEntity<T> {
    /**
     * Any field absent from the parsed input keeps its Java default, which is 0 for numbers and
     * null for text and data.
     */
    private int status;
    private String message;
    private int count;
    private int err;
    private String msg;
    private int code;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getCount() {
        return count;
    }

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getErr() {
        return err;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // The data payload is printed through its own toString, so its output decides how readable
        // this log line is.
        return "BaseEntity{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", count=" + count +
                ", err=" + err +
                ", msg='" + msg + '\'' +
                ", code=" + code +
                ", data=" + data +
                '}';
    }
}
