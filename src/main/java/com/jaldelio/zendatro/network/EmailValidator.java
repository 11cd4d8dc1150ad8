package com.jaldelio.zendatro.network;

/**
 * Check email is valid or not
 */
public class EmailValidator {

    /**
     * Check if the string is email or not
     * @param target CharSequence
     * @return boolean
     */
    public boolean isValidEmail(CharSequence target) {
        // A null target counts as not valid rather than throwing.
        if (target == null) {
            return false;
        } else {
            // The whole sequence must match, so an email with extra text around it fails.
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}
