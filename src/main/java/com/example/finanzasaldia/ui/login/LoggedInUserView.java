package com.example.finanzasaldia.ui.login;

/**
 * User details exposed to the UI after login.
 */
class LoggedInUserView {
    /**
     * Set only by the constructor; there is no setter.
     */
    private String displayName;

    LoggedInUserView(String displayName) {
        this.displayName = displayName;
    }

    String getDisplayName() {
        return displayName;
    }
}
