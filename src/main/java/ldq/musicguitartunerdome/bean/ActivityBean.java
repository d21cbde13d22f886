package ldq.musicguitartunerdome.bean;

/**
 * 活动/文章列表查询的请求体。
 */
public class ActivityBean extends CommonBean {
}
