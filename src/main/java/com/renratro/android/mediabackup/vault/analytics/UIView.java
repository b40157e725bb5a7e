package com.renratro.android.mediabackup.vault.analytics;

public enum UIView {
    /** Continue is clicked */
    Continue("Continue"),
    /** Term and condition screen has get started is clicked */
    GetStarted("GetStarted"),
    /** Validate account is clicked */
    ValidateAccount("ValidateAccount"),
    /** Create account is clicked */
    CreateAccount("CreateAccount"),
    /** Sign up is cliked */
    SignUp("SignUp"),
    /** Sign in link clicked */
    SignIn("SignIn"),
    /** Sign in with phone number link clicked */
    SignInWithPhoneNumber("SignInWithPhoneNumber"),
    /** Agree to terms and log in */
    LogIn("LogIn"),
    /** Reset is clicked */
    Reset("Reset"),
    /** My Tech Expert is clicked */
    TechExpert("TechExpert"),
    /** Allow in Settings is clicked and storage permission is enabled */
    MediaPermissionAllowed("MediaPermissionAllowed"),
    /** Allow in Settings is clicked and storage permission is still disabled */
    MediaPermissionDisabled("MediaPermissionDisabled"),
    /** Sync Now is enabled in OS permission dialogue*/
    NotificationPermissionEnabled("NotificationPermissionEnabled"),
    /** Sync Now is denied in OS permission dialogue*/
    NotificationPermissionDenied("NotificationPermissionDenied"),
    /** Turn on Permission permission within App */
    TurnOnPermissionInSettings("TurnOnPermissionInSettings"),
    /** Good is clicked */
    Good("Good"),
    /** Bad is clicked */
    Bad("Bad"),
    /** Neutral is clicked */
    Neutral("Neutral"),
    /** App Store is clicked */
    AppStore("AppStore"),
    /** Delete files is clicked */
    FreeUpSpaceDelete("FreeUpSpaceDelete"),
    /** Share is clicked */
    Share("Share"),
    /** Share the app is clicked */
    ShareAppButton("ShareApp"),
    /** Copy the app store URL for sharing is clicked */
    CopyShareLink("CopyShareLink"),
    /** OTP is entered on the OTP submit screen*/
    OTPEntered("OTPEntered"),
    /** OTP is locked out after entering the wrong verification code*/
    OTPLockout("OTPLockout"),
    /** Sign into your account link is clicked from Forgot Email screen*/
    RetrieveLoginInfo("RetrieveLoginInfo"),
    /** Enable media permission */
    EnableMediaPermission("EnableMediaPermission"),
    /** Reset password */
    ResetPassword("ResetPassword"),
    /** Single Sign On Continue button*/
    SingleSignOnContinue("SingleSignOnContinue"),
    /** Delete the distracting duplicates*/
    OptimizeStorageDelete("OptimizeStorageDelete"),
    /** Thumbs up is clicked*/
    ThumbsUp("ThumbsUp"),
    /** Thumbs down is clicked*/
    ThumbsDown("ThumbsDown"),
    /** Keep option if clicked*/
    OptimizeStorageKeep("OptimizeStorageKeep"),
    /** Keep all option if clicked*/
    OptimizeStorageKeepAll("OptimizeStorageKeepAll"),
    /** Photo is selected from bottom tab */
    Photos("Photos"),
    /** Explore is selected from bottom tab */
    Explore("Explore"),
    /** Optimize Storage is selected from bottom tab */
    OptimizeStorage("OptimizeStorage"),
    /** Account Icon is selected from bottom tab */
    Account("Account"),
    /** Home plus Upsell is clicked */
    HomePlusUpsell("HomePlusUpsell"),
    /** Cell Backup Progress indicator is clicked */
    BackupProgressIndicatorButton("BackupProgressIndicator"),
    /** Try Again button is clicked */
    TryAgain("TryAgain"),
    /** Back button is clicked */
    Back("Back"),
    /** ForgotPassword button on Retrieve Login Information screen is clicked. */
    ForgotPassword("ForgotPassword"),
    /** ForgotEmail button on SignIn screen is clicked. */
    ForgotEmail("ForgotEmail"),
    /** Resend Code button on OTP Entry Screen is clicked. */
    ResendCode("ResendCode"),
    /** ResendCodeViaSMS button on OTP Entry Screen is clicked. */
    ResendCodeViaSMS("ResendCodeViaSMS"),
    /** ResendCodeViaEmail button on OTP Entry Screen is clicked. */
    ResendCodeViaEmail("ResendCodeViaEmail"),
    /** Contact Support button on Cannot find the code screen and Forgot Email or Password screens are clicked. */
    ContactSupport("ContactSupport"),
    /** Help and support button */
    HelpAndSupport("HelpAndSupport"),
    /** Give feedback */
    GiveFeedback("GiveFeedback"),
    /** Free up space */
    FreeUpSpace("FreeUpSpace"),
    /** Share app */
    ShareApp("ShareApp"),
    /** Free up space */
    FreeUpSpaceNotNow("FreeUpSpaceNotNow"),
    /** Terms of Service link in more info screen */
    TermsOfService("TermsOfService"),
    /** Privacy Policy link in more info screen */
    PrivacyPolicy("RenratroPrivacyPolicy"),
    /** Carrier Privacy Policy */
    PrivacyPolicyCarrier("CarrierPrivacyPolicy"),
    /** Privacy Center screen */
    PrivacyCenter("CarrierPrivacyCenter"),
    /** Do Not Sell screen */
    DoNotSell("CarrierDoNotSell"),
    /** Message Us button*/
    MessageUs("MessageUs"),
    /** Problem signing in with your email button*/
    ProblemSigningIn("ProblemSigningIn"),
    /** Login Button */
    Login("Login"),
    /** You can redeem an in-store offer from Geek squad is clicked on dialog **/
    RedeemInStoreOffer("RedeemInStoreOffer"),
    /** Confirm to redeem offer is clicked **/
    ConfirmRedeemOffer("ConfirmRedeemOffer"),
    /** Free up space clicked on Settings screen */
    FreeUpSpaceCard("FreeUpSpace"),
    /** Blurry Images category is clicked on Optimize Storage Screen */
    BlurryImages("BlurryImages"),
    /** Similar Images category is clicked on Optimize Storage Screen */
    SimilarImages("SimilarImages"),
    /** Identical Images category is clicked on Optimize Storage Screen */
    IdenticalImages("IdenticalImages"),
    /** Dismiss Button is clicked on Optimize Storage Screen */
    Dismiss("Dismiss"),
    /** Specified Email has an invalid password. */
    InvalidPassword("InvalidPassword"),
    /** Specified verification code was invalid (not yet expired). */
    VerificationCode("VerificationCode"),
    /** Device needs to be charging for processing **/
    LowBattery("LowBattery"),
    /** Successful Back up**/
    BackUpSuccessful("BackUpSuccessful"),
    /** Generic Error**/
    GenericError("GenericError"),
    /**Video service is not available**/
    ServerUnavailable("ServerUnavailable"),
    /**OS Media Disabled, permission denied**/
    OSMediaPermissionsPopup("OSMediaPermissionsPopup"),
    /**SettingsMoreInfo Cloud Storage Exceeded Error**/
    CloudStorageExceeded("CloudStorageExceeded"),
    /**DeviceAndCloudTrash Button**/
    DeviceAndCloudTrash("DeviceAndCloudTrash"),
    /**DeviceDelete Button**/
    DeviceDelete("DeviceDelete"),
    /**CloudTrash Button**/
    CloudTrash("CloudTrash"),
    /**Items Not Backed Up Delete Button**/
    ItemsNotBackedUpDelete("ItemsNotBackedUpDelete"),
    /**Provisioning Error**/
    ProvisioningError("ProvisioningError"),
    /**OK button on the first backup complete dialog / Backup In Progress dialog**/
    BackupProgressIndicator("BackupProgressIndicator"),
    /**Network Unavailable / Server Unavailable**/
    NetworkUnavailable("NetworkUnavailable"),
    /**Wifi Unavailable**/
    WifiUnavailable("WifiUnavailable"),
    /**Cellular backup Enabled from Settings page**/
    CellularBackupEnabled("CellularBackupEnabled"),
    /**Cellular backup Disabled from Settings page**/
    CellularBackupDisabled("CellularBackupDisabled"),
    /**Enable app lock from Settings page**/
    EnableAppLock("EnableAppLock"),
    /**Disable app lock from Settings page**/
    DisableAppLock("DisableAppLock"),
    /**Specified verification code was invalid.**/
    InvalidOTP("InvalidOTP"),
    /**Specified access token was invalid.**/
    InvalidAccessToken("InvalidAccessToken"),
    /**cannot delete items due to not enough storage.**/
    CannotDelete("CannotDelete"),
    /**Storage error while checking whether the file exists**/
    DownloadStorageError("DownloadStorageError"),
    /** Year filter */
    Year("Year"),
    /** Month filter */
    Month("Month"),
    /** Day filter */
    Day("Day"),
    /** Push notification */
    PushNotification("PushNotification"),
    /** Web View */
    WebView("WebView"),
    /** The action is received */
    Received("Received"),
    /** The action is initiated */
    ActionInitiated("ActionInitiated"),
    /** Push notification is displayed */
    Displayed("Displayed"),
    /** Push notification is opened */
    Opened("Opened"),
    /** Push notification is cleared */
    Cleared("Cleared"),
    /** Screen view is closed */
    ViewClosed("ViewClosed"),
    /** Action click */
    ActionClick("ActionClick"),
    /** Camera launched */
    CameraLaunched("CameraLaunched"),
    /** Camera shortcut clicked by user */
    CameraShortcut("CameraShortcut"),
    /** Camera shortcut created on mainscreen */
    CameraShortcutCreated("CameraShortcutCreated"),
    /** Camera shortcut creation cancelled */
    CameraShortcutCancelled("CameraShortcutCancelled"),
    /** Camera launched by app icon */
    CameraLaunchedViaAppIcon("CameraLaunchedViaAppIcon"),
    /** Camera launched by shortcut created by user */
    CameraLaunchedViaShortcut("CameraLaunchedViaShortcut"),
    /** When OTP entered */
    VerifyOTP("VerifyOTP"),
    /** If already provisioned */
    AlreadyProvisioned("AlreadyProvisioned"),
    /** When user email and password does not match */
    EmailPasswordMismatch("EmailPasswordMismatch"),
    /** When user phone number and password does not match */
    PhoneNumberPasswordMismatch("PhoneNumberPasswordMismatch"),
    /** If user provided email and that is submit */
    EmailSubmit("EmailSubmit"),
    /** If user provided phone number and that is submit */
    PhoneNumberSubmit("PhoneNumberSubmit"),
    /** Program education button on free up space card */
    ProgramEducation("ProgramEducation"),
    /** Live Chat button */
    ExpertChat("ExpertChat"),
    /** User sees program information */
    ProgramBenefits("ProgramBenefits"),
    /** Add To Album button clicked */
    AddToAlbum("AddToAlbum"),
    /** Album info button clicked */
    AlbumInfo("AlbumInfo"),
    /** Add files to album button clicked*/
    AddFilesToAlbum("AddFilesToAlbum"),
    /** Create new album button clicked*/
    CreateNewAlbum("CreateNewAlbum"),
    /** Add album name button clicked*/
    AddAlbumName("AddAlbumName"),
    /** Button click to add files to existing album*/
    ManageAlbumAddNewFiles("ManageAlbumAddNewFiles"),
    /** Button click to remove files from album*/
    ManageAlbumRemoveFiles("ManageAlbumRemoveFiles"),
    /** Button click on remove files from album*/
    RemoveFilesAlbum("RemoveFilesAlbum"),
    /** Button click to update album name*/
    ManageAlbumUpdateName("ManageAlbumUpdateName"),
    /** Button click on rename album*/
    RenameAlbum("RenameAlbum"),
    /** Button click to delete album*/
    ManageAlbumDeleteAlbum("ManageAlbumDeleteAlbum"),
    /** Button click on delete album*/
    DeleteAlbum("DeleteAlbum"),
    /** Cancel clicked on album creation flow */
    AlbumCreationCancelled("AlbumCreationCancelled"),
    /** Cancel clicked on album rename flow */
    AlbumRenameCancelled("AlbumRenameCancelled"),
    /** Cancel clicked on album delete dialog */
    AlbumDeleteCancelled("AlbumDeleteCancelled"),
    /** User typed an email and domain typo was detected */
    EmailDomainTypo("EmailDomainTypo"),
    /** User clicked on DIDNT MEAN TO TYPO? on domain typo dialog */
    UpdateEmailDomainTypo("UpdateEmailDomainTypo"),
    /** User clicked on CANCEL  on domain typo dialog */
    CancelEmailDomainTypo("CancelEmailDomainTypo"),
    /** Server validate-otp API returned bad response */
    OTPBadResponseNullPhone("OTPBadResponseNullPhone"),
    /** Server validate-otp API returned bad response */
    OTPBadResponseNullEmail("OTPBadResponseNullEmail"),
    /** Save button is clicked */
    Save("Save"),
    /** Generating a share link failed */
    LinkGenerationFailed("LinkGenerationFailed"),
    /** Generating a share video failed */
    VideoGenerationFailed("VideoGenerationFailed"),
    /** Shared files have been reviewed */
    ReviewPhotos("ReviewPhotos"),
    /** Sharing files into another app failed*/
    ShareFailed("ShareFailed"),
    /** Saving or downloading a file failed*/
    SaveFailed("SaveFailed");


    /**
     * Holds the reported string for every constant, including values that are not buttons such
     * as LowBattery, Year or Displayed. Public and final, and always equal to toString().
     */
    public final String mValue;

    /**
     * Stores the string as given. No uniqueness check is made against other constants, so two
     * constants may receive the same string, as several pairs above do.
     */
    private UIView(String value) {
        mValue = value;
    }

    /**
     * Returns the reported string, not name(). valueOf() expects the constant name, so
     * valueOf("CarrierDoNotSell") throws IllegalArgumentException while valueOf("DoNotSell")
     * returns the constant. Because some strings are shared, equal toString() results do not prove
     * two values are the same constant; compare the enum values themselves, for example with == or
     * equals on the constants.
     */
    @Override
    public String toString() {
        return mValue;
    }
}
