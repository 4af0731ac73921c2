/*
 * Records one of three ad display states for callers to set and query, starting at idle.
 * switchState accepts any change, so any state may follow any other.
 */
package com.quarotra.thirdParty;

public class AdsStateHelper {
    // 普通广告状态切换
    public enum AdState {
        idle,
        show,
        hide,
    }

    // 初始状态
    private AdState curState = AdState.idle;

    public void switchState(AdState state) {
        if (state == this.curState) {
            return;
        }
        this.curState = state;
    }

    // 获取状态
    public AdState currentState() {
        return this.curState;
    }

    // 是否显示广告使用
    public boolean isShowState()
    {
        return this.curState == AdState.show;
    }

    // 是否隐藏广告使用
    public boolean isHideState()
    {
        return this.curState == AdState.hide;
    }
}
