package com.sellavo.data;

/**
 * One tracking log entry; every field is kept as a string.
 */
public class LogisticsDetail {
    //事情
    public String content;
    //日志时间
    public String createTime;
    //快递员手机
    public String phone;
    //快递员姓名
    public String player;
    //快递单号
    public String sentSn;
    //订单编号
    public String orderSn;
}
