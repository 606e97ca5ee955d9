/*
 * Holds the server endpoint addresses as constants, and nearly all of them are built by appending
 * a path to one base domain. Interface fields are implicitly public static final, so each string
 * is fixed once when the interface is initialized. Changing the domain moves every address built
 * on it at once.
 */
package com.example.achc.achcywapptest.utils;

public interface Services_Interface {

    /**
     * The base for every URL below except AccountInfo, which does not include it.
     */
    public static String domain = "https://app.company.example:10001";

    public static String login = domain + "/mLogin";// 登录

    public static String regist1 = domain + "/regist";// 注册1

    public static String qu = domain + "/verifyRegistCode"; //注册 获取验证码

    public static String getYzm1 = domain + "/verifyChangeNameCode"; // 获取验证码

    public static String forgetpwd = domain + "/forgetPass";// 找回密码

    public static String getCustomer = domain + "/getCustomer";// 获取客户

    /**
     * A bare name, not a URL, because it is not prefixed with domain.
     */
    public static String AccountInfo = "AccountInfo";// 账户信息

    /**
     * Addresses under the /sap/ path share that prefix after the domain, for example domain +
     * "/sap/ZSD_CREATE_BILL".
     */
    public static String getHomeTotal = domain + "/sap/ZWTSD_GET_KUNNR_CREDIT_FKIMG";// 账户信息---账户基本信息及账户交易信息总

    public static String getLikpTotal = domain + "/sap/ZWTSD_GET_LIKP_TOTAL";// 账户信息---提货情况总

    public static String getLikpDetail = domain + "/sap/ZWTSD_GET_LIKP_DETAIL";// 账户信息---提货情况详情

    public static String getPayment = domain + "/sap/ZWTSD_GET_PAYMENT";// 账户信息---查询回款信息明细

    public static String getOrderDesc = domain + "/sap/ZWTSD_GET_ORDERS_KUNNR";// 客户委托查询--委托状态总

    public static String wtcxtj = domain + "/query";// 委托查询---委托查询统计

    public static String wtcxzt = domain + "/queryother";// 委托查询---全部的委托，包括正在审核中的委托

    public static String wtmx = domain + "/queryfrmno"; // 委托查询---委托查询明细

    public static String updateCustomer = domain + "/modifycustomer"; // 用户修改信息

    public static String getOrder = domain + "/sap/ZWTSD_GET_KUNNR_ORDERS"; // 明细信息

    public static String scwt = domain + "/sap/ZSD_CREATE_BILL";//生成委托单

    public static String getCustom = domain + "/sap/ZWTSD_GET_CUSTOMER_CREDIT"; // 获取可开调单额度

    public static String modifyTruck = domain + "/modifyTruck"; // 修改车辆信息

    /**
     * The same name is an Integer field in F, so the class name in a reference decides which one
     * is meant.
     */
    public static String bdcar = domain + "/addTruck";  // 添加绑定车辆信息

    public static String deleteCar = domain + "/DeleteTruck";  // 删除绑定车辆信息

    public static String queryCar = domain + "/QueryTruck";  // 查询车辆信息

    public static String queryTruckDetail = domain + "/QueryTruckDetail";  // 查询车辆绑定信息

    public static String queryPeople = domain + "/QueryPhone";  // 查询联系人信息

    public static String bdpeople = domain + "/addPhone";  // 添加联系人信息

    public static String deletePeople = domain + "/DeletePhone";  // 删除联系人信息

    public static String changepwd = domain + "/modifypassword";  // 修改密码信息

    public static String checkpassword = domain + "/checkpassword";  // 校验密码

    public static String cjwt = domain + "/notes/notescreate";  // 新建委托信息记录

    public static String queryMessage = domain + "/Queryedithistoryfrmno";  // 查询修改历史记录的详细内容

    public static String updateFlag = domain + "/updatehistory";  // 更新修改历史记录

    public static String deleteEntrustdec = domain + "/notes/DeleteEntrustdec";  // 删除委托单


    /**
     * UpdateApp.getUpdateInfo posts to this address to fetch the latest version record.
     */
    public static String updateVersion = domain + "/QueryVersion";  // 更新版本

}
