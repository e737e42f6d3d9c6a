package com.fenvabex.ads.manager;

/**
 * Description : banner ad rules, parsed from the channel's ad management info
 */
public class BannerRulesBean extends BaseRulesBean {
}
