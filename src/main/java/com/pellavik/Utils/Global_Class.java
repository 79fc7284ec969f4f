package com.pellavik.Utils;

public class Global_Class {
    // Base URL of the school's admin panel
    public static final String APP_URL = "http://backend.example/adminpannel/";
}
