package ldq.musicguitartunerdome.bean;

/**
 * 空请求体 {}。
 */
public class NullBean {
}
