/*
 * Holds app-wide state as public static fields with no methods, so any class can read or overwrite
 * them and the values persist for the life of the process. Fields with an initializer start at
 * that default; Integer fields without one start as null and String fields without one as null.
 */
package com.example.achc.achcywapptest.utils;

/**
 * 公共变量类
 */

public class F {
    /**
     * The String fields here are plain mutable statics, so a new assignment replaces the value for
     * every reader at once.
     */
    public static String fwtZl = "1A";// 业务员类型
    public static String flag = "*";
    public static String token = "";
    public static String khname;
    public static  String khdh;// 用于判断是否是集团客户变量//转入的时候key的值
    public static String kkdye;
    public static String yesfh;
    /**
     * Integer fields such as this start as null, so reading one into an int before it is assigned
     * throws a NullPointerException.
     */
    public static Integer custid;// 用于判断是哪一家客户
    public static Integer carid;
    public static Integer peopleid;
    public static String custname;
    public static String pernrname;
    public static String carnumber;
    public static String peoplename;
    public static Integer isqueryinfo = 0;
    public static String ykwtye;
    /**
     * The four push values are kept as decimal text, "0.0", not as numbers.
     */
    public static String pushKkd = "0.0";
    public static String pushZrfh = "0.0";
    public static String pushYkwt = "0.0";
    public static String pushByfh = "0.0";
    public static String ddNo;//委托单号
    public static String frmNo;//调单编号
    public static String ddNum;//调单数量
    public static String phone;
    public static String tag = "1";//默认默认页面
    public static Integer clickpage = 1;//默认委托查询页面 1点击滑动的页面
    public static Integer inpageid = 1;//默认委托查询页面 1进入页面
    public static String curkhname;
    public static String vbeln;//添加销售订单的编号
    public static String carno;
    public static String comjc;
    public static String peopleno;//手机
    public static String usernname;
    public static String thrtel = "";//审核人
    public static String thrname = "";//审核人
    public static Integer noreadmessage = 0;
    public static Integer bdcar;
    public static Integer bdpeople;
    public static Integer isQueryForm;
    public static Integer historyId;

    public static String updateAppTitle="";
    public static String updateAppapkUrl="";
    public static String updateAppContent="";
    /**
     * UpdateApp keeps its own double version fields and does not touch these two.
     */
    public static Integer serverVersion=0;
    public static Integer clientVersion=0;
    public static Integer category;
    public static String querykhdh;
    /**
     * Three lines joined by newline characters, one region and phone number per line.
     */
    public static String ywyTel = "东南区 010-55550100-0001\n华中区 010-55550100-0002\n西南区 010-55550100-0003";

    public static String sn="";//软件编号Serial Number
    public static String Checkmessage="";//审核界面跳转一个最新涨跌停版本前的标志位
    public static String colour="";//审核界面涨跌停颜色标志位
    public static String state;
}
