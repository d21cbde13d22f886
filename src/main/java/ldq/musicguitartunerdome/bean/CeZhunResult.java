package ldq.musicguitartunerdome.bean;

/**
 * 测准分享图的返回，与分享海报的返回同形。
 */
public class CeZhunResult extends GetShareImgResult {
}
