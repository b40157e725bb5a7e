package com.renratro.android.home.account.model;

public final class ProvisionResponse
{
    public Status status;
    public String deviceId;
    public String devicePasswordGuid;
    public String accountId;
    public String emailId;
    public String firstName;
    public String lastName;
    /**
     * Held as a String, not a boolean, so the raw server text is kept.
     */
    public String otpSent;
    public String externalReferenceId;
    public String mdn;
    public String subscriptionType;
    public String storageDisplayName;

    /**
     * Generic ProvisionResponse status interface. This class' 2 inner extensions provide the
     * returned http code and all known ProvisionResponse return status String values.
     */
    public interface Status
    {
        /**
         * Returns the ProvisionResponse Status String value
         * @return Status String value
         */
        String getValue();

        /**
         * Returns if the Status particular value should be handled as an error condition
         * @return true if they implementation should consider this a stopping error condition false
         * otherwise
         */
        boolean isError();

        /**
         * This class provides a deterministic/predictable zombie state in case the server
         * returns an undefined status string value.
         */
        final class Unhandled implements Status
        {
            /**
             * HTTP code returned with the unrecognised status string. It is the only input to
             * isError().
             */
            public final int mCode;
            public final String mValue;

            public Unhandled(int code, String statusString)
            {
                mCode = code;
                mValue = statusString;
            }

            public int getCode()
            {
                return mCode;
            }

            @Override
            public String getValue()
            {
                return mValue;
            }

            @Override
            public boolean isError()
            {
                // Only 2xx codes count as success. For example, 200 and 299 are not errors, while
                // 199, 300 and 404 are, whatever the status string says.
                return mCode < 200 || mCode >= 300;
            }
        }

        /**
         * All known valid Status String values
         */
        enum Type implements Status
        {
            /**
             * Only the first three constants are non-error and let the flow continue. Every other
             * known status stops it.
             */
            NewUser("NEW_USER", false),
            ReturnUser("RETURN_USER", false),
            ReturnUserNewDevice("RETURN_USER_NEW_DEVICE", false),
            AccountLocked("ACCOUNT_DEVICE_LOCKED", true),
            IncorrectPassword("USER_PASSWORD_MISMATCH", true),
            SetupAsNewUser("NEW_USER_NOT_ALLOWED", true),
            /**
             * The value must equal the server string exactly, including case and the space. Only
             * the constant name is free to change.
             */
            UnknownResponse("Unknown Response", true),
            UserDataNotFound("DATA_NOT_FOUND", true),
            InvalidMDN("INVALID_MDN", true),
            AccountAlreadyProvisioned("ALREADY_PROVISIONED", true),
            ValidationCodeNotFound("CODE_NOT_FOUND", true),
            /**
             * The constant names repeat the server strings, but matching goes through mValue, so
             * renaming them does not change what is matched.
             */
            INVALID_ACCESS_TOKEN("INVALID_ACCESS_TOKEN", true),
            ACCESS_TOKEN_VALIDATION_FAILED("ACCESS_TOKEN_VALIDATION_FAILED", true),
            Blocked("BLOCKED", true);

            public final String mValue;
            public final boolean mError;

            Type(String statusString, boolean isError)
            {
                mValue = statusString;
                mError = isError;
            }

            @Override
            public String getValue()
            {
                return mValue;
            }

            @Override
            public boolean isError()
            {
                return mError;
            }
        }
    }
}
