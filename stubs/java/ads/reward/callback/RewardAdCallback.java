/* Stand-in for the rewarded-ad SDK's load callback (ad service, not rebuilt): told when a rewarded ad has loaded. */
package ads.reward.callback;

public class RewardAdCallback {
    public void onAdLoaded() {}
}
