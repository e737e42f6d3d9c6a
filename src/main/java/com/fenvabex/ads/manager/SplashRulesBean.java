package com.fenvabex.ads.manager;

/**
 * Description : splash ad rules, parsed from the channel's ad management info
 */
public class SplashRulesBean extends BaseRulesBean {
}
