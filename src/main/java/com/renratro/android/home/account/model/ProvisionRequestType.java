/*
 * Enumerates the kinds of request the provisioning flow can make.
 */
package com.renratro.android.home.account.model;

public enum ProvisionRequestType
{
    Provision,
    SignUp,
    SignIn,
    OtpValidate,
    OtpRequest,
    PasswordReset,
}
