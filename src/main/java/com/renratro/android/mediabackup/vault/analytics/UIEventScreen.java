package com.renratro.android.mediabackup.vault.analytics;

/**
 * Screen names attached to UI analytics events. The reported value is the constructor string, not
 * the constant name, so PromoFullViewPromoFullView is reported as "PromoFullView". Every string
 * here is currently distinct, so a reported screen maps back to exactly one constant; new strings
 * must stay distinct to keep that true. Several strings also appear in UIView, such as "SignIn",
 * "ResetPassword", "Account", "ShareApp" and "OptimizeStorage", so a value alone does not show
 * which enum produced it. Declaration order fixes ordinal(): inserting a constant shifts the
 * ordinals after it but changes no reported string.
 */
public enum UIEventScreen {
    /** Welcome screen */
    Welcome("Welcome"),
    /** Email screen */
    EnterEmail("EnterEmail"),
    /** Sign in screen */
    SignIn("SignIn"),
    /** Sign in with phone number screen */
    SignInWithPhoneNumber("SignInWithPhoneNumber"),
    /** Sign up screen */
    SignUp("SignUp"),
    /** App Lock Screen */
    AppUnlock("AppUnlock"),
    /** Gallery screen */
    Gallery("Gallery"),
    /** Full view screen */
    FullView("FullView"),
    /** App needs permission screen */
    MediaPermission("MediaPermission"),
    /** Account screen */
    Account("Account"),
    /** Account information screen */
    AccountInfo("AccountInfo"),
    /** About screen */
    About("About"),
    /** The Product Terms screen */
    ProductTerms("ProductTerms"),
    /** Permission Denied screen */
    PermissionDenied("PermissionDenied"),
    /** Give Feedback Screen */
    GiveFeedback("GiveFeedback"),
    /** Feedback Provided Screen */
    FeedbackProvided("FeedbackProvided"),
    /** Free up space screen */
    FreeUpSpace("FreeUpSpace"),
    /** Free up space complete screen */
    FreeUpSpaceComplete("FreeUpSpaceComplete"),
    /** Free up space screen in progress */
    FreeUpSpaceInProgress("FreeUpSpaceInProgress"),
    /** Share app screen */
    ShareApp("ShareApp"),
    /** Initial prompt to enable cellular backup */
    EnableCellularBackup("EnableCellularBackup"),
    /** OTP Entry Screen */
    OnBoardingOTP("OnBoardingOTP"),
    /** Retrieve Login Information Screen */
    RetrieveLoginInfo("RetrieveLoginInfo"),
    /** OTP Input for Retrieve Login Information Screen */
    RetrieveLoginInfoOTP("RetrieveLoginInfoOTP"),
    /** Screen to display phone or email on which login information was received.*/
    LoginInfoRetrieved("LoginInfoRetrieved"),
    /** Reset Password Web View*/
    ResetPassword("ResetPassword"),
    /** Single Sign On Enabled*/
    SingleSignOnEnabled("SingleSignOnEnabled"),
    /** User clicks on category tile to see subcategories and images for that category */
    ExploreCategory("ExploreCategory"),
    /** User clicks on a subcategory tile to see detailed/filtered media for that subcategory */
    ExploreType("ExploreType"),
    /** User clicks on a category tile to see subcategories and images for that category */
    ExploreSubCategory("ExploreSubCategory"),
    /** Screen for editing photos*/
    EditView("EditView"),
    /** Optimize storage screen instance when no files were uploaded*/
    OptimizeStorageNoFilesUploaded("OptimizeStorageNoFilesUploaded"),
    /** Optimize storage suggest screen */
    OptimizeStorage("OptimizeStorage"),
    /** Optimize storage delete files screen during the delete action */
    OptimizeStorageDeleteComplete("OptimizeStorageDeleteComplete"),
    /** Optimize storage delete files screen if nothing to delete */
    OptimizeStorageNothingToDelete("OptimizeStorageNothingToDelete"),
    /** User clicks on optimize storage category to see its delete intent */
    OptimizeStorageCategory("OptimizeStorageCategory"),
    /** Optimize storage screen instance when no changes found*/
    OptimizeStorageNoChangesFound("OptimizeStorageNoChangesFound"),
    /** Optimize storage screen instance when everything deleted*/
    OptimizeStorageEverythingDeleted("OptimizeStorageEverythingDeleted"),
    /** Screen for prompting the customer to enable cellular backup if he did not*/
    CellularBackup("CellularBackup"),
    /** Explore Screen if there isn't any device tags available*/
    ExploreNoDeviceTagsAvailable("ExploreNoDeviceTagsAvailable"),
    /** Explore Screen if there isn't any server tags available*/
    ExploreNoServerTagsAvailable("ExploreNoServerTagsAvailable"),
    /** Explore Screen if there isn't any categories available*/
    ExploreNoCategoriesAvailable("ExploreNoCategoriesAvailable"),
    /** Explore Screen when you view details of Places category*/
    ExplorePlacesEducation("ExplorePlacesEducation"),
    /** Explore Screen when you view details of Holiday category*/
    ExploreHolidaysEducation("ExploreHolidaysEducation"),
    /** Explore Screen when you view details of Selfie category*/
    ExploreSelfieEducation("ExploreSelfieEducation"),
    /** Explore Screen when you view details of Video category*/
    ExploreVideoEducation("ExploreVideoEducation"),
    /** Recover password screen */
    ForgotPassword("ForgotPassword"),
    /** Screen for entering OTP on Forgot Email/Forgot Password flows */
    OTPEntry("OTPEntry"),

    /** Album List Screen */
    AlbumList("AlbumList"),
    /** Create a new Album Screen */
    AlbumDetails("AlbumDetails"),
    /** Add a file to an album Screen */
    AddFilesToAlbum("AddFilesToAlbum"),
    /** Screen to remove files from album */
    RemoveFilesFromAlbum("RemoveFilesFromAlbum"),
    /** Screen which requires user to complete the store id verification */
    StoreIdVerificationScreen("StoreIdVerificationScreen"),
    /** Offer web view opens into app */
    OfferWebView("OfferWebView"),
    /** Select photos for Throwbacks*/
    Throwback("Throwback"),
    /** Promo Full View Screen*/
    PromoFullViewPromoFullView("PromoFullView"),
    /** Select Photos for Photo by LG*/
    PhotoSelection("PhotoSelection"),
    /** Style transfer is clicked */
    StyleTransfer("StyleTransfer"),
    /** Account Sync error */
    RenratroAccountError("RenratroAccountError"),
    /** My Renratro Account Connect Screen*/
    RenratroAccount("RenratroAccount");

    /**
     * Public and final and set once per constant, so it cannot change at run time; toString()
     * returns it.
     */
    public final String mEventScreen;

    /**
     * The argument becomes the reported string; it is never derived from the constant name.
     */
    private UIEventScreen(String eventScreen) {
        mEventScreen = eventScreen;
    }

    /**
     * Overridden so that string concatenation and String.valueOf report the screen string. name()
     * still returns the Java identifier, and valueOf("PromoFullView") throws
     * IllegalArgumentException because no constant has that name.
     */
    @Override
    public String toString() {
        return mEventScreen;
    }
}
