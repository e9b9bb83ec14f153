// Stand-in for the user-account module com.xqb.user (not in the first commit): the signed-in
// user's data.
package com.xqb.user.bean;

public class UserInfo {
    /** 1 when the user registered (signed in); anything else is a guest. */
    public int is_register;
}
