/*
 * Carries a single otp string and nothing else.
 */
package com.hx.app.models.Login;

public class Login {
    public String otp;
}
