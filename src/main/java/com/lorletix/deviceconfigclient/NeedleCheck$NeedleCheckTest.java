package com.lorletix.deviceconfigclient;

/**
 * One needle check: an API label, a param name, an optional get policy, the read call and the
 * expected value.
 */
public class NeedleCheck$NeedleCheckTest {
    public final String mAPI;
    public final String mParamName;
    public final MDCGetPolicy mGetPolicy;
    public final Object mExpectedValue;
    public final NeedleCheck$MDCGetCall mGetCall;

    public NeedleCheck$NeedleCheckTest(
            final String api,
            final String paramName,
            final MDCGetPolicy getPolicy,
            final NeedleCheck$MDCGetCall getCall,
            final Object expectedValue) {
        mAPI = api;
        mParamName = paramName;
        mGetPolicy = getPolicy;
        mExpectedValue = expectedValue;
        mGetCall = getCall;
    }

    /**
     * Appends one line to errorBuilder on a mismatch and nothing on a match. An exception from the
     * read call propagates to the caller.
     */
    public void run(final DeviceConfigClient client, StringBuilder errorBuilder) {

        Object actual = mGetCall.get(client);

        // A null actual value counts as a mismatch. Long 1 and Integer 1 are not equal, so boxed
        // types must match.
        if (!mExpectedValue.equals(actual)) {
            errorBuilder
                    .append("api=")
                    .append(mAPI)
                    .append(", param=")
                    .append(mParamName)
                    .append(", expected=")
                    .append(mExpectedValue)
                    .append(", actual=")
                    .append(actual);

            // Policy details are added only for tests with a get policy, that is the getServerX
            // tests.
            if (mGetPolicy != null) {
                errorBuilder
                        .append(", policyMode=")
                        .append(mGetPolicy.mMode.toString())
                        .append(", policyTimeout=")
                        .append(mGetPolicy.mTimeoutInMs);
            }
            errorBuilder.append("\n");
        }
    }
}
