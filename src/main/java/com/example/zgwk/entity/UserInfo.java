/*
 * An empty class that declares no fields and no methods.
 */
package com.example.zgwk.entity;

public class UserInfo {

}
