package io.branch.referral.util;

/**
 * Stand-in for Branch's standard event names (only those the SDK uses).
 */
public enum BRANCH_STANDARD_EVENT {
    PURCHASE
}
