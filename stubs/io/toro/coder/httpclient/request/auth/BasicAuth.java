// Small working replacement of the maker's HTTP client tool: user name and password of Basic authentication
// (either may hold variables such as [[instance.activeUser]]).
package io.toro.coder.httpclient.request.auth;

public class BasicAuth extends AbstractAuth {

    private String username = "";
    private String password = "";

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
