// Stand-in for the ads SDK's RewardItem (the stand-in never rewards, so none is ever made).
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
