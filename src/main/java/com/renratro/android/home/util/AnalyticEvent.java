/*
 * Names analytics events; each constant holds a wire name that toString returns and that may
 * differ from the constant's name, for example FailBackup yields "Error" and SuccessFileUpload
 * yields "FileUploadComplete".
 */
package com.renratro.android.home.util;

public enum AnalyticEvent {
    OTPCodeRequested("OTPRequested"),
    OTPCodeValidate("OTPValidate"),
    OTPCodeSent("OTPSent"),
    ApiResponse("APIResponse"),
    SuccessValidateAccount("ValidateAccountSuccess"),
    SuccessLogin("LoginSuccess"),
    SuccessTrash("TrashSuccess"),
    SuccessSave("SaveSuccess"),
    SuccessFileUpload("FileUploadComplete"),
    SuccessOTP("OTPSuccess"),
    SuccessResetPassword("ResetPasswordSuccess"),
    SuccessBackup("BackupComplete"),
    FailBackup("Error"),
    FailValidateAccount("ValidateAccountFail"),
    FailLogin("LoginFail"),
    FailTrash("TrashFail"),
    FailSave("SaveFail"),
    FileUploadPaused("FileUploadPaused"),
    FailOTP("OTPFail"),
    FailResetPassword("ResetPasswordFail"),
    FilesToBeUploaded("FilesToBeUploaded"),
    FilesSkipped("FilesSkipped"),
    LoginReset("LoginReset"),
    PeopleProfileUpdate("PeopleProfileUpdate"),
    RenratroAccountSuccess("RenratroAccountSuccess"),
    RenratroAccountFail("RenratroAccountFail"),
    RenratroAccountCancel("RenratroAccountCancel");

    /**
     * Set once in the constructor; it is the string that string concatenation and String.valueOf
     * produce for the constant.
     */
    public final String mName;

    AnalyticEvent(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
