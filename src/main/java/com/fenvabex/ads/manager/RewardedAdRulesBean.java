package com.fenvabex.ads.manager;

/**
 * Description : rewarded ad rules, parsed from the channel's ad management info
 */
public class RewardedAdRulesBean extends BaseRulesBean {
    /** Set by AdManager from the server's awardSwitch. */
    private boolean enableRewardImmediately;

    /**
     * Defaults to false. Per AdManagerTest, awardSwitch false gives true here and awardSwitch true
     * gives false.
     */
    public boolean isEnableRewardImmediately() {
        return enableRewardImmediately;
    }

    public void setEnableRewardImmediately(boolean enableRewardImmediately) {
        this.enableRewardImmediately = enableRewardImmediately;
    }
}
