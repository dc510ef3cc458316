package com.lanvelor.util;

public class AppConstants2 {

    public static String appPackageName = "com.auditv.ai.aitv";

    public static class ErrorMessages {
        public static String error1001Message = "ERROR CODE: 1001";
        public static String error1002Message = "ERROR CODE: 1002";
        public static String error203Message = "ERROR CODE: -203";
        public static String error204Message = "ERROR CODE: -204";
        public static String error120Message = "ERROR CODE: -120";
    }
}
