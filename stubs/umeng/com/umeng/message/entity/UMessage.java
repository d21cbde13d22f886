// Stand-in for Umeng push's UMessage: a notification as its click handler reads it. after_open is
// "go_app", "go_url", "go_activity" or "go_custom".
package com.umeng.message.entity;

public class UMessage {
    public String after_open;
    public String url;
    public String activity;
    public String custom;
}
