// Stand-in for com.tencent.liteav.demo.play.SuperPlayerModel (Tencent SuperPlayer demo module): own
// code written from the app's callers; what to play.
package com.tencent.liteav.demo.play;

public class SuperPlayerModel {
    public String url;
    public String title;
}
