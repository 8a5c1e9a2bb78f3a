package com.example.zgwk.entity;

/**
 * Reply of an account action that sends only its code.
 */
public class LoginRegister {

    private String code;

    public String getCode() {
        return code;
    }
}
