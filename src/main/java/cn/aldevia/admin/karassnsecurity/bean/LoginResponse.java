/*
 * Holds the user id, authorize value and access token of a login reply; there are no setters, so
 * only parsing fills them.
 */
package cn.aldevia.admin.karassnsecurity.bean;

/**
 * Login reply of the account server, filled by Gson. Field names are the server's, in snake case.
 */
public class LoginResponse {

    private int user_id;
    private String authorize;
    private String access_token;

    public int getUser_id() {
        return user_id;
    }

    public String getAuthorize() {
        return authorize;
    }

    public String getAccess_token() {
        return access_token;
    }
}
