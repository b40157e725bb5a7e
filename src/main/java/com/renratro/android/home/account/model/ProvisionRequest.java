/*
 * Plain data holder for an account provisioning request, with public mutable fields and no logic;
 * other code fills and reads it. A request carries identity, credential and code fields, an array
 * of device descriptors each with nested application details, personal preferences, and the
 * channel used to send a code.
 */
package com.renratro.android.home.account.model;

public final class ProvisionRequest
{
    public String mdn;
    public String locale;
    public String carrierId;
    public Device[] devices;
    public String password;
    public String otp;
    public String emailId;
    public String user;
    public String uniqueId;
    public String programName;
    public String codeType;
    public String code;
    public AdditionalPreferences additionalPreferences;
    public SendMethod sendMethod;

    public enum SendMethod
    {
        SMS,
        Email
    }

    public static class AdditionalPreferences
    {
        public String firstName;
        public String lastName;
        public String securityQuestion;
        public String securityAnswer;

        /**
         * Because the field is transient, Java serialization skips it and it stays only on the
         * in-memory object.
         */
        public transient boolean newUser;
    }

    public final static class Device
    {
        public String hardwareId;
        public String displayName;
        public String duid;
        public ApplicationDetails applicationDetails;

        public final static class ApplicationDetails
        {
            public String appType;
            public String appVersion;
            public String deviceOsType;
        }
    }
}
