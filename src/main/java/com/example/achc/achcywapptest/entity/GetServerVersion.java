/*
 * Holds the update server's version answer: a status code and a nested release with its number,
 * APK download address and notes. These are read through getters only. v_number is a double, so a
 * server value of 4 reads back as 4.0.
 */
package com.example.achc.achcywapptest.entity;

/**
 * 服务器版本信息: {"code":1,"version":{"v_number":N,"v_address":"...","v_meno":"..."}}
 */
public class GetServerVersion {

    private int code;
    private Version version;

    public int getCode() {
        return code;
    }

    public Version getVersion() {
        return version;
    }

    public static class Version {
        private double v_number;// 版本号
        private String v_address;// apk下载地址
        private String v_meno;// 更新内容

        public double getV_number() {
            return v_number;
        }

        public String getV_address() {
            return v_address;
        }

        public String getV_meno() {
            return v_meno;
        }
    }
}
