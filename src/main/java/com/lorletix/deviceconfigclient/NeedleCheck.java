/*
 * Runs a sampled end-to-end check of the DeviceConfigClient read APIs against known params with
 * fixed expected values. schedule() picks ON_INIT or AFTER_FETCH at random and queues a
 * NeedleCheck with that type's delay. doWork() then runs one randomly chosen test from the type's
 * suite, collecting any mismatch text in a StringBuilder. A marker file in the app's files
 * directory records the first pass. Failures go to telemetry only once that file exists, and
 * passes after it do nothing.
 */
package com.lorletix.deviceconfigclient;

import app.broadcast.actions.Logger;
import app.broadcast.actions.ObjectUtils;

import android.content.Context;

import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class NeedleCheck extends AsyncWorker {
    public static final String TAG = "NeedleCheck";
    /**
     * Sent as the version argument of every failure report.
     */
    public static final String VERSION_CODE = "v1";
    /**
     * Name of the empty marker file; only its existence is ever checked.
     */
    public static final String PASSED_NEEDLE_CHECK_BEFORE_FILENAME = "passed_needle_check_before";

    /**
     * Accepts any server value within 1000 ms; used by the getServerX tests and echoed into their
     * failure text.
     */
    public static final MDCGetPolicy STANDARD_GET_POLICY =
            new MDCGetPolicy(MDCGetPolicy.Mode.ANY_SERVER_VALUE_OK, /* timeoutInMs */ 1000);

    /**
     * Expected values are boxed and compared with equals, so Long.valueOf(1) only matches a
     * returned Long, not an Integer or Double holding the same number.
     */
    public static final List ON_INIT_TEST_SUITE =
            Arrays.asList(
                    new NeedleCheckTest(
                            "getBoolean",
                            "mdcc_needle_check:boolean_1",
                            null,
                            client -> client.getBoolean("mdcc_needle_check:boolean_1"),
                            Boolean.valueOf(true)),
                    new NeedleCheckTest(
                            "getBoolean",
                            "mdcc_needle_check:boolean_1_false",
                            null,
                            client -> client.getBoolean("mdcc_needle_check:boolean_1_false"),
                            Boolean.valueOf(false)),
                    new NeedleCheckTest(
                            "getLong",
                            "mdcc_needle_check:long_1",
                            null,
                            client -> client.getLong("mdcc_needle_check:long_1"),
                            Long.valueOf(1)),
                    new NeedleCheckTest(
                            "getDouble",
                            "mdcc_needle_check:double_1",
                            null,
                            client -> client.getDouble("mdcc_needle_check:double_1"),
                            Double.valueOf(0.1)),
                    new NeedleCheckTest(
                            "getString",
                            "mdcc_needle_check:string_1",
                            null,
                            client -> string1Value(client),
                            "some string 1"));

    /**
     * Thirteen tests: five plain getters, four getDeviceX and four getServerX, the last group
     * calling get() on what the server call returns.
     */
    public static final List AFTER_FETCH_TEST_SUITE =
            Arrays.asList(
                    new NeedleCheckTest(
                            "getBoolean",
                            "mdcc_needle_check:boolean_2",
                            null,
                            client -> client.getBoolean("mdcc_needle_check:boolean_2"),
                            Boolean.valueOf(true)),
                    new NeedleCheckTest(
                            "getBoolean",
                            "mdcc_needle_check:boolean_2_false",
                            null,
                            client -> client.getBoolean("mdcc_needle_check:boolean_2_false"),
                            Boolean.valueOf(false)),
                    new NeedleCheckTest(
                            "getLong",
                            "mdcc_needle_check:long_2",
                            null,
                            client -> client.getLong("mdcc_needle_check:long_2"),
                            Long.valueOf(2)),
                    new NeedleCheckTest(
                            "getDouble",
                            "mdcc_needle_check:double_2",
                            null,
                            client -> client.getDouble("mdcc_needle_check:double_2"),
                            Double.valueOf(0.2)),
                    new NeedleCheckTest(
                            "getString",
                            "mdcc_needle_check:string_2",
                            null,
                            client -> string2Value(client),
                            "some string 2"),

                    // INFO: Test getDeviceX APIs
                    new NeedleCheckTest(
                            "getDeviceBoolean",
                            "mdcc_needle_check:boolean_3",
                            null,
                            client -> client.getDeviceBoolean("mdcc_needle_check:boolean_3"),
                            Boolean.valueOf(true)),
                    new NeedleCheckTest(
                            "getDeviceLong",
                            "mdcc_needle_check:long_3",
                            null,
                            client -> client.getDeviceLong("mdcc_needle_check:long_3"),
                            Long.valueOf(3)),
                    new NeedleCheckTest(
                            "getDeviceDouble",
                            "mdcc_needle_check:double_3",
                            null,
                            client -> client.getDeviceDouble("mdcc_needle_check:double_3"),
                            Double.valueOf(0.3)),
                    new NeedleCheckTest(
                            "getDeviceString",
                            "mdcc_needle_check:string_3",
                            null,
                            client -> deviceString3Value(client),
                            "some string 3"),

                    // INFO: Test getServerX APIs
                    new NeedleCheckTest(
                            "getServerBoolean",
                            "mdcc_needle_check:boolean_4",
                            STANDARD_GET_POLICY,
                            client -> client
                                .getServerBoolean(
                                    "mdcc_needle_check:boolean_4",
                                    NeedleCheck.STANDARD_GET_POLICY
                                ).get(),
                            Boolean.valueOf(true)),
                    new NeedleCheckTest(
                            "getServerLong",
                            "mdcc_needle_check:long_4",
                            STANDARD_GET_POLICY,
                            client -> client
                                .getServerLong("mdcc_needle_check:long_4", STANDARD_GET_POLICY)
                                .get(),
                            Long.valueOf(4)),
                    new NeedleCheckTest(
                            "getServerDouble",
                            "mdcc_needle_check:double_4",
                            STANDARD_GET_POLICY,
                            client -> client
                                .getServerDouble(
                                    "mdcc_needle_check:double_4",
                                    NeedleCheck.STANDARD_GET_POLICY
                                ).get(),
                            Double.valueOf(0.4)),
                    new NeedleCheckTest(
                            "getServerString",
                            "mdcc_needle_check:string_4",
                            STANDARD_GET_POLICY,
                            client -> client
                                .getServerString(
                                        "mdcc_needle_check:string_4",
                                        NeedleCheck.STANDARD_GET_POLICY
                                ).get(),
                            "some string 4"));

    public final DeviceConfigClient mClient;
    public final NeedleCheckType mNeedleCheckType;

    /**
     * Named helpers used by the string tests' lambdas; each reads one fixed param.
     */
    public static String string1Value(DeviceConfigClient mdcClient) {
        return mdcClient.getString("mdcc_needle_check:string_1");
    }

    public static String string2Value(DeviceConfigClient mdcClient) {
        return mdcClient.getString("mdcc_needle_check:string_2");
    }

    public static String deviceString3Value(DeviceConfigClient mdcClient) {
        return mdcClient.getDeviceString("mdcc_needle_check:string_3");
    }

    public NeedleCheck(
            final Context context,
            final DeviceConfigClient client,
            final NeedleCheckType needleCheckType) {
        super(context);
        mClient = client;
        mNeedleCheckType = needleCheckType;
    }

    /**
     * Only existence matters; the file's contents are never read or written.
     */
    private boolean passedNeedleCheckBefore() {
        return new File(
                        mContext.getFilesDir(),
                        PASSED_NEEDLE_CHECK_BEFORE_FILENAME)
                .exists();
    }

    /**
     * Both types are equally likely: nextInt(2) gives 0 for ON_INIT (0 ms delay) or 1 for
     * AFTER_FETCH (10000 ms), since values() follows declaration order.
     */
    public static void schedule(
            final Context context,
            final DeviceConfigClient.AsyncWorkManager asyncWorkManager,
            final DeviceConfigClient client) {
        int randomInt =
                ThreadLocalRandom.current()
                        .nextInt(NeedleCheckType.values().length);

        NeedleCheckType needleCheckType = NeedleCheckType.values()[randomInt];
        asyncWorkManager.schedule(
                new NeedleCheck(context, client, needleCheckType),
                needleCheckType.getJobDelayMs());
    }

    @Override
    public void doWork() {
        StringBuilder errorBuilder = ObjectUtils.newStringBuilder();
        List testSuite = mNeedleCheckType.getTestSuite();
        // One test per run: for AFTER_FETCH, nextInt(13) picks one of its 13 tests, and for
        // ON_INIT nextInt(5) picks one of 5.
        int randomTestNumber = ThreadLocalRandom.current().nextInt(testSuite.size());
        NeedleCheckTest test =
                (NeedleCheckTest) testSuite.get(randomTestNumber);
        test.run(mClient, errorBuilder);

        // Pass or fail is judged from the builder's length, which run() leaves at zero when the
        // actual value equals the expected one.
        boolean passedCheck = ObjectUtils.isZero(errorBuilder.length());
        boolean hadPassedNeedleCheckBefore = passedNeedleCheckBefore();

        // First pass creates the marker and returns; later passes do nothing; failures before any
        // pass are dropped; failures after one are logged with version, type name and error text.
        if (passedCheck) {
            if (!hadPassedNeedleCheckBefore) {
                markAsPassedNeedleCheckBefore();
                return;
            }
        } else {
            // Failures are only reported once the check has passed at least once
            if (hadPassedNeedleCheckBefore) {
                DeviceConfigTelemetryLogger.logClientNeedleCheckError(
                        mContext,
                        VERSION_CODE,
                        mNeedleCheckType.toString(),
                        errorBuilder.toString());
            }
        }
    }

    /**
     * createNewFile leaves an existing file as it is; an IOException is only logged, so the next
     * passing run tries again.
     */
    public void markAsPassedNeedleCheckBefore() {
        try {
            new File(
                            mContext.getFilesDir(),
                            PASSED_NEEDLE_CHECK_BEFORE_FILENAME)
                    .createNewFile();
        } catch (IOException e) {
            Logger.logError(
                    TAG,
                    "Wasn't able to markAsPassedNeedleCheckBefore(), due to IOException.",
                    e);
        }
    }

    public NeedleCheckType getNeedleCheckType() {
        return mNeedleCheckType;
    }

    /**
     * Lets each test hold its client call as a lambda returning the value to compare.
     */
    public interface MDCGetCall {
        Object get(DeviceConfigClient mdcClient);
    }

    /**
     * One check: the API label, the param, an optional policy, the call to make and the value it
     * must return.
     */
    public static class NeedleCheckTest {
        public final String mAPI;
        public final String mParamName;
        public final MDCGetPolicy mGetPolicy;
        public final Object mExpectedValue;
        public final MDCGetCall mGetCall;

        public NeedleCheckTest(
                final String api,
                final String paramName,
                final MDCGetPolicy getPolicy,
                final MDCGetCall getCall,
                final Object expectedValue) {
            mAPI = api;
            mParamName = paramName;
            mGetPolicy = getPolicy;
            mExpectedValue = expectedValue;
            mGetCall = getCall;
        }

        /**
         * Appends one line per mismatch, e.g. "api=getLong, param=mdcc_needle_check:long_1,
         * expected=1, actual=0"; a null actual is a mismatch because equals is called on the
         * expected value.
         */
        public void run(final DeviceConfigClient client, StringBuilder errorBuilder) {

            Object actual = mGetCall.get(client);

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

                // Only server tests carry a policy, so only their error lines include its mode and
                // timeout.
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

    /**
     * Pairs each suite with the delay given to AsyncWorkManager.schedule: ON_INIT runs at once,
     * AFTER_FETCH 10 seconds later.
     */
    public enum NeedleCheckType {
        ON_INIT(NeedleCheck.ON_INIT_TEST_SUITE, /* runInMs */ 0),
        AFTER_FETCH(NeedleCheck.AFTER_FETCH_TEST_SUITE, /* runInMs */ 10 * 1000);

        public final List mTestSuite;
        public final int mJobDelayMs;

        NeedleCheckType(List testSuite, int jobDelayMs) {
            mTestSuite = testSuite;
            mJobDelayMs = jobDelayMs;
        }

        public int getJobDelayMs() {
            return mJobDelayMs;
        }

        public List getTestSuite() {
            return mTestSuite;
        }
    }
}
