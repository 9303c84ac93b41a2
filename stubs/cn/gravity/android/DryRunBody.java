// Stand-in for the Gravity Engine analytics SDK (cn.gravity.android): a dry-run query/result body.
package cn.gravity.android;

public class DryRunBody {
    private final String accessToken;
    private final String traceId;
    private DryRunAction action;

    public DryRunBody(String accessToken, String traceId) {
        this.accessToken = accessToken;
        this.traceId = traceId;
    }

    public void setAction(DryRunAction action) {
        this.action = action;
    }
}
