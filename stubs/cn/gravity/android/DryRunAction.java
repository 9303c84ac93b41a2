// Stand-in for the Gravity Engine analytics SDK (cn.gravity.android): the kind of a dry-run result.
package cn.gravity.android;

public enum DryRunAction {
    PAY
}
