package com.syvitia.sdk.realname.bean;

/**
 * Parsed state from the verification service. Fields the response omits keep Java defaults: false,
 * 0, null state.
 */
public class IGGRealNameVerificationResult {
    private IGGRealNameVerificationState state;
    private boolean isMinor;
    private int juvenilesLevel;
    private boolean isHoliday;

    public IGGRealNameVerificationResult() {
    }

    /**
     * Get the real name verification status
     * {@link IGGRealNameVerificationState}
     *
     * @return {@link IGGRealNameVerificationResult#state}
     */
    public IGGRealNameVerificationState getState() {
        return state;
    }

    public void setState(IGGRealNameVerificationState state) {
        this.state = state;
    }

    /**
     * Whether the current user is underage
     *
     * @return {@link IGGRealNameVerificationResult#isMinor}
     */
    public boolean isMinor() {
        return isMinor;
    }

    public void setMinor(boolean minor) {
        isMinor = minor;
    }

    /**
     * The minor level of the current user
     *
     * @return {@link IGGRealNameVerificationResult#juvenilesLevel}
     */
    public int getJuvenilesLevel() {
        return juvenilesLevel;
    }

    public void setJuvenilesLevel(int juvenilesLevel) {
        this.juvenilesLevel = juvenilesLevel;
    }

    /**
     * Whether the current time is a holiday
     *
     * @return {@link IGGRealNameVerificationResult#isHoliday}
     */
    public boolean isHoliday() {
        return isHoliday;
    }

    public void setHoliday(boolean holiday) {
        isHoliday = holiday;
    }

    // 是否需要展示认证
    public boolean shouldCommitIdentity() {
        // Verification is needed unless the state is authorized or submitted; a null state, denied
        // or unknown all return true.
        return state == null
                || (IGGRealNameVerificationState.IGGRealNameVerificationAuthorized != state
                && IGGRealNameVerificationState.IGGRealNameVerificationSumbitted != state);
    }

    @Override
    public String toString() {
        return "IGGRealNameVerificationResult{" +
                "state=" + state +
                ", isMinor=" + isMinor +
                ", juvenilesLevel=" + juvenilesLevel +
                ", isHoliday=" + isHoliday +
                '}';
    }
}
