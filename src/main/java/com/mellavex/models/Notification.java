/*
 * Collects the settings for one notification: a title and subtitle, an open type, dialog text and
 * image, two dialog button flags, a link address, an app URI, a user value and a data string. The
 * constructor sets all twelve at once, and a plain getter and setter pair then reads or replaces
 * each one without checks.
 */
package com.mellavex.models;

public class Notification {

    private String Title;
    private Boolean Cancelable;
    private String NTFSubTitle;
    private String openType;
    private String dialogText;
    private String DialogImageURL;
    private Boolean OpenAppBtnInDialog;
    private Boolean CloseBtnInDialog;
    private String GoToAddressURL;
    private String GoToAppURI;
    private String User;
    private String Data;

    /**
     * Assigns every argument in the order written, with no validation. Many neighbouring
     * parameters are both String or both Boolean, so the call site must follow this exact order,
     * because a swapped pair still compiles.
     */
    public Notification(String title, Boolean cancelable, String ntfSubTitle, String openType, String dialogText, String dialogImageURL, Boolean openAppBtnInDialog, Boolean closeBtnInDialog, String goToAddressURL, String goToAppURI, String user, String data) {
        Title = title;
        Cancelable = cancelable;
        NTFSubTitle = ntfSubTitle;
        this.openType = openType;
        this.dialogText = dialogText;
        DialogImageURL = dialogImageURL;
        OpenAppBtnInDialog = openAppBtnInDialog;
        CloseBtnInDialog = closeBtnInDialog;
        GoToAddressURL = goToAddressURL;
        GoToAppURI = goToAppURI;
        User = user;
        Data = data;
    }


    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public Boolean getCancelable() {
        return Cancelable;
    }

    public void setCancelable(Boolean cancelable) {
        Cancelable = cancelable;
    }

    public String getNTFSubTitle() {
        return NTFSubTitle;
    }

    public void setNTFSubTitle(String NTFSubTitle) {
        this.NTFSubTitle = NTFSubTitle;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getDialogText() {
        return dialogText;
    }

    public void setDialogText(String dialogText) {
        this.dialogText = dialogText;
    }

    public String getDialogImageURL() {
        return DialogImageURL;
    }

    public void setDialogImageURL(String dialogImageURL) {
        DialogImageURL = dialogImageURL;
    }

    public Boolean getOpenAppBtnInDialog() {
        return OpenAppBtnInDialog;
    }

    public void setOpenAppBtnInDialog(Boolean openAppBtnInDialog) {
        OpenAppBtnInDialog = openAppBtnInDialog;
    }

    public Boolean getCloseBtnInDialog() {
        return CloseBtnInDialog;
    }

    public void setCloseBtnInDialog(Boolean closeBtnInDialog) {
        CloseBtnInDialog = closeBtnInDialog;
    }

    public String getGoToAddressURL() {
        return GoToAddressURL;
    }

    public void setGoToAddressURL(String goToAddressURL) {
        GoToAddressURL = goToAddressURL;
    }

    public String getGoToAppURI() {
        return GoToAppURI;
    }

    public void setGoToAppURI(String goToAppURI) {
        GoToAppURI = goToAppURI;
    }

    /**
     * getUsers and setUsers read and write the single String field User, one value despite the
     * plural accessor name.
     */
    public String getUsers() {
        return User;
    }

    public void setUsers(String users) {
        User = users;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }
}
