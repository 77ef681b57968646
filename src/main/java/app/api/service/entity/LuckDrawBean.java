package app.api.service.entity;

/**
 * 抽奖活动列表：2500，与报名活动列表同一结构
 */
public class LuckDrawBean extends SignUpBean {
}
